/*
 * Stores the cells and potential cells of a rasterization as two independent hash sets of Point3i,
 * compared by coordinates so duplicates collapse. The getters return the live sets, so changes
 * made through them alter this object. Subclasses supply getFragGenerator.
 */
package melvotra.rasterization;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3i;

/** Abstract implementation of {@link IRasterization}.
 */
public abstract class ARasterization<T> implements IRasterization<T> {

    private final Set<Point3i> d_cells    = new HashSet<Point3i>();
    private final Set<Point3i> d_potCells = new HashSet<Point3i>();

    @Override
    public void addCell( Point3i cell ) {
        d_cells.add( cell );
    }

    @Override
    public void removeCell( Point3i cell ) {
        d_cells.remove( cell );
    }

    @Override
    public void addPotentialCell( Point3i cell ) {
        d_potCells.add( cell );
    }

    @Override
    public void removePotentialCell( Point3i cell ) {
        d_potCells.remove( cell );
    }

    @Override
    public void clear() {
        d_cells.clear();
        d_potCells.clear();
    }

    @Override
    public Collection<Point3i> getCells() {
        return d_cells;
    }

    @Override
    public Collection<Point3i> getPotentialCells() {
        return d_potCells;
    }
}
