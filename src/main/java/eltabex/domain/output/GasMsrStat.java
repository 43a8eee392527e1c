/*
 * Statistic over a gas measure taken within a region given by an IGeom, which is a box, a
 * rectangle or a whole grid. A grid region adds a second dependency: the grid may be swapped for
 * another grid but never removed, and a swap rebuilds the geometry around the new grid. Any other
 * dependency change falls through to AMsrStat, which removes the statistic when its measure's
 * producer goes. The three geometry classes compare and hash by the value they wrap, so equal
 * regions give equal statistics.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.units.UnitAABox;
import melvotra.util.Task;

public class GasMsrStat extends AMsrStat {

    static final long serialVersionUID = 1L;

    private IGeom d_geom;

    public GasMsrStat(String name, Measurement msr) {
        // The default region is a one-metre cube from the origin, with no statistic codes
        // selected.
        this(name,msr,new VolumeGeom(new UnitAABox(0.0,0.0,0.0,1.0,1.0,1.0,SI.METER)),Collections.<Integer>emptyList());
    }
    public GasMsrStat(String name, Measurement msr, IGeom geom, Collection<Integer> stats) {
        super(name,msr, stats);
        d_geom = geom;
    }

    public boolean equals(Object o) {
        // hashCode stays the one from AMsrStat and ignores the geometry; equal objects still hash
        // alike because this equals is only stricter.
        return o == this || (o instanceof GasMsrStat && super.equals(o) && ((GasMsrStat)o).d_geom.equals(d_geom));
    }

    public IGeom getGeom() {
        return d_geom;
    }
    public void setGeom(IGeom geom) {
        d_geom = geom;
        changedEvt();
    }

    public Set<Measurement> getValidMeasurements(Measurements measurements) {
        // Valid measures are whatever the given list returns for the DEVICE_1D and GAS constants.
        return measurements.getQuantities(Measurement.DEVICE_1D,Measurement.GAS);
    }

    public void takeDepSnapshot(DepSnapshot snapshot) {
        super.takeDepSnapshot(snapshot);
        // Only a grid region points at another domain object; box and rectangle regions hold fixed
        // values and add no dependency.
        if (d_geom instanceof GridGeom)
            snapshot.add(this,((GridGeom)d_geom).grid);
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T item, Set<T> replacements) {
        if (item instanceof Grid) {
            // Taking null out of the candidates forbids removing the grid, since the region cannot
            // exist without one; other grids stay allowed.
            replacements.remove(null);
        }
        else
            super.removeInvalidReplacements(item, replacements);
    }
    public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
        if (oldObj instanceof Grid) {
            // The task's set hook wraps the given grid in a new GridGeom and stores it through
            // setGeom, so each swap also fires a change event.
            return new AReplaceRefTask<Grid>(oldObj, newObj) {
                protected void set(Grid grid) {
                    setGeom(new GridGeom(grid));
                }
            };
        }
        else
            return super.taskReplaceDep(oldObj, newObj);
    }

    // -------------------------------------------------------------------------
    // Geometry for measures
    // -------------------------------------------------------------------------

    public static interface IGeom {
        public UnitAABox getBounds();
    }

    public static class VolumeGeom implements IGeom, Serializable {
        static final long serialVersionUID = 1L;
        public final UnitAABox box;
        public VolumeGeom(UnitAABox box) {
            this.box = box;
        }
        /**
         * Hashing the wrapped box keeps hashCode in line with equals, which compares only the box.
         */
        public int hashCode() {
            return box.hashCode();
        }
        public boolean equals(Object o) {
            return o == this || (o instanceof VolumeGeom && ((VolumeGeom)o).box.equals(box));
        }
        public UnitAABox getBounds() {
            return box;
        }
    }
    public static class AreaGeom implements IGeom, Serializable {
        static final long serialVersionUID = 1L;
        public final AARectangle rect;
        public AreaGeom(AARectangle rect) {
            this.rect = rect;
        }
        public int hashCode() {
            return rect.hashCode();
        }
        public boolean equals(Object o) {
            return o == this || (o instanceof AreaGeom && ((AreaGeom)o).rect.equals(rect));
        }
        public UnitAABox getBounds() {
            // The rectangle supplies its own bounding box.
            return rect.getBounds();
        }
    }
    public static class GridGeom implements IGeom, Serializable {
        static final long serialVersionUID = 1L;
        public final Grid grid;
        public GridGeom(Grid grid) {
            this.grid = grid;
        }
        public int hashCode() {
            return grid.hashCode();
        }
        public boolean equals(Object o) {
            return o == this || (o instanceof GridGeom && ((GridGeom)o).grid.equals(grid));
        }
        public UnitAABox getBounds() {
            // A new box is built from the grid's current corner points on each call, so the bounds
            // follow later edits to the grid.
            return new UnitAABox(grid.getMinPoint(),grid.getMaxPoint());
        }
    }

}
