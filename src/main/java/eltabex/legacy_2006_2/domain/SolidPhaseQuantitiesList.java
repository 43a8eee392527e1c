/*
 * Names the boundary quantities; getName returns a constant's declared name, so WALL_TEMPERATURE
 * gives "WALL_TEMPERATURE".
 */
package eltabex.legacy_2006_2.domain;

/**
 * The FDS 4 boundary (solid phase) quantities.
 */
public enum SolidPhaseQuantitiesList {
  RADIATIVE_FLUX, CONVECTIVE_FLUX, HEAT_FLUX, GAUGE_HEAT_FLUX, INCIDENT_HEAT_FLUX, WALL_TEMPERATURE,
  INSIDE_WALL_TEMPERATURE, BURNING_RATE, PRESSURE_COEFFICIENT, WMPUA, WCPUA;

  public String getName() { return name(); }
}
