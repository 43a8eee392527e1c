/*
 * Holds a reaction's name and its values by key. A static table gives each known key a legacy unit
 * type code and a default UnitDouble, built in the unit FdsSISystem returns for that code.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A reaction (REAC) of the 2006.2 model: its name and the FDS 4 values set on it by key. Keys
 * not set take the FDS 4 defaults (a propane reaction).
 */
public class Reaction implements Serializable {
  static final long serialVersionUID = 1L;
  private static final Map<String, ValueInfo> VALUES = new HashMap<String, ValueInfo>();

  static {
    // Each row is a key, a unit type code, and a default number or null. Defaults are written as
    // double literals because the loop casts them to Double; an int literal would box to Integer
    // and throw ClassCastException in the static initializer.
    Object[][] infos = {
      {"MW_FUEL", 17, 44.0}, {"CRITICAL_FLAME_TEMPERATURE", 1, 1427.0}, {"MASS_EXTINCTION_COEFFICIENT", 16, 7600.0},
      {"MAXIMUM_VISIBILITY", 0, 30.0}, {"EPUMO2", 46, 13100.0}, {"NU_O2", 28, 5.0}, {"NU_CO2", 28, 3.0},
      {"NU_H2O", 28, 4.0}, {"NU_FUEL", 28, 1.0}, {"FUEL_N2", 28, 0.0}, {"Y_O2_INFTY", 28, 0.232},
      {"Y_F_INLET", 28, 1.0}, {"SOOT_YIELD", 28, 0.01}, {"CO_YIELD", 28, null}, {"X_O2_LL", 28, 0.15},
      {"VISIBILITY_FACTOR", 28, 3.0}, {"RADIATIVE_FRACTION", 28, 0.35}};
    for (Object[] info : infos) {
      int type = ((Integer) info[1]).intValue();
      Unit unit = FdsSISystem.getInstance().getUnit(type);
      // A null default stays null, so CO_YIELD has no default value.
      VALUES.put((String) info[0], new ValueInfo(type,
              info[2] == null ? null : new UnitDouble(((Double) info[2]).doubleValue(), unit)));
    }
  }

  /**
   * The legacy unit type and the default of a value.
   */
  public static class ValueInfo {
    public final int d_unitType;
    public final UnitDouble d_defaultValue;

    ValueInfo(int unitType, UnitDouble defaultValue) {
      d_unitType = unitType;
      d_defaultValue = defaultValue;
    }
  }

  private String d_name;
  private final Map<String, Object> d_values = new TreeMap<String, Object>();

  public String getName() { return d_name; }
  /**
   * Returns only a stored value, or null when unset; the default comes from
   * getValueInfo(key).d_defaultValue.
   */
  public Object getValue(String key) { return d_values.get(key); }
  public boolean isDefined(String key) { return d_values.get(key) != null; }

  public static ValueInfo getValueInfo(String key) { return VALUES.get(key); }
}
