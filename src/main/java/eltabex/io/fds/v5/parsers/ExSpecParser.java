package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Reads SPEC records into extra species. The species are also kept in FDS index order, so
 * records that refer to species by index (SURF MASS_FLUX(n)) can find them.
 */
public class ExSpecParser extends AFDS5Parser
{
	/** One entry per SPEC record in file order; null for a record not taken. */
	private final List<ExSpec> d_specs = new ArrayList<ExSpec>();

	public ExSpecParser(FDS5ParsingInfo info)
	{
		super(info);
	}

	@Override
	public void getRecordTypes(Set<String> types)
	{
		types.add("SPEC");
	}

	@Override
	public void getUnsupportedFields(String type, Set<String> fields) {}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		String id = rec.getString("ID");
		if (!checkName(rec, id))
		{
			d_specs.add(null);
			return false;
		}

		ExSpec spec;
		if (ExSpecList.isPredefinedSpecies(id))
			spec = new ExSpec(ExSpecList.getPredefinedSpecies(id));
		else
		{
			spec = new ExSpec(id, false);
			spec.setMolWt(rec.getUnitDouble("MW", true));
			spec.setAbsorb(rec.getBoolean("ABSORBING", true));
			if (rec.contains("SIGMALJ") || rec.contains("EPSILONKLJ"))
				spec.setDNSLJ(rec.getUnitDouble("SIGMALJ", true),
					rec.getUnitDouble("EPSILONKLJ", true));
			else if (rec.contains("VISCOSITY") || rec.contains("CONDUCTIVITY")
				|| rec.contains("DIFFUSIVITY"))
				spec.setDNSAlt(rec.getUnitDouble("VISCOSITY", true),
					rec.getUnitDouble("CONDUCTIVITY", true), rec.getUnitDouble("DIFFUSIVITY", true));
		}
		spec.setFYI(rec.getString("FYI", false));
		spec.setMassFraction0(rec.getDouble("MASS_FRACTION_0", true));
		spec.setMassExtinctionCoeff(rec.getUnitDouble("MASS_EXTINCTION_COEFFICIENT", false));

		int status = existsStatus(rec, spec, ExSpec.class);
		if (status == IGNORE)
			spec = findObject(ExSpec.class, id);
		d_specs.add(status == ADDITIONAL_RECORD ? null : spec);
		if (status != VALID)
			return convertToReturn(status);

		getContainer().getExSpecList().taskAdd(spec).run();
		flagObjectAdded(spec);
		getMeasurementMap().addMeasurementsFor(spec);
		return true;
	}

	/** The species of the idx-th SPEC record (from 0), or null. */
	public ExSpec getSpec(int idx)
	{
		return (idx >= 0 && idx < d_specs.size()) ? d_specs.get(idx) : null;
	}
}
