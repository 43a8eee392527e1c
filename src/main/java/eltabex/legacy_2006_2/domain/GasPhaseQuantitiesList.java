/*
 * Checks a quantity name against a fixed list of gas phase quantity names.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Arrays;
import java.util.List;

/**
 * The FDS 4 gas phase quantities a point measurement may take.
 */
public class GasPhaseQuantitiesList {
  /**
   * Matching is exact and case-sensitive, so upper-case and lower-case spellings of water vapor
   * are separate entries, and "OXYGEN" would not match.
   */
  private static final List<String> NAMES = Arrays.asList("DENSITY", "TEMPERATURE", "THERMOCOUPLE",
          "U-VELOCITY", "V-VELOCITY", "W-VELOCITY", "VELOCITY", "PRESSURE", "H", "HRRPUV",
          "MIXTURE_FRACTION", "DYNAMIC_VISCOSITY", "DIVERGENCE", "WATER VAPOR", "RADIANT_INTENSITY",
          "ABSORPTION_COEFFICIENT", "DROPLET_FLUX_X", "DROPLET_FLUX_Y", "DROPLET_FLUX_Z", "WMPUV",
          "oxygen", "oxygen mass fraction", "fuel", "nitrogen", "water vapor", "carbon dioxide",
          "carbon monoxide", "soot volume fraction", "soot density", "extinction coefficient", "visibility");

  /**
   * A null quantity returns false.
   */
  public boolean contains(String quantity) { return NAMES.contains(quantity); }
}
