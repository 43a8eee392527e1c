package melvotra.rasterization;

import java.util.Collection;

import javax.vecmath.Point3i;

/** Set of cells and potential cells, together with the frag generator used for them.
 *
 */
public interface IRasterization<T> {

    void addCell( Point3i cell );

    void removeCell( Point3i cell );

    void addPotentialCell( Point3i cell );

    void removePotentialCell( Point3i cell );

    void clear();

    Collection<Point3i> getCells();

    Collection<Point3i> getPotentialCells();

    /**
     * Decides how fragments are built for these cells and whether this rasterization may merge
     * with another.
     */
    IFragGenerator<? extends T> getFragGenerator();
}
