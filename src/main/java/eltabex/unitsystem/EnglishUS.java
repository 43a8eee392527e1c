package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The English unit system: lengths in feet, temperatures in Fahrenheit and the quantities built
 * on them; quantities without a customary English unit stay in SI (so does the K-factor,
 * whose square root of a scaled unit the unit library cannot convert).
 */
public class EnglishUS extends UnitSystem
{
   private static EnglishUS s_instance;

   private EnglishUS()
   {
      super("English", table());
   }

   public static EnglishUS getInstance()
   {
      if (s_instance == null) s_instance = new EnglishUS();
      return s_instance;
   }

   private static Unit[] table()
   {
      Unit ft = NonSI.FOOT, s = SI.SECOND, lb = NonSI.POUND, min = NonSI.MINUTE;
      Unit ft2 = ft.pow(2), ft3 = ft.pow(3), gpm = NonSI.GALLON_LIQUID_US.divide(min);
      Unit psi = NonSI.POUND_FORCE.divide(NonSI.INCH.pow(2));
      Unit[] u = SIUS.table();
      u[LENGTH] = ft;
      u[TEMP] = NonSI.FAHRENHEIT;
      u[AREA] = ft2;
      u[DENSITY] = lb.divide(ft3);
      u[VELOCITY] = ft.divide(s);
      u[ACCEL] = ft.divide(s.pow(2));
      u[VISIBILITY] = ft;
      u[SURFACE_DENSITY] = lb.divide(ft2);
      u[VOLUME_FLOWRATE] = ft3.divide(min);
      u[LIQUID_FLOWRATE] = gpm;
      u[MASS_FLOWRATE] = lb.divide(s);
      u[VOLUME] = ft3;
      u[NUMBER_DENSITY] = Unit.ONE.divide(ft3);
      u[DROPLET_DENSITY] = Unit.ONE.divide(ft3);
      u[PIPE_PRESSURE] = psi;
      return u;
   }
}
