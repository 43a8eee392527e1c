/*
 * Writes a Slab as one or more blocks. The rasterization cuts the slab into fragments, merged or
 * not according to props.mergeFDSCells(). Each fragment is written by AlignedBlockRenderer using
 * the slab's input pin and the shared pin-connection renderer. render returns false when the
 * rasterization yields no fragments.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Slab;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.FDSRenderProps;

public class SlabRenderer extends AFDS5Renderer
{
    public SlabRenderer(FDSRasterization rasterization,
                        PinConnectionRenderer pinConns)
    {
        d_raster = rasterization;
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> sink)
    {
        sink.add(Slab.class);
    }

    @Override
    public boolean render(PrintWriter writer,
                          FDSRenderProps props,
                          IPyroObject obj)
    {
        Slab slab = (Slab)obj;
        
        // The merge setting is taken from the render props on every call, so the same slab can
        // produce different fragment counts under different props.
        Collection<FDSObject> frags = d_raster.getFrags(slab,
                                                            props.mergeFDSCells());
        for (FDSObject _frag : frags)
        {
            // The cast assumes that every fragment the rasterization returns for a slab is an
            // AlignedBlock; any other FDSObject would throw ClassCastException.
            AlignedBlock frag = (AlignedBlock)_frag;
            AlignedBlockRenderer.renderBlock(writer,
                                             props,
                                             d_pinConns,
                                             slab.getInputPin(),
                                             frag);
        }

        // Reports false only for an empty fragment collection, in which case nothing was written
        // for this slab.
        return !frags.isEmpty();
    }

    private final FDSRasterization d_raster;
    private final PinConnectionRenderer d_pinConns;
}
