/*
 * Drives the Model menu's actions the way a user does them. Each test builds a small model through
 * the shared mediator, calls an action on the event thread, and runDialog's driver thread fills
 * and confirms the dialog the action opens. When the action returns, the test reads obstructions,
 * selection and bounds back from the model and compares positions to within 1e-9 m. The model is
 * reset before each test on the event thread. The helpers find text fields by their position in
 * the layout, so the field indexes used in the tests depend on each dialog's layout order.
 */
package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.domain.Grid;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Slab;
import eltabex.domain.geom.Vent;
import eltabex.domain.geom.Wall;
import eltabex.domain.particle.Particle;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import melvotra.gui.guiDialog;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;

/** The Model menu's add, group, transform, rasterize and hide/show jobs, run as the menu runs them. */
public class ModelJobsTest
{
	/**
	 * The application's mediator, set once in startApp and shared by every test.
	 */
	private static PyroMod mod;

	/** Sets the fields of a dialog before OK is pressed. */
	interface Fill { void fill( Container dlg ) throws Exception; }

	@BeforeClass
	public static void startApp()
	{
		if ( EltaBex.getApp() == null )
			new EltaBex();
		mod = EltaBex.getApp().getMediator();
	}

	@Before
	public void newModel() throws Exception
	{
		// The reset runs on the event thread, and invokeAndWait returns only after it has
		// finished, so each test body starts from a freshly reset model.
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
	}

	private static FDSObject block( String name, double lo, double hi )
	{
		// Builds an axis-aligned cube from (lo,lo,lo) to (hi,hi,hi) in metres and adds it at the
		// top level by running the add task directly; for example, block("A", 0, 1) is the unit
		// cube.
		final FDSObject b = new AlignedBlock( new UnitPoint3D( lo, lo, lo, SI.METER ),
			new UnitPoint3D( hi, hi, hi, SI.METER ), name, mod.getDefaultSurface() );
		mod.getObstructions().taskAdd( b ).run();
		return b;
	}

	private static void select( Object... objs )
	{
		// Replaces the whole selection, so the action under test sees exactly these objects and no
		// others.
		mod.getSelectionModel().setSelection( Arrays.asList( objs ) );
	}

	private static void assertBox( double[] expect, UnitAABox box )
	{
		// The expected array holds min x, y, z and then max x, y, z. Both corners must match
		// within 1e-9 m, and the box's text becomes the failure message.
		final Point3d lo = box.getMin( SI.METER ), hi = box.getMax( SI.METER );
		assertTrue( box.toString(), new Point3d( expect[0], expect[1], expect[2] ).epsilonEquals( lo, 1e-9 )
			&& new Point3d( expect[3], expect[4], expect[5] ).epsilonEquals( hi, 1e-9 ) );
	}

	/** The components of a class in layout order. */
	static <T> List<T> all( Container c, Class<T> k, List<T> out )
	{
		// A container is searched only when it is not itself of the wanted class, so a match's
		// children are skipped. Results come in depth-first layout order, which is what gives the
		// field indexes their meaning.
		for ( final Component x : c.getComponents() )
			if ( k.isInstance( x ) )
				out.add( k.cast( x ) );
			else if ( x instanceof Container )
				all( (Container)x, k, out );
		return out;
	}

	private static void type( Container dlg, int field, String text )
	{
		// Index 0 is the first text component of the dialog in depth-first order. An index past
		// the end throws IndexOutOfBoundsException inside the fill, and the driver records it as
		// an error.
		all( dlg, JTextComponent.class, new ArrayList<JTextComponent>() ).get( field ).setText( text );
	}

	/** Clicks the button or box whose label starts with the text, unless it is already as wanted. */
	static void press( Container dlg, String label, boolean selected )
	{
		// Every button whose trimmed label starts with the text and whose selected state differs
		// from the wanted one is clicked, so a short prefix can reach several buttons. Buttons
		// already in the wanted state are left alone, so the call can be repeated safely.
		for ( final AbstractButton b : all( dlg, AbstractButton.class, new ArrayList<AbstractButton>() ) )
			if ( b.getText().trim().startsWith( label ) && b.isSelected() != selected )
				b.doClick();
	}

