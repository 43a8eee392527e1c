/*
 * Turns each HOLE record into an AlignedHole whose box comes from XB. The name is generated with
 * "Hole" as its base. When parseColor returns the INVISIBLE_COLOR value, the hole is hidden and
 * gets no color. Any DEVC_ID or CTRL_ID reference is handed, with the shared PinConnParser, to
 * markSingleInputForRetrieval before the hole is added.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.geom.AlignedHole;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitPoint3D;

public class HoleParser extends AFDSObjParser {
	public HoleParser( FDS5ParsingInfo info, PinConnParser pinConns ) {
		super(info);
		d_pinConns = pinConns;
	}

	@Override
	public void getRecordTypes( Set<String> info ) {
		info.add("HOLE");
	}

	@Override
	public void getUnsupportedFields( String type, Set<String> fields ) {}

	@Override
	public boolean process( FDSParseRecord rec ) throws FDSRecordFormatException {
		String name = generateName(rec,Intl.__("Hole"));
		
		UnitPoint3D[] aabb = parseXB(rec,"HOLE","XB",true);
		AlignedHole obj = new AlignedHole(aabb[0],aabb[1],name);
		
		Color c = parseColor(rec,"RGB","COLOR","TRANSPARENCY",false);
		// The check compares identity with the INVISIBLE_COLOR object, not color equality.
		if (c == INVISIBLE_COLOR) {
			obj.setVisible(false);
			obj.setColor(null);
		}
		else
			obj.setColor(c);
		
		markSingleInputForRetrieval(
			rec, obj, d_pinConns, "DEVC_ID", "CTRL_ID"
		);
		
		addObject(obj);
		
		return true;
	}
	
	private final PinConnParser d_pinConns;
}
