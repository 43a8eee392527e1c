/*
 * Keeps the registry of available measurements in a hash map whose keys and values are the same
 * objects, so lookups rely on the measurements' equals and hashCode. On construction it fills
 * itself by reflection with clones of every public static measurement constant below that lacks
 * the FDSDeprecated annotation. The getQuantities methods wrap the map's keys in a FilteredSet
 * driven by an IObjectFilter, where a true result from shouldFilter drops the item. Every
 * insertion and removal, including those made by the add and delete tasks and by deserialization,
 * goes through add and remove, which keep the map and the superclass in step.
 */
package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.managers.APyroManager;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManDeleteTask;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.ANameSorter;

import melvotra.util.FilteredSet;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * The collection of objects available for measurement. Devices have a list of
 * measurements that they track, and those lists can be verified when
 * environmental / platform changes occur.
 * 
 *
 */
public class Measurements extends APyroManager<Measurement>
{
	// Class Types
	
	/** Simple restriction filter class. */
	public static class TypeFilter implements IObjectFilter<Measurement>
	{
		/**
		 * Bit mask of output flags that must all be present, because canOutput tests (outputTypes
		 * & flag) == flag. With PS, that is PLOT3D | SLICE = 0x00C0, DENSITY passes since its
		 * flags include both bits, while HEAT_FLOW, which has only DEVICE_2D, fails.
		 */
		private final int outputTypes;
		/**
		 * Accepted quantity types, any one of which may match. For AMeasurement's isOneOf, an
		 * empty array matches nothing, so this filter would then drop every measurement.
		 */
		private final int[] quantityTypes;

		/**
		 * Quantity types are varargs, so a call such as new TypeFilter(Measurement.BD1,
		 * Measurement.SOLID) restricts both output and quantity in one filter.
		 */
		public TypeFilter(int outputTypes, int ... quantityTypes)
		{
			this.outputTypes = outputTypes;
			this.quantityTypes = quantityTypes;
		}

		@Override
		public boolean shouldFilter(Measurement obj)
		{
			// Returns true to exclude, so a measurement is kept only when both its quantity type
			// and its output flags match; failing either test removes it.
			return !(obj.isOneOf(quantityTypes) && obj.canOutput(outputTypes));
		}
	}
	
	
	/** Marks a predefined measurement as deprecated; such measurements are
	 * not added as predefined measurements.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface FDSDeprecated
	{
		/** The FDS version at which this was deprecated. */
		public String vFDS();
		
