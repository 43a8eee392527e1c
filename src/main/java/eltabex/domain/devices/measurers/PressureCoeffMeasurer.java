/*
 * Solid point measurer fixed to the pressure-coefficient measurement that adds a characteristic
 * velocity. The velocity takes part in equality, and replacing it fires changedEvt so listeners
 * see the change.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

/**
 * Device that measures the pressure coefficient at a point on a solid.
 */
public class PressureCoeffMeasurer extends SolidPointMeasurer {

  static final long serialVersionUID = 0x01l;

  //-----------------------------------------------------------------------------------------//

  private UnitDouble d_charVel; // characteristic velocity

  //-----------------------------------------------------------------------------------------//

  public PressureCoeffMeasurer(String name, AttachedPointLoc location) {
    // The default characteristic velocity is 1 in the velocity unit of the SI unit system.
    this(name, SIUS.newud(1.d, UnitSystem.VELOCITY), location);
  }

  public PressureCoeffMeasurer(String name, UnitDouble charVel, AttachedPointLoc location) {
    super(name, Measurements.PRESSURE_COEFFICIENT, location);
    d_charVel = charVel;
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    // Beyond the base comparison, two measurers must also have equal characteristic velocities.
    return(obj instanceof PressureCoeffMeasurer &&
           super.equals(obj) &&
           d_charVel.equals(((PressureCoeffMeasurer)obj).d_charVel));
  }

  // ===========================================================================================
  public void setCharacteristicVel(UnitDouble charVel) {
    // Stores the given value without copying it, then notifies listeners.
    d_charVel = charVel;
    changedEvt();
  }

  // ===========================================================================================
  public UnitDouble getCharacteristicVel() {
    return d_charVel;
  }

}