	/**
	 * Runs the menu action on the event thread. A driver thread fills the dialog it opens and
	 * presses OK (a question box is only filled); a message box shown after it fails the test.
	 */
	static void runDialog( final Action action, final Fill fill ) throws Exception
	{
		// A Vector, because the driver thread adds to the list while the test thread later reads
		// it.
		final List<String> errors = new Vector<String>();
		final Thread driver = new Thread( () -> {
			JDialog handled = null;
			// The driver scans all windows every 50 ms until it is interrupted. tick counts the
			// scans, so any showing dialog other than the handled one that is still present after
			// about 400 scans, roughly 20 seconds, is reported and hidden.
			for ( int tick = 0;; tick++ )
			{
				for ( final Window w : Window.getWindows() )
				{
					if ( !w.isShowing() || !( w instanceof JDialog ) || w == handled )
						continue;
					final Container pane = ( (JDialog)w ).getContentPane();
					// A dialog whose first content component is an option pane is treated as a
					// message or question box.
					final boolean msg = pane.getComponentCount() > 0 && pane.getComponent( 0 ) instanceof JOptionPane;
					if ( tick > 400 )
					{
						errors.add( "no answer from " + ( (JDialog)w ).getTitle() );
						SwingUtilities.invokeLater( () -> w.setVisible( false ) );
					}
					else if ( handled == null && ( w instanceof guiDialog || msg ) )
					{
						handled = (JDialog)w;
						// The fill and the OK click are posted to the event thread. They run there
						// inside the modal dialog's event loop while the action's invokeAndWait is
						// still waiting.
						SwingUtilities.invokeLater( () -> {
							try
							{
								fill.fill( pane );
							}
							catch ( final Exception e )
							{
								errors.add( e.toString() );
							}
							// A plain option pane gets the fill only and no OK click.
							if ( w instanceof guiDialog )
								( (guiDialog)w ).getButton( guiDialog.OK ).doClick();
						} );
					}
					else if ( msg )
					{
						// A later message box counts as an error: its text is recorded and the box
						// is hidden. If the handled dialog is a guiDialog, it is cancelled so that
						// the action can return.
						errors.add( String.valueOf( ( (JOptionPane)pane.getComponent( 0 ) ).getMessage() ) );
						SwingUtilities.invokeLater( () -> w.setVisible( false ) );
						if ( handled instanceof guiDialog )
						{
							final AbstractButton cancel = ( (guiDialog)handled ).getButton( guiDialog.CANCEL );
							SwingUtilities.invokeLater( () -> cancel.doClick() );
						}
					}
				}
				// The interrupt sent from the finally block ends the driver when the sleep throws;
				// an interrupt that arrives between sleeps makes the next sleep throw at once.
				try { Thread.sleep( 50 ); } catch ( final InterruptedException e ) { return; }
			}
		} );
		driver.start();
		try
		{
			// The action runs on the event thread, and invokeAndWait returns only after it ends,
			// including any modal dialog it showed, so the model can be checked right after.
			SwingUtilities.invokeAndWait( () -> action.actionPerformed( null ) );
		}
		finally
		{
			// The driver is stopped and joined even when the action throws, so no driver from one
			// test can work the dialogs of the next.
			driver.interrupt();
			driver.join();
		}
		// The error list's text is the failure message, and scaleRefusesAZeroFactorAndStaysOpen
		// compares that text exactly.
		assertTrue( errors.toString(), errors.isEmpty() );
	}

	/**
	 * Types the name into the first text field only. The other fields keep the dialog's defaults,
	 * which the add tests use as their expected extents.
	 */
	private static final Fill NAME_IT = d -> type( d, 0, "Added" );

	private static FDSObject added()
	{
		// Each add action is expected to leave the new object as the only selection, with the
		// typed name.
		final List<FDSObject> sel = mod.getSelectionModel().getSelObst();
		assertEquals( 1, sel.size() );
		final FDSObject o = sel.get( 0 );
		assertEquals( "Added", o.getName() );
		return o;
	}

	@Test
	public void newObstructionGoesIntoTheSelectedGroupWithTheDialogsExtents() throws Exception
	{
		final FDSComposite group = new FDSComposite( "G" );
		mod.getObstructions().taskAdd( group ).run();
		select( group );
		// With the group selected, the test expects the new block to become the group's child,
		// with the dialog's default extents, the unit cube.
		runDialog( Actions.getAddWallAction(), NAME_IT );
		final FDSObject o = added();
		assertTrue( o instanceof AlignedBlock );
		assertSame( group, o.getParent() );
		assertBox( new double[] { 0, 0, 0, 1, 1, 1 }, o.getBounds() );
	}

