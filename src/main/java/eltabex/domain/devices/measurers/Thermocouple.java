/*
 * Gas point measurer fixed to the thermocouple measurement, with a bead diameter and an
 * emissivity. Both values take part in equality, and each setter stores its value and fires
 * changedEvt. The defaults are a 1 mm bead and an emissivity of 0.85.
 */
package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;

/**
 * Thermocouple measuring at a point in the gas, described by its bead diameter and
 * emissivity.
 */
public class Thermocouple extends GasPointMeasurer {

  static final long serialVersionUID = 0x01l;

  //-----------------------------------------------------------------------------------------//

  private UnitDouble d_beadDiameter;   // bead diameter of the thermocouple
  private double     d_emissivity;     // emissivity of thermocouple bead

  //-----------------------------------------------------------------------------------------//

  public Thermocouple(String name, FreePointLoc location) {
    // Defaults to a 0.001 m bead diameter and an emissivity of 0.85.
    this(name, new UnitDouble(0.001, SI.METER), 0.85, location);
  }

  public Thermocouple(String name, UnitDouble beadDiameter,
                      double emissivity, FreePointLoc location) {
    super(name, Measurements.THERMOCOUPLE, location);
    d_beadDiameter = beadDiameter;
    // Neither value is checked against any range.
    d_emissivity = emissivity;
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    if (!(obj instanceof Thermocouple))
      return false;
    Thermocouple that = (Thermocouple)obj;
    // Emissivity is compared with exact double equality, so values that differ only in the last
    // bit make two thermocouples unequal.
    return(super.equals(obj) &&
           d_emissivity == that.d_emissivity &&
           d_beadDiameter.equals(that.d_beadDiameter));
  }

  // ===========================================================================================
  public void setBeadDiameter(UnitDouble diameter) {
    // Stores the given diameter without copying it, then notifies listeners.
    d_beadDiameter = diameter;
    changedEvt();
  }

  // ===========================================================================================
  public UnitDouble getBeadDiameter() { return d_beadDiameter; }

  // ===========================================================================================
  public void setEmissivity(double emissivity) {
    // Accepts any double, then notifies listeners.
    d_emissivity = emissivity;
    changedEvt();
  }

  // ===========================================================================================
  public double getEmissivity() { return d_emissivity; }

}
