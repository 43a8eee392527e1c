/*
 * Singleton unit system that fixes the units FDS 4 input values are read in. Length, time, angle
 * and unitless quantities get meter, second, degree and dimensionless. Compound quantities are
 * looked up by integer code in getUnit and built from SI units at each call.
 */
package eltabex.legacy_2006_2;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The units FDS 4 reads its input in.
 */
public class FdsSISystem extends UnitSystem {
  private static final FdsSISystem INSTANCE = new FdsSISystem();

  public static FdsSISystem getInstance() { return INSTANCE; }

  public Unit getLengthUnit() { return SI.METER; }
  public Unit getTimeUnit() { return SI.SECOND; }
  public Unit getAngleUnit() { return NonSI.DEGREE_ANGLE; }
  public Unit getUnitlessUnit() { return Unit.ONE; }

  /**
   * Codes as the legacy value tables use them, the current codes but for 16 (mass extinction
   * coefficient, now 52); an unknown code throws.
   */
  public Unit getUnit(int unitType) {
    // kJ and m2 are built on every call, before the code is checked, and are shared by the cases
    // below that need them.
    Unit kJ = SI.KILO(SI.JOULE);
    Unit m2 = SI.METER.pow(2);
    switch (unitType) {
      case 0: return SI.METER;
      case 1: return SI.CELSIUS;
      case 2: return SI.SECOND;
      case 4: return SI.KILOGRAM.divide(SI.METER.pow(3));
      // Codes 5 and 46 give the same unit, kJ/kg, just as 22 and 33 both give kW/m².
      case 5: return kJ.divide(SI.KILOGRAM);
      case 8: return SI.METER.divide(SI.SECOND);
      case 9: return m2.divide(SI.SECOND);
      case 11: return kJ.divide(SI.KILOGRAM.times(SI.KELVIN));
      case 16: return m2.divide(SI.KILOGRAM);
      case 17: return SI.GRAM.divide(SI.MOLE);
      case 19: return SI.WATT.divide(SI.METER.times(SI.KELVIN));
      case 21: return m2.divide(SI.KILOGRAM.times(SI.SECOND));
      case 22: return SI.KILO(SI.WATT).divide(m2);
      case 23: return SI.KILOGRAM.divide(m2);
      case 24: return SI.METER.pow(3).divide(SI.SECOND);
      case 28: return Unit.ONE;
      case 33: return SI.KILO(SI.WATT).divide(m2);
      case 44: return SI.KILOGRAM.divide(m2.times(SI.SECOND));
      case 46: return kJ.divide(SI.KILOGRAM);
      case 54: return kJ.divide(SI.KILO(SI.MOLE));
      // Unlisted codes such as 3, 6 or 7 end here, as does any negative code.
      default: throw new IllegalArgumentException("unit type " + unitType);
    }
  }
}
