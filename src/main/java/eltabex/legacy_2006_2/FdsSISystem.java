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
   * Codes as the legacy value tables use them; an unknown code throws.
   */
  public Unit getUnit(int unitType) {
    Unit kJ = SI.KILO(SI.JOULE);
    Unit m2 = SI.METER.pow(2);
    switch (unitType) {
      case 0: return SI.METER;
      case 1: return SI.CELSIUS;
      case 2: return SI.SECOND;
      case 3: return SI.METER.times(SI.SECOND).root(2);
      case 4: return SI.KILOGRAM.divide(SI.METER.pow(3));
      case 8: return SI.METER.divide(SI.SECOND);
      case 11: return kJ.divide(SI.KILOGRAM.times(SI.KELVIN));
      case 16: return kJ.divide(SI.KILO(SI.MOLE));
      case 17: return SI.GRAM.divide(SI.MOLE);
      case 19: return SI.WATT.divide(SI.METER.times(SI.KELVIN));
      case 20: return SI.KILOGRAM.divide(m2);
      case 21: return m2.divide(SI.KILOGRAM.times(SI.SECOND));
      case 22: return SI.KILO(SI.WATT).divide(m2);
      case 24: return SI.METER.pow(3).divide(SI.SECOND);
      case 25: return m2.divide(SI.SECOND);
      case 26: return kJ.divide(m2.times(SI.KELVIN));
      case 28: return Unit.ONE;
      case 29: return NonSI.DEGREE_ANGLE;
      case 32: return m2.divide(SI.KILOGRAM);
      case 33: return SI.KILO(SI.WATT).divide(m2);
      case 44: return SI.KILOGRAM.divide(m2.times(SI.SECOND));
      case 46: return kJ.divide(SI.KILOGRAM);
      case 48: return kJ.divide(SI.KILOGRAM);
      default: throw new IllegalArgumentException("unit type " + unitType);
    }
  }
}
