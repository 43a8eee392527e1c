package eltabex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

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

	/** A periodic save that cannot write the model leaves the backup of the last save as it was. */
	@Test
	public void aFailedAutosaveKeepsTheLastGoodBackup() throws Exception
	{
		final EltaBex app = new EltaBex( true ); // no model view yet, so writing the model fails
		app.setFilename( new File( tmp.getRoot(), "office.psm" ).getPath() );
		final File backup = tmp.newFile( "~office.psm" );
		Files.write( backup.toPath(), "last good backup".getBytes( "UTF-8" ) );
		final AutoSave autosave = new AutoSave( app, app.getMediator() );
		autosave.save();
		autosave.stop();
		assertEquals( "last good backup", new String( Files.readAllBytes( backup.toPath() ), "UTF-8" ) );
	}
}