	@Test
	public void newHoleIsAddedAsAHole() throws Exception
	{
		runDialog( Actions.getAddHoleAction(), NAME_IT );
		final FDSObject o = added();
		assertTrue( o instanceof AlignedHole && o.isHole() );
		assertSame( mod.getObstructions(), o.getParent() );
	}

	@Test
	public void newVentIsAddedOnItsPlane() throws Exception
	{
		runDialog( Actions.getAddVentAction(), NAME_IT );
		final FDSObject o = added();
		assertTrue( o instanceof Vent );
		final UnitAABox b = o.getBounds();
		// A vent is flat, so its box has zero thickness along at least one axis.
		assertTrue( b.toString(), b.minx == b.maxx || b.miny == b.maxy || b.minz == b.maxz );
	}

	@Test
	public void newSlabHasTheDialogsCorners() throws Exception
	{
		runDialog( Actions.getAddSlabAction(), NAME_IT );
		final Slab s = (Slab)added();
		// Points 1 and 2 are the second and third corners the dialog gives by default, expected to
		// be (1,0,0) and (0,1,0).
		assertEquals( new Point3d( 1, 0, 0 ), s.getPoints()[1].getPoint3dValue( SI.METER ) );
		assertEquals( new Point3d( 0, 1, 0 ), s.getPoints()[2].getPoint3dValue( SI.METER ) );
	}

	@Test
	public void newParticleCloudHoldsTheChosenParticle() throws Exception
	{
		final Particle water = mod.getPartList().get( "Water" );
		runDialog( Actions.getAddPartCloudAction(), d -> {
			NAME_IT.fill( d );
			// Only the combo box whose first item is a Particle is the particle chooser; the other
			// combo boxes in the dialog are left as they are.
			for ( final JComboBox<?> cb : all( d, JComboBox.class, new ArrayList<JComboBox>() ) )
				if ( cb.getItemAt( 0 ) instanceof Particle )
					cb.setSelectedItem( water );
		} );
		final PartCloud c = (PartCloud)added();
		assertSame( water, c.getParticle() );
		// The cast requires the initial drops to be a density-count setting, and 10 is the density
		// the test expects when that field is left untouched.
		assertEquals( 10.0, ( (PartCloud.DropDensityCount)c.getInitDrops() ).d_density.getValue( SIUS.unit( UnitSystem.NUMBER_DENSITY ) ), 1e-9 );
	}

	@Test
	public void newGroupAndAddToGroupMoveTheSelection() throws Exception
	{
		final FDSObject a = block( "A", 0, 1 ), b = block( "B", 2, 3 );
		// With nothing selected, the new group is placed at the top level of the obstructions.
		runDialog( Actions.getAddGroupAction(), NAME_IT );
		final FDSComposite group = (FDSComposite)added();
		assertSame( mod.getObstructions(), group.getParent() );

		select( a, b );
		runDialog( Actions.getAddToGroupAction(), d -> {
			// Choosing the new-subgroup option and naming it in field 0 moves both selected blocks
			// into a fresh group named Sub, which sits at the top level.
			press( d, "New Subgroup", true );
			type( d, 0, "Sub" );
		} );
		final FDSComposite sub = a.getParent();
		assertEquals( "Sub", sub.getName() );
		assertSame( sub, b.getParent() );
		assertSame( mod.getObstructions(), sub.getParent() );
	}

	private static void assertBlock( double[] box, String name, int index )
	{
		// The obstructions are copied into a list so that index follows iteration order, in which
		// the copies are expected after their source.
		final FDSObject o = new ArrayList<FDSObject>( mod.getObstructions().toCollection() ).get( index );
		assertEquals( name, o.getName() );
		assertBox( box, o.getBounds() );
	}

