/*
 * Drives the Edit menu's undo, redo, cut, copy, paste, delete and copy-as-FDS actions against the
 * application's one shared mediator. The application is started once per run, and each test clears
 * the model and rebuilds group G holding block B. The run helper sets the selection and then fires
 * an action on the event thread, because the actions act on whatever is currently selected. Cases
 * that open a dialog hand a callback to ModelJobsTest's helpers to answer it. Tree cases build the
 * tree view when it does not exist yet.
 */
package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.treeview.PyroTreeModel;
import eltabex.treeview.PyroTreeView;
import melvotra.units.UnitPoint3D;

/** The Edit menu's jobs, run through its actions on a model the test builds. */
public class EditJobsTest
{
	/**
	 * Static because startApp sets it once for the whole class. Tests reuse the same mediator and
	 * only reset its contents in newModel.
	 */
	private static PyroMod mod;
	private FDSComposite group;
	private AlignedBlock block;

	@BeforeClass
	public static void startApp()
	{
		// Creates the application only when none exists, so several test classes in one JVM share
		// one instance. The field is then read back through getApp rather than taken from the new
		// object.
		if ( EltaBex.getApp() == null )
			new EltaBex();
		mod = EltaBex.getApp().getMediator();
	}

	/** A new model holding group G with block B from (1,2,3) to (4,5,6) m. */
	@Before
	public void newModel() throws Exception
	{
		// invokeAndWait blocks until the reset has finished on the event thread, so the group and
		// block below are added to the cleared model and not overtaken by the reset.
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
		group = new FDSComposite( "G" );
		block = new AlignedBlock( new UnitPoint3D( 1, 2, 3, SI.METER ), new UnitPoint3D( 4, 5, 6, SI.METER ), "B",
			mod.getDefaultSurface() );
		// These setup tasks are run directly, not passed to the task manager's exec the way the
		// undo test's rename is.
		mod.getObstructions().taskAdd( group ).run();
		group.taskAdd( block ).run();
	}

	/**
	 * With no selection arguments the selection becomes an empty list, as the undo and redo calls
	 * need. The action receives a null event, so it must get everything it needs from the
	 * selection and the model.
	 */
	private static void run( Action a, Object... selection ) throws Exception
	{
		mod.getSelectionModel().setSelection( Arrays.asList( selection ) );
		SwingUtilities.invokeAndWait( () -> a.actionPerformed( null ) );
	}

	private static List<FDSObject> children( FDSComposite c )
	{
		// Copied into a list so tests can pick children by position. The order is the iteration
		// order of toCollection.
		return new ArrayList<FDSObject>( c.toCollection() );
	}

	@Test
	public void undoAndRedoAModelChange() throws Exception
	{
		// The label passed to exec becomes part of the undo action's name, so "Rename" shows as
		// "Undo Rename".
		mod.getTaskManager().exec( block.taskSetName( "Renamed" ), "Rename" );
		assertTrue( Actions.getUndoAction().isEnabled() );
		assertEquals( "Undo Rename", Actions.getUndoAction().getValue( javax.swing.Action.NAME ) );
		run( Actions.getUndoAction() );
		assertEquals( "B", block.getName() );
		assertTrue( Actions.getRedoAction().isEnabled() );
		run( Actions.getRedoAction() );
		assertEquals( "Renamed", block.getName() );
		// Once the only change has been redone there is nothing left to redo, so the action turns
		// disabled again.
		assertFalse( Actions.getRedoAction().isEnabled() );
	}

	@Test
	public void cutThenPasteIntoAnotherGroup() throws Exception
	{
		final FDSComposite other = new FDSComposite( "H" );
		mod.getObstructions().taskAdd( other ).run();
		run( Actions.getCutAction(), block );
		// Cut removes the block from its group. Paste being enabled afterwards shows the clipboard
		// now holds something.
		assertTrue( group.toCollection().isEmpty() );
		assertTrue( Actions.getPasteAction().isEnabled() );

		// Selecting group H makes it the paste target. What lands there is a new object with B's
		// name and the same bounds in metres, not the cut instance.
		run( Actions.getPasteAction(), other );
		final AlignedBlock pasted = (AlignedBlock)children( other ).get( 0 );
		assertNotSame( block, pasted );
		assertEquals( "B", pasted.getName() );
		assertEquals( block.getBounds().getMin( SI.METER ), pasted.getBounds().getMin( SI.METER ) );
		assertEquals( block.getBounds().getMax( SI.METER ), pasted.getBounds().getMax( SI.METER ) );
	}

