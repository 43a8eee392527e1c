package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.Warning;

/**
 * A surface (SURF) of the 2006.2 model: a name, a color, an optional texture and the FDS 4
 * values set on it by key. Values with units are UnitDoubles, ramps are Ramps.
 */
public class Material extends ADomainObject implements IDependedOn {
  static final long serialVersionUID = 1L;

  private static final List<String> PREDEFINED = Arrays.asList("INERT", "OPEN", "MIRROR");
  private static final Map<String, ValueInfo> VALUES = new LinkedHashMap<String, ValueInfo>();
  private static final Map<String, RampInfo> RAMPS = new LinkedHashMap<String, RampInfo>();

  static {
    String[][] uds = {
      {"HRRPUA", "22"}, {"TAU_Q", "2"}, {"TMPWAL", "1"}, {"TMPWAL0", "1"}, {"KS_CHAR", "19"},
      {"C_P_CHAR", "11"}, {"CHAR_DENSITY", "4"}, {"ALPHA", "9"},
      {"HEAT_OF_VAPORIZATION", "46"}, {"HEAT_OF_COMBUSTION", "5"}, {"BURNING_RATE_MAX", "44"},
      {"MASS_FLUX_CRITICAL", "44"}, {"A", "8"}, {"E", "54"}, {"VEL", "8"}, {"VOLUME_FLUX", "24"},
      {"TAU_V", "2"}, {"Z0", "0"}, {"SURFACE_DENSITY", "23"}, {"DX_SOLID", "0"}};
    for (String[] ud : uds) {
      VALUES.put(ud[0], new ValueInfo(UnitDouble.class, Integer.parseInt(ud[1]), null));
    }
    // FDS 4 defaults
    putUD("TMPIGN", 1, 5000.0);
    putUD("HEAT_FLUX", 33, 0.0);
    putUD("KS", 19, 0.1);
    putUD("C_P", 11, 1.0);
    putUD("DENSITY", 4, 1000.0);
    putUD("DELTA", 0, 0.01);
    putUD("E_COEFFICIENT", 21, 0.0);
    VALUES.put("VEL_T", new ValueInfo(Vector.class, 8, null));
    // a plain number in kJ/(m2 K); only its number is used
    VALUES.put("C_DELTA_RHO", new ValueInfo(UnitDouble.class, 28, null));
    VALUES.put("EMISSIVITY", new ValueInfo(Double.class, 28, Double.valueOf(0.9)));
    for (String key : new String[] {"FUEL_FRACTION", "MOISTURE_FRACTION", "POROSITY", "VBC", "PLE"}) {
      VALUES.put(key, new ValueInfo(Double.class, 28, null));
    }
    VALUES.put("NPPC", new ValueInfo(Integer.class, 28, null));
    VALUES.put("WALL_POINTS", new ValueInfo(Integer.class, 28, null));
    for (String key : new String[] {"BURN_AWAY", "PARTICLES", "ADIABATIC"}) {
      VALUES.put(key, new ValueInfo(Boolean.class, 28, null));
    }
    for (String key : new String[] {"BACKING", "PHASE", "PART_ID", "PROFILE"}) {
      VALUES.put(key, new ValueInfo(String.class, 28, null));
    }

    RAMPS.put("RAMP_Q", new RampInfo(2, 28));
    RAMPS.put("RAMP_V", new RampInfo(2, 28));
    RAMPS.put("RAMP_KS", new RampInfo(1, 19));
    RAMPS.put("RAMP_C_P", new RampInfo(1, 11));
    RAMPS.put("RAMP_KS_CHAR", new RampInfo(1, 19));
    RAMPS.put("RAMP_C_P_CHAR", new RampInfo(1, 11));
  }

  private static void putUD(String key, int unitType, double dflt) {
    VALUES.put(key, new ValueInfo(UnitDouble.class, unitType,
            new UnitDouble(dflt, FdsSISystem.getInstance().getUnit(unitType))));
  }

  /**
   * How a value is read from an FDS record, its legacy unit type and its default.
   */
  public static class ValueInfo {
    /** Type of the value as a record holds it. */
    public final Class<?> d_fdsParsingDataType;
    private final Class<?> d_pyroType;
    public final int d_unitType;
    public final Object d_defaultValue;

    ValueInfo(Class<?> pyroType, int unitType, Object defaultValue) {
      d_pyroType = pyroType;
      d_fdsParsingDataType = pyroType == UnitDouble.class || pyroType == Integer.class ? Double.class : pyroType;
      d_unitType = unitType;
      d_defaultValue = defaultValue;
    }

