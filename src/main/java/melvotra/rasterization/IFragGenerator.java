package melvotra.rasterization;

/** Dictates how fragments get generated for a particular {@link IRasterization}.
 */
public interface IFragGenerator<T> {

    /** Generates a fragment from two points.
     * @param ax			- X of the first point.
     * @param ay			- Y of the first point.
     * @param az			- Z of the first point.
     * @param bx			- X of the second point.
     * @param by			- Y of the second point.
     * @param bz			- Z of the second point.
     */
    T generateFrag( double ax, double ay, double az,
                    double bx, double by, double bz );

    /** Retrieve the cell-priority on the sub-grid.
     * @return					- Priority used to disambiguate fragments that fall into the same space.
     */
    int getCellPriority();

    /** Used to decide whether two rasterizations can be combined based on their frag generator.
     * @param b					- Frag generator to compare against.
     */
    <T2> boolean canMerge(IFragGenerator<T2> b);
}
