/*
 * Builds Material objects from MATL records, setting thermal properties and either liquid or solid
 * pyrolysis. A residue may name a MATL that appears later in the file: getResidueMat then creates
 * a placeholder, and the later MATL record with that ID fills it in instead of making a new one.
 * When done() is called, it checks that every placeholder name resolves through the parsing info's
 * findMaterial. It also checks that no parsed material has a residue cycle. Both checks throw
 * against the record that made the reference.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.Ramp;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;

public class MaterialParser extends AFDS5Parser {
	public MaterialParser( FDS5ParsingInfo info ) {
		super(info);
		d_matPlaceholderMap = new HashMap<>();
		d_placeholderRefMap = new HashMap<>();
		d_parsedMats = new ArrayList<>();
	}
	
	//************************************************************************
	//! \name FDS5 Format Info
	//@{
	
	@Override
	public void getRecordTypes( Set<String> info ) { info.add("MATL"); }

	@Override
	public void getUnsupportedFields( String type, Set<String> fields ) {}
	
	//@}
	//************************************************************************
	//************************************************************************
	//! \name AFDSRecordParser methods
	//@{
	
	@Override
	public void done() throws FDSRecordFormatException {
		// Check that all residue references were defined.
		Iterator<Map.Entry<String,FDSParseRecord>> entryIter;
		entryIter = d_placeholderRefMap.entrySet().iterator();
		while ( entryIter.hasNext() ) {
			Map.Entry<String,FDSParseRecord> entry = entryIter.next();
			// A placeholder that was filled by a later MATL record has been added to the manager,
			// so it resolves here; one that was only ever referenced does not.
			Material m = getParsingInfo().findMaterial( entry.getKey() );
			if (m == null) {
				throw new FDSRecordFormatException(
					entry.getValue(),
					String.format(
						Intl.__("Could not find MATL %s."),
						entry.getKey()
					)
				);
			}
		}
		
		// Check for reactant/product cycles.
		Iterator<Pair<Material,FDSParseRecord>> matIter;
		matIter = d_parsedMats.iterator();
		while ( matIter.hasNext() ) {
			Pair<Material,FDSParseRecord> mat = matIter.next();
			if ( !mat.v1.hasValidResidues() ) {
				throw new FDSRecordFormatException(
					mat.v2,
					Intl.__("Material contains a residue cycle.")
				);
			}
		}
	}
	
	@Override
	public boolean process( FDSParseRecord rec ) throws FDSRecordFormatException {
		String id = (String)rec.get("ID", false);
		if (!checkName(rec, id))
			return false;
		
		// Reusing the placeholder keeps residue links from earlier reactions pointing at this same
		// object.
		Material m = d_matPlaceholderMap.get(id);
		if (m == null)
			m = new Material(id);

		String s = (String)rec.get("FYI");
		if (s != null)
			m.setFYI(s);
		
		m.setThermalProps( getThermalProps(rec) );
		m.setPyrolysis( getPyrolysis(rec) );
		
		// Any status other than VALID stops the material before it is added, and convertToReturn
		// maps that status to the method's result.
		int status = existsStatus(rec,m,Material.class);
		if (status != VALID)
			return convertToReturn(status);
		
		getContainer().getMaterialMgr().taskAdd(m).run();
		flagObjectAdded(m);
		// The material is paired with its record only after it has been added, so done() checks
		// for cycles only on materials that were accepted.
		getMeasurementMap().addMeasurementsFor(m);
		
		d_parsedMats.add( new Pair<>( m, rec ) );
		
		return true;
	}
	
	//@}
	//************************************************************************
	
	private ThermalProps getThermalProps( FDSParseRecord rec )
		throws FDSRecordFormatException
	{
		IHeatBasedValue cnd = getRampableValue(
			rec, "CONDUCTIVITY", "CONDUCTIVITY_RAMP",
			1, 19
		);
		IHeatBasedValue cp = getRampableValue(
			rec, "SPECIFIC_HEAT", "SPECIFIC_HEAT_RAMP",
			1, 11
		);
		UnitDouble den = rec.getUnitDouble("DENSITY", true);
		UnitDouble absc = rec.getUnitDouble("ABSORPTION_COEFFICIENT", true);
		double em = rec.getDouble("EMISSIVITY", true);
		return new ThermalProps(cnd, den, cp, em, absc);
	}
	
	private IPyrolysis getPyrolysis( FDSParseRecord rec )
		throws FDSRecordFormatException
	{
		LiquidPyrolysis liq;
		// A BOILING_TEMPERATURE marks the material as liquid; otherwise every reaction field is
		// read as solid pyrolysis.
		if ( (liq = getLiquidPyrolysis(rec)) != null )
			return liq;
		return getSolidPyrolysis(rec);
	}
	
	private LiquidPyrolysis getLiquidPyrolysis( FDSParseRecord rec )
		throws FDSRecordFormatException
	{
		UnitDouble bp = rec.getUnitDouble("BOILING_TEMPERATURE", false);
		if ( bp == null )
			return null;
		
		Integer nr = rec.getInteger("N_REACTIONS", false);
		// N_REACTIONS may be left out or set to 1; any other count is rejected because a liquid
		// carries exactly one reaction.
		if ( (nr != null) && (nr != 1) ) {
			throw new FDSRecordFormatException(
				rec,
				Intl.__("Liquid materials must have one reaction.")
			);
		}
		
		LiquidReaction.Rate rate = new LiquidReaction.Rate(bp);
		List<ReacByproducts> byprods = getReacByproducts(rec,1);
		
		LiquidReaction r = new LiquidReaction(rate,byprods.get(0));
		
		UnitDouble heat = rec.getUnitDouble("HEAT_OF_COMBUSTION", false);
		
		return new LiquidPyrolysis(heat,r);
	}
	
	private SolidPyrolysis getSolidPyrolysis( FDSParseRecord rec )
		throws FDSRecordFormatException
	{
		UnitDouble heat = rec.getUnitDouble("HEAT_OF_COMBUSTION", true);
		
		Integer nrInt = rec.getInteger("N_REACTIONS", true);
		int nr = nrInt;
		
		List<ReacByproducts> byprods = getReacByproducts(rec,nrInt);
		List<SolidReaction.Rate> rates = getSolidRates(rec,nrInt);
		List<SolidReaction> reactions = new ArrayList<>(nr);
		// rates, byprods and reactions are all indexed by the same reaction number i, in the order
		// of the record's list entries.
		for (int i=0; i<nr; i++)
			reactions.add( new SolidReaction(rates.get(i),byprods.get(i)) );
		
		return new SolidPyrolysis(heat, reactions);
	}
	
	private List<ReacByproducts> getReacByproducts( FDSParseRecord rec, int nr )
		throws FDSRecordFormatException
	{
		List<ReacByproducts> byprods = new ArrayList<>(nr);
		List<Double> nFuel = rec.getList("NU_FUEL", nr, true);
		List<Double> nWater = rec.getList("NU_WATER", nr, true);
		List<Double> nRes = rec.getList("NU_RESIDUE", nr, true);
		List<String> residue = rec.getList("RESIDUE", nr, true);
		List<UnitDouble> h = rec.getList("HEAT_OF_REACTION", nr, true);
		
		for (int i=0; i<nr; ++i) {
			Material resid = null;
			// A residue name is looked up only when that reaction's NU_RESIDUE is positive; a name
			// given with a zero fraction is ignored.
			if (nRes.get(i) > 0.0) {
				String s = residue.get(i);
				if (s == null) {
					throw new FDSRecordFormatException(
						rec,
						String.format(Intl.__(
							"A residue fraction was specified for reaction %d, but no residue material was specified."
						), i+1)
					);
				}
				resid = getResidueMat(rec, s);
			}
			
			// An over-unity yield only warns. For example, NU_FUEL=0.5, NU_WATER=0.3 and
			// NU_RESIDUE=0.3 sum to 1.1, which triggers the warning, but the byproducts are still
			// built.
			if ((nFuel.get(i) + nWater.get(i) + nRes.get(i)) > 1.0) {
				addWarning(rec,
					Intl.__("The total yield for a reaction must be less than or equal to 1."),
					Intl.__("None")
				);
			}
			byprods.add( new ReacByproducts(
				nFuel.get(i), nWater.get(i), nRes.get(i), resid, h.get(i)
			));
		}
		return byprods;
	}
	
	private List<SolidReaction.Rate> getSolidRates( FDSParseRecord rec, int nr )
		throws FDSRecordFormatException
	{
		List<Double> nT = rec.getList("N_T", nr, true);
		List<Double> nS = rec.getList("N_S", nr, true);
		List<UnitDouble> templ = rec.getList("THRESHOLD_TEMPERATURE", nr, true);
		List<SolidReaction.Rate.ISpecification> s = getSolidRateSpecs(rec,nr);
		List<SolidReaction.Rate> rates = new ArrayList<>(nr);
		for (int i=0; i<nr; ++i) {
			rates.add( new SolidReaction.Rate(
				nS.get(i), nT.get(i), templ.get(i), s.get(i)
			));
		}
		return rates;
	}
	
	private List<SolidReaction.Rate.ISpecification> getSolidRateSpecs( FDSParseRecord rec, int nr )
		throws FDSRecordFormatException
	{
		List<SolidReaction.Rate.ISpecification> specs = new ArrayList<>(nr);
		List<UnitDouble> a = rec.getList("A", nr, true);
		List<UnitDouble> e = rec.getList("E", nr, false);
		List<UnitDouble> refRate = rec.getList("REFERENCE_RATE", nr, true);
		List<UnitDouble> refTemp = rec.getList("REFERENCE_TEMPERATURE", nr, false);
		for (int i=0; i<nr; i++) {
			UnitDouble ei = e.get(i);
			// An E value picks the A/E form for this reaction. Without E, REFERENCE_TEMPERATURE
			// must be present to use the reference form; if both are absent the record is
			// rejected.
			if (ei != null)
				specs.add( new SolidReaction.Rate.AESpec( a.get(i), ei ) );
			else {
				UnitDouble rt = refTemp.get(i);
				if (rt == null) {
					throw new FDSRecordFormatException(
						rec,
						String.format(Intl.__(
							"Material is missing A and E parameters for reaction %d."
						),i+1)
					);
				}
				specs.add( new SolidReaction.Rate.RefSpec( refRate.get(i), rt ) );
			}
		}
		return specs;
	}
	
	private Material getResidueMat( FDSParseRecord rec, String res ) {
		// The lookup order is: materials known to the parsing info, then existing placeholders,
		// and only then a new placeholder.
		Material m = getParsingInfo().findMaterial(res);
		if (m == null)
			m = d_matPlaceholderMap.get(res);
		if (m == null) {
			m = new Material(res);
			d_matPlaceholderMap.put(res,m);
			// The referencing record is stored only when the placeholder is created, so the error
			// in done() points to the first record that named the residue.
			d_placeholderRefMap.put(res,rec);
		}
		return m;
	}
	
	private IHeatBasedValue getRampableValue(
		FDSParseRecord rec,
		String cKey, String rKey,
		int min, int max
	)
		throws FDSRecordFormatException
	{
		IHeatBasedValue v;
		String n = rec.getString(rKey);
		// A ramp name takes precedence over a constant value; min and max are passed straight to
		// getRamp, and a name that yields no ramp is an error.
		if (n != null) {
			Ramp r = getParsingInfo().getRamp(n,min,max);
			if (r == null)
				throw new FDSRecordFormatException(rec,Intl.__("Invalid ramp specified."));
			v = new IHeatBasedValue.Custom(r);
		}
		else {
			UnitDouble c = rec.getUnitDouble(cKey, true);
			if (c != null)
				v = new IHeatBasedValue.Constant( c );
			else
				v = null;
		}
		return v;
	}
	
	/** Each entry maps a name string to a Material object that was used
	 *  as a residue in some reaction.
	 *  
	 *  A later MATL record with that name fills in this placeholder object
	 *  instead of creating a new one. */
	private final Map<String,Material> d_matPlaceholderMap;
	
	/** Each entry maps a name string to a parse record which has a
	 *  reference to that name as a residue.
	 *  
	 *  This field is used to generate error messages when residue references
	 *  do not have definitions. */
	private final Map<String,FDSParseRecord> d_placeholderRefMap;
	
	/** List of materials parsed.  Each material is paired with the record
	 *  from which it was parsed.
	 *  
	 *  This list is used for error generation if a given material is part of
	 *  a product/reactant cycle. */
	private final List<Pair<Material,FDSParseRecord>> d_parsedMats;
}
