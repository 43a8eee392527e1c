/*
 * Converts one legacy material record into a surface description for the newer domain model. Each
 * public getDesc method reads the record's fields by the parameter-name constants through Convert
 * helpers. Every method except getDescHeater also builds new-domain materials and registers each
 * one with the shared MaterialManager, calling taskMakeUnique and then taskAdd. It then wraps
 * those materials in a single-layer SurfComposition inside a LayeredSurfDesc. getDescHeater
 * instead returns a ConstantTempSurfDesc built by getTempRegulation. Every method hands the record
 * to a Convert.checkForUnusedMatFields call, so leftover fields are reported in the shared
 * WarningReport.
 */
package eltabex.io.eltabexV4V5;

import static java.lang.String.format;
import static java.util.Arrays.asList;
import static eltabex.Intl.__;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.IHeatBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.Fuel.ManualReac;
import eltabex.domain.boundcond.surf.Fuel.ManualReac.TemperatureIgnite;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.HeatRelease.HRRType;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer.SurfComponent;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.Warning;
import melvotra.util.WarningReport;

public class CvtSolid {
  // Material field names.  Also known as parameter names.

  private static final String HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
  private static final String HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
  private static final String BURNING_RATE_MAX = "BURNING_RATE_MAX";
  private static final String HRRPUA = "HRRPUA";

  private static final String FUEL_FRACTION = "FUEL_FRACTION";
  private static final String EMISSIVITY = "EMISSIVITY";
  private static final String E_COEFFICIENT = "E_COEFFICIENT";
  private static final String BACKING = "BACKING";
  private static final String MASS_FLUX_CRITICAL = "MASS_FLUX_CRITICAL";
  private static final String A = "A";
  private static final String E = "E";

  private static final String TMPWAL = "TMPWAL";
  private static final String TAU_Q = "TAU_Q";
  private static final String RAMP_Q = "RAMP_Q";
  private static final String HEAT_FLUX = "HEAT_FLUX";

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
  private static final String C_DELTA_RHO = "C_DELTA_RHO";

  private static final String PHASE = "PHASE";

  private static final String MOISTURE_FRACTION = "MOISTURE_FRACTION";
  private static final String POROSITY = "POROSITY";

  private static final String PARTICLES = "PARTICLES";
  private static final String PART_ID = "PART_ID";
  private static final String NPPC = "NPPC";

  /**
   * Returns the bare number held by ud, expressed in the SI unit that matches the legacy unit type
   * registered for param. getSolidReacRate needs this so that A can be divided as a plain double.
   */
  private static double getUDVal(String param, UnitDouble ud) {
    return ud.getValue(
      SIUS.unit(Convert.fromLegacyUnitType(Material.getUnitType(param))));
  }

  /**
   * Chooses between two rate forms. If either A or E is set, it builds an Arrhenius spec whose
   * pre-exponential factor is A divided by the layer thickness in metres. For example, A = 0.5 and
   * a thickness of 0.02 m give 25. Otherwise it builds a RefSpec, with auto-ignition at TMPIGN
   * when that field is set.
   */
  private static SolidReaction.Rate getSolidReacRate(
    Material m, UnitDouble thickness, WarningReport report) {
    SolidReaction.Rate result;

    // Both A and E are read even when only one of them is defined, so whatever Convert.getUD
    // yields for the missing one reaches the spec.
    if (m.isDefined(A) || m.isDefined(E)) {
      UnitDouble a = Convert.getUD(m, A);
      UnitDouble e = Convert.getUD(m, E);
      UnitDouble rate = SIUS.newud(getUDVal(A, a) / thickness.getValue(SI.METER), UnitSystem.PRE_EXPONENTIAL);
      result = new SolidReaction.Rate(1,
                                      0,
                                      null,
                                      new SolidReaction.Rate.AESpec(rate, e));
    } else {
      // Without TMPIGN, the auto-ignite term stays 0 and the temperature stays null.
      double autoIgniteTerm = 0;
      UnitDouble autoIgniteTemp = null;
      if (m.isDefined(TMPIGN)) {
        autoIgniteTerm = 1;
        autoIgniteTemp = Convert.getUD(m, TMPIGN);
      }
      result = new SolidReaction.Rate(1,
                                      autoIgniteTerm,
                                      autoIgniteTemp,
                                      new SolidReaction.Rate.RefSpec());
    }

    return result;
  }

