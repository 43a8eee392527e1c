/*
 * Holds four public mutable rasterization options set together: allow duplicates, merge blocks,
 * keep hierarchy, and a name for a new parent.
 */
package eltabex.domain.geom;

public class RasterizationProps
{
    public boolean d_allowDuplicates;
    public boolean d_mergeBlocks;
    public boolean d_keepHierarchy;

    public String d_newParentName;

    public RasterizationProps(
            boolean allowDups,
            boolean merge,
            boolean keepHierarchy,
            String newParentName)
    {
        d_allowDuplicates = allowDups;
        d_mergeBlocks = merge;
        d_keepHierarchy = keepHierarchy;
        d_newParentName = newParentName;
    }
}
