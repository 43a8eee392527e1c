/*
 * Registers SimParams as its type but writes nothing for it. Its render method always returns
 * false, so this renderer never produces any output.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.io.fds.FDSRenderProps;

public class ZoneRenderer extends AFDS5Renderer
{
    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> objects)
    {
        objects.add(SimParams.class);
    }

    //zone is not rendered by this renderer
    @Override
    public boolean render(PrintWriter writer, FDSRenderProps renderProps,
                          IPyroObject object)
    {
        return false;
    }
}