  /**
   * Models a charring fuel with a virgin material whose single reaction leaves a char material
   * behind. An optional water material is added for moisture. The virgin and water materials share
   * one layer, weighted by their fractions. Unlike the other conversions, getThermalProps is
   * always called with true here, whatever the caller wants.
   */
  public static ISurfDesc getDescCharringFuel(
    Material m, MaterialManager matMgr, ParticleInjection sprayInfo, WarningReport report) {
    UnitDouble heatVap = Convert.getUD(m, HEAT_OF_VAPORIZATION);
    UnitDouble heatComb = m.isDefined(HEAT_OF_COMBUSTION)
                          ? Convert.getUD(m, HEAT_OF_COMBUSTION) : null;
    Convert.ThermalThickness thermalThickness = Convert.getThermalProps(m, true, report);
    UnitDouble thickness = thermalThickness.d_thickness;
    ThermalProps virginThermalProps = thermalThickness.d_thermalProps;
    ThermalProps charThermalProps = Convert.getThermalPropsOfChar(m, true, report);
    // The char material has no heat of combustion and no reactions, and its thermal properties
    // come from the record's char-specific fields. Its name pattern goes through __, so the suffix
    // can be localised.
    eltabex.domain.boundcond.mat.Material charMaterial =
      new eltabex.domain.boundcond.mat.Material(format(__("%s_CHAR"), m.getName()),
                   new SolidPyrolysis(null, new ArrayList<SolidReaction>(0)),
                   charThermalProps);
    // The char is registered before the virgin material is built, and the solid reaction below
    // refers to this same instance as its residue.
    matMgr.taskMakeUnique(charMaterial).run();
    matMgr.taskAdd(charMaterial).run();
    // Passes fractions 0.5, 0 and 0.5, the char material and the heat of vaporization to
    // ReacByproducts. The fifth argument is the heat of reaction, as the water reaction's
    // HEAT_OF_REACTION unit shows.
    SolidReaction solidReaction =
      new SolidReaction(getSolidReacRate(m, thickness, report),
                        new ReacByproducts(
                          .5,
                          0,
                          .5,
                          charMaterial,
                          heatVap));

    eltabex.domain.boundcond.mat.Material virginMaterial =
      new eltabex.domain.boundcond.mat.Material(format(__("%s_VIRGIN"), m.getName()),
                   new SolidPyrolysis(heatComb, asList(solidReaction)),
                   virginThermalProps);
    matMgr.taskMakeUnique(virginMaterial).run();
    matMgr.taskAdd(virginMaterial).run();

    // MOISTURE_FRACTION defaults to 0, so the two component fractions always sum to 1. For
    // example, 0.1 gives a virgin fraction of 0.9 and a water fraction of 0.1. With 0, the layer
    // holds only the virgin component and no water material is created.
    double moistFrac = Convert.getD(m, MOISTURE_FRACTION, 0);
    double virginComponentFraction = 1 - moistFrac;

    List<SurfComponent> components = new ArrayList<SurfComponent>();
    components.add(new SurfComponent(virginComponentFraction, virginMaterial));

    if (moistFrac > 0) {
      String waterName = __("Water");
      ThermalProps baseThermalProps = new ThermalProps();

      // Fixed water properties, all in SI units of the named unit types. The vaporization reaction
      // has an auto-ignite term of 1 at 100 °C, a pre-exponential factor of 1e20, an activation
      // energy of 162000 and a heat of reaction of 2260. The material itself has a conductivity of
      // 0.6, a density of 1000 and a specific heat of 4.19.
      SolidReaction vapReacs =
        new SolidReaction(
          new SolidReaction.Rate(1,
                                 1,
                                 new UnitDouble(100,
                                                SI.CELSIUS),
                                 new SolidReaction.Rate.AESpec(SIUS.newud(1.0E+20, UnitSystem.PRE_EXPONENTIAL),
                                                               SIUS.newud(162000.0, UnitSystem.ACTIVATION_ENERGY))),
          new ReacByproducts(0.0,
                             1.0,
                             0.0,
                             null,
                             SIUS.newud(2260.0, UnitSystem.HEAT_OF_REACTION)));
      // The absorption coefficient is taken from a default-constructed ThermalProps rather than
      // from the record.
      eltabex.domain.boundcond.mat.Material newWaterMaterial =
        new eltabex.domain.boundcond.mat.Material(waterName,
                     new SolidPyrolysis(null, asList(vapReacs)),
                     new ThermalProps(
                       new IHeatBasedValue.Constant(SIUS.newud(0.6, UnitSystem.CONDUCTIVITY)),
                       SIUS.newud(1000.0, UnitSystem.DENSITY),
                       new IHeatBasedValue.Constant(SIUS.newud(4.19, UnitSystem.SPEC_HEAT)),
                       1,
                       baseThermalProps.d_absorptionCoeff));
      // Reuse an existing identical water material, otherwise add a new one
      eltabex.domain.boundcond.mat.Material material = matMgr.get(waterName);
      // Matching uses equals, not just the name. A same-named material that differs is left in
      // place, and the new one goes through taskMakeUnique before it is added.
      if (material == null || !material.equals(newWaterMaterial)) {
        material = newWaterMaterial;
        matMgr.taskMakeUnique(material).run();
        matMgr.taskAdd(material).run();
      }
      components.add(new SurfComponent(moistFrac, material));
    }
    // One layer, as thick as the thermal-thickness calculation reports, holding the virgin
    // component first and then water if present.
    SurfLayer layer = new SurfLayer(thickness, components);

    // The cast throws ClassCastException if BACKING holds a non-String value. A null value passes
    // through to Convert.getBacking.
    String backingVal = (String)m.getValue(BACKING);
    // TMPWAL0 is optional, and an absent initial wall temperature is passed on as null.
    UnitDouble wallTemp = m.isDefined(TMPWAL0) ? Convert.getUD(m, TMPWAL0) : null;
    SurfComposition surfComposition =
      new SurfComposition(wallTemp,
                          TimeFunction.newDefault(),
                          Convert.getBacking(backingVal),
                          asList(layer));

    // BURN_AWAY defaults to false when it is not set.
    boolean burnAway = Convert.getB(m, BURN_AWAY, false);

    // Burning is driven by the materials' own reactions (Fuel.MaterialReac), with no species
    // injection list.
    LayeredSurfDesc surfDesc =
      new LayeredSurfDesc(
        new Fuel.MaterialReac(),
        surfComposition,
        null,
        sprayInfo,
        burnAway);
    // Passes the fields this conversion does not consume. FUEL_FRACTION is listed here because the
    // charring reaction uses fixed byproduct fractions instead.
    Convert.checkForUnusedMatFieldsFromUnused(m, report,
                                              BURNING_RATE_MAX
                                              , MASS_FLUX_CRITICAL
                                              , FUEL_FRACTION
                                              , SURFACE_DENSITY
                                              , ALPHA
                                              , WALL_POINTS
                                              , DX_SOLID);
    // This warning is added on every charring conversion, whatever the field values.
    report.
      addWarning(new Warning(format(__("SURF: %s"), m.getName())
                             , __("Converted from a charring fuel.  Please review.")));
    return surfDesc;
  }

