/*
 * Keeps the floors as a unique map and builds tasks that add to it, either a default floor from 0
 * to 3 m or one fitted to the vertical extent of the given obstructions. The tasks are returned
 * without being run.
 */
package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectIterator;
import eltabex.domain.managers.APyroUniqueMap;

import melvotra.units.UnitAABox;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * The current list of floors.
 */
public class FloorManager extends APyroUniqueMap<Floor> implements Serializable {
   static final long serialVersionUID = 1L;

   public FloorManager() {
      super(false);
   }

   public Task taskAddDefaultFloor() {
      return taskAdd(new Floor(Intl.__("Default"), 0, 3, SI.METER, null));
   }

   /**
    * Creates a task which adds a floor spanning the bounds of the given
    * objects.
    */
   public Task taskAddFloorFromObst(final Collection<? extends FDSObject> obst) {
      return new CompositeTask<PyroMod>(getDomain()) {
         // The bounds are computed inside queueBeginRuntimeTasks, not when taskAddFloorFromObst is
         // called.
         protected void queueBeginRuntimeTasks() {
            FDSObjectIterator iter
               = new FDSObjectIterator(obst, false);
            UnitAABox bounds = FDSComposite.getBounds(iter);
            Floor f = new Floor("Floor",
                                bounds.getMin().zu(),
                                bounds.getMax().zu(),
                                null);
            // f is passed through taskMakeUnique before taskAdd, so the fixed name "Floor" is
            // handled before the map receives the floor.
            addTask(FloorManager.this.taskMakeUnique(f));
            addTask(FloorManager.this.taskAdd(f));
         }
      };
   }
}
