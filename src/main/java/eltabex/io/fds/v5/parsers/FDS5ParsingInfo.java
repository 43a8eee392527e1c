/*
 * Extends the shared parsing state with FDS5 lookups that parsers fill during parsing and read
 * later. It holds raw ramp points and table rows keyed by ID, plus a measurement map built once
 * from the FDS model's measurements. Ramps are stored as plain numbers and become unit-bearing
 * Ramp objects only when getRamp is called with quantity codes.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.Ramp;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class FDS5ParsingInfo extends FDSParsingInfo
{
	/** Map between ramp key and ramp values */
	private Map<String, Collection<Double[]>> d_rampValMap;
	/** Map between table key and table values */
	private Map<String, List<List<Double>>> d_tableValMap;
	/** Cache of measurements */
	private MeasurementMap d_measurementMap;
	
	public FDS5ParsingInfo(
		String a_srcFileName, PyroMod a_eltaBexData, PyroMod a_fdsData)
	{
		super(a_srcFileName, a_eltaBexData, a_fdsData);
		d_rampValMap = new HashMap<String, Collection<Double[]>>();
		d_tableValMap = new HashMap<String, List<List<Double>>>();
		d_measurementMap = new MeasurementMap(a_fdsData.getMeasurements());
	}
	
	public MeasurementMap getMeasurementMap()
	{
		return d_measurementMap;
	}
	
	public void addRampValue(
		String a_id, double a_time, double a_measVal)
	{
		// Points are kept in arrival order per ID; a repeated time is appended again rather than
		// replaced.
		Collection<Double[]> vals = d_rampValMap.get(a_id);
		if(vals == null)
		{
			vals = new ArrayList<Double[]>();
			d_rampValMap.put(a_id, vals);
		}
		
		vals.add(new Double[] {a_time, a_measVal});
	}
	
	/**
	 * Returns null for an unknown ID. Otherwise each call builds a new Ramp, attaching SIUS units
	 * for the given x and y quantity codes to every point.
	 */
	public Ramp getRamp(String a_id, int a_xQ, int a_yQ)
	{
		Collection<Double[]> ramp = d_rampValMap.get(a_id);
		if(ramp == null)
			return null;
		
		Unit xu = SIUS.unit(a_xQ);
		Unit yu = SIUS.unit(a_yQ);
		
		Collection<Ramp.Entry> out = new ArrayList<Ramp.Entry>(ramp.size());
		for(Double[] val : ramp)
			out.add(
				new Ramp.Entry(
					new UnitDouble(val[0].doubleValue(), xu),
					new UnitDouble(val[1].doubleValue(), yu)));
		
		return new Ramp(out, a_xQ, a_yQ);
	}
	
	public void addTableRow(String a_id, List<Double> a_row)
	{
		List<List<Double>> tableRows = d_tableValMap.get(a_id);
		if(tableRows == null)
		{
			tableRows = new ArrayList<List<Double>>();
			d_tableValMap.put(a_id, tableRows);
		}
		
		tableRows.add(a_row);
	}
	
	/**
	 * Returns null for an unknown ID, and otherwise the stored row list itself, so a caller's
	 * changes affect later lookups.
	 */
	public List<List<Double>> getTable(String a_id)
	{
		return d_tableValMap.get(a_id);
	}
}
