/*
 * Drives the property dialog of each kind of geometry object, and the Model menu's transform and
 * rasterize dialogs, against one shared model that newModel resets before every test. Each test
 * adds objects through the obstructions' add task and selects them. It then hands DialogDriver.run
 * the action that opens a dialog, together with the steps that answer it (typed text and a
 * button). Finally it checks names and bounds on the objects themselves.
 */
package eltabex.gui;

import static eltabex.gui.DialogDriver.button;
import static eltabex.gui.DialogDriver.run;
import static eltabex.gui.DialogDriver.type;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.Test;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Slab;
import eltabex.domain.geom.Vent;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

/** Editing existing objects through their property dialogs, and Cancel in the Model menu's dialogs. */
public class ObjectDialogsTest
{
	/**
	 * One model serves every test in the class, and only newModel clears what a previous test left
	 * in it.
	 */
	private static final PyroMod mod = DialogDriver.model();

	@Before
	public void newModel() throws Exception
	{
		// invokeAndWait makes the reset finish on the event thread before the test body starts.
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
	}

	private static UnitPoint3D p( double x, double y, double z )
	{
		return new UnitPoint3D( x, y, z, SI.METER );
	}

	/**
	 * Replaces the whole selection with just o.
	 */
	private static void select( Object o )
	{
		mod.getSelectionModel().setSelection( Collections.singleton( o ) );
	}

	@Test
	public void eachObjectDialogRenamesOnOkOnly() throws Exception
	{
		// One object of each of five geometry kinds. The Slab constructor takes no name, yet the
		// loop still expects it to end up named E followed by the OK code.
		final FDSObject[] objs = { new AlignedBlock( p( 0, 0, 0 ), p( 1, 1, 1 ), "O", mod.getDefaultSurface() ),
			new AlignedHole( p( 0, 0, 0 ), p( 1, 1, 1 ), "O" ), new Vent( p( 0, 0, 0 ), p( 1, 1, 0 ), "O", mod.getDefaultSurface() ),
			new Slab( p( 0, 0, 0 ), p( 1, 0, 0 ), p( 0, 1, 0 ), mod.getDefaultSurface() ),
			new PartCloud( "O", mod.getPartList().get( "Water" ), p( 0, 0, 0 ), p( 1, 1, 1 ) ) };
		for ( final FDSObject o : objs )
		{
			mod.getObstructions().taskAdd( o ).run();
			select( o );
			final UnitAABox box = new UnitAABox( o.getBounds() );
			// Cancel is tried before OK on the same object, so the name left at the end must be
			// the one typed just before OK.
			for ( final int code : new int[] { guiDialog.CANCEL, guiDialog.OK } )
				run( () -> Actions.editSelectedNode(), d -> {
					// Types E plus the button's code into the dialog's first text field, index 0.
					type( d, 0, "E" + code );
					d.getButton( code ).doClick();
				} );
			assertEquals( o.getClass().getName(), "E" + guiDialog.OK, o.getName() );
			// The box copied before editing must still equal the bounds, so renaming through the
			// dialog leaves geometry alone. The class name labels which kind failed.
			assertEquals( o.getClass().getName(), box, o.getBounds() );
		}
	}

	@Test
	public void editingTwoVentsAtOnceKeepsEachOnesNameAndPlace() throws Exception
	{
		final Vent a = new Vent( p( 0, 0, 0 ), p( 1, 1, 0 ), "A", mod.getDefaultSurface() );
		final Vent b = new Vent( p( 2, 2, 2 ), p( 3, 3, 2 ), "B", mod.getDefaultSurface() );
		mod.getObstructions().taskAdd( a ).run();
		mod.getObstructions().taskAdd( b ).run();
		// Both vents are selected, so one edit dialog covers two objects. Pressing OK without
		// changes must keep each vent's own name and bounds.
		mod.getSelectionModel().setSelection( Arrays.asList( a, b ) );
		run( () -> Actions.editSelectedNode(), button( guiDialog.OK ) );
		assertEquals( "A", a.getName() );
		assertEquals( "B", b.getName() );
		assertEquals( new UnitAABox( p( 0, 0, 0 ), p( 1, 1, 0 ) ), a.getBounds() );
		assertEquals( new UnitAABox( p( 2, 2, 2 ), p( 3, 3, 2 ) ), b.getBounds() );
	}

	@Test
	public void cancelInTheTransformAndRasterizeDialogsLeavesTheModel() throws Exception
	{
		final FDSObject b = new AlignedBlock( p( 0, 0, 0 ), p( 1, 1, 1 ), "B", mod.getDefaultSurface() );
		mod.getObstructions().taskAdd( b ).run();
		select( b );
		// Each of the five actions opens a dialog. 2 is typed into its first field, then Cancel is
		// pressed.
		for ( final guiAction a : Arrays.asList( Actions.getTranslateAction(), Actions.getMirrorAction(),
			Actions.getScaleAction(), Actions.getRotateAction(), Actions.getRasterizeAction() ) )
		{
			run( () -> a.actionPerformed( null ), d -> {
				type( d, 0, "2" );
				d.getButton( guiDialog.CANCEL ).doClick();
			} );
			// The obstructions must still be just the one block, and its max corner must stay at
			// (1, 1, 1) m, so none of the typed 2s was applied. The action's toString labels a
			// failure.
			assertEquals( a.toString(), Collections.singletonList( b ), new ArrayList<FDSObject>( mod.getObstructions().toCollection() ) );
			assertEquals( new Point3d( 1, 1, 1 ), b.getBounds().getMax( SI.METER ) );
		}
	}
}
