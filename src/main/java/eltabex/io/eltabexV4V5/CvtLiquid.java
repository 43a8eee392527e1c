/*
 * Converts a legacy liquid-fuel material into two results: a new domain material, named after the
 * source with a "_MATL" suffix and registered in the MaterialManager, and a one-layer
 * LayeredSurfDesc built on that material. The material's pyrolysis comes from getLiquidPyrolysis,
 * fed by the ignition temperature, the heats of vaporization and combustion and the fuel fraction.
 * Its thermal properties and the layer thickness both come from Convert.getThermalProps. The
 * field-name constants are the keys read from the source material; many of them are also passed as
 * used fields to the unused-field check.
 */
package eltabex.io.eltabexV4V5;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.legacy_2006_2.domain.Material;

import melvotra.units.UnitDouble;
import melvotra.util.WarningReport;

/**
 * Converts liquid fuels.  A liquid
 * fuel is converted into both a material AND a surface.
 */
public class CvtLiquid {
	
	
	// non-standard fields for this material.  Used for validity checking.
	private static final String HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
	private static final String HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
	private static final String BURNING_RATE_MAX = "BURNING_RATE_MAX";
	private static final String FUEL_FRACTION = "FUEL_FRACTION";
	private static final String EMISSIVITY = "EMISSIVITY";
	private static final String BACKING = "BACKING";
	private static final String TMPWAL0 = "TMPWAL0";
	private static final String KS = "KS";
	private static final String RAMP_KS = "RAMP_KS";
	private static final String C_P = "C_P";
	private static final String RAMP_C_P = "RAMP_C_P";
	private static final String DELTA = "DELTA";
	private static final String DENSITY = "DENSITY";
	private static final String SURFACE_DENSITY = "SURFACE_DENSITY";
	private static final String ALPHA = "ALPHA";
	private static final String WALL_POINTS = "WALL_POINTS";
	private static final String DX_SOLID = "DX_SOLID";
	private static final String BURN_AWAY = "BURN_AWAY";
	private static final String TMPIGN = "TMPIGN";
	private static final String PHASE = "PHASE";
	private static final String PARTICLES = "PARTICLES";
	private static final String PART_ID = "PART_ID";
	private static final String NPPC = "NPPC";
	
    
	/*
	 * Make a material to represent the liquid, then make one layer that contains this material
	 * and then make the layered surface.
	 * 
	 * BURNING_RATE_MAX is not converted.
	 */
	public static ISurfDesc getDescLiqFuel(Material mat, MaterialManager matMan, ParticleInjection parts, WarningReport issuesList) {
                
		UnitDouble backTemp = Convert.getUD(mat, TMPWAL0);
		String backing = (String) mat.getValue(BACKING);
		// Both heats are optional and stay null when undefined; they are passed unchanged into the
		// pyrolysis.
		UnitDouble heatOfVap = (mat.isDefined(HEAT_OF_VAPORIZATION)) ? Convert.getUD(mat, HEAT_OF_VAPORIZATION) : null;
		UnitDouble heatOfComb = (mat.isDefined(HEAT_OF_COMBUSTION)) ? Convert.getUD(mat, HEAT_OF_COMBUSTION) : null;
		// Without TMPIGN the ignition temperature defaults to 100 °C.
		UnitDouble ignitTemp = (mat.isDefined(TMPIGN)) ? Convert.getUD(mat, TMPIGN) : new UnitDouble(100.0, SI.CELSIUS);
		double fract = Convert.getD(mat, FUEL_FRACTION, 0);
		// The surface residue is fixed at 0, so only FUEL_FRACTION, which defaults to 0, varies
		// the byproducts.
		IPyrolysis pyrol = CvtLiquid.getLiquidPyrolysis(ignitTemp, heatOfVap, heatOfComb, fract, 0);
		// The true flag asks for thermal data; d_thermalProps goes into the material, and
		// d_thickness becomes the single layer's thickness.
		Convert.ThermalThickness data = Convert.getThermalProps(mat, true, issuesList);
		// A source material named OIL yields a material named OIL_MATL.
		eltabex.domain.boundcond.mat.Material newMat = new eltabex.domain.boundcond.mat.Material(mat.getName() + "_MATL", pyrol, data.d_thermalProps);
		// The add task is run at once, so newMat is registered in matMan before the returned
		// surface refers to it.
		matMan.taskAdd(newMat).run();
		List<SurfComposition.SurfLayer.SurfComponent> compList = new ArrayList<SurfComposition.SurfLayer.SurfComponent>();
		// A single component with weight 1 makes the layer consist entirely of the new liquid
		// material.
		compList.add(new SurfComposition.SurfLayer.SurfComponent(1, newMat));
		List<SurfComposition.SurfLayer> layerList = new ArrayList<SurfComposition.SurfLayer>();
		layerList.add(new SurfComposition.SurfLayer(data.d_thickness, compList));
		// TMPWAL0 sets the composition's temperature with a default time function, and
		// Convert.getBacking maps the BACKING string.
		SurfComposition composition = new SurfComposition(backTemp, TimeFunction.newDefault(), Convert.getBacking(backing), layerList);
		boolean burnAway = Convert.getB(mat, BURN_AWAY, false);
		Fuel.MaterialReac materialReac = new Fuel.MaterialReac();
		// These names are the fields this conversion consumes; the check uses them to report any
		// other defined fields in the material to issuesList.
		Convert.checkForUnusedMatFieldsFromUsed(mat, issuesList, HEAT_OF_VAPORIZATION, HEAT_OF_COMBUSTION, BACKING, EMISSIVITY, 
				PARTICLES, NPPC, PART_ID, PHASE, TMPWAL0, KS, RAMP_KS, C_P, RAMP_C_P, DELTA, DENSITY, TMPIGN, FUEL_FRACTION, 
				BURN_AWAY);
		// The particle injection is passed straight through from the caller, and burn-away
		// defaults to false when BURN_AWAY is absent.
		return new LayeredSurfDesc(materialReac, composition, null, parts, burnAway);
	}


	/**
	 * Chains the pieces of the pyrolysis: an ignition-temperature rate and the byproducts form a
	 * LiquidReaction, which is then wrapped with the heat of combustion.
	 */
	private static IPyrolysis getLiquidPyrolysis(UnitDouble tempIgn, UnitDouble heatOfVap, UnitDouble heatOfComb,  double fuelFract, double surfResidue) {
		LiquidReaction.Rate rate = new eltabex.domain.boundcond.mat.LiquidReaction.Rate(tempIgn);
		ReacByproducts byprod = new ReacByproducts();
		// The byproducts carry the fuel fraction, the surface residue and the heat of vaporization
		// given by the caller.
		byprod = new ReacByproducts(fuelFract, surfResidue, 0.0, null, heatOfVap);
		LiquidReaction liqReac = new LiquidReaction(rate, byprod);
		return new eltabex.domain.boundcond.mat.LiquidPyrolysis(heatOfComb, liqReac);
	}
	
}
