package eltabex.treeview;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;

import melvotra.gui.AbstractDnDTree;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.IDnDTreeModel;
import melvotra.gui.guiAction;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class PyroTreeView extends AbstractDnDTree implements ContextMenuModel, IEventObserver {

    private final PyroMod              d_mediator;
    private final PyroTreeModel               d_model;
    private final PyroTreeSelectionHandler    d_selectionHandler;
    private final FriendlyExpansionHack       d_expansionHack;

    public PyroTreeView(PyroMod mediator) {
        super(new PyroTreeModel(mediator));
        d_model = (PyroTreeModel) getModel();
        d_mediator = mediator;
        // Selecting a path does not expand it here. Expansion is done through makeVisible in
        // FriendlyExpansionHack.
        setExpandsSelectedPaths(false);
        // The root is hidden, so its children appear as top-level nodes with handles.
        setRootVisible(false);
        setShowsRootHandles(true);
        setScrollsOnExpand(true);
        setLargeModel(true);
        setCellRenderer(new PyroTreeCellRenderer(this, d_mediator));
        // A click count of 0 stops double-clicks from toggling nodes, leaving double-click to
        // MouseEditListener for editing.
        setToggleClickCount(0);
        setEditable(true);
        setCellEditor(new PyroTreeCellEditor(this, (PyroTreeCellRenderer) getCellRenderer()));
        // The handler registers itself on the selection model. It must exist before update can be
        // called.
        d_selectionHandler = new PyroTreeSelectionHandler(d_mediator, getSelectionModel(),
            (PyroTreeModel) getModel());
        d_expansionHack = new FriendlyExpansionHack(this, d_mediator);
        // The scroller registers itself as a listener, so no reference is kept.
        new SelectionScroller(this, (PyroTreeModel) getModel());
        addMouseListener(new MouseEditListener());
        addMouseListener(new SelectionRemovalListener());

        // bind the edit object action to a key stroke
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "EditNode");
        getActionMap().put("EditNode", Actions.getEditNodeAction());

        addMouseListener(new ContextMenuListener(this));

        // expand the first rows of the tree, bottom-up
        for (int i = 6; i >= 0; --i)
            expandRow(i);

        // set all the clipboard key strokes to noops so the JTree does not handle them;
        // these are handled by their Actions themselves.
        getInputMap().put(((KeyStroke) Actions.getCopyAction()
                                              .getValue(javax.swing.Action.ACCELERATOR_KEY)),
            "none");
        getInputMap().put(((KeyStroke) Actions.getPasteAction()
                                              .getValue(javax.swing.Action.ACCELERATOR_KEY)),
            "none");
        getInputMap().put(((KeyStroke) Actions.getCutAction()
                                              .getValue(javax.swing.Action.ACCELERATOR_KEY)),
            "none");

        // Registered last, so no model events arrive before the tree is fully set up.
        d_mediator.getEvents().addObserver(this);
    }

    /**
     * This builds the ContextMenu on the fly to deal with changes in number of object selected
     */
    @Override
    public JPopupMenu getContextMenu(MouseEvent me) {
        // A disabled tree shows no context menu.
        if (!isEnabled()) return null;

        // A right click outside any node clears the selection and shows no menu. A click on an
        // unselected node replaces the selection with it. A click on a selected node keeps the
        // multi-selection for the menu.
        TreePath tp = getPathForLocation(me.getX(), me.getY());
        if (tp == null) {
            clearSelection();
            return null;
        } else if (!isPathSelected(tp)) setSelectionPath(tp);
        Set<Object> sel = new theHashSet<Object>(new PtrHasher());
        TreePath[] paths = getSelectionModel().getSelectionPaths();
        for (int i = 0; i < paths.length; ++i)
            sel.add(paths[i].getLastPathComponent());
        return Actions.getContextMenu(sel);
    }

    /**
     * This updates the model, then expands on the tree then finally updates the selection
     */
    @Override
    public void update(Events e) {
        // The model and expansion are refreshed under the lock, so selection events raised by
        // structure changes are not copied into the global selection. If the lock is taken, for
        // example during valueChanged's selects, the whole refresh is skipped.
        if (d_selectionHandler.lock()) {
            d_model.update(e);
            d_expansionHack.update(e);
            // The lock must be released before the selection handler update, because that method
            // takes the same lock itself and would return at once.
            d_selectionHandler.unlock();
            d_selectionHandler.update(e);
        }
    }

    public Action getRenameAction(TreePath tp) {
        return new BeginRenameAction(tp);
    }

    private class BeginRenameAction extends guiAction {
        private TreePath d_tp;

        private BeginRenameAction(TreePath tp) {
            super(Intl.__("Rename"));
            d_tp = tp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            startEditingAtPath(d_tp);
        }
    }

    private class MouseEditListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            TreePath tp = getPathForLocation(me.getX(), me.getY());
            // Editing starts only on a left double-click inside the bounds of an already selected
            // node.
            if (tp != null && getSelectionModel().isPathSelected(tp)
                && getPathBounds(tp).contains(me.getPoint()) && me.getButton() == MouseEvent.BUTTON1
                && me.getClickCount() == 2) {

                // double click is to edit the object selected
                Actions.editSelectedNode();
            }
        }
    }

    /**
     * Clears the selection when clicking outside of any node; a plain left click
     * selects only the clicked node unless modifier keys are being held down
     */
    private class SelectionRemovalListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            TreePath tp = getExtendedPathForLocation(me.getX(), me.getY());
            // With Ctrl or Shift held, a left click is left to the JTree's own multi-select
            // handling.
            if (tp == null) getSelectionModel().clearSelection();
            else if (me.getButton() == MouseEvent.BUTTON1 && !me.isControlDown()
                && !me.isShiftDown()) getSelectionModel().setSelectionPath(tp);
        }
    }

    /** This makes sure that the User is always going to be able to see any selection
      * changes by scrolling the tree when a selection event is fired.
      */
    private static class SelectionScroller implements TreeSelectionListener {
        private final JTree           d_tree;
        private final IDnDTreeModel   d_model;

        public SelectionScroller(JTree tree, IDnDTreeModel model) {
            d_tree = tree;
            d_model = model;
            d_tree.addTreeSelectionListener(this);
        }

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // Scrolls only when paths were added and no drag is under way, bringing the new lead
            // path into view.
            if (e.isAddedPath() && !d_model.isDragging())
                d_tree.scrollPathToVisible(e.getNewLeadSelectionPath());
        }
    }

    /** This has the job of dealing with expanding <code>PyroTreeView</code> during updates.
      * It makes newly selected objects visible, fires a treeStructureChanged event and
      * re-expands the top rows when the <code>PyroMod</code> itself changes, and expands the
      * list composites (surfaces, reactions, meshes, materials, devices) when objects are
      * added to them. It must be updated after the tree model has been updated.
      */
    private class FriendlyExpansionHack {

        private final PyroTreeView d_ptv;

        public FriendlyExpansionHack(PyroTreeView ptv, PyroMod mediator) {
            d_ptv = ptv;
        }

        public void update(Events evs) {
            PyroTreeModel model = (PyroTreeModel) d_ptv.getModel();
            // make any newly selected objects visible in the tree
            Iterator it = evs.getAffectedChannels(
                FDSObject.class).iterator();
            while (it.hasNext()) {
                EventChannel ec = (EventChannel) it.next();
                // Only selection-change events are examined. Objects that became unselected are
                // not made visible.
                Iterator<FDSObject> it2 = ((Set<FDSObject>) ec.getChangedObjs(PyroMod.EVT_SEL)).iterator();
                while (it2.hasNext()) {
                    FDSObject fObj = it2.next();
                    if (fObj.isSelected()) {
                        TreePath tp = d_ptv.d_model.pathForObject(fObj);
                        if (tp != null) // null if the object is no longer a part of the tree
                            d_ptv.makeVisible(tp);
                    }
                }
            }

            // if the model itself changed, rebuild the tree structure and re-expand it
            for (EventChannel ec : evs.getAffectedChannels(PyroMod.class)) {
                TreePath tp = model.pathForObject(model.getRoot());
                model.fireTreeStructureChanged(new TreeModelEvent(this, tp));
                // Rows are expanded from 6 down to 0 because expanding a row pushes the rows below
                // it down. Going bottom-up reaches the original first seven rows. Going top-down
                // would reach the children of row 0 instead. The constructor does the same.
                for (int i = 6; i >= 0; --i)
                    d_ptv.expandRow(i);
            }

            // expand newly added nodes of listtype composites
            Iterator itFDSObject = evs.getAffectedChannels(
                Object.class, FDSObject.class, PyroMod.class).iterator();
            while (itFDSObject.hasNext()) {
                EventChannel ec = (EventChannel) itFDSObject.next();
                // Channels with no added objects cannot need a list composite expanded.
                if (ec.getAddedObjs().isEmpty()) continue;
                TreePath tp = null;
                if (ec.handlesSubType(Surface.class))
                    tp = model.pathForObject(d_ptv.d_mediator.getSurfaceMgr());
                else if (ec.handlesSubType(Reaction.class))
                    tp = model.pathForObject(d_ptv.d_mediator.getReactions());
                else if (ec.handlesSubType(Grid.class))
                    tp = model.pathForObject(d_ptv.d_mediator.getGridManager());
                else if (ec.handlesSubType(Material.class))
                    tp = model.pathForObject(d_ptv.d_mediator.getMaterialMgr());
                else if (ec.handlesSubType(IDevice.class))
                    tp = model.pathForObject(d_ptv.d_mediator.getDevices());

                if (tp != null) {
                    d_ptv.expandPath(tp);
                    // collapse and expand again so that newly added children are shown
                    d_ptv.collapsePath(tp);
                    d_ptv.expandPath(tp);
                }
            }
        }
    }
}
