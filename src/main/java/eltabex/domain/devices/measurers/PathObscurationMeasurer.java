/*
 * Beam measurer whose measurement is fixed to path obscuration.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitLineSeg3D;

/**
 * Device that measures path obscuration along a beam.
 */
public class PathObscurationMeasurer extends ABeamMeasurer {

  static final long serialVersionUID = 0x01l;

  //-----------------------------------------------------------------------------------------//
  public PathObscurationMeasurer(String name, UnitLineSeg3D beam) {
    super(name, Measurements.PATH_OBSCURATION, beam);
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    return(obj instanceof PathObscurationMeasurer &&
           super.equals(obj));
  }

  // ===========================================================================================
  public void setMeasurement(Measurement measurement) {
    // Only asserts that the argument is path obscuration and stores nothing, so the measurement
    // can never change; with assertions off, any argument is silently ignored.
    assert measurement.equals(Measurements.PATH_OBSCURATION);
  }

}