	@Test
	public void copyThenPasteTwiceAddsCopiesOnTheModelsOwnSurface() throws Exception
	{
		run( Actions.getCopyAction(), block );
		run( Actions.getPasteAction(), group );
		run( Actions.getPasteAction(), group );
		final List<FDSObject> objs = children( group );
		// One original plus two pastes gives 3 children. The original stays first, and each paste
		// adds its own separate copy.
		assertEquals( 3, objs.size() );
		assertSame( block, objs.get( 0 ) );
		assertNotSame( objs.get( 1 ), objs.get( 2 ) );
		// The copy's surface is the very INERT object the surface manager holds. The block was
		// built with the default surface.
		assertSame( mod.getSurfaceMgr().get( "INERT" ), ( (AlignedBlock)objs.get( 2 ) ).getSurface() );
	}

	@Test
	public void deleteRemovesTheObjectAndUndoPutsItBack() throws Exception
	{
		run( Actions.getDeleteAction(), block );
		assertTrue( group.toCollection().isEmpty() );
		// Delete detaches the block, clearing its parent. Undo then puts the same instance back
		// under the group.
		assertNull( block.getParent() );
		run( Actions.getUndoAction() );
		assertSame( group, block.getParent() );
	}

	@Test
	public void aGroupIsDeletedAndCopiedWithItsContents() throws Exception
	{
		// Deleting the group removes it together with its contents. Undo restores both the group's
		// link to obstructions and the block's link to the group.
		run( Actions.getDeleteAction(), group );
		assertTrue( mod.getObstructions().toCollection().isEmpty() );
		run( Actions.getUndoAction() );
		assertSame( mod.getObstructions(), group.getParent() );
		assertSame( group, block.getParent() );

		run( Actions.getCopyAction(), group );
		run( Actions.getPasteAction(), mod.getObstructions() );
		// The pasted group is the second top-level child. Its first child is a new block named B,
		// so the copy is deep.
		final List<FDSObject> top = children( mod.getObstructions() );
		assertEquals( 2, top.size() );
		final FDSObject pasted = children( (FDSComposite)top.get( 1 ) ).get( 0 );
		assertNotSame( block, pasted );
		assertEquals( "B", pasted.getName() );
	}

	/** The tree's selection reaches the actions' enabled state, also after a garbage collection. */
	@Test
	public void theActionsFollowTheTreesSelection() throws Exception
	{
		// The tree view may be missing when this class runs alone, so it is created on demand.
		if ( EltaBex.getApp().getTreeView() == null )
			EltaBex.getApp().createTreeView();
		final PyroTreeView tree = EltaBex.getApp().getTreeView();
		final PyroTreeModel model = (PyroTreeModel)tree.getModel();
		// The collection runs after the tree is built and before anything is selected. A link from
		// tree to actions held only weakly would therefore already be gone when the asserts run.
		System.gc();
		SwingUtilities.invokeAndWait( () -> tree.setSelectionPath( model.pathForObject( block ) ) );
		assertTrue( Actions.getDeleteAction().isEnabled() );
		SwingUtilities.invokeAndWait( () -> tree.setSelectionPath( model.pathForObject( mod.getSurfaceMgr() ) ) );
		// With the surface manager selected, delete turns disabled.
		assertFalse( Actions.getDeleteAction().isEnabled() );
	}

