/*
 * Models a measuring device placed at a point attached to a solid, where that location serves as
 * its position, its bounds and its drawn geometry. Changes to geometry from setLocation, transform
 * and imprintGeom all end in changedEvt, and saving the geometry for undo is delegated to
 * AttachedLocSaveTask. The static helpers define which measurements fit: the SOLID quantity type
 * with the DEVICE_1D output type. Subclasses add their own parameters on top of this shared
 * location handling.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.devices.AttachedLocSaveTask;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.geom.Geometry;
import eltabex.geom.Point;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.util.Task;

/**
 * Device that measures a quantity at a point attached to a solid object.
 */
public class SolidPointMeasurer extends AMeasuringDevc 
                                implements IAttachedPointDevice
{
  static final long serialVersionUID = 0x01l;

  //-----------------------------------------------------------------------------------------//

  private AttachedPointLoc d_loc; // location of measurement

  /**
   * Drawing properties shared by all instances, used for the point marker.
   */
  private static final PrimProps s_primProps = PrimProps.pointPrimProps(new Color(0.7f, 0.7f, 0f));

  //-----------------------------------------------------------------------------------------//

  public SolidPointMeasurer(String name, Measurement measurement,
                            AttachedPointLoc loc) {
    super(name, measurement);
    d_loc = loc;
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    return(obj instanceof SolidPointMeasurer &&
           super.equals(obj) &&
           d_loc.equals(((SolidPointMeasurer)obj).d_loc));
  }

  // ===========================================================================================
  /**
   * Gets the location of this measurement as a free point.
   */
  public FreePointLoc getLocation() {
    // Builds a new free point from the attached location on every call.
    return d_loc.toFreePoint();
  }

  // ===========================================================================================
  /**
   * Actually return the reference --- don't make a copy.
   */
  public AttachedPointLoc getAttachedLocation() { return d_loc; }

  // ===========================================================================================
  public static boolean isMeasurementValid(Measurement msr) {
    // Every bit of the device output type must be present in the measurement's output-type mask,
    // and other bits may be set too; the quantity type must also be exactly SOLID.
    return (msr.getOutputTypes() & getOutputType()) == getOutputType() &&
             msr.getType() == getQuantityType();
  }

  // ===========================================================================================
  public static int getQuantityType() { return Measurement.SOLID; }

  // ===========================================================================================
  public static int getOutputType() { return Measurement.DEVICE_1D; }

  // ===========================================================================================
  /**
   * Gets the measurements relevant to the specified collection that are applicable to a solid
   * point measurer.
   */
  public static Set<Measurement> getValidMeasurements(Measurements msrs) {
    // The filtering is left to Measurements.getQuantities, with the same quantity and output types
    // that isMeasurementValid checks.
    return msrs.getQuantities(getQuantityType(), getOutputType());
  }

  // ===========================================================================================
  public void setLocation(AttachedPointLoc loc) {
    // The location is stored by reference, so the caller and this device share it.
    d_loc = loc;
    changedEvt();
  }

  // ===========================================================================================
  public UnitAABox getBounds() {
    return d_loc.getBounds();
  }

  // ===========================================================================================
  public void getGeometry(Geometry buffer) {
    // Reads the point straight from the location's field, converted to the geometry length unit.
    buffer.add(new Point(s_primProps, d_loc.d_location.getValue(Geometry.GEOM_LENGTH_UNIT)));
  }

  // ===========================================================================================
  public IDOG getDOG() {
    return IDOG.FREE;
  }

  // ===========================================================================================
  protected void transform(Matrix4d matrix) {
    // The transformed location goes through setLocation so that listeners are notified.
    setLocation(d_loc.transform(matrix));
  }

  // ===========================================================================================
  protected void imprintGeom(Object geom) {
    // Takes the other measurer's location by reference rather than copying it.
    setLocation(((SolidPointMeasurer)geom).d_loc);
  }

  // ===========================================================================================
  protected Task taskSaveGeometry() {
    return new AttachedLocSaveTask(this);
  }
  
}
