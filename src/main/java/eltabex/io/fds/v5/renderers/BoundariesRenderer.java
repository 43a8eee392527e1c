package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

/**
 * Writes one BNDF record per boundary measurement, plus a shared PROP record when one is needed.
 */
public class BoundariesRenderer extends AFDS5Renderer
{
	private final MeasurementMap d_measurementMap;
	private final FDSNameMap d_nameMap;
	
	public BoundariesRenderer(MeasurementMap measurementMap, FDSNameMap nameMap)
	{
		d_measurementMap = measurementMap;
		d_nameMap = nameMap;
	}
	
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> typesOut)
	{
		typesOut.add(Boundaries.class);
	}
	
	@Override
	public boolean render(PrintWriter out, FDSRenderProps props, IPyroObject obj)
	{
		Boundaries bnds = (Boundaries)obj;
		
		boolean gotPressureCoeff = false, gotGaugeTemp = false;
		FDSRenderRecord propRec = null;
		String propID = null;
		// A PROP record is only considered when pressure coefficient or gauge heat flux is
		// measured.
		if ( bnds.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT) ||
			bnds.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX) )
		{
			propRec = FDS5Const.newRenderRecord("PROP");
			
			if ( bnds.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT)
				&& bnds.getPressCoeffCharVel() != null )
			{
				propRec.setValue("CHARACTERISTIC_VELOCITY",
					bnds.getPressCoeffCharVel(), false);
				// The flag records whether the value actually landed in the record, not just
				// whether it was supplied.
				gotPressureCoeff = propRec.contains("CHARACTERISTIC_VELOCITY");
			}
			
			if ( bnds.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX)
				&& bnds.getGaugeTemperature() != null)
			{
				propRec.setValue("GAUGE_TEMPERATURE",
					bnds.getGaugeTemperature(), false);
				gotGaugeTemp = propRec.contains("GAUGE_TEMPERATURE");
			}
			
			// If neither value was supplied the PROP is dropped, and no name is generated.
			if ( propRec.empty() )
				propRec = null;
			else
			{
				//Make sure the name for the PROP record is unique.
				propID = d_nameMap.generateName("PROP", "BNDF_PROP");
				propRec.setValue("ID", propID);
			}
		}
		
		//Write out a record for each measurement.
		for ( Measurement m : bnds.getMeasurements() )
		{
			FDSRenderRecord rec = FDS5Const.newRenderRecord("BNDF");
			
			//Get the record information for the measurement.
			d_measurementMap.renderMeasurement(rec, "QUANTITY", "PART_ID",
				"SPEC_ID", null, m);
			
			//If we have a pressure coefficient or a gauge temperature, we'll
			//be pointing to the PROP.
			if ( propRec != null && ((m.equals(Measurements.PRESSURE_COEFFICIENT)
				&& gotPressureCoeff) || (m.equals(Measurements.GAUGE_HEAT_FLUX)
				&& gotGaugeTemp)) )
			{
				// Only the measurements whose PROP value was stored point to the PROP. Other BNDF
				// records carry no PROP_ID.
				rec.setValue("PROP_ID", propID);
			}
			
			//Write out the record.
			FDS5Renderer.writeRecords(out, props, rec);
		}
		
		//If we have a PROP record, write it out.
		if ( propRec != null )
			FDS5Renderer.writeRecords(out, props, propRec);
		
		// True exactly when there is at least one measurement. The BNDF records are written before
		// the PROP.
		return !bnds.getMeasurements().isEmpty();
	}
}
