/*
 * Emits one ISOF record per isosurface. The measurement's quantity and species keys are filled in
 * by the shared MeasurementMap. Each contour level is converted to a plain number in the SI unit
 * for the measurement's unit type, and the levels are written as the VALUE list.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class IsofRenderer extends AFDS5Renderer
{
    private final MeasurementMap d_measurementMap;


    public IsofRenderer(MeasurementMap measurementMap)
    {
        d_measurementMap = measurementMap;
    }


    public void getPyroTypes(Set<Class<? extends IPyroObject>> addPytHere)
    {
        addPytHere.add(Isosurface.class);
    }


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        Isosurface isosurf = (Isosurface) pyroObj;

        List<UnitDouble> contours = isosurf.getContours();

        // Contours are converted into this one unit, so levels given in different units still come
        // out as comparable numbers in the same unit.
        Unit unit = SIUS.unit(isosurf.getMeasurement().getUnitType());

        FDSRenderRecord isofRec = FDS5Const.newRenderRecord("ISOF");

        // The two null arguments are passed alongside the QUANTITY and SPEC_ID keys for the
        // measurement.
        d_measurementMap.renderMeasurement(isofRec, "QUANTITY", null, "SPEC_ID", null, 
                                           isosurf.getMeasurement());
        
        // VALUE keeps the contours' list order, one entry per contour.
        List<Double> r = new ArrayList<Double>(contours.size()); 
        
        for(UnitDouble ud : contours) {
            r.add(Double.valueOf(ud.getValue(unit)));
        }

        isofRec.setValue("VALUE", r);

        FDS5Renderer.writeRecords(outFile, renderProps, isofRec);

        // Always reports output, even when the contour list is empty and VALUE is an empty list.
        return true;
    }
}