    /**
     * A number becomes a UnitDouble in the FDS unit of the type, or an Integer; a list becomes a
     * Vector of UnitDoubles.
     */
    public Object convertFDSValueToPyroValue(Object value) {
      if (d_pyroType == UnitDouble.class) {
        return new UnitDouble(((Double) value).doubleValue(), FdsSISystem.getInstance().getUnit(d_unitType));
      } else if (d_pyroType == Integer.class) {
        return Integer.valueOf(((Double) value).intValue());
      } else if (d_pyroType == Vector.class) {
        Vector<UnitDouble> rtn = new Vector<UnitDouble>();
        for (Object v : (Vector<?>) value) {
          rtn.add(new UnitDouble(((Double) v).doubleValue(), FdsSISystem.getInstance().getUnit(d_unitType)));
        }
        return rtn;
      }
      return value;
    }
  }

  /**
   * Legacy unit types of a ramp's T and F columns.
   */
  public static class RampInfo {
    public final int d_tUnit;
    public final int d_fUnit;

    RampInfo(int tUnit, int fUnit) {
      d_tUnit = tUnit;
      d_fUnit = fUnit;
    }
  }

  private final String d_name;
  private final Color d_color;
  private final TextureInfo d_texInfo;
  private final Map<String, Object> d_values = new TreeMap<String, Object>();
  private MaterialProfile.ProfilePath d_profilePath;

  public Material(String name, Color color) {
    this(name, color, null);
  }

  public Material(String name, Color color, TextureInfo texInfo) {
    d_name = name;
    d_color = color;
    d_texInfo = texInfo;
  }

  public String getName() { return d_name; }
  public Color getColor() { return d_color; }
  public TextureInfo getTextureInfo() { return d_texInfo; }
  public String getFDSType() { return "SURF"; }

  public Object getValue(String key) { return d_values.get(key); }

  /** A null value unsets the key. */
  public void setValue(String key, Object value) {
    if (value == null) { d_values.remove(key); } else { d_values.put(key, value); }
  }

  public boolean isDefined(String key) { return d_values.get(key) != null; }

  /** The keys that hold a value. */
  public Collection<String> getUsedKeysC() { return new ArrayList<String>(d_values.keySet()); }

  public MaterialProfile.ProfilePath getProfilePath() {
    if (d_profilePath == null) { recalcProfilePath(); }
    return d_profilePath;
  }

  /** Classifies the surface again from its values. */
  public void recalcProfilePath() {
    d_profilePath = MaterialProfile.pathOf(this);
  }

  public static boolean isPredefinedMaterial(String name) { return PREDEFINED.contains(name); }

  /** Every key a SURF record may set, ramps included. */
  public static Collection<String> getValueNames() {
    List<String> names = new ArrayList<String>(VALUES.keySet());
    names.addAll(RAMPS.keySet());
    return names;
  }

  public static Set<String> getRampTypes() { return RAMPS.keySet(); }
  public static RampInfo getRampInfo(String key) { return RAMPS.get(key); }
  public static ValueInfo getValueInfo(String key) { return VALUES.get(key); }

  public static Object getDefaultValue(String key) {
    ValueInfo info = VALUES.get(key);
    return info != null ? info.d_defaultValue : null;
  }

  /** The legacy unit type of a value, or of a ramp's F column; 28 (a plain number) otherwise. */
  public static int getUnitType(String key) {
    if (VALUES.containsKey(key)) { return VALUES.get(key).d_unitType; }
    if (RAMPS.containsKey(key)) { return RAMPS.get(key).d_fUnit; }
    return 28;
  }

  /**
   * Fixes what FDS 4 would not accept together and tells what was changed: a PHASE other than
   * SOLID or LIQUID becomes SOLID, and HEAT_FLUX is dropped when TMPWAL fixes the temperature.
   */
  public static Collection<Warning> validateMaterial(Material mat) {
    List<Warning> warnings = new ArrayList<Warning>();
    Object phase = mat.getValue("PHASE");
    if (phase != null && !"SOLID".equals(phase) && !"LIQUID".equals(phase)) {
      warnings.add(new Warning("SURF " + mat.getName() + ": unknown PHASE " + phase, "PHASE set to SOLID"));
      mat.setValue("PHASE", "SOLID");
    }
    if (mat.isDefined("TMPWAL") && mat.isDefined("HEAT_FLUX")) {
      warnings.add(new Warning("SURF " + mat.getName() + ": both TMPWAL and HEAT_FLUX are set", "HEAT_FLUX dropped"));
      mat.setValue("HEAT_FLUX", null);
      mat.recalcProfilePath();
    }
    return warnings;
  }
}
