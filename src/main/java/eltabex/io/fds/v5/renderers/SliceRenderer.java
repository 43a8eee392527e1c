/*
 * Writes each Slice as one &SLCF record. The record holds the measurement keys from the
 * MeasurementMap and the VECTOR flag. For planar slices it also holds a PBX, PBY or PBZ key set to
 * the plane location.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

public class SliceRenderer extends AFDS5Renderer
{
    public SliceRenderer(MeasurementMap msrMap)
    {
        d_measurementMap = msrMap;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> sink)
    {
        sink.add(Slice.class);
    }

    @Override
    public boolean render(PrintWriter writer,
                          FDSRenderProps props,
                          IPyroObject obj)
    {
        Slice slice = (Slice)obj;

        FDSRenderRecord rec = FDS5Const.newRenderRecord("SLCF");
        // A null material key name means only the quantity, particle and species keys are offered
        // for slice measurements.
        d_measurementMap.renderMeasurement(rec,
                                           "QUANTITY",
                                           "PART_ID",
                                           "SPEC_ID",
                                           null,  // no material id
                                           slice.getMeasurement());
        rec.setValue("VECTOR", slice.includeFlowVector(), false);
        
        if (slice instanceof PlanarSlice)
        {
            PlanarSlice planarSlice = (PlanarSlice)slice;

            // The plane index selects the axis held constant
            String planeProb;
            switch (planarSlice.getPlane())
            {
            // For example, getPlane() returning 2 selects PBZ, and the record receives PBZ set to
            // getLocation().
            case 0:
                planeProb = "PBX";
                break;

            case 1:
                planeProb = "PBY";
                break;

            case 2:
                planeProb = "PBZ";
                break;

            // Plane indices outside 0 to 2 trip this assertion when assertions are enabled.
            default:
                assert false;
                planeProb = "";
            }

            rec.setValue(planeProb, planarSlice.getLocation());
        }

        FDS5Renderer.writeRecords(writer, props, rec);
        // Always true; a non-planar slice still produces a record with only the measurement and
        // VECTOR keys.
        return true;
    }

    private final MeasurementMap d_measurementMap;
}
