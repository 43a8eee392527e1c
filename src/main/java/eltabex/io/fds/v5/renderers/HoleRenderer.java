/*
 * Writes a hole to the FDS output. A hole flagged as aligned is turned straight into one
 * AlignedHole. Any other hole is rasterized into aligned hole fragments. Either way the writing
 * goes through AlignedHoleRenderer, and the hole's input pin is passed along for the shared
 * pin-connection renderer.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.FDSRenderProps;

import melvotra.units.UnitAABox;

public class HoleRenderer extends AFDS5Renderer
{
    private final FDSRasterization d_raster;
    private final PinConnectionRenderer d_pinConns;


    public HoleRenderer(FDSRasterization rast, PinConnectionRenderer pinCons)
    {
        d_raster = rast;
        d_pinConns = pinCons;
    }


    public void getPyroTypes(Set<Class<? extends IPyroObject>> addHere)
    {
        addHere.add(Hole.class);
    }


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        Hole hole = (Hole) pyroObj;

        // Aligned holes skip rasterization entirely, and the result is whatever
        // AlignedHoleRenderer reports for that single hole.
        if(hole.isAligned()) {
            AlignedHole aligned = toAlignedHole(hole);
            return AlignedHoleRenderer.renderHole(
                    outFile, renderProps, d_pinConns, hole.getInputPin(), aligned);
        }

        Collection<? extends FDSObject> frags = 
                d_raster.getFrags(hole, renderProps.mergeFDSCells());

        for(FDSObject frag : frags) {
            AlignedHole ah = (AlignedHole) frag;

            AlignedHoleRenderer.renderHole(outFile, renderProps, d_pinConns,
                                           hole.getInputPin(), ah);
        }

        // For rasterized holes, false means the rasterization produced no fragments and so no
        // output.
        return !frags.isEmpty();
    }


    /**
     * Only the bounds' min and max points, the name, the color and the visibility are copied into
     * the new AlignedHole.
     */
    private AlignedHole toAlignedHole(Hole hole)
    {
        UnitAABox bounds = hole.getBounds();

        AlignedHole ah = new AlignedHole(bounds.getMin(), bounds.getMax(), hole.getName());
        ah.setColor(hole.getColor());
        ah.setVisible(hole.isVisible());

        return ah;
    }
}