  /**
   * Models a thermoplastic as one material with a single reaction. The first byproduct fraction
   * comes from FUEL_FRACTION, which defaults to 0, and the heat of reaction comes from
   * HEAT_OF_VAPORIZATION. The thickness passed to getSolidReacRate is the same one used for the
   * layer.
   */
  public static ISurfDesc getDescThermoplastic(Material m,
                                               MaterialManager matMgr,
                                               ParticleInjection sprayInfo,
                                               boolean asPe,
                                               WarningReport report) {

    UnitDouble heatVap = Convert.getUD(m, HEAT_OF_VAPORIZATION);
    UnitDouble heatComb = m.isDefined(HEAT_OF_COMBUSTION)
                          ? Convert.getUD(m, HEAT_OF_COMBUSTION) : null;
    Convert.ThermalThickness thermalThickness = Convert.getThermalProps(m, asPe, report);

    double fuelFrac = Convert.getD(m, FUEL_FRACTION, 0);
    SolidReaction solidReaction =
      new eltabex.domain.boundcond.mat.SolidReaction(
        getSolidReacRate(m, thermalThickness.d_thickness, report),
        new ReacByproducts(fuelFrac, 0, 0, null, heatVap));

    // The _MATL suffix is appended directly, unlike the char and virgin names, which go through
    // __.
    eltabex.domain.boundcond.mat.Material matl =
      new eltabex.domain.boundcond.mat.Material(m.getName() + "_MATL"
                   , new SolidPyrolysis(heatComb, asList(solidReaction))
                   , thermalThickness.d_thermalProps);
    matMgr.taskMakeUnique(matl).run();
    matMgr.taskAdd(matl).run();

    SurfLayer layer = new SurfLayer(thermalThickness.d_thickness,
                                    asList(new SurfComponent(1.0, matl)));

    String backingVal = (String)m.getValue(BACKING);
    UnitDouble wallTemp = m.isDefined(TMPWAL0) ? Convert.getUD(m, TMPWAL0) : null;
    SurfComposition surfComposition =
      new SurfComposition(wallTemp,
                          TimeFunction.newDefault(),
                          Convert.getBacking(backingVal),
                          asList(layer));

    boolean burnAway = Convert.getB(m, BURN_AWAY, false);

    LayeredSurfDesc surfDesc =
      new LayeredSurfDesc(
        new Fuel.MaterialReac(),
        surfComposition,
        null,
        sprayInfo,
        burnAway);

    // FUEL_FRACTION is consumed here, so it is absent from the ignored-field list. Unlike the
    // charring path, no review warning is added.
    Convert.checkForUnusedMatFieldsFromUnused(m, report,
                                              BURNING_RATE_MAX
                                              , MASS_FLUX_CRITICAL
                                              , SURFACE_DENSITY
                                              , ALPHA
                                              , WALL_POINTS
                                              , DX_SOLID);
    return surfDesc;
  }

