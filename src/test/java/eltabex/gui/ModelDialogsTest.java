/*
 * Tests for the library, floor, texture, simulation and ramp dialogs, which reuse the shared app,
 * model and dialog helpers of ManagerDialogsTest. Each test sets up model state or files, then
 * runs a menu action through drive. Each dialog the action opens, including nested file choosers
 * and prompts, gets the next step in the order it appears. The test then checks the model or the
 * file written. Every test starts from a model reset on the event thread, and library tests point
 * the LastLib preference at a file in a temporary folder.
 */
package eltabex.gui;

import static eltabex.gui.ManagerDialogsTest.all;
import static eltabex.gui.ManagerDialogsTest.click;
import static eltabex.gui.ManagerDialogsTest.drive;
import static eltabex.gui.ManagerDialogsTest.type;
import static eltabex.gui.ManagerDialogsTest.typeAnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.FloorManager;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.Ramp;
import eltabex.domain.SimParams;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.texture.TextureDB;
import melvotra.units.UnitDouble;

/** The Model and FDS menus' library, floor, texture, simulation and ramp dialogs. */
public class ModelDialogsTest
{
	/**
	 * The same mediator as ManagerDialogsTest.mod, set once per class in startApp.
	 */
	static PyroMod mod;

	/**
	 * Each test gets a fresh directory, removed afterwards, for its library files and images.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApp()
	{
		// Creates the app only if none exists yet, so both test classes share one app within a
		// JVM.
		ManagerDialogsTest.startApp();
		mod = ManagerDialogsTest.mod;
	}

	@Before
	public void newModel() throws Exception
	{
		// A throwaway instance is made only to reuse its reset, which runs resetModel on the event
		// thread and waits for it.
		new ManagerDialogsTest().newModel();
	}

	/** Selects the list row showing the text. */
	static void pick( JList<?> list, String text )
	{
		// Every row whose text contains the string is selected in turn, so the last match wins;
		// with no match the selection is unchanged.
		for ( int i = 0; i < list.getModel().getSize(); i++ )
			if ( String.valueOf( list.getModel().getElementAt( i ) ).contains( text ) )
				list.setSelectedIndex( i );
	}

