/*
 * Translates between the program's Measurement objects and the quantity names used in FDS input
 * records. The constructor registers fixed quantities by name, then registers per-object
 * measurements whose source is a species, particle or material. Three maps are shared. One maps
 * every accepted name, including aliases and legacy suffixed names, to a measurement. One maps a
 * measurement to the canonical name it is written with. One maps each object quantity to a lookup
 * keyed by source name. Parsing tries direct names first and then resolves object quantities
 * through an ID field of the record, while rendering writes the canonical name plus that ID.
 */
package eltabex.io.fds.v5;

import java.util.HashMap;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRenderRecord;

/**
 * Maps an FDS measurement.
 */
public class MeasurementMap
{
  //=====================================================================
  //                               PUBLIC
  //                    (CONSTANT MEMBERS AND ENUMERATIONS)
  //=====================================================================

  public static final String CONTROL = "CONTROL";
  public static final String LINK_TEMPERATURE = "LINK TEMPERATURE";
  public static final String SPOT_OBSCURATION = "spot obscuration";
  public static final String SPRINKLER_LINK_TEMPERATURE = 
      "SPRINKLER LINK TEMPERATURE";
  public static final String ASPIRATION = "aspiration";
  public static final String HEAT_FLOW = "HEAT FLOW";
  public static final String MASS_FLOW = "MASS FLOW";
  public static final String VOLUME_FLOW = "VOLUME FLOW";
  
  //=====================================================================
  //                   (CONSTRUCTORS AND FACTORY METHODS)
  //=====================================================================

