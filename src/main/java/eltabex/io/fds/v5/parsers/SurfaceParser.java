package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.particle.Particle;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;

public class SurfaceParser extends AFDS5Parser {

	private final ExSpecParser specParser;

	/**
	 * Construct a surface parser.
	 *
	 * @param parsingInfo
	 *            Information needed to convert the model to our data types.
	 * @pre <tt>parsingInfo != null</tt>.
	 * @param specParser
	 *            A parser for extra species.
	 * @pre <tt>specParser != null</tt>.
	 */
	public SurfaceParser(FDS5ParsingInfo parsingInfo, ExSpecParser specParser) {
		super(parsingInfo);
		this.specParser = specParser;
	}

	@Override
	public void getRecordTypes(Set<String> set) {
		set.add("SURF");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> set) {
		set.add("CELL_SIZE_FACTOR");
		set.add("DUCT_PATH");
		set.add("EXTERNAL_FLUX");
		set.add("GEOMETRY");
		set.add("LEAK_PATH");
		set.add("MAX_PRESSURE");
		set.add("SHRINK");
		set.add("STRETCH_FACTOR");
	}

	@Override
	public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		// A false result from checkName skips the record without adding anything.
		String name = (String) record.get("ID");
		if (!checkName(record, name))
			return false;

		String fyi = (String) record.get("FYI");
		Color color = parseColor(record, "RGB", "COLOR", "TRANSPARENCY", true);
		TextureInfo texInfo = parseTexInfo(record);
		ISurfDesc desc = parseSurfaceDesc(record);
		Surface surface = new Surface(name, color, texInfo, desc);
		if (fyi != null)
			surface.setFYI(fyi);
		// A nonzero status ends processing before anything is added to the surface manager. The
		// surface built above is then discarded.
		int sts = existsStatus(record, surface, Surface.class);
		if (sts != VALID)
			return convertToReturn(sts);
		// The task is run at once, so the surface is in the manager before flagObjectAdded.
		getContainer().getSurfaceMgr().taskAdd(surface).run();
		flagObjectAdded(surface);
		return true;
	}

	/**
	 * parse texture ID
	 * 
	 * @param record
	 * @return the texture
	 */
	private TextureInfo parseTexInfo(FDSParseRecord record) {
		// Check for texture.
		String texName = (String) record.get("TEXTURE_MAP", false);
		if (texName == null)
			return null;
		TextureInfo texInfo = null;
		TextureDB expDB = getContainer().getTextureDB();
		// A name in the texture database gives a copy of its default info. Otherwise the file is
		// loaded only when a project file path exists, and without one the texture is silently
		// dropped.
		if (expDB.names().contains(texName)) {
			// The texture is in the default database.
			texInfo = new TextureInfo(expDB.getDefaultInfo(texName));
		} else if (this.getParsingInfo().getParsingFile() != null) {
			// Try to load the texture.
			try {
				FDSParsingInfo parsingInfo = this.getParsingInfo();
				File projFile = new File(parsingInfo.getParsingFile());
				// The texture path is resolved relative to the directory of the file being parsed.
				File texFile = new File(projFile.getParentFile(), texName);
				texInfo = new TextureInfo(expDB.addToDB(texFile));
				// Update default texture properties.
				TextureInfo dInfo = expDB.getDefaultInfo(texInfo.getTexID());
				// Newly loaded textures get their database defaults from these fields, including
				// default values when they are absent.
				UnitDouble texWid = (UnitDouble) record.get("TEXTURE_WIDTH", true);
				UnitDouble texHei = (UnitDouble) record.get("TEXTURE_HEIGHT", true);
				dInfo.setWidth(texWid);
				dInfo.setHeight(texHei);
			} catch (Throwable t) {
				addWarning(record, "Unable to create texture: " + texName, "Texture Removed"); //$NON-NLS-1$ //$NON-NLS-2$
				t.printStackTrace();
				texInfo = null;
			}
		}

		// Apply explicitly given texture dimensions.
		if (texInfo != null) {
			// Only explicitly given sizes override the copy used by this surface.
			if (record.contains("TEXTURE_WIDTH"))
				texInfo.setWidth(record.getUnitDouble("TEXTURE_WIDTH", false));
			if (record.contains("TEXTURE_HEIGHT"))
				texInfo.setHeight(record.getUnitDouble("TEXTURE_HEIGHT", false));
		}

		return texInfo;
	}

	/**
	 * parse surface descriptor (composition)
	 * 
	 * @param record
	 * @return the surface description
	 * @throws FDSRecordFormatException
	 */
	private ISurfDesc parseSurfaceDesc(FDSParseRecord record) throws FDSRecordFormatException {

		// Adiabatic?
		if (((Boolean) record.get("ADIABATIC", true)).booleanValue())
			return new SurfDescStatic.Adiabatic();

		// Look for species inputs, which are common to many surface types.
		ParticleInjection partInj = parsePartInj(record);
		SpecInjList specInj = parseSpeciesInjection(record);

		// Look for heat release.
		HeatRelease heatRel = parseHeatRelease(record);
		// With no heat release this gives a MaterialReac, which is why reac can never be null in
		// the layered branch.
		Fuel.IReaction reac = parseReaction(record, heatRel);

		// look for composition
		SurfComposition comp = parseSurfComposition(record);
		// Look for temperature regulation.
		TempRegulation regulation = parseTempRegulation(record);

		// Look for air flow.
		boolean[] intake = new boolean[1];
		// Species injection is left out on purpose here, so a record whose only flow input is
		// MASS_FLUX or MASS_FRACTION does not count as forced air flow in the layered, burner and
		// fan checks. It is parsed again below with specInj.
		AirFlow airFlow = parseAirFlow(record, null, intake);

		// Attempt to deduce the surface's description type.
		if (comp != null) {
			// Probably a layered burning surface. Check for air flow.
			if (airFlow != null) {
				addWarning(record, Intl.__("Forced air flow information cannot be specified on layered surfaces."), //$NON-NLS-1$
						Intl.__("Ignoring forced air flow information.")); //$NON-NLS-1$
			}
			// Check for regulation.
			if (regulation != null) {
				addWarning(record, Intl.__("Surface temperature information cannot be specified on layered surfaces."), //$NON-NLS-1$
						Intl.__("Ignoring temperature information.")); //$NON-NLS-1$
			}
			// Without a heat release a MaterialReac is created, so the reaction is never null.
			assert reac != null;
			boolean burnAway = ((Boolean) record.get("BURN_AWAY", true)).booleanValue();
			return new LayeredSurfDesc(reac, comp, specInj, partInj, burnAway);
		} else if (heatRel != null) {
			// Probably a burner. Check for air flow.
			if (airFlow != null) {
				addWarning(record, Intl.__("Forced air flow information cannot be specified on burners."), //$NON-NLS-1$
						Intl.__("Ignoring forced air flow information.")); //$NON-NLS-1$
			}
			// Check extra species.
			if (specInj != null) {
				addWarning(record, Intl.__("Burning surfaces cannot inject extra species."), //$NON-NLS-1$
						Intl.__("Ignoring extra species.")); //$NON-NLS-1$
			}
			// If the regulation is missing, make a default regulation.
			if (regulation == null)
				regulation = new TempRegulation();
			return new BurnerSurfDesc(regulation, heatRel, partInj);
		}

		// Check porous.
		boolean porous = ((Boolean) record.get("POROUS", true)).booleanValue();

		// Probably a fan (perhaps a porous blowing surface).
		if (airFlow != null && porous) {
			// check the exspec
			if (specInj != null) {
				addWarning(record, Intl.__("Species injection is not allowed on porous surfaces."), //$NON-NLS-1$
						Intl.__("Ignoring species injection.")); //$NON-NLS-1$
			}
			return new FanSurfDesc(airFlow);
		}

		// Probably a blowing surface.
		airFlow = parseAirFlow(record, specInj, intake);
		// intake[0] was set by this second parseAirFlow call, never by the first. Each path sets
		// it whenever a flow is returned: extractFlowRate, a porous flow or a species-driven flow.
		if (airFlow != null) {
			if (intake[0]) {
				// Check for temperature regulation.
				if (regulation != null) {
					addWarning(record,
							Intl.__("Temperature information is irrelevant for air intake surfaces."), //$NON-NLS-1$
							Intl.__("Ignoring temperature information.")); //$NON-NLS-1$
				}
				return new InFlowSurfDesc(airFlow);
			}
			// If the regulation is missing, make a default regulation.
			if (regulation == null)
				regulation = new TempRegulation();
			return new BlowerSurfDesc(regulation, airFlow, partInj);
		}
		if (regulation != null) {
			return new ConstantTempSurfDesc(regulation, partInj);
		}

		return new SurfDescStatic.Inert();
	}

	/**
	 * Get a particle injection.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 */
	private ParticleInjection parsePartInj(FDSParseRecord record) {
		String partID = (String) record.get("PART_ID");
		if (partID == null)
			return null;

		// make sure the particle exists
		Particle part = getParsingInfo().findParticle(partID);
		if (part == null) {
			addWarning(record, String
					.format(Intl.__("The particle, %s, could not be found in the model."), partID), //$NON-NLS-1$
					Intl.__("Ignoring particle.")); //$NON-NLS-1$
			return null;
		}

		int nppc = ((Integer) record.get("NPPC", true)).intValue();
		UnitDouble partMassFlux = (UnitDouble) record.get("PARTICLE_MASS_FLUX", false);
		// A positive flux on a massless particle is dropped, but the particle injection itself is
		// kept.
		if (partMassFlux != null && partMassFlux.getValue(SIUS.unit(UnitSystem.MASS_FLUX)) > 0.0 && part.isMassless()) {
			addWarning(record,
					Intl.__("A mass flux is specified for the particle, but the particle is massless."), //$NON-NLS-1$
					Intl.__("Ignoring mass flux.")); //$NON-NLS-1$
			partMassFlux = null;
		}
		return new ParticleInjection(part, nppc, partMassFlux);
	}

	/**
	 * Get a list of species injections.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 */
	private SpecInjList parseSpeciesInjection(FDSParseRecord record) {

		// See whether we have mass fractions (type 1) or fluxes (type 0).
		int injType = -1;
		List values = null;
		List mfracs = record.getList("MASS_FRACTION", false);
		List mflux = record.getList("MASS_FLUX", false);
		// Mass fractions take precedence over mass fluxes when both have a non-null entry.
		if (mfracs != null && Lists.containsNonNull(mfracs)) {
			injType = SpecInjList.MASS_FRACTION;
			values = mfracs;
		} else if (mflux != null && Lists.containsNonNull(mflux)) {
			injType = SpecInjList.MASS_FLUX;
			values = mflux;
		}
		if (values == null)
			return null;

		// Create list of extra species injections.
		TimeBasedValue backInj = null;
		// Both lists are requested with the length of values, so they can be indexed by idx
		// without a range check.
		List taus = record.getList("TAU_MF", values.size(), false);
		List rampZ = record.getList("RAMP_MF", values.size(), false);
		List extras = new ArrayList();
		for (int idx = 0; idx < values.size(); ++idx) {
			Object val = values.get(idx);
			// Null entries are skipped but keep their position, so species numbering stays aligned
			// with the input.
			if (val == null)
				continue;

			// Ramp for this back or extra species.
			UnitDouble tauZ = (UnitDouble) taus.get(idx);
			String rampID = (String) rampZ.get(idx);
			TimeFunction rampFunc = parseTimeFunction(record, tauZ, rampID);

			// Index 0 is the background species. Only a positive mass flux is kept for it, and a
			// mass fraction only produces a warning.
			if (idx == 0) {
				// background species
				if (injType == SpecInjList.MASS_FLUX) {
					if (((UnitDouble) val).getValueNoUnit() > 0)
						backInj = new TimeBasedValue(val, rampFunc);
				} else if (injType == SpecInjList.MASS_FRACTION) {
					if (((Double) val).doubleValue() > 0) {
						// A background species mass fraction is not supported; only warn.
						addWarning(
								record,
								Intl.__("Specifying a mass fraction for the background species is not supported by EltaBex."), //$NON-NLS-1$
								Intl.__("Ignoring mass fraction of background species.")); //$NON-NLS-1$
					}
				}
			} else {
				// The background species comes first, so extra species indices are offset by one.
				ExSpec spec = specParser.getSpec(idx - 1);
				if (spec == null) {
					addWarning(record,
							String.format(Intl.__("Extra species %d could not be found."), idx), //$NON-NLS-1$
							String.format(Intl.__("Ignoring extra species %d."), idx)); //$NON-NLS-1$
				} else {
					extras.add(new SpeciesInjection(spec, val, rampFunc));
				}
			}
		}
		// Returning null here means a list with only non-positive background values counts as no
		// injection at all.
		if (backInj == null && extras.isEmpty())
			return null;

		return new SpecInjList(injType, backInj, extras);
	}

	/**
	 * Get the surface backing.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 */
	private Backing parseBacking(FDSParseRecord record) {
		// BACKING is read directly with equals, so this lookup must always yield a value.
		String str = (String) record.get("BACKING", true);
		if (str.equals("VOID")) {
			UnitDouble tmpBack = (UnitDouble) record.get("TMP_BACK", true);
			return new Backing.AirGap(tmpBack);
		} else if (str.equals("EXPOSED")) {
			return Backing.EXPOSED;
		} else if (str.equals("INSULATED")) {
			return Backing.INSULATED;
		} else {
			addWarning(record,
					String.format(Intl.__("%s is not a recognized surface backing."), str), //$NON-NLS-1$
					String.format(Intl.__("Ignoring backing."))); //$NON-NLS-1$
			return Backing.newDefault();
		}
	}

	/**
	 * Get the heat release.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 */
	private HeatRelease parseHeatRelease(FDSParseRecord record) {
		UnitDouble hrrpua = (UnitDouble) record.get("HRRPUA", false);
		UnitDouble mlrpua = record.getUnitDouble("MLRPUA", false);
		if (hrrpua == null && mlrpua == null)
			return null;

		UnitDouble eRel = (UnitDouble) record.get("E_COEFFICIENT", true);
		TimeFunction tFunc = parseTimeFunction(record, "TAU_Q", "RAMP_Q");

		HeatRelease.Type type;
		// When both are given, HRRPUA is used and MLRPUA is ignored.
		if (hrrpua != null && mlrpua != null) {
			addWarning(record, String.format(
					Intl.__("%1$s and %2$s should not both be specified for a surface."), "HRRPUA", "MLRPUA"), //$NON-NLS-1$
					String.format(Intl.__("Ignoring %s."), "MLRPUA")); //$NON-NLS-1$
		}
		if (hrrpua != null)
			type = new HeatRelease.HRRType(hrrpua, tFunc);
		else
			type = new HeatRelease.MLRType(mlrpua, tFunc);

		return new HeatRelease(type, eRel);
	}

	/**
	 * Get the temperature regulation.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 */
	private TempRegulation parseTempRegulation(FDSParseRecord record) {
		// Regulation exists only if one of these fields is present. The other field then takes its
		// default.
		if (!record.contains("TMP_FRONT") && !record.contains("CONVECTIVE_HEAT_FLUX"))
			return null;

		UnitDouble tFront = record.getUnitDouble("TMP_FRONT", true);
		UnitDouble convHeat = record.getUnitDouble("CONVECTIVE_HEAT_FLUX", true);
		TimeFunction tFunc = parseTimeFunction(record, "TAU_T", "RAMP_T");
		double emis = ((Double) record.get("EMISSIVITY", true)).doubleValue();
		return new TempRegulation(tFront, convHeat, tFunc, emis);
	}

	/**
	 * Get the surface's forced air flow.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 * @param inst
	 *            the species injections (and/or background species mass flux)
	 * @param intake
	 *            Boolean if there is an fluid inflow
	 * @return the AirFlow
	 * @throws FDSRecordFormatException
	 */
	private AirFlow parseAirFlow(FDSParseRecord record, SpecInjList inst, boolean[] intake) throws FDSRecordFormatException {

		UnitDouble vel = (UnitDouble) record.get("VEL", false);
		UnitDouble volFlux = (UnitDouble) record.get("VOLUME_FLUX", false);
		UnitDouble totalMassFlux = (UnitDouble) record.get("MASS_FLUX_TOTAL", false);
		Double slipFac = (Double) record.get("SLIP_FACTOR", false);
		Boolean porous = record.getBoolean("POROUS", false);

		// Null only when none of the flow fields is present and there is no species injection.
		// POROUS counts only when written explicitly.
		if (vel == null && volFlux == null && totalMassFlux == null && slipFac == null && inst == null && porous == null)
			return null;

		// Check the velocity specification options.
		if (vel != null || volFlux != null || totalMassFlux != null) {
			int numSpecifiedVals = 0;
			if (vel != null)
				++numSpecifiedVals;
			if (volFlux != null)
				++numSpecifiedVals;
			if (totalMassFlux != null)
				++numSpecifiedVals;
			if (numSpecifiedVals > 1) {
				addWarning(
						record,
						String.format(
								Intl.__("Only one of %1$s, %2$s, and %3$s can be specified for a surface."), "VEL", "VOLUME_FLUX", "MASS_FLUX_TOTAL"), //$NON-NLS-1$
						String.format(Intl.__("Using %s."), "VEL")); //$NON-NLS-1$
			}
		} else if (slipFac != null || porous != null) {
			// When only SLIP_FACTOR or POROUS is given, the default VEL is used, so a flow is
			// still created.
			vel = (UnitDouble) record.get("VEL", true);
		}

		TimeFunction tFunc = parseTimeFunction(record, "TAU_V", "RAMP_V");
		porous = (Boolean) record.get("POROUS", true);
		// Porous flows are never intakes, and their rates skip extractFlowRate below, so they keep
		// their sign.
		if (porous.booleanValue())
			intake[0] = false;

		// Create the air flow from the first non-null argument.
		FDSArray velT = record.getArray("VEL_T", true);
		AirFlow.Rate rate;
		// The first non-null value of VEL, VOLUME_FLUX and MASS_FLUX_TOTAL, in that order, sets
		// the rate.
		if (vel != null) {
			UnitDouble zVel = porous ? vel : extractFlowRate(vel, intake);
			SpecInjList newInst = validateForcedAirSpecInj(record, inst, "VEL", intake[0]);
			// VEL_T holds the two tangential components at indices 0 and 1.
			rate = new AirFlow.NormalVel(zVel, (UnitDouble) velT.get(0), (UnitDouble) velT.get(1), tFunc, newInst);
		} else if (volFlux != null) {
			UnitDouble zFlux = porous ? volFlux : extractFlowRate(volFlux, intake);
			SpecInjList newInst = validateForcedAirSpecInj(record, inst, "VOLUME_FLUX", intake[0]);
			rate = new AirFlow.VolumeFlux(zFlux, (UnitDouble) velT.get(0), (UnitDouble) velT.get(1), tFunc, newInst);
		} else if (totalMassFlux != null) {
			UnitDouble flux = porous ? totalMassFlux : extractFlowRate(totalMassFlux, intake);
			SpecInjList newInst = validateForcedAirSpecInj(record, inst, "MASS_FLUX_TOTAL", intake[0]);
			rate = new AirFlow.TotalMassFlux(flux, (UnitDouble) velT.get(0), (UnitDouble) velT.get(1), tFunc, newInst);
		} else {
			// No flow rate was given, so the flow is driven by the species injection, which is not null here.
			assert inst != null;
			intake[0] = false;
			// Mass fluxes (type 0) drive the flow directly. Mass fractions get a zero normal
			// velocity and carry the injection list.
			if (inst.injType == SpecInjList.MASS_FLUX) {
				rate = new AirFlow.ExSpecMassFlux((UnitDouble) velT.get(0), (UnitDouble) velT.get(1), tFunc, inst);
			} else {
				rate = new AirFlow.NormalVel(SIUS.newud(0.0, UnitSystem.VELOCITY), (UnitDouble) velT.get(0), (UnitDouble) velT.get(1), tFunc, inst);
			}
		}

		// Parse the blockage slip factor.
		slipFac = (Double) record.get("SLIP_FACTOR", true);

		// Check the wind profile
		String windProf = (String) record.get("PROFILE", true);

		AirFlow.IProfile prof;
		if (windProf == null || windProf.equals(FDS5Const.TOP_HAT)) {
			prof = new AirFlow.TopHatProf();
		} else if (windProf.equals("PARABOLIC")) {
			prof = new AirFlow.ParabolicProf();
		} else if (windProf.equals("ATMOSPHERIC")) {
			UnitDouble z0 = (UnitDouble) record.get("Z0", true);
			double ple = (Double) record.get("PLE", true);
			prof = new AirFlow.AtmosphericProf(ple, z0);
		} else {
			addWarning(record,
					String.format(Intl.__("%s is not a recognized wind profile."), windProf), //$NON-NLS-1$
					Intl.__("Using a top hat wind profile.")); //$NON-NLS-1$
			prof = new AirFlow.TopHatProf();
		}

		return new AirFlow(rate, slipFac.doubleValue(), prof);
	}

	/**
	 * Check a flow rate's value, and whether the velocity is positive or negative
	 * 
	 * @param val
	 *            The flow rate specified (in some units).
	 * @param isIntake
	 *            Boolean, if it's an intake or not.
	 * @return the UnitDouble absolute value of the velocity.
	 */
	private UnitDouble extractFlowRate(UnitDouble val, boolean[] isIntake) {
		// The value of vel must now be strictly positive.
		Double n = new Double(val.getValueNoUnit());
		// Zero counts as intake. For example, VEL = -2 gives a rate of 2 and isIntake false; VEL =
		// 1.5 gives 1.5 and true; VEL = 0 gives 0 and true.
		if (n.compareTo(0.0) < 0) {
			isIntake[0] = false;
			return (val.negate());
		} else {
			isIntake[0] = true;
			return (val);
		}
	}

	/**
	 * Validate the species injections of a forced air flow.
	 * 
	 * @param record
	 *            The FDS record we are parsing.
	 * @param inst
	 *            A background species mass flux, and/or extra species injections
	 * @param id
	 *            The field that specifies the flow rate.
	 * @param isIntake
	 *            If the fluid jet inflow or not.
	 * @return a validated inst
	 */
	private SpecInjList validateForcedAirSpecInj(FDSParseRecord record, SpecInjList inst, String id, boolean isIntake) {
		if (inst != null) {
			if (isIntake) {
				// no extra species on intake
				addWarning(record,
						Intl.__("Extra species are irrelevant for air intake surfaces."), //$NON-NLS-1$
						Intl.__("Ignoring extra species for surface.")); //$NON-NLS-1$
				return null;
			} else {
				// mass flux cannot be specified as extra species
				if (inst.injType == SpecInjList.MASS_FLUX) {
					addWarning(record,
							String.format(Intl.__("%1$s cannot be specified with %2$s"), id, "MASS_FLUX"), //$NON-NLS-1$
							Intl.__("Ignoring extra species for surface.")); //$NON-NLS-1$
					return null;
				}
			}
		}
		return inst;
	}

	/**
	 * Check if all values provided are equal to zero
	 * 
	 * @param vals
	 *            Any number of UnitDouble values
	 * @return true if all values are equal to zero.
	 */
	private static boolean valsEqualZero(UnitDouble... vals) {
		// Nulls are skipped, so an empty or all-null argument list returns true. Each value is
		// compared in its own units.
		for (UnitDouble v : vals) {
			if (v == null)
				continue;
			if (v.getValueNoUnit() != 0.0)
				return false;
		}
		return true;
	}

	/**
	 * Create the reaction for this surface.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 * @param hr
	 *            The surface's heat release if any.
	 */
	private Fuel.IReaction parseReaction(FDSParseRecord record, HeatRelease hr) {
		// Without a heat release the surface reacts through its materials, so no ignition data is
		// read.
		if (hr == null)
			return new Fuel.MaterialReac();

		// Get the surface's ignition properties.
		UnitDouble t_ign = (UnitDouble) record.get("IGNITION_TEMPERATURE", false);
		// With no ignition temperature the surface ignites immediately.
		Fuel.ManualReac.IIgnition ign = t_ign != null ? new Fuel.ManualReac.TemperatureIgnite(t_ign) : new Fuel.ManualReac.ImmediateIgnite();

		UnitDouble qHeatVap = (UnitDouble) record.get("HEAT_OF_VAPORIZATION", false);
		return new Fuel.ManualReac(hr, qHeatVap, ign);
	}

	/**
	 * Create the layered composition for this surface.
	 *
	 * @param record
	 *            The FDS record we are parsing.
	 * @throws FDSRecordFormatException
	 */
	private SurfComposition parseSurfComposition(FDSParseRecord record) throws FDSRecordFormatException {

		// Parse the data as a layered surface.
		FDSArray matIDs = record.getArray("MATL_ID", false);
		// A null result here means the surface is not layered.
		if (matIDs == null || !matIDs.containsNonNull()) {
			return null;
		}
		FDSArray thicknesses = record.getArray("THICKNESS", true);
		FDSArray matFracs = record.getArray("MATL_MASS_FRACTION", true);

		// Create the layers.
		List layers = new ArrayList();
		// The full fixed grid of layers by components is scanned, and empty slots are skipped.
		for (int z = 0; z < FDS5Const.SURF_LAYER_DIMENSIONS[0]; ++z) {
			UnitDouble thickness = (UnitDouble) thicknesses.get(z);
			double mFrac = 0;
			List comps = new ArrayList();
			List compsLeft = new ArrayList();
			for (int m = 0; m < FDS5Const.SURF_LAYER_DIMENSIONS[1]; ++m) {
				String matlID = (String) matIDs.get(z, m);
				if (matlID == null)
					continue;
				Material matl = this.getParsingInfo().findMaterial(matlID);
				if (matl == null)
					throw new FDSRecordFormatException(record, String.format(Intl.__("Could not find MATL %s."), matlID)); //$NON-NLS-1$
				Double val = (Double) matFracs.get(z, m);

				if (val == null) {
					compsLeft.add(matl);
				} else {
					mFrac += val.doubleValue();
					comps.add(new SurfComposition.SurfLayer.SurfComponent(val.doubleValue(), matl));
				}
			}

			// Empty layers are left out, so the layer number in messages (z + 1) is the grid row,
			// not the position in the list.
			if (!comps.isEmpty() || !compsLeft.isEmpty()) {

				// A single material without a fraction gets the whole layer.
				if (comps.isEmpty() && compsLeft.size() == 1) {
					// If there is only one component, set it to 1.
					Material mat = (Material) compsLeft.get(0);
					comps.add(new SurfComposition.SurfLayer.SurfComponent(1, mat));
				} else {

					// Approximate check of the mass fraction sum; a shortfall is allowed when some
					// components have no mass fraction.
					if (mFrac > 1.0000001)
						throw new FDSRecordFormatException(record,
								String.format(Intl.__("Material mass fractions in layer %d add to more than 1."), z + 1)); //$NON-NLS-1$
					else if (mFrac < 0.9999999 && compsLeft.isEmpty()) {
						throw new FDSRecordFormatException(record,
								String.format(Intl.__("Material mass fractions in layer %d add to less than 1."), z + 1)); //$NON-NLS-1$
					}

					if (!compsLeft.isEmpty()) {
						// Evenly divide remaining mass fraction between undefined components.
						addWarning(record,
								String.format(
										Intl.__("A mass fraction was not specified for every material in layer %d."), z + 1), //$NON-NLS-1$
								String.format(
										Intl.__("Distributing remaining mass fraction evenly among materials with no specified mass fraction."), z + 1)); //$NON-NLS-1$
						// For example, fractions 0.5 and 0.3 with two unspecified materials give
						// each of them 0.1.
						double val = (1 - mFrac) / compsLeft.size();
						// When the explicit fractions already total 1, the unspecified materials
						// are left out of the layer.
						if (val != 0) {
							for (Iterator sI = compsLeft.iterator(); sI.hasNext();) {
								Material mat = (Material) sI.next();
								comps.add(new SurfComposition.SurfLayer.SurfComponent(val, mat));
							}
						}
					}
				}
				layers.add(new SurfComposition.SurfLayer(thickness, comps));
			}
		}

		// Get the interior temperature.
		UnitDouble tmpInner = (UnitDouble) record.get("TMP_INNER", true);

		// Get the temperature.
		TimeFunction intTFunc = parseTimeFunction(record, "TAU_T", "RAMP_T");

		// backing
		Backing b = this.parseBacking(record);
		return new SurfComposition(tmpInner, intTFunc, b, layers);
	}

}
