/*
 * Writes each Vent as an FDS VENT record, filling in its surface, box, orientation, colour,
 * texture origin and optional fire spread. Vents on OPEN or MIRROR surfaces are written directly.
 * Every other vent is handed to the shared pin-connection renderer, which adds CTRL_ID or DEVC_ID
 * input wiring before the record is written. Each vent call returns true.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.Vent;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.common.GeomUtil;

public class VentRenderer extends AFDS5Renderer
{
    private final PinConnectionRenderer d_pinConns;

    public VentRenderer(PinConnectionRenderer pinConns)
    {
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> objects)
    {
        objects.add(Vent.class);
    }

    @Override
    public boolean render(PrintWriter writer, FDSRenderProps renderProps,
                          IPyroObject object)
    {
        Vent vent = (Vent)object;

        FDSRenderRecord record = FDS5Const.newRenderRecord("VENT");
        // The vent name is written as a comment because no ID keyword is set on the record.
        record.setComment(vent.getName());
        record.setValue("SURF_ID", vent.getSurface().getName());

        renderAABox(record, "XB", vent.getBounds());

        //render index orientation
        int ior = GeomUtil.toFDSVec(vent.getNormal());
        // A normal that maps to 0 gives no IOR keyword, so only non-zero orientations are written.
        if(ior != 0) record.setValue("IOR", ior, true);

        renderColor(record, vent.isVisible(),vent.getColor(), "RGB","COLOR","TRANSPARENCY");
        renderTextureOrigin(record,"TEXTURE_ORIGIN",vent);

        FireSpread fs = vent.getFireSpread();
        if(fs != null)
        {
            // A fire spread needs both its source point and its spread rate, so the two are
            // written together.
            renderLoc(record,"XYZ",fs.d_source,true);
            record.setValue("SPREAD_RATE",fs.d_spreadRate);
        }

        //handle controlled pin connections
        if(vent.getSurface().getName().equals("OPEN")
                || vent.getSurface().getName().equals("MIRROR"))
        {
            FDSRenderer.writeRecords(writer,renderProps,record);
        }
        else
        {
            // The record is registered with its input pin so that a control or device ID can be
            // attached. The render call that follows, with a null collection, is what writes it.
            d_pinConns.markForInputRetrieval(vent.getInputPin(),record,"CTRL_ID","DEVC_ID");
            d_pinConns.render(writer,renderProps,(Collection)null);
        }

        return true;
    }
}