  public MeasurementMap(Measurements msrmgr)
  {
    // Must be assigned before the map calls below, because map asks this manager for its existing
    // instance.
    d_msrmgr = msrmgr;

    // The first name given becomes the name written on output. Later names, such as the underscore
    // form here, are only accepted when reading.
    map(Measurements.ABSORPTION_COEFFICIENT, 
        "ABSORPTION COEFFICIENT", "ABSORPTION_COEFFICIENT");

    map(Measurements.CARBON_DIOXIDE, "carbon dioxide");
    map(Measurements.CARBON_MONOXIDE, "carbon monoxide");
    map(Measurements.DENSITY, "DENSITY");
    map(Measurements.DIVERGENCE, "DIVERGENCE");
    
    map(Measurements.EXTINCTION_COEFFICIENT, "extinction coefficient");
    map(Measurements.FUEL, "fuel");
    map(Measurements.H, "H");
    map(Measurements.HRRPUV, "HRRPUV");
    map(Measurements.HYDROGEN, "hydrogen");
    
    map(Measurements.MIXTURE_FRACTION,
        "MIXTURE FRACTION", "MIXTURE_FRACTION");
    map(Measurements.NITROGEN, "nitrogen");
    
    map(Measurements.OTHER, "other");
    map(Measurements.OTHER_MASS_FRACTION, "other mass fraction");
    map(Measurements.OXYGEN, "oxygen");
    map(Measurements.OXYGEN_MASS_FRACTION, "oxygen mass fraction");

    map(Measurements.PRESSURE, "PRESSURE");
    map(Measurements.RADIATIVE_HEAT_FLUX_GAS, "RADIATIVE HEAT FLUX GAS");
    
    map(Measurements.SOOT, "soot");
    map(Measurements.SOOT_VOLUME_FRACTION, "soot volume fraction");
    map(Measurements.SOOT_DENSITY, "soot density");

    map(Measurements.TEMPERATURE, "TEMPERATURE");
    map(Measurements.THERMOCOUPLE, "THERMOCOUPLE");
    map(Clock.TIME, "TIME");
    
    map(Measurements.U_VELOCITY, "U-VELOCITY");
    map(Measurements.V_VELOCITY, "V-VELOCITY");
    map(Measurements.W_VELOCITY, "W-VELOCITY");
    map(Measurements.VELOCITY, "VELOCITY");
    map(Measurements.VISCOSITY, "VISCOSITY");
    map(Measurements.VISIBILITY, "visibility");
    
    map(Measurements.WATER_VAPOR, "water vapor", "WATER VAPOR");
    map(Measurements.WATER_VAPOR_MASS_FRAC, "water vapor mass fraction");


    map(Measurements.ADIABATIC_SURFACE_TEMPERATURE,
      "ADIABATIC SURFACE TEMPERATURE", "ADIABATIC_SURFACE_TEMPERATURE");

    map(Measurements.BACK_WALL_TEMPERATURE, 
      "BACK WALL TEMPERATURE", "BACK_WALL_TEMPERATURE");

    map(Measurements.BURNING_RATE, "BURNING RATE",  "BURNING_RATE");

    map(Measurements.CONVECTIVE_FLUX, 
        "CONVECTIVE HEAT FLUX", "CONVECTIVE_FLUX");

    map(Measurements.GAS_TEMPERATURE, "GAS TEMPERATURE");

    map(Measurements.GAUGE_HEAT_FLUX, "GAUGE HEAT FLUX",  "GAUGE_HEAT_FLUX");

    map(Measurements.HEAT_FLUX, 
        "NET HEAT FLUX", "HEAT_FLUX");

    map(Measurements.HEAT_TRANSFER_COEFFICIENT, 
        "HEAT TRANSFER COEFFICIENT", "HEAT_TRANSFER_COEFFICIENT");

    map(Measurements.INCIDENT_HEAT_FLUX, 
        "INCIDENT HEAT FLUX", "INCIDENT_HEAT_FLUX");

    map(Measurements.INSIDE_WALL_TEMPERATURE, 
      "INSIDE WALL TEMPERATURE", "INSIDE_WALL_TEMPERATURE");

    map(Measurements.MASS_LOSS, "MASS LOSS",  "MASS_LOSS");
    map(Measurements.NORMAL_VELOCITY, 
      "NORMAL VELOCITY", "NORMAL_VELOCITY");

    map(Measurements.PRESSURE_COEFFICIENT, 
        "PRESSURE COEFFICIENT", "PRESSURE_COEFFICIENT");

    map(Measurements.RADIATIVE_FLUX, 
        "RADIATIVE HEAT FLUX", "RADIATIVE_FLUX");

    map(Measurements.RADIOMETER, "RADIOMETER");
    map(Measurements.SURFACE_DENSITY, "SURFACE DENSITY");
    map(Measurements.WALL_TEMPERATURE, 
      "WALL TEMPERATURE", "WALL_TEMPERATURE");

    map(Measurements.WALL_THICKNESS, 
        "WALL THICKNESS", "WALL_THICKNESS");

    // These use the class constants so that other code can compare against the same strings.
    map(Measurements.HEAT_FLOW, HEAT_FLOW);
    map(Measurements.HRR, "HRR");
    map(Measurements.MASS_FLOW, MASS_FLOW);
    map(Measurements.VOLUME_FLOW, VOLUME_FLOW);
    map(Measurements.LAYER_HEIGHT, "LAYER HEIGHT");
    map(Measurements.LOWER_TEMPERATURE, "LOWER TEMPERATURE");
    map(Measurements.PATH_OBSCURATION, "path obscuration");
    map(Measurements.UPPER_TEMPERATURE, "UPPER TEMPERATURE");

    // This picks up object measurements the manager already holds. Producers added later are
    // registered through addMeasurementsFor.
    for (Measurement msr : msrmgr)
    {
      if (msr instanceof ObjectMsr<?>)
        mapObjectMeasurement((ObjectMsr<?>) msr);
    }
  }

  //=====================================================================
  //                           (PUBLIC METHODS)
  //=====================================================================
  
  private void map(Measurement msr, String... names)
  {
    assert names.length > 0;

    // The manager's own instance is preferred, so parsed records yield that same object. The
    // passed measurement is used only when getExisting returns null.
    Measurement existing = d_msrmgr.getExisting(msr);
    
    if (existing == null)
      existing = msr;

    for (String name : names)
      d_fdsNameMap.put(name, existing);

    // Keyed by the possibly replaced instance, so rendering works for the object that parsing
    // hands out.
    d_measurementMap.put(existing, names[0]);
  }

  public void addMeasurementsFor(IMsrProducer msrp)
  {
    // Registering the same producer again overwrites its entries rather than duplicating them.
    for (ObjectMsr<?> msr : msrp.getMeasurements())
      mapObjectMeasurement(msr);
  }
  
  private void mapObjectMeasurement(ObjectMsr<?> msr)
  {
    // Sources of any other type are ignored, and so are IDs that have no case in the add methods
    // below.
    if (msr.getSource() instanceof ExSpec)
      addExSpecMsr((ObjectMsr<ExSpec>) msr);
    else if (msr.getSource() instanceof Particle)
      addPartMsr((ObjectMsr<Particle>) msr);
    else if (msr.getSource() instanceof Material)
      addMatlMsr((ObjectMsr<Material>) msr);
 }

