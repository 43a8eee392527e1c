/*
 * Undoable task that applies a matrix through the subclass's transform, using a separate
 * geometry-saving task to make undo possible.
 */
package eltabex.domain.geom;

import javax.vecmath.Matrix4d;

import melvotra.util.ATask;
import melvotra.util.Task;

public abstract class ATransformTask extends ATask {
	private final Matrix4d d_xform;
	private final Task d_geomSaverTask;
	
	protected abstract void transform(final Matrix4d xform);
	
	public ATransformTask(final Task geomSaverTask, final Matrix4d xform) {
		super(0, true);
		d_geomSaverTask = geomSaverTask;
		d_xform = xform;
	}
	
	public boolean canUndo() {
		return d_geomSaverTask.canUndo();
	}
	
	public void undo() {
		d_geomSaverTask.undo();
	}
	
	public void run() {
		// The saver runs first so it captures the geometry from before the transform, which is
		// what undo restores.
		d_geomSaverTask.run();
		transform(d_xform);
	}
}
