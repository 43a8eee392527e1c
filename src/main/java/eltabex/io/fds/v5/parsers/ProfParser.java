/*
 * Turns each PROF record into a profile and adds it to the model. The ID must pass the name check,
 * the QUANTITY must map to a profile measurement, and IOR must be given. A failed name or quantity
 * returns false before anything is added.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.ProfRec;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitPoint3D;

/**
 * Reads each PROF record into a profile.
 */
public class ProfParser extends AFDS5Parser
{
	public ProfParser(FDS5ParsingInfo parsingInfo)
	{
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> types)
	{
		types.add("PROF");
	}

	@Override
	public void getUnsupportedFields(String type, Set<String> fields) {}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		String id = rec.getString("ID");
		if (!checkName(rec, id))
			return false;

		Measurement m = parseQuantity(rec, "QUANTITY", null, null, null,
			Measurement.PROFILE, Intl.__("Adding to additional records section."), true, false);
		// A quantity that parseQuantity could not turn into a profile measurement gives null, and
		// the record is not taken.
		if (m == null)
			return false;

		UnitPoint3D pt = parseLoc(rec, "PROF", "XYZ", true);
		Integer ior = rec.getInteger("IOR", true);
		// Without IOR no profile is built, and the record fails with a format error rather than
		// returning false.
		if (ior == null)
			throw new FDSRecordFormatException(rec, Intl.__("PROF must specify IOR."));

		ProfRec prof = new ProfRec(id, ior.intValue(), m, pt);
		getContainer().getProfList().taskAdd(prof).run();
		flagObjectAdded(prof);
		return true;
	}
}