  private void addExSpecMsr(ObjectMsr<ExSpec> msr)
  {
    // For a species whose getName() is N, ID 1 registers quantity VOLUME FRACTION and legacy name
    // N_VF. ID 0 uses an empty suffix, so its legacy name is N itself. ID 5 has no legacy name.
    switch (msr.getID())
    {
      case 0: mapObjectMsr(msr, "MASS FRACTION", ""); break;
      case 1: mapObjectMsr(msr, "VOLUME FRACTION", "_VF"); break;
      case 2: mapObjectMsr(msr, "MASS FLUX X", "_FLUX_X"); break;
      case 3: mapObjectMsr(msr, "MASS FLUX Y", "_FLUX_Y"); break;
      case 4: mapObjectMsr(msr, "MASS FLUX Z", "_FLUX_Z"); break;
      case 5: mapObjectMsr(msr, "MASS FLUX", null); break;
    }
  }

  private void addPartMsr(ObjectMsr<Particle> msr)
  {
    switch (msr.getID())
    {
      case 0: mapObjectMsr(msr, "AMPUA", "_AMPUA"); break;
      case 1: mapObjectMsr(msr, "CPUA", "_CPUA"); break;
      case 2: mapObjectMsr(msr, "DROPLET FLUX X", "_FLUX_X"); break;
      case 3: mapObjectMsr(msr, "DROPLET FLUX Y", "_FLUX_Y"); break;
      case 4: mapObjectMsr(msr, "DROPLET FLUX Z", "_FLUX_Z"); break;
      case 5: mapObjectMsr(msr, "MPUA", "_MPUA"); break;
      case 6: mapObjectMsr(msr, "MPUV", "_MPUV"); break;
    }
  }

  private void addMatlMsr(ObjectMsr<Material> msr)
  {
    switch (msr.getID())
    {
      // Material ID 0 is registered as a direct name equal to the material's own name, so it
      // parses without an ID key. renderMeasurement still adds the material ID field for it.
      case 0: map(msr, msr.getSource().getName()); break;
      case 1: mapObjectMsr(msr, "SOLID DENSITY", null); break;
    }
  }

  private void mapObjectMsr(ObjectMsr msr, String quant, String legacySuffix)
  {
    // The standard quantity is always registered, and the legacy name only when a suffix is given.
    mapStandardObjMsr(msr, quant);

    if (legacySuffix != null)
      mapLegacyObjMsr(msr, legacySuffix);
  }
  
  private void mapStandardObjMsr(ObjectMsr msr, String quant)
  {
    FDSQuantToObjMsr q2o = d_objQuantLookupMap.get(quant);

    if (q2o == null)
    {
      // The lookup's source type comes from the first measurement registered for this quantity.
      // find uses that type to decide which record field holds the ID.
      q2o = new FDSQuantToObjMsr(msr.getSource().getClass());
      
      d_objQuantLookupMap.put(quant, q2o);
    }

    // Keyed by source name; a later source with the same name replaces the earlier one.
    q2o.d_idMsrMap.put(msr.getSource().getName(), msr);

    // The canonical name is the bare quantity. The source name is written separately into the ID
    // field by renderMeasurement.
    d_measurementMap.put(msr, quant);
  }

  private void mapLegacyObjMsr(ObjectMsr msr, String suffix)
  {
    String name = msr.getSource().getName();

    // Legacy names go only into the direct-name map, so they parse without an ID field, but output
    // still uses the standard quantity.
    d_fdsNameMap.put(name + suffix, msr);
  }

  public Measurement parseMeasurement(
    FDSParseRecord rec, 
    String quantKey, 
    String idKey, 
    String spKey, 
    String matIDKey,
    boolean quantRequired) 
    
    throws FDSRecordFormatException
  {
    String quant = rec.getString(quantKey);

    // A missing quantity throws when quantRequired is set and returns null otherwise.
    if (quant == null)
    {
      if (quantRequired)
        throw new FDSRecordFormatException(rec, Intl.__("Quantity missing."));
      else
        return null;
    }

    // Direct and legacy names are checked first, so quantities such as TEMPERATURE need no ID
    // field.
    Measurement msr = d_fdsNameMap.get(quant);

    if (msr != null)
      return msr;

    FDSQuantToObjMsr q2o = d_objQuantLookupMap.get(quant);

    if (q2o == null)
    {
      throw new FDSRecordFormatException(
        rec, String.format(Intl.__("Unknown quantity: %s"), quant));
    }

    // For example, QUANTITY "VOLUME FRACTION" with species field N returns the measurement
    // registered for species N, or throws if none exists.
    return q2o.find(rec, idKey, spKey, matIDKey);
  }
  
