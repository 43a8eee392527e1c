package eltabex;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The autosave the program starts with, which follows the model's file. */
public class AutoSaveJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void autosaveFollowsTheFileTheModelIsSavedTo() throws Exception
	{
		final EltaBex app = new EltaBex( true );
		SwingUtilities.invokeAndWait( () -> {
			app.getMainFrame().getContentPane().add( app.createModelView() );
			app.nowCreateMenuBar();
		} );
		System.gc();
		app.setFilename( new File( tmp.getRoot(), "office.psm" ).getPath() );
		SwingUtilities.invokeAndWait( () -> app.new SaveAction().actionPerformed( null ) );
		assertEquals( "~office.psm", app.getAutoSave().getFileName() );
	}
}
