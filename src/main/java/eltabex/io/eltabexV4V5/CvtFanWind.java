/*
 * Turns a legacy fan or vent material into a surface description, choosing supply or intake from
 * the sign of VOLUME_FLUX, or of VEL when VOLUME_FLUX is not defined. Both paths build an AirFlow
 * through getAirFlow, which stores the flow as a positive magnitude together with the tangential
 * velocity, a ramp time function and a velocity profile. A supply also gets temperature regulation
 * from CvtSolid and particle injection from Convert. An intake gets only the AirFlow and passes
 * its temperature fields to the unused-field check.
 */
package eltabex.io.eltabexV4V5;

import java.util.Vector;

import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.particle.ParticleList;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.WarningReport;

/**
 * Converts a supply or intake material.
 * Calls methods from Convert as well as CvtSolid
 */
public class CvtFanWind {
	
	// field names for this material.
	private static final String TMPWAL = "TMPWAL";
	private static final String TAU_Q = "TAU_Q";
	private static final String RAMP_Q = "RAMP_Q";
	private static final String VEL = "VEL";
	private static final String VOLUME_FLUX = "VOLUME_FLUX";
	private static final String VEL_T = "VEL_T";
	private static final String TAU_V = "TAU_V";
	private static final String RAMP_V = "RAMP_V";
	private static final String VBC = "VBC";
	private static final String PROFILE = "PROFILE";
	private static final String PLE = "PLE";
	private static final String Z0 = "Z0";

	/**
	 * The sign alone picks the surface type: a VOLUME_FLUX of -0.5 gives a supply, while 0 or 0.5
	 * gives an intake, so zero flow counts as intake.
	 */
	public static ISurfDesc cvtFanWind(Material mat, MaterialManager matMan, ParticleList prtList, WarningReport issuesList) {
		// a negative flow means supply, otherwise intake
		UnitDouble UD = (mat.isDefined(VOLUME_FLUX)) ? Convert.getUD(mat, VOLUME_FLUX) : Convert.getUD(mat, VEL);
		double val = UD.getValueNoUnit();
		if (val < 0) {
			return createSupply(mat, prtList, issuesList);
		} else {
			return createIntake(mat, prtList, issuesList);
		}
	}
	
	
	public static AirFlow getAirFlow(Material mat, WarningReport r) {
		// Only the first two elements of VEL_T are read, as the two tangential components; when
		// VEL_T is absent both default to 0 in SI velocity units.
		Vector vt = Convert.getVUD(mat, VEL_T);
		UnitDouble v1 = null;
		UnitDouble v2 = null;
		if (vt != null) {
			v1 = (UnitDouble) vt.get(0);
			v2 = (UnitDouble) vt.get(1);
		} else {
			v1 = SIUS.newud(0.0, UnitSystem.VELOCITY);
			v2 = SIUS.newud(0.0, UnitSystem.VELOCITY);
		}
		// Builds the time function that ramps the velocity from TAU_V and RAMP_V; it is shared by
		// both flow kinds below.
		TimeFunction tf = Convert.tfFromMaterial(mat, TAU_V, RAMP_V);
		AirFlow.ValRate vel;
		// Here VOLUME_FLUX wins when both are defined, which is the same order cvtFanWind uses
		// to choose supply or intake.
		if (!mat.isDefined(VOLUME_FLUX)) {
			UnitDouble UD = Convert.getUD(mat, VEL);
			// The direction is already encoded by the supply or intake type, so only the magnitude
			// is kept: -2 m/s becomes 2 m/s.
			if (UD.getValueNoUnit() < 0) {
				UD = UD.negate();
			}
			vel = new AirFlow.NormalVel(UD, v1, v2, tf, null);
		} else {
			UnitDouble UD = Convert.getUD(mat, VOLUME_FLUX);
			if (UD.getValueNoUnit() < 0) {
				UD = UD.negate();
			}
			vel = new AirFlow.VolumeFlux(UD, v1, v2, tf, null);
		}
		// VBC defaults to 0 when undefined and becomes the second AirFlow argument.
		double bRx = Convert.getD(mat, VBC, 0);
		String prof = (String) mat.getValue(PROFILE);
		AirFlow.IProfile profile = null;
		// Matching is exact and case-sensitive; a missing PROFILE or any other string falls
		// through to the top-hat profile.
		if ((prof != null) && prof.equals("PARABOLIC")) {
			profile = new AirFlow.ParabolicProf();
		} else if ((prof != null) && prof.equals("ATMOSPHERIC")) {
			// The atmospheric profile needs PLE, which defaults to 0, and the Z0 length.
			double ple = Convert.getD(mat, PLE, 0);
			UnitDouble z0 = Convert.getUD(mat, Z0);
			profile = new AirFlow.AtmosphericProf(ple, z0);
		} else {
			profile = new AirFlow.TopHatProf();
		}
		return new AirFlow(vel, bRx, profile);
	}
	
	
	public static ISurfDesc createSupply(Material mat, ParticleList prtList, WarningReport issuesList) {
		TempRegulation temperRegu = CvtSolid.getTempRegulation(mat, issuesList);
		AirFlow airFlow = getAirFlow(mat, issuesList);
		ParticleInjection panelParticles = Convert.getPartInj(mat, prtList);
		return new BlowerSurfDesc(temperRegu, airFlow, panelParticles);
	}
	
	/**
	 * An intake builds no temperature regulation, so TMPWAL, TAU_Q and RAMP_Q are named as unused
	 * fields for the check to report to issuesList.
	 */
	public static ISurfDesc createIntake(Material mat, ParticleList prtList, WarningReport issuesList) {
		AirFlow panel = getAirFlow(mat, issuesList);
		Convert.checkForUnusedMatFieldsFromUnused(mat, issuesList, TMPWAL, TAU_Q, RAMP_Q);
		return new InFlowSurfDesc(panel);
	}

}