  /**
   * Prescribes the heat release instead of deriving it from reactions. The material has a heat of
   * combustion but no reactions. Burning is described by a ManualReac built from the peak HRRPUA
   * and its ramp, E_COEFFICIENT, an optional heat of vaporization and ignition at TMPIGN.
   */
  public static ISurfDesc getDescForcedHRR(Material m,
                                           MaterialManager matMgr,
                                           ParticleInjection sprayInfo,
                                           boolean asPe,
                                           WarningReport report) {

    String backingVal = (String)m.getValue(BACKING);
    UnitDouble wallTemp = m.isDefined(TMPWAL0) ? Convert.getUD(m, TMPWAL0) : null;
    UnitDouble heatComb = m.isDefined(HEAT_OF_COMBUSTION)
                          ? Convert.getUD(m, HEAT_OF_COMBUSTION) : null;
    SolidPyrolysis pyrolysis =
      new SolidPyrolysis(heatComb, new ArrayList<SolidReaction>(0));

    // TMPIGN, E_COEFFICIENT and HRRPUA are read without an isDefined guard, unlike
    // HEAT_OF_VAPORIZATION and HEAT_OF_COMBUSTION.
    UnitDouble ignitionTemp = Convert.getUD(m, TMPIGN);
    UnitDouble eCoeff = Convert.getUD(m, E_COEFFICIENT);
    UnitDouble heatVap = m.isDefined(HEAT_OF_VAPORIZATION)
                         ? Convert.getUD(m, HEAT_OF_VAPORIZATION) : null;
    UnitDouble maxHrrpua = Convert.getUD(m, HRRPUA);
    // The ramp-up is built from TAU_Q and RAMP_Q by Convert.tfFromMaterial. getTempRegulation uses
    // the same pair.
    TimeFunction
      hrrRampUp = Convert.tfFromMaterial(m, TAU_Q, RAMP_Q);
    HRRType hrrType = new HRRType(maxHrrpua, hrrRampUp);
    ManualReac reac =
      new ManualReac(
        new HeatRelease(hrrType, eCoeff),
        heatVap,
        new TemperatureIgnite(ignitionTemp));

    Convert.ThermalThickness thermalThickness = Convert.getThermalProps(m, asPe, report);
    eltabex.domain.boundcond.mat.Material matl =
      new eltabex.domain.boundcond.mat.Material(m.getName() + "_MATL", pyrolysis, thermalThickness.d_thermalProps);
    matMgr.taskMakeUnique(matl).run();
    matMgr.taskAdd(matl).run();

    // A single component with fraction 1 fills the one layer.
    List<SurfComponent> components = asList(new SurfComponent(1, matl));
    List<SurfLayer> layers =
      asList(new SurfLayer(thermalThickness.d_thickness, components));

    SurfComposition
      surfComposition =
        new SurfComposition(wallTemp, TimeFunction.newDefault(),
                            Convert.getBacking(backingVal), layers);

    SpecInjList specInjList = null;

    boolean burnAway = Convert.getB(m, BURN_AWAY, false);

    // The ignored-field list differs from the other fuel paths: POROSITY is listed, and the
    // burning-rate and surface-density fields are not.
    Convert.checkForUnusedMatFieldsFromUnused(m, report
                                              , FUEL_FRACTION
                                              , POROSITY
                                              , ALPHA
                                              , WALL_POINTS
                                              , DX_SOLID);

    return new LayeredSurfDesc(reac, surfComposition, specInjList, sprayInfo, burnAway);
  }

