/*
 * Adds contour values from ISOF records to the container's isosurfaces, one isosurface per
 * measurement. The QUANTITY/SPEC_ID pair is resolved to a Measurement, and the VALUE list is read
 * in that measurement's SI unit. A new measurement creates and adds an Isosurface. A repeated one
 * merges its values into the existing isosurface's contours.
 */
package eltabex.io.fds.v5.parsers;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class IsofParser extends AFDS5Parser {
	public IsofParser( FDS5ParsingInfo parsingInfo ) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes( Set<String> info ) {
		info.add("ISOF");
	}

	@Override
	public void getUnsupportedFields( String type, Set<String> fields ) {}

	@Override
	public boolean process( FDSParseRecord rec )
		throws FDSRecordFormatException
	{
		Measurement m = parseQuantity(
			rec, "QUANTITY", null,
			"SPEC_ID", null,
			32,
			Intl.__("ISOF ignored"), true, false
		);
		// An unresolved quantity has already been reported by parseQuantity, so the record is
		// simply declined.
		if (m == null)
			return false;
		
		List<UnitDouble> list = rec.getUnitDoubleList(
			"VALUE",
			SIUS.unit( m.getUnitType() ),
			false
		);
		if (list == null) {
			addWarning(
				rec,
				Intl.__("No values specified for ISOF record."),
				Intl.__("ISOF record ignored")
			);
			return false;
		}
		
		Isosurface iso = getContainer().getIsofList().getIso(m);
		if (iso == null) {
			iso = new Isosurface(m,list);
			getContainer().getIsofList().taskAdd(iso).run();
			flagObjectAdded(iso);
		}
		else {
			// The new values come first, followed by the existing contours; duplicate values are
			// kept as they are.
			list.addAll( iso.getContours() );
			iso.setContours(list);
			flagObjectAdded(iso);
		}
		
		return true;
	}
}
