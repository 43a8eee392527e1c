package melvotra.rasterization;

import javax.vecmath.Point3d;

/** Provides a way to collect fragments from polygonal surfaces.
 */
public interface IRaster3D<T> {


    /** Clear all faces and rasterizations.
     */
    void clear();

    /** Translate all faces into fragments and return resulting data.
     * @return                  - Array of fragments.
     */

    public T[] getFrags( boolean orderRastersProperly );

    /** Sets the rasterization that fragments get generated for.
     * @param gen				- Rasterization to use.
     */
    void setRasterization( IRasterization<? extends T> gen );

    void removeRasterization( IRasterization<? extends T> gen );

    /**
     * Rasterizes a convex polygon, given by its vertices, into the rasterization set with
     * setRasterization.
     */
    void rasterizeConvexPolygon( Point3d... points );

    /**
     * Same, but into the given rasterization.
     */
    void rasterizeConvexPolygon( IRasterization<? extends T> gen, Point3d... points );
}
