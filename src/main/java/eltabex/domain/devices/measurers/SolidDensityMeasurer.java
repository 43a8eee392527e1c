/*
 * Solid point measurer for a material measurement taken at a depth, which defaults to zero metres.
 * The static helpers keep only measurements that are ObjectMsr instances sourced from a Material
 * and of SOLID type. The depth takes part in equality, and setDepth fires changedEvt.
 */
package eltabex.domain.devices.measurers;

import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;

import melvotra.units.UnitDouble;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Measures the density of a solid material at some depth.
 */
public class SolidDensityMeasurer extends SolidPointMeasurer {

  static final long serialVersionUID = 0x01l;

  //-----------------------------------------------------------------------------------------//

  private UnitDouble d_depth; // depth of the measurement

  //-----------------------------------------------------------------------------------------//

  public SolidDensityMeasurer(String name, ObjectMsr<Material> measurement,
                              AttachedPointLoc loc) {
    // A depth of 0 m is the default when none is given.
    this(name, measurement, new UnitDouble(0.d, SI.METER), loc);
  }

  public SolidDensityMeasurer(String name, ObjectMsr<Material> measurement,
                              UnitDouble depth, AttachedPointLoc loc) {
    super(name, measurement, loc);
    d_depth = depth;
    // The type check runs after the superclass has stored the measurement, and only when
    // assertions are enabled.
    assert(measurement.getType() == Measurement.SOLID);
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    return(obj instanceof SolidDensityMeasurer &&
           super.equals(obj) &&
           d_depth.equals(((SolidDensityMeasurer)obj).d_depth));
  }

  // ===========================================================================================
  public UnitDouble getDepth() { return d_depth; }

  // ===========================================================================================
  public void setDepth(UnitDouble depth) {
    d_depth = depth;
    changedEvt();
  }

  // ===========================================================================================
  /**
   * Gets the measurements relevant to the specified collection that are applicable to a
   * density measurer.
   */
  public static Set<Measurement> getValidMeasurements(Measurements measurements) {
    // Builds a fresh set using the PtrHasher strategy and keeps each measurement from the
    // collection that passes isMeasurementValid; an empty collection yields an empty set.
    Set<Measurement> validMsrs = new theHashSet<Measurement>(new PtrHasher());
    for (Measurement msr: measurements)
      if (isMeasurementValid(msr))
        validMsrs.add(msr);
    return validMsrs;
  }
  
  // ===========================================================================================
  public static boolean isMeasurementValid(Measurement msr) {
    // Being static, this hides SolidPointMeasurer.isMeasurementValid rather than overriding it, so
    // the version used depends on the class named in the call. Unlike that version, it does not
    // check output types.
    return(msr instanceof ObjectMsr &&
           ((ObjectMsr)msr).getSource() instanceof Material &&
           ((ObjectMsr)msr).getType() == Measurement.SOLID);
  }
}