	@Test
	public void translateInCopyModeAddsCopiesStepByStep() throws Exception
	{
		select( block( "A", 0, 1 ) );
		// Field 0 holds the copy count and fields 1 to 3 the X, Y, Z step. Two copies with a step
		// of (1, 0, 2) take A at 0..1 to A[1] at x 1..2, z 2..3, and to A[2] at x 2..3, z 4..5.
		runDialog( Actions.getTranslateAction(), d -> {
			press( d, "Copy", true );
			type( d, 0, "2" );
			type( d, 1, "1" );
			type( d, 3, "2" );
		} );
		assertEquals( 3, mod.getObstructions().size() );
		assertBlock( new double[] { 0, 0, 0, 1, 1, 1 }, "A", 0 );
		assertBlock( new double[] { 1, 0, 2, 2, 1, 3 }, "A[1]", 1 );
		assertBlock( new double[] { 2, 0, 4, 3, 1, 5 }, "A[2]", 2 );
		// After the copy, the original and both copies are expected to be selected, three objects
		// in all.
		assertEquals( 3, mod.getSelectionModel().getSelObst().size() );
	}

	@Test
	public void translateMovesEachKindOfObjectAndUndoPutsThemBack() throws Exception
	{
		// One object of each of several kinds, so a single translate call is checked on all of
		// them together.
		final List<FDSObject> objs = Arrays.asList(
			new Vent( pt( 0, 0, 1 ), pt( 1, 1, 1 ), "V", mod.getDefaultSurface() ),
			new Slab( pt( 0, 0, 0 ), pt( 1, 0, 0 ), pt( 0, 1, 1 ), mod.getDefaultSurface() ),
			new Wall( new UnitPoint2D( 0, 0, SI.METER ), new UnitPoint2D( 1, 1, SI.METER ), new UnitDouble( 0, SI.METER ),
				new UnitDouble( 1, SI.METER ), new UnitDouble( 0.1, SI.METER ), "W", mod.getDefaultSurface() ),
			new PartCloud( "P", mod.getPartList().get( "Water" ), pt( 0, 0, 0 ), pt( 1, 1, 1 ) ),
			new AlignedHole( pt( 0, 0, 0 ), pt( 1, 1, 1 ), "H" ) );
		final List<UnitAABox> before = new ArrayList<UnitAABox>();
		for ( final FDSObject o : objs )
		{
			mod.getObstructions().taskAdd( o ).run();
			before.add( o.getBounds() );
		}
		mod.getSelectionModel().setSelection( objs );
		// Field 0, the copy count, and the copy option are left as the dialog has them; fields 1
		// to 3 give a move of (1, 2, 3).
		runDialog( Actions.getTranslateAction(), d -> {
			type( d, 1, "1" );
			type( d, 2, "2" );
			type( d, 3, "3" );
		} );
		// Only the max corner is compared, through the rounded difference, so each object must
		// have moved by (1, 2, 3) to within 1e-9.
		for ( int i = 0; i < objs.size(); i++ )
			assertEquals( objs.get( i ).getName(), new Point3d( 1, 2, 3 ),
				sub( objs.get( i ).getBounds().getMax( SI.METER ), before.get( i ).getMax( SI.METER ) ) );
		// One undo must bring every object back, so the whole move has to be a single undoable
		// step; the min corners are compared after it.
		SwingUtilities.invokeAndWait( () -> Actions.getUndoAction().actionPerformed( null ) );
		for ( int i = 0; i < objs.size(); i++ )
			assertEquals( objs.get( i ).getName(), before.get( i ).getMin( SI.METER ), objs.get( i ).getBounds().getMin( SI.METER ) );
	}

	private static UnitPoint3D pt( double x, double y, double z )
	{
		return new UnitPoint3D( x, y, z, SI.METER );
	}

	private static Point3d sub( Point3d a, Point3d b )
	{
		// Changes a in place and returns it. The difference is rounded to nine decimals so that a
		// value such as 0.9999999999 compares equal to 1.
		a.sub( b );
		a.set( Math.rint( a.x * 1e9 ) / 1e9, Math.rint( a.y * 1e9 ) / 1e9, Math.rint( a.z * 1e9 ) / 1e9 );
		return a;
	}

	@Test
	public void mirrorMovesAcrossTheCheckedPlane() throws Exception
	{
		select( block( "A", 0, 1 ) );
		runDialog( Actions.getMirrorAction(), d -> {
			// With the X plane checked and field 0 set to 2, the block at 0..1 is mirrored across
			// x = 2 to 3..4, since 2·2 − 1 = 3 and 2·2 − 0 = 4.
			press( d, "X", true );
			type( d, 0, "2" );
		} );
		assertBlock( new double[] { 3, 0, 0, 4, 1, 1 }, "A", 0 );
		SwingUtilities.invokeAndWait( () -> Actions.getUndoAction().actionPerformed( null ) );
		assertBlock( new double[] { 0, 0, 0, 1, 1, 1 }, "A", 0 );
	}