	/** A model surface copied into the library file and a library surface copied into the model. */
	@Test
	public void libraryCopiesSurfacesBothWays() throws Exception
	{
		final File lib = tmp.newFile( "lib.fds" );
		// Written in ISO-8859-1 and read back in the same charset by the final assertion.
		Files.write( lib.toPath(), "&SURF ID='LIBSURF', RGB=200,0,0 /\n".getBytes( "ISO-8859-1" ) );
		// Points LastLib at the temporary file, which the final assertion reads back.
		EltaBex.getApp().setPreference( "LastLib", lib.getPath() );
		mod.getSurfaceMgr().taskAdd( new Surface( "MINE" ) ).run();
		// The second step approves the chooser that Save Current opens, with its preselected file;
		// the third answers Yes to the prompt that follows.
		drive( () -> Actions.EDIT_LIBRARIES_ACTION.actionPerformed( null ), d -> {
			final JComboBox<?> cat = all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 0 );
			// Category items are IMgrRetriever instances, chosen by their description text.
			for ( int i = 0; i < cat.getItemCount(); i++ )
				if ( ( (LibraryDlg.IMgrRetriever<?>)cat.getItemAt( i ) ).getDescription().equals( "Surfaces" ) )
					cat.setSelectedIndex( i );
			// As the moves below show, list 0 holds the model's entries and list 1 the library's.
			final List<JList> lists = all( d, JList.class, new ArrayList<JList>() );
			pick( lists.get( 0 ), "MINE" );
			click( d, "-->" );
			pick( lists.get( 1 ), "LIBSURF" );
			click( d, "<--" );
			click( d, "Save Current" );
			click( d, "Close" );
		}, d -> all( d, JFileChooser.class, new ArrayList<JFileChooser>() ).get( 0 ).approveSelection(),
			d -> click( d, "Yes" ) );
		assertNotNull( mod.getSurfaceMgr().get( "LIBSURF" ) );
		assertTrue( new String( Files.readAllBytes( lib.toPath() ), "ISO-8859-1" ).contains( "ID='MINE'" ) );
	}

	/** OK writes an added floor and a renamed one into the model; Cancel drops a removal. */
	@Test
	public void floorsAddRenameAndRemove() throws Exception
	{
		final EltaBex app = EltaBex.getApp();
		// The model view is created and added to the main frame on the event thread only if
		// absent; later calls reuse it.
		if ( app.getModelView() == null )
			SwingUtilities.invokeAndWait( () -> app.getMainFrame().getContentPane().add( app.createModelView() ) );
		final Action floors = app.getModelView().getManageFloorsAction();
		drive( () -> floors.actionPerformed( null ), d -> {
			click( d, "Add Floor" );
			type( d, 0, "Ground" );
			// Field indexes count text components in layout order, so a layout change shifts them.
			// Per the assertions, index 6 ends up as the top of the floor named Floor.
			type( d, 6, "7" );
			click( d, "OK" );
		} );
		final FloorManager fm = mod.getFloorManager();
		// Two floors after OK: Ground and the one named Floor.
		assertEquals( 2, fm.size() );
		assertEquals( 0, fm.get( "Ground" ).getBottom().getValue( SI.METER ), 0 );
		assertEquals( 7, fm.get( "Floor" ).getTop().getValue( SI.METER ), 1e-9 );
		drive( () -> floors.actionPerformed( null ), d -> {
			final List<AbstractButton> b = all( d, AbstractButton.class, new ArrayList<AbstractButton>() );
			// Keeps only buttons labelled exactly Remove; clicking index 3 needs at least four of
			// them.
			b.removeIf( x -> !"Remove".equals( x.getText() ) );
			b.get( 3 ).doClick();
			click( d, "Cancel" );
		} );
		assertEquals( 2, fm.size() );
	}

	/** An imported image, here no JPEG, becomes the surface's texture at the typed size. */
	@Test
	public void textureImportedAndSizedOnASurface() throws Exception
	{
		// A PNG is kept in the texture pool as a JPEG of the same base name.
		final String base = "tex" + System.nanoTime(), name = base + ".jpg";
		// The nanoTime base name keeps repeated runs from clashing in the shared texture
		// directory.
		final File png = new File( tmp.getRoot(), base + ".png" );
		ImageIO.write( new BufferedImage( 8, 8, BufferedImage.TYPE_INT_RGB ), "png", png );
		final Surface wall = new Surface( "WALL" );
		mod.getSurfaceMgr().taskAdd( wall ).run();
		try
		{
			// Steps: the surface manager, then the texture dialog opened by the texture button,
			// then the chooser opened by Import. Import opens that chooser from inside the second
			// step, and the third step approves the PNG before the second step goes on to type the
			// size.
			drive( () -> Actions.getSurfaceManagerAction().actionPerformed( null ), d -> {
				pick( all( d, JList.class, new ArrayList<JList>() ).get( 0 ), "WALL" );
				all( d, TextureButton.class, new ArrayList<TextureButton>() ).get( 0 ).doClick();
				click( d, "Apply" );
				click( d, "OK" );
			}, d -> {
				click( d, "Import" );
				type( d, 0, "2" );
				type( d, 1, "1.5" );
				click( d, "OK" );
			}, d -> {
				final JFileChooser fc = all( d, JFileChooser.class, new ArrayList<JFileChooser>() ).get( 0 );
				fc.setSelectedFiles( new File[] { png } );
				fc.approveSelection();
			} );
		}
		finally
		{
			// The texture directory lies outside the temporary folder, so the stored JPEG and its
			// XML are deleted even when the test fails.
			new File( TextureDB.getTexDir(), name ).delete();
			new File( TextureDB.getTexDir(), name + ".xml" ).delete();
		}
		assertEquals( name, wall.getTextureInfo().getTexID() );
		assertEquals( 2, wall.getTextureInfo().getWidth().getValue( SI.METER ), 1e-9 );
		assertEquals( 1.5, wall.getTextureInfo().getHeight().getValue( SI.METER ), 1e-9 );
	}

	/** OK runs the simulation task with the typed values; Cancel leaves them. */
	@Test
	public void simulationParametersOKAndCancel() throws Exception
	{
		final Action sim = Actions.getEditSimulationPropertiesAction();
		drive( () -> sim.actionPerformed( null ), d -> {
			type( d, 0, "Fire test" );
			// Each option is clicked before its field (16, then 18) is typed into.
			type( d, 2, "600" );
			click( d, "Ambient Temperature" );
			type( d, 16, "30" );
			click( d, "Atmospheric Lapse Rate" );
			type( d, 18, "-0.01" );
			click( d, "OK" );
		} );
		final SimParams p = mod.getSimParams();
		assertEquals( "Fire test", p.getJobTitle() );
		assertEquals( 600, p.getTime().getStopTime().getValue( SI.SECOND ), 1e-9 );
		assertEquals( 30, p.getEnvironment().getAmbTemp().getValue( SI.CELSIUS ), 1e-9 );
		assertEquals( -0.01, p.getEnvironment().getAtmLapseRate().getValue( SI.KELVIN.divide( SI.METER ) ), 1e-9 );
		// Types 5 as the stop time and cancels, so the stop time must still read 600.
		drive( () -> sim.actionPerformed( null ), typeAnd( 2, "5", "Cancel" ) );
		assertEquals( 600, p.getTime().getStopTime().getValue( SI.SECOND ), 1e-9 );
	}

	/** A burner's heat release follows a custom ramp typed into the ramp table, then a tanh. */
	@Test
	public void timeFunctionEditorCustomRampThenTanh() throws Exception
	{
		final Surface fire = new Surface( "FIRE", Color.RED, null, new BurnerSurfDesc() );
		mod.getSurfaceMgr().taskAdd( fire ).run();
		drive( () -> Actions.getSurfaceManagerAction().actionPerformed( null ), d -> {
			pick( all( d, JList.class, new ArrayList<JList>() ).get( 0 ), "FIRE" );
			// Combo index 1 picks the heat-release time function; Custom makes Edit Values open
			// the table dialog handled by the second step.
			final JComboBox<?> ramp = all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 1 );
			ramp.setSelectedItem( TimeFunctionEditor.STR_CUSTOM );
			click( d, "Edit Values" );
			click( d, "Apply" );
			// The custom function's value is a Ramp holding the two typed rows, (0, 0) and (60,
			// 0.5).
			final Ramp r = (Ramp)( (BurnerSurfDesc)fire.getSurfDesc() ).d_heatRelease.d_type.func.val;
			assertEquals( 2, r.getRecords().size() );
			assertEquals( 60, r.getRecords().get( 1 ).t.getValue( SI.SECOND ), 1e-9 );
			assertEquals( 0.5, r.getRecords().get( 1 ).f.getValueNoUnit(), 1e-9 );
			ramp.setSelectedItem( TimeFunctionEditor.STR_TANH );
			// With tanh chosen, field 5 holds its time, read back as a UnitDouble of 30 seconds.
			type( d, 5, "30" );
			click( d, "OK" );
		}, d -> {
			final JTable t = all( d, JTable.class, new ArrayList<JTable>() ).get( 0 );
			// Values are set on the table model directly, bypassing cell editors: column 0 is
			// time, column 1 the fraction.
			t.getModel().setValueAt( 0.0, 0, 0 );
			t.getModel().setValueAt( 0.0, 0, 1 );
			t.getModel().setValueAt( 60.0, 1, 0 );
			t.getModel().setValueAt( 0.5, 1, 1 );
			click( d, "OK" );
		} );
		final TimeFunction<?> f = ( (BurnerSurfDesc)fire.getSurfDesc() ).d_heatRelease.d_type.func;
		assertTrue( f instanceof TimeFunction.TanH );
		assertEquals( 30, ( (UnitDouble)f.val ).getValue( SI.SECOND ), 1e-9 );
	}

	/** A material's specific heat typed as a table of temperatures. */
	@Test
	public void rampFunctionTableForSpecificHeat() throws Exception
	{
		drive( () -> Actions.getMaterialManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			// Index 1 switches the specific heat to a table, which Edit table then opens.
			all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 1 ).setSelectedIndex( 1 );
			click( d, "Edit table" );
			click( d, "OK" );
		}, typeAnd( 0, "STEEL", "OK" ), d -> {
			final JTable t = all( d, JTable.class, new ArrayList<JTable>() ).get( 0 );
			t.getModel().setValueAt( 20.0, 0, 0 );
			t.getModel().setValueAt( 0.45, 0, 1 );
			t.getModel().setValueAt( 600.0, 1, 0 );
			t.getModel().setValueAt( 0.75, 1, 1 );
			click( d, "OK" );
		} );
		final Ramp r = ( (IHeatBasedValue.Custom)mod.getMaterialMgr().get( "STEEL" ).getThermalProps().d_specificHeat ).value;
		assertEquals( 2, r.getRecords().size() );
		// Row 1 reads back as 600 °C and 0.75 kJ/(kg·K).
		assertEquals( 600, r.getRecords().get( 1 ).t.getValue( SI.CELSIUS ), 1e-9 );
		assertEquals( 0.75, r.getRecords().get( 1 ).f.getValue( SI.KILO( SI.JOULE ).divide( SI.KILOGRAM.times( SI.KELVIN ) ) ), 1e-9 );
	}

	/** A library file that cannot be read leaves the loaded library, so saving it keeps its surfaces. */
	@Test
	public void unreadableLibraryKeepsTheLoadedOne() throws Exception
	{
		// old.fds holds only a GRID record and no SURF.
		final File lib = tmp.newFile( "lib.fds" ), old = tmp.newFile( "old.fds" );
		Files.write( lib.toPath(), "&SURF ID='LIBSURF', RGB=200,0,0 /\n".getBytes( "ISO-8859-1" ) );
		Files.write( old.toPath(), "&GRID IBAR=10, JBAR=10, KBAR=10 /\n".getBytes( "ISO-8859-1" ) );
		EltaBex.getApp().setPreference( "LastLib", lib.getPath() );
		// Steps: the library dialog, the Load Library chooser set to old.fds, OK on the message
		// that follows, the Save Current chooser with its preselected file, then Yes.
		drive( () -> Actions.EDIT_LIBRARIES_ACTION.actionPerformed( null ), d -> {
			click( d, "Load Library" );
			click( d, "Save Current" );
			click( d, "Close" );
		}, d -> {
			final JFileChooser fc = all( d, JFileChooser.class, new ArrayList<JFileChooser>() ).get( 0 );
			fc.setSelectedFile( old );
			fc.approveSelection();
		}, d -> click( d, "OK" ),
			d -> all( d, JFileChooser.class, new ArrayList<JFileChooser>() ).get( 0 ).approveSelection(),
			d -> click( d, "Yes" ) );
		assertTrue( "the saved library keeps its surface",
			new String( Files.readAllBytes( lib.toPath() ), "ISO-8859-1" ).contains( "ID='LIBSURF'" ) );
	}
}
