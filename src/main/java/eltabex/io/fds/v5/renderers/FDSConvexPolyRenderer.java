/*
 * Writes a convex polygon to the FDS output by asking the shared rasterization for its fragments
 * and handing each one, as an axis-aligned block, to AlignedBlockRenderer. The polygon's input pin
 * goes with every block so the shared pin-connection renderer can link each written block back to
 * it.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.FDSRenderProps;

public class FDSConvexPolyRenderer extends AFDS5Renderer
{
    private final FDSRasterization d_raster;
    private final PinConnectionRenderer d_pinConns;


    public FDSConvexPolyRenderer(FDSRasterization rast, PinConnectionRenderer pinCons)
    {
        d_raster = rast;
        d_pinConns = pinCons;
    }


    public void getPyroTypes(Set<Class<? extends IPyroObject>> addHere)
    {
        addHere.add(FDSConvexPoly.class);
    }


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        FDSConvexPoly poly = (FDSConvexPoly) pyroObj;

        // The render props' mergeFDSCells flag decides whether the rasterization merges cells into
        // fewer fragments, so it changes how many blocks are written.
        Collection<? extends FDSObject> frags = 
                d_raster.getFrags(poly, renderProps.mergeFDSCells());

        for(FDSObject fragObj : frags) {
            AlignedBlock block = (AlignedBlock) fragObj;
            AlignedBlockRenderer.renderBlock(
                    outFile, renderProps, d_pinConns, poly.getInputPin(), block);
        }

        // Returns false when rasterization gave no fragments, telling the caller that nothing was
        // written for this polygon.
        return !frags.isEmpty();
    }
}