	@Test
	public void scaleAboutTheBasePoint() throws Exception
	{
		select( block( "A", 1, 2 ) );
		runDialog( Actions.getScaleAction(), d -> {
			// Fields 1 to 3 are the scale factors and fields 4 to 6 the base point. Scaling by 2
			// about the origin takes 1..2 to 2..4 on each axis.
			for ( int i = 1; i <= 3; i++ )
				type( d, i, "2" );
			for ( int i = 4; i <= 6; i++ )
				type( d, i, "0" );
		} );
		assertBlock( new double[] { 2, 2, 2, 4, 4, 4 }, "A", 0 );
	}

	@Test
	public void scaleRefusesAZeroFactorAndStaysOpen() throws Exception
	{
		select( block( "A", 1, 2 ) );
		// The driver reports the message box, then cancels the dialog that stayed open.
		try
		{
			// Only the X factor is set to zero. The refusal message must be the single recorded
			// error, and the block must be unchanged after the cancel.
			runDialog( Actions.getScaleAction(), d -> type( d, 1, "0" ) );
			fail();
		}
		catch ( final AssertionError e )
		{
			assertEquals( "[Scale factors cannot be zero.]", e.getMessage() );
		}
		assertBlock( new double[] { 1, 1, 1, 2, 2, 2 }, "A", 0 );
	}

	@Test
	public void rotateAQuarterTurnAboutZ() throws Exception
	{
		select( block( "A", 0, 1 ) );
		runDialog( Actions.getRotateAction(), d -> {
			// The fields: copies, the free angle, then the base point X, Y, Z.
			type( d, 2, "0" );
			type( d, 3, "0" );
			// Index 4 is chosen in every combo box, which the test expects to be the quarter turn
			// about Z. That turn takes the cube 0..1 to x −1..0 and leaves y and z unchanged.
			for ( final JComboBox<?> cb : all( d, JComboBox.class, new ArrayList<JComboBox>() ) )
				cb.setSelectedIndex( 4 );
		} );
		assertBlock( new double[] { -1, 0, 0, 0, 1, 1 }, "A", 0 );

		// A wall turns by any angle, typed in the free angle field.
		final Wall w = new Wall( new UnitPoint2D( 0, 0, SI.METER ), new UnitPoint2D( 2, 0, SI.METER ), new UnitDouble( 0, SI.METER ),
			new UnitDouble( 1, SI.METER ), new UnitDouble( 0.1, SI.METER ), "W", mod.getDefaultSurface() );
		mod.getObstructions().taskAdd( w ).run();
		select( w );
		runDialog( Actions.getRotateAction(), d -> {
			type( d, 1, "45" );
			type( d, 2, "0" );
			type( d, 3, "0" );
		} );
		// Turning the end point (2, 0) by 45° about the origin gives (2·cos45°, 2·sin45°) = (√2,
		// √2).
		final double r = Math.sqrt( 2 );
		assertTrue( w.getEndPoint().getP2dValue( SI.METER ).toString(), new Point2d( r, r ).epsilonEquals( w.getEndPoint().getP2dValue( SI.METER ), 1e-9 ) );
	}

	/** A mesh of 0.25 m cells from 0 to 1 m, and a diagonal wall across it in the given group. */
	private static void meshAndWall( FDSComposite group )
	{
		// Four cells per axis over 1 m give cells 0.25 m wide.
		mod.getGridManager().taskAdd( new Grid( "M", new UnitPoint3D( 0, 0, 0, SI.METER ),
			new UnitPoint3D( 1, 1, 1, SI.METER ), 4, 4, 4 ) ).run();
		final Wall w = new Wall( new UnitPoint2D( 0, 0, SI.METER ), new UnitPoint2D( 1, 1, SI.METER ),
			new UnitDouble( 0, SI.METER ), new UnitDouble( 1, SI.METER ), new UnitDouble( 0.1, SI.METER ),
			"W", mod.getDefaultSurface() );
		// The wall goes into the given group, so the rasterize tests can check where the resulting
		// blocks land in the hierarchy.
		group.taskAdd( w ).run();
		select( w );
	}