  public Measurement getMeasurement(String quant, String id)
  {
    // Uses the same lookup order as parseMeasurement, but returns null instead of throwing, and
    // uses id whatever the source type is.
    Measurement msr = d_fdsNameMap.get(quant);

    if (msr != null)
      return msr;

    FDSQuantToObjMsr q2o = d_objQuantLookupMap.get(quant);

    if (q2o == null)
      return null;

    return q2o.find(id);
  }
  
  public void renderMeasurement(
    FDSRenderRecord rec, 
    String quantKey, 
    String idKey, 
    String spKey, 
    String matIDKey,
    Measurement msr)
  {
    // A measurement that was never registered gives null here. With assertions disabled, that null
    // is written as the quantity.
    String name = d_measurementMap.get(msr);

    assert name != null;

    rec.setValue(quantKey, name);

    if (msr instanceof ObjectMsr<?>)
    {
      IMsrProducer p = ((ObjectMsr<?>) msr).getSource();

      String key = null;

      // The key chosen mirrors FDSQuantToObjMsr.find, so a rendered record parses back to the same
      // measurement.
      if (p instanceof Material)
        key = matIDKey;
      else if (p instanceof Particle)
        key = idKey;
      else if (p instanceof ExSpec)
        key = spKey;

      if (key != null)
        rec.setValue(key, p.getName());
    }
  }
  
  public String getFDSName(Measurement msr)
  {
    // Null for a measurement that was never registered.
    return d_measurementMap.get(msr);
  }
 
  //=====================================================================
  //                         (PROTECTED METHODS)
  //=====================================================================
  
  //=====================================================================
  //                          (PRIVATE METHODS)
  //=====================================================================

  //=====================================================================
  //                        (STATIC MEMBER DATA)
  //=====================================================================
  
  //=====================================================================
  //                         (PRIVATE CONSTANTS)
  //=====================================================================
  
  //=====================================================================
  //                      (NONSTATIC MEMBER DATA)
  //=====================================================================
  private final Measurements d_msrmgr;
  /**
   * Measurement to the canonical name used on output.
   */
  private final Map<Measurement, String> d_measurementMap = new HashMap<>();
  /**
   * Every accepted direct, alias or legacy name to its measurement.
   */
  private final Map<String, Measurement> d_fdsNameMap = new HashMap<>();

  /**
   * Object quantity name to the per-source lookup used when an ID field is needed.
   */
  private Map<String, FDSQuantToObjMsr> d_objQuantLookupMap = new HashMap<>();
  
  //=====================================================================
  //                        (STATIC INNER CLASSES)
  //=====================================================================

  //=====================================================================
  //                      (NONSTATIC INNER CLASSES)
  //=====================================================================
  
  private static class FDSQuantToObjMsr
  {
    public FDSQuantToObjMsr(Class<? extends IMsrProducer> type)
    {
      d_type = type;
      d_idMsrMap = new HashMap<>(5);
    }

    public Measurement find(FDSParseRecord rec, String particeIDKey,
      String specIDKey, String matIDKey) throws FDSRecordFormatException
    {
      String key = null;

      // isAssignableFrom lets subclasses of these source types select the same key.
      if (Particle.class.isAssignableFrom(d_type))
        key = particeIDKey;
      else if (ExSpec.class.isAssignableFrom(d_type))
        key = specIDKey;
      else if (Material.class.isAssignableFrom(d_type))
        key = matIDKey;
      else
        assert false;

      // key is null when the caller passed no key for this source kind, or when the type matched
      // none of the three and assertions are disabled.
      if (key == null)
        throw new FDSRecordFormatException(rec, Intl.__("Unsupported quantity."));

      String name = rec.getString(key);

      if (name == null)
      {
        throw new FDSRecordFormatException(rec, 
          String.format(Intl.__("No %s specified for quantity."), key));
      }

      // The record's ID must match a source name registered under this quantity.
      Measurement msr = d_idMsrMap.get(name);

      if (msr == null)
      {
        throw new FDSRecordFormatException(
          rec, String.format(Intl.__("Could not find %1$s, %2$s."), key, name));
      }

      return msr;
    }

    public Measurement find(String id)
    {
      // Returns null for an unknown id, without checking the source type.
      return d_idMsrMap.get(id);
    }
    
    private final Class<? extends IMsrProducer> d_type;
    private final Map<String, Measurement> d_idMsrMap;
  }
}