	@Test
	public void deleteASurfaceInUseHandsItsUsersTheChosenReplacement() throws Exception
	{
		// inert is the block's surface from setup. It is offered as the replacement when S is
		// deleted.
		final Surface s = new Surface( "S" ), inert = block.getSurface();
		mod.getSurfaceMgr().taskAdd( s ).run();
		block.setSurface( s );
		mod.getSelectionModel().setSelection( Arrays.asList( s ) );
		// The callback receives the open dialog and sets every combo box found in it to inert
		// before the dialog is finished.
		ModelJobsTest.runDialog( Actions.getDeleteAction(), d -> {
			for ( final JComboBox<?> cb : ModelJobsTest.all( d, JComboBox.class, new ArrayList<JComboBox>() ) )
				cb.setSelectedItem( inert );
		} );
		assertNull( mod.getSurfaceMgr().get( "S" ) );
		assertSame( inert, block.getSurface() );
		// Undo restores the block's reference to S along with S itself.
		run( Actions.getUndoAction() );
		assertSame( s, block.getSurface() );
	}

	@Test
	public void pasteOfASurfaceTheModelHoldsCanAddAUniqueCopy() throws Exception
	{
		final Surface s = new Surface( "S" );
		mod.getSurfaceMgr().taskAdd( s ).run();
		// The size before the paste is kept. "Add Unique" must add exactly one surface while the
		// name S still maps to the original, so the copy ends up under a different name.
		final int n = mod.getSurfaceMgr().size();
		run( Actions.getCopyAction(), s );
		ModelJobsTest.runDialog( Actions.getPasteAction(), d -> ModelJobsTest.press( d, "Add Unique", true ) );
		assertEquals( n + 1, mod.getSurfaceMgr().size() );
		assertSame( s, mod.getSurfaceMgr().get( "S" ) );
	}

	@Test
	public void copyAsFdsTextPutsTheRecordOnTheSystemClipboard() throws Exception
	{
		run( Actions.getCopyFDSAction(), block );
		final String text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
		// XB lists x min, x max, y min, y max, z min, z max. So block B from (1,2,3) to (4,5,6)
		// becomes 1.,4.,2.,5.,3.,6., and the name follows the slash.
		assertEquals( "&OBST XB=1.,4.,2.,5.,3.,6., SURF_ID='INERT'/ B", text.trim() );
	}

	@Test
	public void copyAsFdsTextOfAGroupCopiesTheObjectsItHoldsDeeply() throws Exception
	{
		final FDSComposite inner = new FDSComposite( "H" );
		// Group H nested inside G, holding block C from the origin to (1,1,1), checks that a
		// group's FDS text also includes the objects of groups inside it.
		group.taskAdd( inner ).run();
		inner.taskAdd( new AlignedBlock( new UnitPoint3D( 0, 0, 0, SI.METER ), new UnitPoint3D( 1, 1, 1, SI.METER ), "C",
			mod.getDefaultSurface() ) ).run();
		run( Actions.getCopyFDSAction(), group );
		final String text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
		assertTrue( text, text.contains( "&OBST XB=1.,4.,2.,5.,3.,6., SURF_ID='INERT'/ B" ) );
		assertTrue( text, text.contains( "&OBST XB=0.,1.,0.,1.,0.,1., SURF_ID='INERT'/ C" ) );
	}

	/** Typing in the tree a name another surface has leaves both surfaces in the model. */
	@Test
	public void renamingASurfaceInTheTreeToATakenNameKeepsTheOtherSurface() throws Exception
	{
		final Surface a = new Surface( "A" ), b = new Surface( "B" );
		mod.getSurfaceMgr().taskAdd( a ).run();
		mod.getSurfaceMgr().taskAdd( b ).run();
		if ( EltaBex.getApp().getTreeView() == null )
			EltaBex.getApp().createTreeView();
		final PyroTreeModel model = (PyroTreeModel)EltaBex.getApp().getTreeView().getModel();
		// valueForPathChanged is the TreeModel call made when a tree cell is edited. Here it tries
		// to rename A to the taken name B.
		SwingUtilities.invokeAndWait( () -> model.valueForPathChanged( model.pathForObject( a ), "B" ) );
		assertSame( b, mod.getSurfaceMgr().get( "B" ) );
		// Both names still map to their own surfaces, so the rename did not replace or drop B.
		assertSame( a, mod.getSurfaceMgr().get( "A" ) );
	}
}
