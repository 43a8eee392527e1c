/*
 * Parses BNDF records into boundary-output measurements, gathering them in an ordered set during
 * parsing and merging them into the model's boundary output in done.
 */
package eltabex.io.fds.v5.parsers;

import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parser for BNDF records.
 */

public class BoundaryParser extends AFDS5Parser {
	private final Set<Measurement> d_measurements;

	private final PropParser d_propParser;

	public BoundaryParser (FDS5ParsingInfo p_parsingInfo, PropParser p_propParser) {
		super (p_parsingInfo);

		d_measurements = new LinkedHashSet<Measurement> ();

		d_propParser = p_propParser;
	}

	public void getRecordTypes (Set<String> p_curList) {
		p_curList.add ("BNDF");
	}

	public void getUnsupportedFields (String p_recordType,
	 Set<String> p_bannedFields) {

	}

	public void done ()
	 throws FDSRecordFormatException {
		// With no new measurements the output is left untouched and not flagged. Otherwise new
		// ones come first in the set, existing ones follow, and duplicates are dropped.
		if (d_measurements.isEmpty ())
			return;

		Boundaries bndfOut = getContainer ().getBoundaryOutput ();
		d_measurements.addAll (bndfOut.getMeasurements ());
		bndfOut.setMeasurements (d_measurements);
		
		flagObjectAdded (bndfOut);
	}

	public boolean process (FDSParseRecord p_record)
	 throws FDSRecordFormatException {
		// Parse errors become warnings here rather than exceptions; a null measurement leaves the
		// record unprocessed.
		Measurement m = parseQuantity (p_record, "QUANTITY",
		 "PART_ID", "SPEC_ID", null, 16, Intl.__("BNDF record ignored"),
		 true, false);
		if (m == null)
			return false;

		d_measurements.add (m);

		// Read the properties, if there are any
		FDSParseRecord prop = null;
		String propID = (String) p_record.get ("PROP_ID");
		if (propID != null) {
			prop = d_propParser.getProp (propID);
			if (prop == null) {
				addWarning (p_record,
				 String.format (Intl.__("Could not find PROP record: %s"), propID),
				 Intl.__("Ignoring properties."));
			}
		}
		// A missing or unknown PROP_ID falls back to the default property record, and the lookups
		// below read from that instead.
		if (prop == null)
			prop = PropParser.getDefaultProp ();

		// HACK - turn special variable properties into the requested objects
		if (m.equals (Measurements.PRESSURE_COEFFICIENT)) {
			UnitDouble charVel = (UnitDouble) prop.get ("CHARACTERISTIC_VELOCITY",
			 true);
			getContainer ().getBoundaryOutput ().setPressCoeffCharVel (charVel);
		} else if (m.equals (Measurements.GAUGE_HEAT_FLUX)) {
			UnitDouble gaugeTemp = (UnitDouble) prop.get ("GAUGE_TEMPERATURE",
			 true);
			getContainer ().getBoundaryOutput ().setGaugeTemperature (gaugeTemp);
		}

		return true;
	}
}