	@Test
	public void rasterizeKeepingTheHierarchyPutsTheBlocksWhereTheWallWas() throws Exception
	{
		final FDSComposite g = new FDSComposite( "G" );
		mod.getObstructions().taskAdd( g ).run();
		meshAndWall( g );
		runDialog( Actions.getRasterizeAction(), d -> {
			// With Merge on and Place off, the test expects G to hold one group in place of the
			// wall, named after it and spanning the whole mesh cube.
			press( d, "Merge", true );
			press( d, "Place", false );
		} );
		assertEquals( 1, g.size() );
		final FDSComposite blocks = (FDSComposite)g.iterator().next();
		assertEquals( "W", blocks.getName() );
		assertBox( new double[] { 0, 0, 0, 1, 1, 1 }, blocks.getBounds() );
	}

	@Test
	public void rasterizeReplacesAnUnalignedWallWithGridCells() throws Exception
	{
		meshAndWall( mod.getObstructions() );
		runDialog( Actions.getRasterizeAction(), d -> {
			// With Allow and Merge off and Place on, the test expects the top level to end with
			// one group named Blocks made of grid-aligned cells.
			press( d, "Allow", false );
			press( d, "Merge", false );
			press( d, "Place", true );
		} );
		assertEquals( 1, mod.getObstructions().size() );
		final FDSComposite blocks = (FDSComposite)mod.getObstructions().iterator().next();
		assertEquals( "Blocks", blocks.getName() );
		assertTrue( blocks.size() > 4 );
		for ( final FDSObject b : blocks )
		{
			final UnitAABox box = b.getBounds();
			assertTrue( b instanceof AlignedBlock );
			for ( final double v : new double[] { box.minx, box.miny, box.minz, box.maxx, box.maxy, box.maxz } )
				assertEquals( box.toString(), 0, v * 4 - Math.rint( v * 4 ), 1e-9 );
		}
		assertBox( new double[] { 0, 0, 0, 1, 1, 1 }, blocks.getBounds() );
	}

	@Test
	public void hideAndShowNodes() throws Exception
	{
		final FDSObject a = block( "A", 0, 1 ), b = block( "B", 2, 3 );
		select( a );
		// Each visibility action runs synchronously on the event thread and acts on the current
		// selection, A. Hide hides A, show brings it back, hide-unselected hides B, and show-all
		// restores B.
		SwingUtilities.invokeAndWait( () -> Actions.getHideNodeAction().actionPerformed( null ) );
		assertFalse( a.isVisible() );
		assertTrue( b.isVisible() );
		SwingUtilities.invokeAndWait( () -> Actions.getShowNodeAction().actionPerformed( null ) );
		assertTrue( a.isVisible() );
		SwingUtilities.invokeAndWait( () -> Actions.getHideUnselectedNodeAction().actionPerformed( null ) );
		assertTrue( a.isVisible() );
		assertFalse( b.isVisible() );
		SwingUtilities.invokeAndWait( () -> Actions.getShowAllNodesAction().actionPerformed( null ) );
		assertTrue( b.isVisible() );
	}

	@Test
	public void rasterizeMarksTheCellAtTheMiddleOfASlantedPolygon() throws Exception
	{
		mod.getGridManager().taskAdd( new Grid( "M", pt( 0, 0, 0 ), pt( 1, 1, 1 ), 4, 4, 4 ) ).run();
		// The three corners spread over two 0.25 m cells on every axis: x and z run from 0.4 to
		// 0.7, and y from 0.1 to 0.4.
		final FDSConvexPoly p = new FDSConvexPoly( mod.getDefaultSurface(), pt( 0.7, 0.4, 0.4 ), pt( 0.4, 0.4, 0.7 ),
			pt( 0.7, 0.1, 0.7 ) );
		mod.getObstructions().taskAdd( p ).run();
		select( p );
		runDialog( Actions.getRasterizeAction(), d -> {
			press( d, "Allow", false );
			press( d, "Merge", false );
			press( d, "Place", true );
		} );
		// The centre (0.6, 0.3, 0.6) lies in the cell from (0.5, 0.25, 0.5) to (0.75, 0.5, 0.75).
		boolean found = false;
		// Takes the first top-level object as the rasterize result and looks through its blocks
		// for one whose min corner is that cell's.
		for ( final FDSObject b : (FDSComposite)mod.getObstructions().iterator().next() )
			found |= new Point3d( 0.5, 0.25, 0.5 ).epsilonEquals( b.getBounds().getMin( SI.METER ), 1e-9 );
		assertTrue( found );
	}
}
