/*
 * Builds and holds the SI unit table: table() fills one Unit per type code, SIUS keeps it in a
 * single instance created lazily, and unit() and newud() read it through getInstance(). EnglishUS
 * starts from a fresh table() and overwrites only the entries it changes, so its edits never reach
 * the SI table.
 */
package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * The SI unit system; FDS input is read and written in these units.
 */
public class SIUS extends UnitSystem
{
   private static SIUS s_instance;

   private SIUS()
   {
      super("SI", table());
   }

   public static SIUS getInstance()
   {
      // The instance is created on first use, and every later call returns that same instance and
      // its table.
      if (s_instance == null) s_instance = new SIUS();
      return s_instance;
   }

   /** The SI unit of the given unit type code. */
   public static Unit unit(int unitType)
   {
      // This indexes the table directly, so a code outside 0 to COUNT - 1 throws
      // ArrayIndexOutOfBoundsException.
      return getInstance().getUnit(unitType);
   }

   /** A value in the SI unit of the given unit type code. */
   public static UnitDouble newud(double value, int unitType)
   {
      return new UnitDouble(value, unit(unitType));
   }

   static Unit[] table()
   {
      Unit m = SI.METER, s = SI.SECOND, kg = SI.KILOGRAM, k = SI.KELVIN;
      Unit m2 = m.pow(2), m3 = m.pow(3), kJ = SI.KILO(SI.JOULE), kW = SI.KILO(SI.WATT);
      // Each call builds a new array of size COUNT, so every code has a slot and callers can
      // change their copy.
      Unit[] u = new Unit[COUNT];
      u[LENGTH] = m;
      // Temperature is shown in Celsius, while the quantities built on temperature, such as
      // SPEC_HEAT, LJ_EPSILON_K and ATM_GRADIENT, use kelvin.
      u[TEMP] = SI.CELSIUS;
      u[TIME] = s;
      u[AREA] = m2;
      u[DENSITY] = kg.divide(m3);
      u[HEAT_OF_COMBUSTION] = kJ.divide(kg);
      u[HEAT_OF_REACTION] = kJ.divide(kg);
      // RTI is the square root of metre-seconds; C_FACTOR and K_FACTOR below also take roots of
      // compound units.
      u[RTI] = m.times(s).root(2);
      u[VELOCITY] = m.divide(s);
      u[DIFFUSION] = m2.divide(s);
      u[LJ_SIGMA] = NonSI.ANGSTROM;
      u[SPEC_HEAT] = kJ.divide(kg.times(k));
      u[LJ_EPSILON_K] = k;
      u[ABSORPTION_COEFF] = Unit.ONE.divide(m);
      u[VOLUME_FLUX] = m3.divide(m2.times(s));
      u[ACCEL] = m.divide(s.pow(2));
      u[VISIBILITY] = m;
      u[MOLECULAR_WEIGHT] = SI.GRAM.divide(SI.MOLE);
      u[MASS_FRACTION] = kg.divide(kg);
      u[CONDUCTIVITY] = SI.WATT.divide(m.times(k));
      u[BURNING_RATE] = kg.divide(m2.times(s));
      u[EXTINGUISHING_COEFF] = Unit.ONE.divide(s);
      u[HRRPUA] = kW.divide(m2);
      u[SURFACE_DENSITY] = kg.divide(m2);
      u[VOLUME_FLOWRATE] = m3.divide(s);
      u[HRRPUV] = kW.divide(m3);
      u[MIXTURE_FRACTION] = Unit.ONE;
      u[ATM_GRADIENT] = k.divide(m);
      u[UNITLESS] = Unit.ONE;
      u[ANGLE] = NonSI.DEGREE_ANGLE;
      u[LIQUID_FLOWRATE] = NonSI.LITER.divide(NonSI.MINUTE);
      u[OBSCURATION] = NonSI.PERCENT.divide(m);
      u[VOLUME_FRACTION] = SI.MOLE.divide(SI.MOLE);
      u[HEAT_FLUX] = kW.divide(m2);
      u[AMBIENT_PRESSURE] = SI.PASCAL;
      u[DIVERGENCE] = Unit.ONE.divide(s);
      u[H] = m2.divide(s.pow(2));
      u[POWER] = kW;
      u[MASS_FLOWRATE] = kg.divide(s);
      u[PRESSURE] = SI.PASCAL;
      u[SOOT_DENSITY] = SI.MILLI(SI.GRAM).divide(m3);
      u[VISCOSITY] = kg.divide(m.times(s));
      u[MLRPUA] = kg.divide(m2.times(s));
      u[MASS_FLUX] = kg.divide(m2.times(s));
      u[HEAT_OF_VAPORIZATION] = kJ.divide(kg);
      u[PRE_EXPONENTIAL] = Unit.ONE.divide(s);
      u[EXTINCTION_COEFF] = Unit.ONE.divide(m);
      u[MASS_EXTINCTION_COEFF] = m2.divide(kg);
      u[REAC_RATE] = Unit.ONE.divide(s);
      // kJ per kmol, which equals J per mol.
      u[ACTIVATION_ENERGY] = kJ.divide(SI.KILO(SI.MOLE));
      u[NUMBER_DENSITY] = Unit.ONE.divide(m3);
      u[VOLUME] = m3;
      u[DROPLET_DENSITY] = Unit.ONE.divide(m3);
      u[K_FACTOR] = NonSI.LITER.divide(NonSI.MINUTE.times(NonSI.BAR.root(2)));
      u[PIPE_PRESSURE] = NonSI.BAR;
      u[C_FACTOR] = m.divide(s).root(2);
      u[DIAMETER] = SI.MICRO(m);
      // Codes not given a quantity of their own are plain numbers.
      for (int i = 0; i < COUNT; i++)
         if (u[i] == null) u[i] = Unit.ONE;
      // Every named code is set above, so the null loop fills only codes 15, 27, 42, 43 and 49,
      // with Unit.ONE.
      return u;
   }
}