		/** The Pyro version at which this was deprecated. */
		public int vPyro();
	}
	
	/**
	 * Maps each measurement to itself so that getExisting can turn an equal but distinct instance
	 * into the one actually stored here.
	 */
	private final Map<Measurement, Measurement> d_map = 
			new HashMap<Measurement, Measurement>();
	static final long serialVersionUID = 1L;
	
	
	// Public Constants
	// The third constructor argument is the unit type code.
	
	/** Absorption Coefficient Measurement. */
	public static final StaticMsr ABSORPTION_COEFFICIENT = new StaticMsr( 
			0, Intl.__("Absorption Coefficient"), UnitSystem.ABSORPTION_COEFF, 
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D);
	
	/** Carbon Dioxide Measurement. */
	public static final StaticMsr CARBON_DIOXIDE = new StaticMsr( 
			1, Intl.__("Carbon Dioxide Concentration"), UnitSystem.VOLUME_FRACTION, 
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Carbon Monoxide Gas Measurement. */
	public static final StaticMsr CARBON_MONOXIDE = new StaticMsr( 
			2, Intl.__("Carbon Monoxide Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Density Measurement. */
	public static final StaticMsr DENSITY = new StaticMsr( 
			3, Intl.__("Density"), UnitSystem.DENSITY, 
			Measurement.GAS, Measurement.D1IPS | Measurement.ISOSURFACE | 
							 Measurement.PS | Measurement.PROFILE |
							 Measurement.STAT_GAS_3D);
	
	/** Divergence Measurement. */
	public static final StaticMsr DIVERGENCE = new StaticMsr(
			4, Intl.__("Divergence"), UnitSystem.DIVERGENCE,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D);
	
	/** Extinction Coefficient Measurement. */
	public static final StaticMsr EXTINCTION_COEFFICIENT = new StaticMsr(
			5, Intl.__("Extinction Coefficient"), UnitSystem.EXTINCTION_COEFF,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true);
	
	/** Fuel Gas Concentration Measurement. */
	public static final StaticMsr FUEL = new StaticMsr(
			6, Intl.__("Fuel Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true);
	
	/** H Measurement. */
	public static final StaticMsr H = new StaticMsr(
			7, Intl.__("H"), UnitSystem.H,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D);
	
	/** HRRPUV Measurement. */
	public static final StaticMsr HRRPUV = new StaticMsr(
			8, Intl.__("Heat Release Rate per Unit Volume"), UnitSystem.HRRPUV,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_3D);
	
	/** Hydrogen Gas Measurement. */
	public static final StaticMsr HYDROGEN = new StaticMsr( 
			9, Intl.__("Hydrogen Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Mixture Fraction Measurement. */
	public static final StaticMsr MIXTURE_FRACTION = new StaticMsr(
			10, Intl.__("Mixture Fraction"), UnitSystem.MIXTURE_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D);
	
	/** Nitrogen Measurement. */
	public static final StaticMsr NITROGEN = new StaticMsr( 
			11, Intl.__("Nitrogen Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Other Measurement (i.e. multiple species). */
	public static final StaticMsr OTHER = new StaticMsr( 
			12, Intl.__("Other Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Mass fraction of another species. */
	public static final StaticMsr OTHER_MASS_FRACTION = new StaticMsr(29, 
			Intl.__("Other Mass Fraction"), UnitSystem.MASS_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );

	/** Oxygen Measurement. */
	public static final StaticMsr OXYGEN = new StaticMsr( 
			13, Intl.__("Oxygen Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Mass fraction of oxygen. */
	public static final StaticMsr OXYGEN_MASS_FRACTION = new StaticMsr(14, 
			Intl.__("Oxygen Mass Fraction"), UnitSystem.MASS_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Pressure Measurement. */
	public static final StaticMsr PRESSURE = new StaticMsr( 
			15, Intl.__("Pressure"), UnitSystem.PRESSURE,
			Measurement.GAS, Measurement.D1IPS | Measurement.ISOSURFACE | 
							 Measurement.PS | Measurement.STAT_GAS_2D );
	
	/** Radiative Heat Flux Measurement. */
	public static final StaticMsr RADIATIVE_HEAT_FLUX_GAS = new StaticMsr( 
			30, Intl.__("Radiative Heat Flux Gas"), UnitSystem.HEAT_FLUX,
			Measurement.GAS, Measurement.DEVICE_1D | 
							 Measurement.STAT_GAS_1D );
	
	/** Soot Measurement. */
	public static final StaticMsr SOOT = new StaticMsr( 
			17, Intl.__("Soot Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Soot Volume Fraction Measurement. */
	public static final StaticMsr SOOT_VOLUME_FRACTION = new StaticMsr( 
			18, Intl.__("Soot Volume Fraction"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Soot Density Measurement. */
	public static final StaticMsr SOOT_DENSITY = new StaticMsr( 
			19, Intl.__("Soot Density"), UnitSystem.SOOT_DENSITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_3D, true );
	
	
	
	/** Temperature Measurement. */
	public static final StaticMsr TEMPERATURE = new StaticMsr( 
			20, Intl.__("Temperature"), UnitSystem.TEMP,
			Measurement.GAS, Measurement.D1IPS | Measurement.ISOSURFACE |
				Measurement.PS | Measurement.PROFILE | 
				Measurement.STAT_GAS_1D );
	
	/** Thermocouple Measurement. */
	public static final StaticMsr THERMOCOUPLE = new StaticMsr( 
			21, Intl.__("Thermocouple"), UnitSystem.TEMP,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** U-Velocity Measurement. */
	public static final StaticMsr U_VELOCITY = new StaticMsr( 
			22, Intl.__("U-Velocity"), UnitSystem.VELOCITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** V-Velocity Measurement. */
	public static final StaticMsr V_VELOCITY = new StaticMsr( 
			23, Intl.__("V-Velocity"), UnitSystem.VELOCITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** W-Velocity Measurement. */
	public static final StaticMsr W_VELOCITY = new StaticMsr( 
			24, Intl.__("W-Velocity"), UnitSystem.VELOCITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** Velocity Magnitute Measurement. */
	public static final StaticMsr VELOCITY = new StaticMsr( 
			25, Intl.__("Velocity"), UnitSystem.VELOCITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** Viscosity Measurement. */
	public static final StaticMsr VISCOSITY = new StaticMsr( 
			26, Intl.__("Viscosity"), UnitSystem.VISCOSITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D );
	
	/** Visibility Measurement. */
	public static final StaticMsr VISIBILITY = new StaticMsr( 
			27, Intl.__("Visibility"), UnitSystem.VISIBILITY,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Radiant Intensity Measurement. */ 
	@FDSDeprecated( vFDS = "5.2", vPyro = 28 ) 
	public static final StaticMsr RADIANT_INTENSITY = new StaticMsr( 
			16, Intl.__("Radiant Intensity"), UnitSystem.HEAT_FLUX,
			Measurement.GAS, Measurement.D1IPS | Measurement.ISOSURFACE | 
							 Measurement.PS | Measurement.STAT_GAS_2D); 
	
	/** Water Vapor Measurement. */
	public static final StaticMsr WATER_VAPOR = new StaticMsr( 
			28, Intl.__("Water Vapor Concentration"), UnitSystem.VOLUME_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	/** Mass fraction of water. */
	public static final StaticMsr WATER_VAPOR_MASS_FRAC = new StaticMsr(31, 
			Intl.__("Water Vapor Mass Fraction"), UnitSystem.MASS_FRACTION,
			Measurement.GAS, Measurement.D1IPS | Measurement.PS |
							 Measurement.STAT_GAS_1D, true );
	
	
	
	/** Adiabatic Surface Temperature Measurement. */
	public static final StaticMsr ADIABATIC_SURFACE_TEMPERATURE = new StaticMsr( 
			40, Intl.__("Adiabatic Surface Temperature"), UnitSystem.TEMP,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Back Wall Temperature Measurement. */
	public static final StaticMsr BACK_WALL_TEMPERATURE = new StaticMsr( 
			41, Intl.__("Back Wall Temperature"), UnitSystem.TEMP,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Burning Rate. */
	public static final StaticMsr BURNING_RATE = new StaticMsr( 
			42, Intl.__("Burning Rate"), UnitSystem.BURNING_RATE,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Convective Flux on a wall description. */
	public static final StaticMsr CONVECTIVE_FLUX = new StaticMsr( 
			43, Intl.__("Convective Flux"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Cell Gas Temperature Measurement. */
	public static final StaticMsr GAS_TEMPERATURE = new StaticMsr( 
			44, Intl.__("Gas Temperature"), UnitSystem.TEMP,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Gauge Heat Flux Measurement. */
	public static final StaticMsr GAUGE_HEAT_FLUX = new StaticMsr( 
			45, Intl.__("Gauge Heat Flux"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Heat Flux Measurement. */
	public static final StaticMsr HEAT_FLUX = new StaticMsr( 
			46, Intl.__("Heat Flux"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Heat Transfer Coeficient. */
	public static final StaticMsr HEAT_TRANSFER_COEFFICIENT = new StaticMsr( 
			47, Intl.__("Heat Transfer Coefficient"), UnitSystem.HRRPUA,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Incident Heat Flux Measurement. */
	public static final StaticMsr INCIDENT_HEAT_FLUX = new StaticMsr( 
			48, Intl.__("Incident Heat Flux"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Measurement of the inside wall temperature. */
	public static final StaticMsr INSIDE_WALL_TEMPERATURE = new StaticMsr( 
			49, Intl.__("Inside Wall Temperature"), UnitSystem.TEMP,
			Measurement.SOLID, Measurement.DEVICE_1D | 
							   Measurement.STAT_SOLID_1D );
	
	/** Mass Loss Measurement. */
	public static final StaticMsr MASS_LOSS = new StaticMsr( 
			50, Intl.__("Mass Loss"), UnitSystem.SURFACE_DENSITY,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Normal Velocity Measurement. */
	public static final StaticMsr NORMAL_VELOCITY = new StaticMsr( 
			51, Intl.__("Normal Velocity"), UnitSystem.VELOCITY,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Pressure Coefficient Measurement. */
	public static final StaticMsr PRESSURE_COEFFICIENT = new StaticMsr( 
			52, Intl.__("Pressure Coefficient"), UnitSystem.UNITLESS,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Radiative Flux on a wall description. */
	public static final StaticMsr RADIATIVE_FLUX = new StaticMsr( 
			53, Intl.__("Radiative Flux"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Measurement of the raw radiometer (wall surface measurement measuring 
	 * radiative heat flux).
	 */
	public static final StaticMsr RADIOMETER = new StaticMsr( 
			54, Intl.__("Radiometer"), UnitSystem.HEAT_FLUX,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Surface Density Measurement. */
	public static final StaticMsr SURFACE_DENSITY = new StaticMsr( 
			57, Intl.__("Surface Density"), UnitSystem.SURFACE_DENSITY,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_2D );
	
	/** Inside/outside wall temperature, except in this case, the inside/outside
	 * temperature doesn't matter. */
	public static final StaticMsr WALL_TEMPERATURE = new StaticMsr( 
			55, Intl.__("Wall Temperature"), UnitSystem.TEMP,
			Measurement.SOLID, Measurement.BD1 | Measurement.STAT_SOLID_1D );
	
	/** Wall thickness measurement. */
	public static final StaticMsr WALL_THICKNESS = new StaticMsr( 
			56, Intl.__("Wall Thickness"), UnitSystem.LENGTH,
			Measurement.SOLID, Measurement.DEVICE_1D | 
							   Measurement.STAT_SOLID_1D );
	
	
			
	/** Heat Flow Measurement. */
	public static final StaticMsr HEAT_FLOW = new StaticMsr(
			70, Intl.__("Heat Flow"), UnitSystem.POWER,
			Measurement.INTEGRATED, Measurement.DEVICE_2D );
	
	/** Heat Release Rate Measurement. */
	public static final StaticMsr HRR = new StaticMsr(
			71, Intl.__("Heat Release Rate"), UnitSystem.POWER,
			Measurement.INTEGRATED, Measurement.DEVICE_3D );
	
	/** Mass Flow Measurement. */
	public static final StaticMsr MASS_FLOW = new StaticMsr(
			72, Intl.__("Mass Flow"), UnitSystem.MASS_FLOWRATE,
			Measurement.INTEGRATED, Measurement.DEVICE_2D );
	
	/** Volume Flow Measurement. */
	public static final StaticMsr VOLUME_FLOW = new StaticMsr(
			73, Intl.__("Volume Flow"), UnitSystem.VOLUME_FLOWRATE,
			Measurement.INTEGRATED, Measurement.DEVICE_2D );
	
	
	/** Two-layer measurement: layer height. */
	public static final StaticMsr LAYER_HEIGHT = new StaticMsr(
			90, Intl.__("Layer Height"), UnitSystem.LENGTH, 
			Measurement.GAS, Measurement.DEVICE_BEAM );
	
	/** Two-layer measurement: lower layer temperature. */
	public static final StaticMsr LOWER_TEMPERATURE = new StaticMsr(
			91, Intl.__("Lower Temperature"), UnitSystem.TEMP,
			Measurement.GAS, Measurement.DEVICE_BEAM );
	
	/** Path Obscuration Measurement. */
	public static final StaticMsr PATH_OBSCURATION = new StaticMsr( 
			92, Intl.__("Path Obscuration"), UnitSystem.OBSCURATION,
			Measurement.GAS, Measurement.DEVICE_BEAM, true );
	
	/** Two-layer measurement: upper layer temperature. */
	public static final StaticMsr UPPER_TEMPERATURE = new StaticMsr(
			93, Intl.__("Upper Temperature"), UnitSystem.TEMP,
			Measurement.GAS, Measurement.DEVICE_BEAM );
	
	
	// Construction
	
	public Measurements()
	{
		// Static fields are initialized before any instance is built, so the reflective scan sees
		// every constant.
		addMissingPredefs();
	}
	
	/**
	 * Serialization hook; the stored map is restored first, and then older saves are upgraded
	 * according to the stream's version.
	 */
	private void readObject( ObjectInputStream in ) throws IOException, 
			ClassNotFoundException
	{
		// Must run before the upgrade steps below, because they act on the restored map through
		// remove and add.
		in.defaultReadObject();
		// Streams other than EltaBexObjectInputStream carry no version here, so no upgrade is
		// applied.
		if (in instanceof EltaBexObjectInputStream)
		{
			EltaBexObjectInputStream pin = (EltaBexObjectInputStream) in;
			// For saves older than version 22 the clock's time measurement is taken out of the
			// registry; remove simply returns false if it is absent. A save at version 21 gets
			// both this step and the next.
			if (pin.getVersion() < 22)
			{
				this.remove( Clock.TIME );
			}
			// Saves older than version 28 may lack some predefined measurements; add skips any
			// already present, so re-running the scan adds only the missing ones. For example, a
			// version 27 save skips the step above and runs only this one.
			if (pin.getVersion() < 28)
			{
				addMissingPredefs();
			}
		}
	}
	
	private void addMissingPredefs()
	{
		try
		{
			// getFields returns only public fields, so the package-private serialVersionUID and
			// the private map are never examined; the instanceof check below skips any public
			// field that does not hold a measurement.
			for (Field f : Measurements.class.getFields())
			{
				// Annotated constants such as RADIANT_INTENSITY are left out of the registry,
				// though they remain reachable as constants.
				if (f.getAnnotation(FDSDeprecated.class) == null)
				{
					// f.get(null) reads the static value; a nested class such as TypeFilter is not
					// a field and so never appears here.
					if (f.get(null) instanceof Measurement)
					{
						// Stores a clone, not the shared static constant, in line with the
						// interface's rule that measurements are copied when added to a
						// collection; a false result from add for an already present equal
						// measurement is ignored.
						add((Measurement)((Measurement)f.get(null)).clone());
					}
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// Public fields should always be readable; if this were ever thrown with assertions
			// disabled, the loop would stop and the remaining constants would not be added.
			assert false;
		}
	}
	
	
	// Measurement Helpers
	
	public Set<Measurement> getQuantities(final int outputTypes)
	{
		// Filters on output flags only, so measurements of every quantity type can pass.
		return getQuantities(new IObjectFilter<Measurement>()
		{
			@Override
			public boolean shouldFilter(Measurement obj)
			{
				// All requested flags must be supported. With BD1 = 0x0011,
				// ADIABATIC_SURFACE_TEMPERATURE passes, while INSIDE_WALL_TEMPERATURE, which lacks
				// BOUNDARY, is filtered out.
				return !obj.canOutput(outputTypes);
			}
		});
	}
	
	public Set<Measurement> getQuantities(final int outputTypes,
												 int ... quantityTypes)
	{
		// Combines output flags and quantity types through TypeFilter, so both conditions must
		// hold.
		return getQuantities(new TypeFilter(outputTypes, quantityTypes));
	}
	
	public Set<Measurement> getQuantities(IObjectFilter<Measurement> filter)
	{
		// Built over the map's key set, which holds the same instances as its values, so the
		// objects returned are the stored registry entries.
		return new FilteredSet<Measurement>(d_map.keySet(), Measurement.class, 
											filter );
	}
	
	/** Sorts a collection of measurements according to their names, preserving
	 * duplicates.*/
	public static Collection<Measurement> sort(
			Collection<? extends Measurement> msrs)
	{
		// Orders by getDescription rather than the bare name, so for AMeasurement subclasses a
		// mixture-fraction-only measurement sorts by its name followed by the translated "(Mixture
		// Fraction)" suffix.
		return theUtil.sort(new ANameSorter<Measurement>()
		{
			@Override
			protected String getName(Measurement measurement)
			{
				return measurement.getDescription();
			}
		}, msrs);
	}
	
	
	// Implementations
	
	@Override
	public String describeObject(Measurement ent)
	{
		return ent.getDescription();
	}
	
	@Override
	public boolean canMakeUnique(Measurement existing)
	{
		// Measurements are never made unique; duplicates are rejected by add instead.
		return false;
	}
	
	@Override
	public Task taskMakeUnique(Measurement existing)
	{
		// Returns null, matching canMakeUnique's false; callers are expected to check
		// canMakeUnique first.
		return null;
	}
	
	@Override
	public Measurement getExisting(Measurement ent)
	{
		// Returns the stored instance equal to ent, or null when no equal measurement is
		// registered.
		return d_map.get(ent);
	}
	
	@Override
	public int size()
	{
		// The size of the map alone; the superclass is updated alongside it by add and remove.
		return d_map.size();
	}
	
	@Override
	public Iterator<Measurement> iterator()
	{
		// Iterates the map's values, whose order is not defined by HashMap; use sort when a
		// stable, name-based order is needed.
		return d_map.values().iterator();
	}

	@Override
	protected boolean add(Measurement existing)
	{
		// The duplicate check comes before any change, so an equal measurement leaves both the map
		// and the superclass untouched and reports false.
		if (d_map.containsKey(existing)) return false;
		d_map.put(existing,  existing);
		// The superclass is updated only after the map, and only for a real insertion.
		super.add(existing);
		return true;
	}

	@Override
	protected boolean remove(Measurement existing)
	{
		// Forwards to the superclass only when the map actually held an equal measurement, so the
		// two never diverge on a missing item.
		if (d_map.remove(existing) != null)
		{
			super.remove(existing);
			return true;
		}
		return false;
	}
	
	@Override
	public Task taskAddAll(final Collection<? extends Measurement> objs)
	{
		// The task's add and remove delegate to this manager's own methods, so the duplicate check
		// and the map bookkeeping also apply when the task is run or reversed.
		return new APyroManAddTask<Measurement>(this, objs) 
		{
			@Override
			protected boolean add(Measurement objToAdd)
			{
				return Measurements.this.add(objToAdd);
			}

			@Override
			protected boolean remove(Measurement objToRemove)
			{
				return Measurements.this.remove(objToRemove);
			}
		};
	}

	@Override
	public Task taskRemoveAll(List<? extends Measurement> todelete,
							               List<? extends Measurement> todep)
	{
		// Resolves each requested measurement to its stored instance; one that is not registered
		// contributes null to this list.
		List<Measurement> existing = 
				new ArrayList<Measurement>(todelete.size());
		for (Measurement obj : todelete)
		{
			existing.add(getExisting(obj));
		}
		// Measurements carry no dependents, so no dependent list is expected.
		assert todep == null; // (obj can't have deps)
		// The delete task works on the stored instances gathered above and, like the add task,
		// routes every change through this manager's add and remove.
		Task t = new APyroManDeleteTask<Measurement>(this, existing) 
		{
			@Override
			protected boolean add(Measurement objToAdd)
			{
				return Measurements.this.add(objToAdd);
			}

			@Override
			protected boolean remove(Measurement objToRemove)
			{
				return Measurements.this.remove(objToRemove);
			}
		};
		return t;
	}
}
