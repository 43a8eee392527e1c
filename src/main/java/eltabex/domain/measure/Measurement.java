package eltabex.domain.measure;

import eltabex.domain.IPyroObject;

/**
 * The measurement interface is given to devices and places in EltaBex that
 * require specific information about measurements. We want to encapsulate the
 * differences between measuring devices and programmed / defined measurements
 * (the builtin ones and defined ones) - as much as possible.
 * 
 *
 */
public interface Measurement extends IPyroObject
{
	// Public Constants
	
	/** Gas measurement quantity type. Most measured quantities are of this type.
	 * */
	public static final int GAS = 0;
	
	/** Solid measurement quantity type. Temperature, HRRPUA, etc. are of this 
	 * type. */
	public static final int SOLID = 1;
	
	/** Integrated measurements are special measurements that integrate over a 
	 * cube or volume of space; such as heat flow, and heat release rate.*/
	public static final int INTEGRATED = 2;
	
	
	
	// Output Flags
	
	/** Output of the measurement supported for 1 dimensional devices. */
	public static final int DEVICE_1D			= 0x0001;
	/** Output of the measurement supported for 2 dimensional devices. */
	public static final int DEVICE_2D			= 0x0002;
	/** Output of the measurement supported for 3 dimensional devices. */
	public static final int DEVICE_3D			= 0x0004;
	/** Output of the measurement supported for beam devices. */
	public static final int DEVICE_BEAM			= 0x0008;
	/** Output of the measurement supported for exterior boundary dumps. */ 
	public static final int BOUNDARY			= 0x0010;
	/** Output of the measurement supported for iso surfaces. */ 
	public static final int ISOSURFACE			= 0x0020;
	/** Output of the measurement supported for plot3d files. */ 
	public static final int PLOT3D				= 0x0040;
	/** Output of the measurement supported for 2d slice files. */ 
	public static final int SLICE				= 0x0080;
	/** Output of the measurement supported for vertical profiles. */ 
	public static final int PROFILE				= 0x0100;
	/** Mask of all output flags. */ 
	public static final int OUTPUT_MASK			= 0x0000FFFF;
	
	
	// Statistics Flags
	
	/** Statistics capability flag for min. */
	public static final int STAT_MIN			= 0x00010000;
	/** Statistics capability flag for max. */
	public static final int STAT_MAX			= 0x00020000;
	/** Statistics capability flag for time based mean. */
	public static final int STAT_MEAN			= 0x00040000;
	/** Statistics capability flag for volume mean. */
	public static final int STAT_VOLUME_MEAN	= 0x00080000;
	/** Statistics capability flag for mass mean. */
	public static final int STAT_MASS_MEAN		= 0x00100000;
	/** Statistics capability flag for volume integration. */
	public static final int STAT_VOLUME_INTEGRAL= 0x00200000;
	/** Statistics capability flag for area integration. */
	public static final int STAT_AREA_INTEGRAL	= 0x00400000;
	/** Statistics capability flag for surface integration. */
	public static final int STAT_SURFACE_INTEGRAL= 0x00800000;
	/** Mask of all statistics flags. */
	public static final int STAT_MASK			= 0xFFFF0000;
	
	
	// Shortcuts for common measurement output types
	
	/** Shortcut for 1D devices, iso surfaces, plot3d and 2d slice files. */
	public static final int D1IPS = DEVICE_1D | ISOSURFACE | PLOT3D | 
									SLICE;
	
	/** Shortcut for the boundary file and 1D devices. */
	public static final int BD1 = BOUNDARY | DEVICE_1D;
	
	/** Shortcut for plot3d and 2d slice file output. */
	public static final int PS = PLOT3D | SLICE;
	
	/** Shortcut for standard statistics (min, max, mean). */
	public static final int STAT_STANDARD = STAT_MIN | STAT_MAX | STAT_MEAN;

	/** Shortcut for 1D Gas statistics. */
	public static final int STAT_GAS_1D = 
			STAT_STANDARD | STAT_VOLUME_MEAN | STAT_MASS_MEAN;
	
	/** Shortcut for 2D Gas statistics. */
	public static final int STAT_GAS_2D = 
			STAT_STANDARD | STAT_VOLUME_MEAN | STAT_MASS_MEAN | 
			STAT_AREA_INTEGRAL;
	
	/** Shortcut for 3D Gas statistics. */
	public static final int STAT_GAS_3D = 
			STAT_STANDARD | STAT_VOLUME_MEAN | STAT_MASS_MEAN | 
			STAT_VOLUME_INTEGRAL;
	
	/** Shortcut for 1D Solid statistics. */
	public static final int STAT_SOLID_1D = 
			STAT_MAX | STAT_MIN | STAT_MEAN;
	
	/** Shortcut for 2D Solid statistics. */
	public static final int STAT_SOLID_2D = 
			STAT_MAX | STAT_MIN | STAT_MEAN | STAT_SURFACE_INTEGRAL;
	
	
	// Required Interface Members
	
	/** Get the calculated hash code. Has user level constraints relating 
	 * to {@link Object#equals(Object)}. {@inheritDoc}.
	 */
	@Override
	int hashCode();

	/** Test to see if two objects are equal. Has implications for the user on
	 * the computed {@link Object#hashCode()}. {@inheritDoc} 
	 */
	@Override
	boolean equals(Object other);
	
	/** Measurements are copied when added to a collection. */
	public Object clone();
	
	
	/** Return the ID of the measurement; if there is no ID return -1. */
	public abstract int getID();
	
	/** A name for the measurement or an explanation in the case of something
	 * like 'x' measurements.*/
	public abstract String getDescription();
	
	/** If the measurement needs a source, this returns it.*/
	public abstract IMsrProducer getSource();
	
	/** Test to see if the measurement is a mixture fraction only measurement
	 * (e.g. Thermocouple).*/
	public abstract boolean isMixFracOnly();
	
	/** Returns true if the specified measurement is a specific mass fraction
	 * (by index). */
	public abstract boolean isSpecMassFraction();

	/** Get the quantity type of the measurement. */
	public abstract int getType();
	
	/** Get the control unit type for this measurement. */
	public abstract int getUnitType();
	
	/** Get the flag of the measurement output types supported. */
	public abstract int getOutputTypes();
	
	/** Test to see if the measurement is one of the specified quantity types. */
	public abstract boolean isOneOf( int ... quantityTypes );
	
	/** Returns true if this quantity supports the output type given by flag */
	public abstract boolean canOutput(int outputTypeFlag);
}