  /**
   * Builds an inert surface: one material with no heat of combustion and no reactions, wrapped in
   * a MaterialReac fuel so nothing burns.
   */
  public static ISurfDesc getDescNonFlammable(Material m,
                                              MaterialManager matMgr,
                                              ParticleInjection sprayInfo,
                                              boolean asPe,
                                              WarningReport report) {

    String backingVal = (String)m.getValue(BACKING);
    UnitDouble wallTemp = m.isDefined(TMPWAL0) ? Convert.getUD(m, TMPWAL0) : null;
    SolidPyrolysis pyrolysis =
      new SolidPyrolysis(null, new ArrayList<SolidReaction>(0));
    Convert.ThermalThickness thermalThickness =
      Convert.getThermalProps(m, asPe, report);

    eltabex.domain.boundcond.mat.Material matl =
      new eltabex.domain.boundcond.mat.Material(m.getName() + "_MATL", pyrolysis, thermalThickness.d_thermalProps);
    matMgr.taskMakeUnique(matl).run();
    matMgr.taskAdd(matl).run();

    // Mutable lists are used here, whereas the other methods pass fixed-size lists from asList.
    List<SurfComponent> components = new ArrayList<SurfComponent>();
    components.add(new SurfComponent(1, matl));
    List<SurfLayer> layers = new ArrayList<SurfLayer>();
    layers.add(new SurfLayer(thermalThickness.d_thickness, components));

    SurfComposition
      surfComposition =
        new SurfComposition(wallTemp, TimeFunction.newDefault(),
                            Convert.getBacking(backingVal), layers);

    Fuel.MaterialReac reac = new Fuel.MaterialReac();

    SpecInjList specInjList = null;

    boolean burnAway = Convert.getB(m, BURN_AWAY, false);

    // Unlike the fuel paths, this uses the variant that takes the fields this conversion consumes.
    // The list matches what is read here (BACKING, TMPWAL0, BURN_AWAY) and what getThermalProps
    // and the particle setup draw on.
    Convert.checkForUnusedMatFieldsFromUsed(m, report
                                            , BACKING
                                            , EMISSIVITY
                                            , PARTICLES
                                            , NPPC
                                            , PART_ID
                                            , PHASE
                                            , TMPWAL0
                                            , KS
                                            , RAMP_KS
                                            , C_P
                                            , RAMP_C_P
                                            , DELTA
                                            , DENSITY
                                            , C_DELTA_RHO
                                            , BURN_AWAY);

    return new LayeredSurfDesc(reac, surfComposition, specInjList, sprayInfo,
                               burnAway);
  }

  /**
   * Produces a constant-temperature surface with no material, so no MaterialManager is needed. The
   * consumed-field list names exactly what getTempRegulation reads, plus the particle and phase
   * fields.
   */
  public static ISurfDesc getDescHeater(
    Material m, ParticleInjection sprayInfo, WarningReport report) {

    TempRegulation tempRegul = getTempRegulation(m, report);
    
    Convert.checkForUnusedMatFieldsFromUsed(m, report
                                            , PARTICLES
                                            , NPPC
                                            , PART_ID
                                            , PHASE, TMPWAL, HEAT_FLUX, TAU_Q
                                            , RAMP_Q
                                            , EMISSIVITY);
    
    return new ConstantTempSurfDesc(tempRegul, sprayInfo);
  }

  /**
   * Collects the heater parameters. TMPWAL is optional and null when absent, HEAT_FLUX is read
   * without a guard, the ramp comes from TAU_Q and RAMP_Q, and EMISSIVITY defaults to 0.
   */
  public static TempRegulation getTempRegulation(Material m, WarningReport report) {
    UnitDouble wallTemp = m.isDefined(TMPWAL) ? Convert.getUD(m, TMPWAL) : null;
    UnitDouble heatFlux = Convert.getUD(m, HEAT_FLUX);
    TimeFunction hrrRampUp = Convert.tfFromMaterial(m, TAU_Q, RAMP_Q);
    double emiss = Convert.getD(m, EMISSIVITY, 0);

    return new TempRegulation(wallTemp, heatFlux, hrrRampUp, emiss);
  }
}
