package eltabex.legacy.v22.domain.measure;

import eltabex.Intl;
import eltabex.domain.APyroObject;

/**
 * A measurable quantity in %FDS. Used as the template of an
 * {@link ObjectMeasurement}.
 * 
 * 
 */
public class Measurement extends APyroObject {
   static final long serialVersionUID = 1L;

   /**
    * GAS, SOLID and INTEGRATED are quantity types matched by equality in isOneOf, not bit flags.
    * Their values overlap the output flags below, so the two sets must never be mixed.
    */
   public static final int GAS = 0;

   public static final int SOLID = 1;

   public static final int INTEGRATED = 2;

   /**
    * Output flags are single bits so they can be OR-ed into one mask. For example, DEVICE_1D |
    * SLICE is 1 + 128 = 129.
    */
   public static final int DEVICE_1D = 1;

   public static final int DEVICE_2D = 2;

   public static final int DEVICE_3D = 4;

   public static final int DEVICE_BEAM = 8;

   public static final int BOUNDARY = 16;

   public static final int ISOSURFACE = 32;

   public static final int PLOT3D = 64;

   public static final int SLICE = 128;

   public static final int PROFILE = 256;

   /**
    * 1 | 32 | 64 | 128 = 225: device, isosurface, PLOT3D and slice output.
    */
   public static final int D1IPS = DEVICE_1D | ISOSURFACE | PLOT3D | SLICE;

   public static final int BD1 = BOUNDARY | DEVICE_1D;

   public static final int PS = SLICE | PLOT3D;
   private final String d_desc;
   private final int d_unitType;
   private final int d_quantityType;
   private final int d_outputTypes;
   private final boolean d_mixFracOnly;

   public Measurement(String desc, int unitType, int quantityType,
                      int outputTypes) {
      this(desc, unitType, quantityType, outputTypes, false);
   }

   public Measurement(String desc, int unitType, int quantityType,
                      int outputTypes, boolean mixFracOnly) {
      d_desc = desc;
      d_unitType = unitType;
      d_quantityType = quantityType;
      d_outputTypes = outputTypes;
      d_mixFracOnly = mixFracOnly;
   }

   public boolean isMixFracOnly() {
      return d_mixFracOnly;
   }

   /**
    * Hashes on the description only. Equal measurements share a description, so the hash contract
    * holds, but measurements differing only in units or flags collide.
    */
   public int hashCode() {
      return d_desc.hashCode();
   }

   public boolean equals(Object o) {
      if (!(o instanceof Measurement))
         return false;
      Measurement measurement = (Measurement) o;

      return d_desc.equals(measurement.d_desc)
             && d_unitType == measurement.d_unitType
             && d_quantityType == measurement.d_quantityType
             && d_outputTypes == measurement.d_outputTypes
             && d_mixFracOnly == measurement.d_mixFracOnly;
   }

   public String getDescription() {
      return d_desc;
   }

   public String getName() {
      // Mixture-fraction-only measurements get a suffix so they can be told apart from the plain
      // quantity with the same description.
      return ((!d_mixFracOnly) ? d_desc : d_desc
                                          + Intl.__(" (Mixture Fraction)"));
   }

   /**
    * The units for this measurement.
    */
   public int getUnitType() {
      return d_unitType;
   }

   /**
    * Gets the measurement type: gas, solid, or integrated.
    */
   public int getType() {
      return d_quantityType;
   }

   /**
    * Gets the outputs supported for this measurement as a bit mask of
    * device, boundary, isosurface, PLOT3D, slice and profile flags.
    */
   public int getOutputTypes() {
      return d_outputTypes;
   }

   /**
    * Convenience method for checking the measurement type.
    * 
    * @return true if the measurement type is one of the given types.
    */
   public boolean isOneOf(int... types) {
      for (int type : types) {
         if (d_quantityType == type)
            return true;
      }
      return false;
   }

   /**
    * Convenience method for checking output type.
    * 
    * @param outputType
    * @return true if this measurement can be output as the given type.
    */
   public boolean canOutput(int outputType) {
      // Every bit of outputType must be set, so a combined mask such as PS needs both slice and
      // PLOT3D. An argument of 0 always yields true.
      return (d_outputTypes & outputType) == outputType;
   }

   public String toString() {
      return getName();
   }

}
