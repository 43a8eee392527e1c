package eltabex.treeview;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;

import melvotra.util.Events;

/** Synchronizes the global selection model and the JTree selection model by observing
  * both and pushing changes from one to the other at appropriate times.
  *
  * Warning: this class performs atomic selects on the global selection model. This can
  * *not* be done recursively. To avoid this, a non-reentrant mutual exclusion object
  * is used.
  */
public class PyroTreeSelectionHandler implements TreeSelectionListener {
    private final PyroMod       d_pyMod;
    private final TreeSelectionModel   d_tsm;
    private final PyroTreeModel        d_ptm;
    private final Semaphore            d_sema;

    /**
     * @param pyMod {@link PyroMod} instance from which to manage selection
     * @param tsm {@link TreeSelectionModel} with which to update selections
     * @param ptm {@link PyroTreeModel} used to look up the tree paths of objects
     */
    public PyroTreeSelectionHandler(PyroMod pyMod, TreeSelectionModel tsm, PyroTreeModel ptm) {
        d_pyMod = pyMod;
        d_tsm = tsm;
        d_ptm = ptm;
        // A single-permit Semaphore taken only with tryAcquire acts as a non-reentrant lock. A
        // second lock() on the same thread returns false instead of blocking, so re-entry through
        // the listener callbacks is dropped rather than deadlocking.
        d_sema = new Semaphore(1);
        d_tsm.addTreeSelectionListener(this);
    }

    /** Attempt to gain exclusive access to this <code>PyroTreeSelectionHandler</code>.
      * If successful, the lock is held until {@link #unlock} is called.
      * @return true if the lock was acquired
      */
    public boolean lock() {
        // Returns false at once when the permit is taken. Callers must call unlock only after a
        // true result, or the permit count would rise above one.
        return d_sema.tryAcquire();
    }

    /** Release the lock on the exclusive access mutex obtained via {@link #lock()}.
      */
    public void unlock() {
        d_sema.release();
    }

    /** For use by the global observer system. If the lock can be acquired, this collects
      * the tree paths of all selected objects in the global selection model, sets them as
      * the tree's selection and then releases the lock.
      * @param evs ignored, for observer interface
      */
    public void update(Events evs) {
        // While the lock is held, a tree-driven update or a PyroTreeView refresh is running, and
        // this global change is not copied to the tree.
        if (!lock()) return;
        Set<Object> sel = d_pyMod.getSelectionModel().getSelected(Object.class);
        TreePath[] paths = new TreePath[sel.size()];
        int i = 0;
        Iterator<Object> it = sel.iterator();
        while (it.hasNext()) {
            paths[i++] = d_ptm.pathForObject(it.next());
        }
        // This fires valueChanged on this listener. Because the lock is still held there, the tree
        // change is not pushed back into the global selection.
        d_tsm.setSelectionPaths(paths);
        unlock();
    }

    /** This is to check if an <code>Object</code> is still in the tree or is awaiting
      * cleanup from the observer system.
      * @param obj an <code>Object</code>
      * @return true if <code>obj</code> still exists in the data model
      */
    private boolean objectInModel(Object obj) {
        // The obstructions root is always counted as present.
        if (obj == d_pyMod.getObstructions()) return true;

        // For each managed type, a null from getExisting or getPath means the object has been
        // removed from the model.
        if (obj instanceof Grid)
            return d_pyMod.getGridManager().getExisting(((Grid) obj)) != null;
        else if (obj instanceof FDSObject)
            return FDSComposite.getPath(((FDSObject) obj), d_pyMod
                    .getObstructions()) != null;
        else if (obj instanceof Surface)
            return d_pyMod.getSurfaceMgr().getExisting(((Surface) obj)) != null;
        else if (obj instanceof Reaction)
            return d_pyMod.getReactions().getExisting(((Reaction) obj)) != null;
        else if (obj instanceof IDevice)
            return d_pyMod.getDevices().getExisting(((IDevice) obj)) != null;
        // Types without a manager are assumed still present.
        return true;
    }

    /** This is for use by the <code>TreeSelectionModel</code> that we're listening to.
      * If an update is not in progress (see 'Warning' in class description) then
      * gain exclusive access to this <code>PyroTreeSelectionHandler</code> and
      * proceed to update the global selection model from the tree selection event.
      * @param e a standard <code>TreeSelectionEvent</code>
      */
    @Override
    public void valueChanged(TreeSelectionEvent e) {

        if (d_ptm.isDragging()) return; // ignore changes from DnD TreeSelectionModel updates

        if (!lock()) return;

        TreePath[] paths = e.getPaths();
        // An event with no paths changes nothing, but the lock must still be released.
        if (paths.length == 0) {
            unlock();
            return;
        } else if (!objectInModel(paths[0].getLastPathComponent())) {
            // Only the first changed path is tested. If its object is gone, the whole tree
            // selection is dropped.
            d_tsm.clearSelection(); // selections cannot persist across model changes
            unlock();
            return;
        }

        // Every exit after pauseUpdates must reach resumeUpdates and unlock, so the early returns
        // all come before this point.
        d_pyMod.pauseUpdates();

        // deselect those objects whose paths were removed
        // this is done in two pass, since an object might have both an added path and
        // and removed path
        for (int i = 0; i < paths.length; ++i) {
            // Removals run before additions, so an object that appears as both a removed and an
            // added path ends up selected.
            assert(paths[i] != null);
            Object obj = paths[i].getLastPathComponent();
            if (!e.isAddedPath(i)) {
                if (obj instanceof FDSObject) {
                    // A child of a selected composite stays selected when only its own path is
                    // removed. FDSObjects are changed through setSelected rather than through the
                    // selection model.
                    if (!objectsParentIsSelected(((FDSObject) obj)))
                        ((FDSObject) obj).setSelected(false);
                } else
                    d_pyMod.getSelectionModel().deselect(obj);
            }
        }

        // select objects whose paths were added
        for (int i = 0; i < paths.length; ++i) {
            assert(paths[i] != null);
            Object obj = paths[i].getLastPathComponent();
            if (e.isAddedPath(i)) {
                if (obj instanceof FDSObject)
                    ((FDSObject) obj).setSelected(true);
                else
                    d_pyMod.getSelectionModel().select(obj);
            }
        }

        d_pyMod.resumeUpdates();

        unlock();
    }

    /** Return true if <code>obj</code> has a parent and that parent is selected.
     */
    private boolean objectsParentIsSelected(FDSObject obj) {
        FDSComposite pr = obj.getParent();
        // A top-level object has no parent and so never inherits selection.
        if (pr == null) return false;
        return pr.isSelected();
    }
}
