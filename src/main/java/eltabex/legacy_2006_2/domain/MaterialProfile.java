/*
 * Classifies a Material into a fresh tree of ProfilePath nodes, based on which of its keys hold a
 * value. The root is named after the material, a "Surface Type" entry names the kind, and a
 * "Boundary Conditions" group with a "Boundary Type" entry is added when a condition applies. The
 * tree reflects values at call time, which is why Material.validateMaterial calls
 * recalcProfilePath after dropping HEAT_FLUX.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kind of a surface as a path of choices: "Surface Type" (e.g. "Burner Fire") and, for a
 * solid, "Boundary Conditions" / "Boundary Type" (e.g. "Thermally Thick").
 */
public class MaterialProfile {

  /**
   * A named node with two maps of child nodes keyed by label. The getters return the maps
   * themselves, and pathOf fills them through those getters.
   */
  public static class ProfilePath implements Serializable {
    static final long serialVersionUID = 1L;
    private final String d_profileName;
    private final Map<String, ProfilePath> d_listPaths = new HashMap<String, ProfilePath>();
    private final Map<String, ProfilePath> d_groupPaths = new HashMap<String, ProfilePath>();

    public ProfilePath(String profileName) { d_profileName = profileName; }

    public String getProfileName() { return d_profileName; }
    public Map<String, ProfilePath> getListPaths() { return d_listPaths; }
    public Map<String, ProfilePath> getGroupPaths() { return d_groupPaths; }
  }

  private static boolean any(Material m, String... keys) {
    for (String key : keys) {
      if (m.isDefined(key)) { return true; }
    }
    return false;
  }

  /**
   * Classifies a surface by the FDS 4 values it sets.
   */
  public static ProfilePath pathOf(Material m) {
    // thermal feeds both choices below: it splits HRRPUA surfaces, and on its own it can select a
    // solid type and the Thermally Thick condition.
    boolean thermal = any(m, "KS", "RAMP_KS", "C_P", "RAMP_C_P", "DENSITY", "DELTA", "C_DELTA_RHO", "ALPHA");
    String type;
    // Checks run in order and the first match wins; for example, VEL plus HRRPUA gives Fan/Wind.
    // ADIABATIC counts only when it is the Boolean TRUE.
    if (Boolean.TRUE.equals(m.getValue("ADIABATIC"))) {
      type = "Adiabatic";
    } else if (any(m, "VEL", "VOLUME_FLUX")) {
      type = "Fan/Wind";
    } else if (m.isDefined("HRRPUA")) {
      type = thermal ? "Flammable Solid (Constant HRR)" : "Burner Fire";
    } else if ("LIQUID".equals(m.getValue("PHASE"))) {
      type = "Liquid Fuel";
    } else if (any(m, "CHAR_DENSITY", "KS_CHAR", "RAMP_KS_CHAR", "C_P_CHAR", "RAMP_C_P_CHAR")) {
      type = "Charring Fuel";
    } else if (m.isDefined("HEAT_OF_VAPORIZATION")) {
      type = "Flammable Solid";
    } else if (thermal || any(m, "TMPWAL", "HEAT_FLUX")) {
      type = "Non-Flammable Solid";
    } else {
      type = "Inert";
    }

    // The condition is chosen apart from the type, with TMPWAL checked first. For example, a
    // surface with only C_DELTA_RHO set makes thermal true, which gives Non-Flammable Solid with
    // Thermally Thin.
    String bc = null;
    if (m.isDefined("TMPWAL")) {
      bc = "Fixed Temperature";
    } else if (m.isDefined("HEAT_FLUX")) {
      bc = "Fixed Heat Flux";
    } else if (m.isDefined("C_DELTA_RHO")) {
      bc = "Thermally Thin";
    } else if (thermal) {
      bc = "Thermally Thick";
    }

    ProfilePath typePath = new ProfilePath(type);
    if (bc != null) {
      ProfilePath group = new ProfilePath("Boundary Conditions");
      group.getListPaths().put("Boundary Type", new ProfilePath(bc));
      typePath.getGroupPaths().put("Boundary Conditions", group);
    }
    ProfilePath root = new ProfilePath(m.getName());
    root.getListPaths().put("Surface Type", typePath);
    return root;
  }
}
