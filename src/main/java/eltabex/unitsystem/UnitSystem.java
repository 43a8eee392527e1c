/*
 * Defines the numeric unit type codes and an abstract holder that maps each code to a Unit through
 * an array supplied by a subclass. SIUS and EnglishUS supply those arrays. Every getter, whether
 * it takes a code or names a quantity, reads that array, so looking up the same code in two
 * systems gives the pair of units to convert between. For example, VELOCITY gives m/s in SIUS and
 * ft/s in EnglishUS.
 */
package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

/**
 * A set of display units, one for each unit type code. The codes are the ones stored with
 * measurements, ramps and material values (e.g. 0 length, 1 temperature, 2 time, 3 RTI, 8 velocity).
 * Every getter of a named quantity hands back the unit of its code.
 */
public abstract class UnitSystem
{
   /**
    * The codes are stored with data, so changing a value changes what stored codes mean. Values
    * 15, 27, 42, 43 and 49 are unused, and COUNT, one past the highest code, sizes each table.
    */
   public static final int
      LENGTH = 0, TEMP = 1, TIME = 2, RTI = 3, DENSITY = 4, ATM_GRADIENT = 5, ACCEL = 6,
      AREA = 7, VELOCITY = 8, DIFFUSION = 9, LJ_SIGMA = 10,
      SPEC_HEAT = 11, LJ_EPSILON_K = 12, ABSORPTION_COEFF = 13, VOLUME_FLUX = 14,
      VISIBILITY = 16, MOLECULAR_WEIGHT = 17, MASS_FRACTION = 18,
      CONDUCTIVITY = 19, BURNING_RATE = 20, EXTINGUISHING_COEFF = 21, HRRPUA = 22,
      SURFACE_DENSITY = 23, VOLUME_FLOWRATE = 24, HRRPUV = 25, MIXTURE_FRACTION = 26,
      UNITLESS = 28, ANGLE = 29, LIQUID_FLOWRATE = 30, OBSCURATION = 31,
      VOLUME_FRACTION = 32, HEAT_FLUX = 33, AMBIENT_PRESSURE = 34, DIVERGENCE = 35, H = 36,
      POWER = 37, MASS_FLOWRATE = 38, PRESSURE = 39, SOOT_DENSITY = 40, VISCOSITY = 41,
      MLRPUA = 44, MASS_FLUX = 45, HEAT_OF_VAPORIZATION = 46, HEAT_OF_REACTION = 47,
      HEAT_OF_COMBUSTION = 48, PRE_EXPONENTIAL = 50,
      EXTINCTION_COEFF = 51, MASS_EXTINCTION_COEFF = 52, REAC_RATE = 53,
      ACTIVATION_ENERGY = 54, NUMBER_DENSITY = 55, VOLUME = 56, DROPLET_DENSITY = 57,
      K_FACTOR = 58, PIPE_PRESSURE = 59, C_FACTOR = 60, DIAMETER = 61, COUNT = 62;

   /**
    * Both getSystemName() and toString() return this name, so a Swing list or combo box that shows
    * the system displays it.
    */
   private final String d_name;
   private final Unit[] d_units;

   /**
    * @param units the unit of each type code, indexed by code
    */
   protected UnitSystem(String name, Unit[] units)
   {
      d_name = name;
      // The array is kept as given, not copied; SIUS.table() builds a fresh array for each system,
      // so the two systems never share one.
      d_units = units;
   }

   /** The name shown in View &gt; Units and kept in the preferences. */
   public String getSystemName() { return d_name; }

   public String toString() { return d_name; }

   /** The unit of the given unit type code. */
   public Unit getUnit(int unitType) { return d_units[unitType]; }

   /**
    * A shortcut for getUnit(LENGTH): metres in SIUS, feet in EnglishUS.
    */
   public Unit getLengthUnit() { return getUnit(LENGTH); }
   /**
    * Celsius in SIUS, Fahrenheit in EnglishUS.
    */
   public Unit getTempUnit() { return getUnit(TEMP); }
   public Unit getTimeUnit() { return getUnit(TIME); }
   public Unit getVelocityUnit() { return getUnit(VELOCITY); }
   public Unit getAccelUnit() { return getUnit(ACCEL); }
   public Unit getAngleUnit() { return getUnit(ANGLE); }
   public Unit getDensityUnit() { return getUnit(DENSITY); }
   /**
    * Both shown systems set this to the same unit as NUMBER_DENSITY: 1/m³ in SIUS, 1/ft³ in
    * EnglishUS.
    */
   public Unit getDropletDensity() { return getUnit(DROPLET_DENSITY); }
   public Unit getMassFractionUnit() { return getUnit(MASS_FRACTION); }
   public Unit getUnitlessUnit() { return getUnit(UNITLESS); }
   public Unit getMolecularWeightUnit() { return getUnit(MOLECULAR_WEIGHT); }
   public Unit getSpecHeatUnit() { return getUnit(SPEC_HEAT); }
   public Unit getConductivityUnit() { return getUnit(CONDUCTIVITY); }
   public Unit getViscosityUnit() { return getUnit(VISCOSITY); }
   public Unit getDiffusionUnit() { return getUnit(DIFFUSION); }
   public Unit getLJSigmaUnit() { return getUnit(LJ_SIGMA); }
   public Unit getLJEpsilonKUnit() { return getUnit(LJ_EPSILON_K); }
   public Unit getAbsorptionCoefficientUnit() { return getUnit(ABSORPTION_COEFF); }
   /**
    * Returns the same unit as getAbsorptionCoefficientUnit(), since both read ABSORPTION_COEFF.
    */
   public Unit getKappa0Unit() { return getUnit(ABSORPTION_COEFF); }
   public Unit getMassExtinctionCoeff() { return getUnit(MASS_EXTINCTION_COEFF); }
   public Unit getExtinguishingCoefficientUnit() { return getUnit(EXTINGUISHING_COEFF); }
   public Unit getObscurationUnit() { return getUnit(OBSCURATION); }
   public Unit getVisibilityUnit() { return getUnit(VISIBILITY); }
   /**
    * The heats of combustion, reaction and vaporization all share kJ/kg in SIUS, and EnglishUS
    * leaves them in SI.
    */
   public Unit getHeatOfCombustion() { return getUnit(HEAT_OF_COMBUSTION); }
   public Unit getHeatOfReaction() { return getUnit(HEAT_OF_REACTION); }
   public Unit getHeatOfVaporization() { return getUnit(HEAT_OF_VAPORIZATION); }
   public Unit getHeatFlux() { return getUnit(HEAT_FLUX); }
   public Unit getHRRPUAUnit() { return getUnit(HRRPUA); }
   public Unit getMLRPUA() { return getUnit(MLRPUA); }
   public Unit getReacRate() { return getUnit(REAC_RATE); }
   public Unit getActivationEnergy() { return getUnit(ACTIVATION_ENERGY); }
   public Unit getRtiUnit() { return getUnit(RTI); }
   public Unit getVolumeFluxUnit() { return getUnit(VOLUME_FLOWRATE); }
   public Unit getVolumeFlowrateUnit() { return getUnit(VOLUME_FLOWRATE); }
   public Unit getMassFlowrateUnit() { return getUnit(MASS_FLOWRATE); }
   /**
    * bar in SIUS and psi in EnglishUS, while AMBIENT_PRESSURE stays in pascals in both.
    */
   public Unit getPipePressureUnit() { return getUnit(PIPE_PRESSURE); }
   public Unit getAmbientPressureUnit() { return getUnit(AMBIENT_PRESSURE); }
   public Unit getAtmGradUnit() { return getUnit(ATM_GRADIENT); }
}
