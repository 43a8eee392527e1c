/*
 * Base for named devices that carry a visibility flag and expose undoable tasks to move their
 * geometry or copy it from another object. Subclasses supply transform, imprintGeom and a
 * save-geometry task; taskTransform and taskImprint wrap these so that undoing either one falls
 * back on the saved task.
 */
package eltabex.domain.devices;

import javax.swing.Icon;
import javax.vecmath.Matrix4d;

import eltabex.PyroMod;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.geom.ATransformTask;
import eltabex.domain.geom.TexOrigin;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * base device
 */
public abstract class ADevice extends NamedPyroObject implements IDevice {

    static final long serialVersionUID = 1L;

    private boolean d_visible = true;

    public ADevice(String name) {
        super(name);
    }

    public Icon getIcon() { return null; }

    public TexOrigin getTextureOrigin() { return TexOrigin.DEF_WORLD; }

    public boolean isVisible() { return d_visible; }

    /**
     * The field is set before the event fires, so listeners already read the new visibility.
     */
    public void setVisible(boolean v) { d_visible = v; changedEvt(PyroMod.EVT_VISIBILITY_CHANGED); }

    protected abstract void transform(Matrix4d transform);
    protected abstract void imprintGeom(Object objWithGeom);
    protected abstract Task taskSaveGeometry();

    public Task taskTransform(final Matrix4d transform) {
        return new ATransformTask(taskSaveGeometry(), transform) {
            @Override
            protected void transform(Matrix4d transform) {
                ADevice.this.transform(transform);
            }
        };
    }

    public Task taskImprint(final Object objWithGeom) {
        // The save task is made when taskImprint is called, but its run happens inside this task's
        // run, just before imprintGeom, so it records the geometry as it stands right before the
        // change.
        final Task saveGeomt = taskSaveGeometry();
        return new AUndoableTask() {

            @Override
            public void run() {
                saveGeomt.run();
                imprintGeom(objWithGeom);
            }

            @Override
            public void undo() {
                // Undo delegates entirely to the save task, which the run step above ran before
                // imprinting.
                saveGeomt.undo();
            }
        };
    }

}
