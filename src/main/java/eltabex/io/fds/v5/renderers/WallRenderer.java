/*
 * Writes Wall objects as FDS obstruction blocks through AlignedBlockRenderer, using the
 * pin-connection renderer to attach each wall's input pin. An aligned wall becomes one
 * AlignedBlock that copies its bounds, six face surfaces and display flags. Any other wall is
 * split by the rasterization into fragments. Each fragment is cast to AlignedBlock and rendered
 * with the wall's input pin. The rasterization and pin-connection renderer are given to the
 * constructor and shared across calls.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Wall;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.FDSRenderProps;

import melvotra.units.UnitAABox;

public class WallRenderer extends AFDS5Renderer
{
    private final FDSRasterization d_raster;
    private final PinConnectionRenderer d_pinConns;

    public WallRenderer(FDSRasterization raster, PinConnectionRenderer pinConns)
    {
        d_raster = raster;
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> objects)
    {
        objects.add(Wall.class);
    }

    @Override
    public boolean render(PrintWriter writer, FDSRenderProps renderProps,
                          IPyroObject object)
    {
        Wall wall = (Wall)object;

        if(wall.isAligned())
        {
            //generate aligned block from simple wall object
            AlignedBlock block = toAlignedBlock(wall);

            // For an aligned wall, the block renderer's result is returned directly.
            return AlignedBlockRenderer.renderBlock(writer,
                                                    renderProps,
                                                    d_pinConns,
                                                    wall.getInputPin(),
                                                    block);
        }
        else
        {
            //get render fragments from the rasterization
            Collection<FDSObject> frags = d_raster.getFrags(wall, renderProps.mergeFDSCells());

            for(FDSObject frag : frags)
            {
                // The results of the individual block calls are ignored. The wall counts as
                // rendered if the rasterization produced any fragment.
                AlignedBlockRenderer.renderBlock(writer,
                                                 renderProps,
                                                 d_pinConns,
                                                 wall.getInputPin(),
                                                 (AlignedBlock)frag);
            }

            return !frags.isEmpty();
        }
    }

    private static AlignedBlock toAlignedBlock(Wall wall)
    {
        UnitAABox bounds = wall.getBounds();

        // The last constructor argument is null. The six face surfaces are set separately below.
        AlignedBlock block = new AlignedBlock(bounds.getMin(),
                                              bounds.getMax(),
                                              wall.getName(),
                                              wall.getColor(),
                                              null);

        // All six face surfaces are copied by index from 0 to 5, one for each face of the box.
        block.setSurface(0, wall.getSurface(0));
        block.setSurface(1, wall.getSurface(1));
        block.setSurface(2, wall.getSurface(2));
        block.setSurface(3, wall.getSurface(3));
        block.setSurface(4, wall.getSurface(4));
        block.setSurface(5, wall.getSurface(5));

        block.setIsSawtoothed(wall.isSawtoothed());

        block.setTextureOrigin(wall.getTextureOrigin());

        block.setIsThickened(wall.isThickened());
        block.setPermitsHole(wall.permitsHole());
        block.setVisible(wall.isVisible());

        return block;
    }
}
