/*
 * Turns each SLCF record into a slice and adds it to the model. The QUANTITY, with any PART_ID or
 * SPEC_ID, must map to a slice measurement, and the VECTOR flag is passed on to the slice.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Reads each SLCF record into a slice; PBX, PBY and PBZ give planes 0, 1 and 2.
 */
public class SliceParser extends AFDS5Parser
{
	private static final String[] PLANE_KEYS = { "PBX", "PBY", "PBZ" };

	public SliceParser(FDS5ParsingInfo parsingInfo)
	{
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> types)
	{
		types.add("SLCF");
	}

	@Override
	public void getUnsupportedFields(String type, Set<String> fields) {}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		Measurement m = parseQuantity(rec, "QUANTITY", "PART_ID", "SPEC_ID", null,
			Measurement.SLICE, Intl.__("Adding to additional records section."), true, false);
		// A quantity that cannot become a slice measurement gives null, and nothing is added.
		if (m == null)
			return false;

		boolean vector = rec.getBoolean("VECTOR", true);
		Slice slice = new Slice(m, vector);
		// Each plane key present replaces the slice, so when several are given the last in PBX,
		// PBY, PBZ order wins; e.g. PBX and PBZ give plane 2. With none, the slice stays a
		// non-planar Slice.
		for (int plane = 0; plane < PLANE_KEYS.length; plane++)
		{
			if (rec.contains(PLANE_KEYS[plane]))
				slice = new PlanarSlice(plane, rec.getUnitDouble(PLANE_KEYS[plane]), m, vector);
		}

		getContainer().getSlcfList().taskAdd(slice).run();
		flagObjectAdded(slice);
		return true;
	}
}
