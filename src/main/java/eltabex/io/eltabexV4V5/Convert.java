/*
 * Migrates a deserialized version 4 EltaBex model into the version 5 domain objects held by a
 * Serialized model, and records each lossy step as a warning that showWarnings displays later. The
 * entry point, fromLegacy(Serialized, ...), resets the target to its defaults and then converts
 * parameters, textures, grids, floors, particles, reactions, devices, outputs, surfaces and
 * obstructions. The steps run in an order where each one can find the objects that earlier steps
 * created. Overloaded fromLegacy methods and static helpers turn legacy unit values, points, ramps
 * and material fields into their new forms. One instance keeps shared state across all steps: the
 * warning report, a cache of sprinkler make parses and several name lookup tables.
 */
package eltabex.io.eltabexV4V5;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IPyroObject;
import eltabex.domain.Serialized;
import eltabex.domain.SimParams;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.Util;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.SliceList;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.reaction.Soot;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.tasks.FillGridsWithPartsTask;
import eltabex.domain.texture.ModelImage;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.io.fds.SPKReader;
import eltabex.legacy_2006_2.DirectionVector;
import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.domain.Activatable;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.BNDFRecord;
import eltabex.legacy_2006_2.domain.BufferModelImage;
import eltabex.legacy_2006_2.domain.FDSConvexPoly;
import eltabex.legacy_2006_2.domain.FileModelImage;
import eltabex.legacy_2006_2.domain.Floor;
import eltabex.legacy_2006_2.domain.HeadRecord;
import eltabex.legacy_2006_2.domain.HeatActivationEvent;
import eltabex.legacy_2006_2.domain.HeatActivationEventList;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.Hole;
import eltabex.legacy_2006_2.domain.IsofList;
import eltabex.legacy_2006_2.domain.IsofRecord;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.MaterialProfile;
import eltabex.legacy_2006_2.domain.PL3DRecord;
import eltabex.legacy_2006_2.domain.PartList;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.PipeRecord;
import eltabex.legacy_2006_2.domain.Ramp;
import eltabex.legacy_2006_2.domain.RampRecord;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.Slab;
import eltabex.legacy_2006_2.domain.SlcfList;
import eltabex.legacy_2006_2.domain.SlcfRecord;
import eltabex.legacy_2006_2.domain.SmodList;
import eltabex.legacy_2006_2.domain.SmodRecord;
import eltabex.legacy_2006_2.domain.SolidPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.SprkList;
import eltabex.legacy_2006_2.domain.SprkRecord;
import eltabex.legacy_2006_2.domain.Texture;
import eltabex.legacy_2006_2.domain.ThcpList;
import eltabex.legacy_2006_2.domain.ThcpRecord;
import eltabex.legacy_2006_2.domain.TimeActivationEvent;
import eltabex.legacy_2006_2.domain.TimeActivationEventList;
import eltabex.legacy_2006_2.domain.Vent;
import eltabex.legacy_2006_2.domain.Wall;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.WarningDlg;
import melvotra.scene3d.nativebuffered.Image;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;
import melvotra.util.IHasher;
import melvotra.util.IObjectFilter;
import melvotra.util.PtrHasher;
import melvotra.util.Sets;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theHashMap;
import melvotra.util.theUtil;

/**
 * Routines for converting EltaBex model files from version 4 to version 5.
 * 
 */
public class Convert {
   /**
    * Collects the warnings from every conversion step of this instance. The constructor sets it up
    * with a Record column and an Action column, and showWarnings displays it.
    */
   private WarningReport<Warning>                                         d_warnings;

   /**
    * Material field keys for the thermal properties that getThermalProps reads. Conductivity and
    * specific heat each have a constant key and a RAMP_ key. getThermalPropsOfChar uses the _CHAR
    * variants instead.
    */
   private static final String                                            EMISSIVITY                   = "EMISSIVITY";
   private static final String                                            KS                           = "KS";
   private static final String                                            KS_CHAR                      = "KS_CHAR";
   private static final String                                            RAMP_KS                      = "RAMP_KS";
   private static final String                                            RAMP_KS_CHAR                 = "RAMP_KS_CHAR";
   private static final String                                            C_P                          = "C_P";
   private static final String                                            C_P_CHAR                     = "C_P_CHAR";
   private static final String                                            RAMP_C_P                     = "RAMP_C_P";
   private static final String                                            RAMP_C_P_CHAR                = "RAMP_C_P_CHAR";
   private static final String                                            DELTA                        = "DELTA";
   private static final String                                            DENSITY                      = "DENSITY";
   private static final String                                            CHAR_DENSITY                 = "CHAR_DENSITY";
   private static final String                                            ALPHA                        = "ALPHA";
   private static final String                                            C_DELTA_RHO                  = "C_DELTA_RHO";

   /**
    * Surface profile types:
    */

   private static final int                                               PP_INERT                     = 0;
   private static final int                                               PP_ADIABATIC                 = 1;
   private static final int                                               PP_BURNER                    = 2;
   private static final int                                               PP_FANWIND                   = 3;
   private static final int                                               PP_FLAM_SOLID                = 4;
   private static final int                                               PP_FLAM_SOLID_CONST          = 5;
   private static final int                                               PP_NON_FLAM_SOLID            = 6;
   private static final int                                               PP_LIQ_FUEL                  = 7;
   private static final int                                               PP_CHAR_FUEL                 = 8;
   private static final int                                               PP_LIQ_THERMOPLASTIC         = 9;
   private static final int                                               PP_CHAR_THERMOPLASTIC        = 10;
   private static final int                                               PP_UNKNOWN                   = -1;
   /**
    * Maps the legacy "Surface Type" profile names to the PP_ codes above. getPP returns PP_UNKNOWN
    * when a name is not in this table or when the material has no Surface Type path.
    */
   private Map<String, Integer>                                           PP_LOOKUP                    = getPPLookup();

   /**
    * The four boundary condition types:
    */

   private static final int                                               BC_FIXED_TEMP                = 0;
   private static final int                                               BC_FIXED_FLUX                = 1;
   private static final int                                               BC_THERM_THICK               = 2;
   private static final int                                               BC_THERM_THIN                = 3;
   private static final int                                               BC_UNDEFINED                 = -1;
   /**
    * Maps a "Boundary Type" profile name to a BC_ code. getBC returns BC_UNDEFINED when that name,
    * or any level of the profile path leading to it, is missing.
    */
   private Map<String, Integer>                                           d_bcMap                      = getBCMap();

   /**
    * Event actions:
    */

   private static final int                                               ACTIVATE                     = 0;
   /**
    * Action codes that are compared with legacy event actions. convertEvents also passes them to
    * getCanBeTriggeredByAnyHeatDetector, so it can ask about activation and deactivation
    * separately.
    */
   private static final int                                               DEACTIVATE                   = 1;

   /**
    * RADI keys.
    */

   private static final String                                            ANGLE_INCREMENT              = "ANGLE_INCREMENT";
   /**
    * Keys into the legacy RADI group. The SimParams conversion reads each one as an int, a boolean
    * or a unit value, depending on the setting it feeds.
    */
   private static final String                                            RADTMP                       = "RADTMP";
   private static final String                                            KAPPA0                       = "KAPPA0";
   private static final String                                            CH4_BANDS                    = "CH4_BANDS";
   private static final String                                            WIDE_BAND_MODEL              = "WIDE_BAND_MODEL";
   private static final String                                            NMIEANG                      = "NMIEANG";
   private static final String                                            NUMBER_RADIATION_ANGLES      = "NUMBER_RADIATION_ANGLES";
   private static final String                                            PATH                         = "PATH";
   private static final String                                            TIME_STEP_INCREMENT          = "TIME_STEP_INCREMENT";

   /**
    * Lookup tables built once per instance by field initializers. They map gas-phase names,
    * integrated flow names and solid-phase names to the single Measurement that each name becomes.
    */
   private final Map<String, Measurement>                                 d_gasPhaseMap                = getGasPhaseMap();
   private final Map<String, Measurement>                                 d_intQuanMap                 = getIntegratedQuantities();
   /**
    * Caches parsed sprinkler make files by make name for the life of this instance. All sprinklers
    * of one make therefore start from the same parsed spray and link models.
    */
   private Map<String, SPKReader.SPKResult>                               d_sprkParses                 = new HashMap<>();
   private final Map<String, Measurement>                                 d_solidPhaseMap              = getSolidPhaseMap();

   /**
    * Only the warning report is set up here. The lookup maps and PP_LOOKUP are filled by field
    * initializers, which Java runs before this body.
    */
   public Convert() {
      String[] headers = { Intl.__("Record"), Intl.__("Action") };
      d_warnings = new WarningReport<>(Warning.class, Warning.getWarningInfoTypes(), headers, 0);
   }

   /**
    * Show any warnings associated with the conversion.
    */
   public void showWarnings(JFrame parent) {
      // An empty report shows no dialog. Otherwise the dialog is modal, so this call returns only
      // after the user closes it.
      if (d_warnings.isEmpty()) return;
      new WarningDlg<>(parent, Intl.__("File Conversion Warnings"),
            Intl.__("Please review the following items in your updated model to verify proper conversion."), d_warnings)
                  .doModal();
   }

   /**
    * Converts a legacy EltaBex model into version 5 domain objects.
    * 
    * @param eltabex
    *           EltaBex V5 model file.
    * @param v4
    *           EltaBex V4 model file.
    * @return V4 data migrated to version 5.
    */
   public Serialized fromLegacy(Serialized eltabex, eltabex.legacy_2006_2.Serialized v4) {
      // Resets the target to its defaults before any v4 data is applied. The steps below then add
      // to those defaults or replace them.
      eltabex.initDefaults();

      // The header sets only the job title; the full SimParams pass comes after particles. The
      // reaction step then receives the RadiationTransport from simParams and writes its radiative
      // loss fraction there.
      fromLegacy(eltabex.simParams, v4.d_headRecord);
      fromLegacy(eltabex.textures, v4.d_textures);
      fromLegacy(eltabex.grids, v4.d_grids, v4.d_synchronized);
      fromLegacy(eltabex.floors, v4.d_floors);
      // Particles are converted before surfaces, devices and outputs. Particle injection,
      // sprinkler sprays and particle-based measurements all look particles up, by ID or by kind.
      fromLegacy(eltabex.particles, v4.d_partList, v4.d_partDtpar);
      fromLegacy(eltabex.simParams, v4);
      fromLegacy(eltabex.reactions, v4.d_reactions, v4.d_reaction, eltabex.simParams.getRadiTransport());

      // Maps legacy heat detectors to the converted ones.
      theHashMap hdMap = new theHashMap<>(new PtrHasher());
      // The dry pipe is created before the sprinklers, so each converted sprinkler can be attached
      // to it. A null result means no positive pipe delay was set.
      DryPipe dryPipe = fromLegacy(eltabex.devices, v4.d_pipeRecord);

      // Smoke detectors, thermocouples and heat detectors are converted before sprinklers. The
      // heat detector step fills hdMap, which the obstruction step uses later to wire activation
      // events.
      fromLegacy(eltabex.devices, eltabex.smokeLinkModels, v4.d_smodList);
      fromLegacy(eltabex.devices, eltabex, v4.d_thcpList);
      fromLegacy(eltabex.devices, hdMap, eltabex.heatLinkModels, v4.d_heatDetectors);
      fromLegacy(eltabex.devices, eltabex.particles, eltabex.sprkLinkModels, eltabex.sprayModels, dryPipe, v4.d_sprkList);
      // The output steps run after particles and devices. That lets a per-particle quantity expand
      // into one measurement for each matching particle.
      fromLegacy(eltabex.boundaryOutput, eltabex, v4.d_bndfList);
      fromLegacy(eltabex.plot3d, eltabex, v4.d_pl3dRecord);
      fromLegacy(eltabex.isosurfaces, eltabex, v4.d_isofList);
      fromLegacy(eltabex.slices, eltabex, v4.d_slcfList);

      // Records that the converter does not handle are carried over unchanged into the new model.
      eltabex.unprocessedRecords = v4.d_unprocessedRecords;

      // Surfaces must exist before obstructions are converted, because setSurfs finds each face's
      // surface by its legacy material name in surfMgr.
      fromLegacy(eltabex.surfmgr, eltabex.matmgr, eltabex.particles, v4.d_materials);

      // The legacy top-level wall group becomes a composite, and the cast requires that group to
      // be a legacy FDSComposite. The result is wrapped in a manager for FDSObject.
      FDSComposite obs = (FDSComposite)fromLegacy(v4.d_walls, eltabex.devices, hdMap, eltabex.surfmgr);
      eltabex.obstructions = new FDSObjectManager<>(obs, true, FDSObject.class);
      // Particle clouds are filled last, because the fill task needs both the converted
      // obstructions and the converted grids.
      extractParticleClouds(eltabex.particles, v4.d_partList, obs, eltabex.grids);

      return eltabex;
   }

   /**
    * Converts one legacy unit value to the SI unit family of the given unit type. A null value
    * gives null. A compatible unit is kept together with its number. A missing or incompatible
    * unit keeps the raw number but labels it with the target unit and prints a note to standard
    * error. For example, 300 with no unit under UnitSystem.TEMP becomes 300 in SIUS's temperature
    * unit.
    */
   public static UnitDouble fromLegacy(eltabex.legacy_2006_2.melvotra.units.UnitDouble v4, int unitType) {
      if (v4 == null) return null;
      Unit<?> u = SIUS.unit(unitType);
      if (v4.getUnit() != null) {
         if (u.isCompatible(v4.getUnit())) {
            return new UnitDouble(v4.getValueNoUnit(), v4.getUnit());
         } else {
            System.err.println("Trying to convert to an incompatible unit:" + v4.getUnit() + "->" + u);
            return new UnitDouble(v4.getValueNoUnit(), u);
         }
      } else {
         System.err.println("Assuming unit of " + u);
         return new UnitDouble(v4.getValueNoUnit(), u);
      }
   }

   /**
    * Converts the array element by element with the same unit type. A null array gives null, and
    * null elements stay null.
    */
   public static UnitDouble[] fromLegacy(eltabex.legacy_2006_2.melvotra.units.UnitDouble[] v4, int unitType) {
      if (v4 == null) return null;
      UnitDouble[] buffer = new UnitDouble[v4.length];
      for (int i = 0; i < buffer.length; i++) {
         buffer[i] = Convert.fromLegacy(v4[i], unitType);
      }
      return buffer;
   }

   /**
    * Converts each point with the same unit type. A null array gives null, and null entries stay
    * null.
    */
   private static UnitPoint3D[] fromLegacy(eltabex.legacy_2006_2.UnitPoint3D[] v4, int unit) {
      if (v4 == null) return null;
      UnitPoint3D[] points = new UnitPoint3D[v4.length];
      for (int i = 0; i < points.length; i++) {
         points[i] = fromLegacy(v4[i], unit);
      }
      return points;
   }

   /**
    * The coordinates are read in the point's own unit and then labelled, so the numbers never
    * change. Only the label falls back to the target unit, when the legacy unit is missing or is
    * not compatible with it.
    */
   private static UnitPoint3D fromLegacy(eltabex.legacy_2006_2.UnitPoint3D v4, int unitType) {
      if (v4 == null) return null;
      Unit<?> u = SIUS.unit(unitType);
      Unit<?> locationUnit = v4.getUnit();

      if (locationUnit == null || !locationUnit.isCompatible(u)) { // Don't mess up distances even if you don't know the units.
         System.err.println("Trying to convert to an incompatible unit:" + locationUnit + "->" + u);
         locationUnit = u;
      }
      Point3d p3 = v4.getPoint3dValue(v4.getUnit());
      return new UnitPoint3D(p3, locationUnit);
   }

   /**
    * Follows the same rule as the 3D case, but the unit is taken from the x component alone.
    */
   private static UnitPoint2D fromLegacy(eltabex.legacy_2006_2.UnitPoint2D v4, int unitType) {
      if (v4 == null) return null;
      Unit<?> u = SIUS.unit(unitType);
      Unit<?> locationUnit = v4.x.getUnit();

      if (locationUnit == null || !locationUnit.isCompatible(u)) { // Don't mess up distances even if you don't know the units.
         System.err.println("Trying to convert to an incompatible unit:" + locationUnit + "->" + u);
         locationUnit = u;
      }
      Point2d p2 = v4.getP2dValue(v4.x.getUnit());
      return new UnitPoint2D(p2, locationUnit);
   }

   /**
    * All lengths use unit type UnitSystem.LENGTH, like every other coordinate in this class.
    */
   public static Grid fromLegacy(eltabex.legacy_2006_2.domain.Grid v4) {
      // A null legacy grid gives null. The corners and all three axis division lists are converted
      // independently.
      if (v4 == null) return null;
      UnitPoint3D minPoint = fromLegacy(v4.getMinPoint(), UnitSystem.LENGTH);
      UnitPoint3D maxPoint = fromLegacy(v4.getMaxPoint(), UnitSystem.LENGTH);
      return new Grid(v4.getName(), minPoint, maxPoint, fromLegacy(v4.getXDivisions(), UnitSystem.LENGTH),
            fromLegacy(v4.getYDivisions(), UnitSystem.LENGTH), fromLegacy(v4.getZDivisions(), UnitSystem.LENGTH));
   }

   private GridList fromLegacy(GridList grids, Vector<eltabex.legacy_2006_2.domain.Grid> v4Grids, boolean synchronized_) {
      // Clears the target list first, so the converted grids replace any default grid. Every grid
      // gets the same synchronized time step flag from the model.
      grids.taskClear().run();
      for (eltabex.legacy_2006_2.domain.Grid v4Grid : v4Grids) {
         Grid grid = fromLegacy(v4Grid);
         grid.setSyncTimeStep(synchronized_);
         grids.taskAdd(grid).run();
      }
      return grids;
   }

   private Image fromLegacy(eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image v4) {
      // Copies the raw pixel buffer and its layout fields one for one. The pixel data itself is
      // not transformed here.
      return new Image(v4.d_bytes, v4.d_width, v4.d_height, v4.d_pitch, v4.d_redOffset, v4.d_greenOffset, v4.d_blueOffset);
   }

   private ModelImage fromLegacy(eltabex.legacy_2006_2.domain.ModelImage v4) {
      // Only two legacy image kinds are handled. Buffer images also carry their base image; file
      // images do not. Anything else, null included, gives null.
      if (v4 instanceof BufferModelImage) {
         eltabex.legacy_2006_2.domain.BufferModelImage cast = (BufferModelImage)v4;
         return new eltabex.domain.texture.BufferModelImage(cast.getID(), fromLegacy(cast.getBaseImage()),
               v4.getAnchorImage(), fromLegacy(v4.getAnchorModel(), UnitSystem.LENGTH), v4.getAImage(), v4.getBImage(),
               fromLegacy(v4.getDistABModel(), UnitSystem.LENGTH), fromLegacy(v4.getZLocationModel(), UnitSystem.LENGTH), v4
                     .getOpacity());
      } else if (v4 instanceof FileModelImage) {
         FileModelImage cast = (FileModelImage)v4;
         return new eltabex.domain.texture.FileModelImage(cast.getID(), v4.getAnchorImage(), fromLegacy(v4
               .getAnchorModel(), UnitSystem.LENGTH), v4.getAImage(), v4.getBImage(), fromLegacy(v4.getDistABModel(),
               UnitSystem.LENGTH), fromLegacy(v4.getZLocationModel(), UnitSystem.LENGTH), v4.getOpacity());
      } else return null;
   }

   private FloorManager fromLegacy(FloorManager floors, Map<String, Floor> v4Floors) {
      // Clears existing floors before adding one floor per legacy entry, in the key order of the
      // given map. Bottom and top are converted as lengths, and the background image goes through
      // the image conversion.
      floors.taskClear().run();
      for (String key : v4Floors.keySet()) {
         Floor floor = v4Floors.get(key);
         eltabex.domain.Floor cur = new eltabex.domain.Floor(floor.getName(), fromLegacy(floor.getBottom(),
               UnitSystem.LENGTH), fromLegacy(floor.getTop(), UnitSystem.LENGTH), fromLegacy(floor.getBgImage()));
         floors.taskAdd(cur).run();
      }
      return floors;
   }

   private TextureDB fromLegacy(TextureDB db, eltabex.legacy_2006_2.TextureDB v4Db) {
      // Adds each legacy texture under its image ID without clearing the database first, so
      // textures already present remain.
      for (String key : v4Db.names()) {
         Texture texture = v4Db.getTexture(key);
         db.addToDB(texture.getImageID(), texture.getImage());
      }
      return db;
   }

   private static UnitDouble nonNull(eltabex.legacy_2006_2.melvotra.units.UnitDouble v4, UnitDouble v5Default,
         int unitType) {
      // The fallback is returned exactly as given, without conversion, and is used only when the
      // legacy value is null.
      return v4 != null ? fromLegacy(v4, unitType) : v5Default;
   }

   private static final Map<String, IColoring> getParticleColoringMap() {
      // Maps legacy particle quantity names to colorings. "none" maps to null, and so does any
      // name missing from the map, so both leave a particle without a coloring. The three droplet
      // keys choose a DropletColoring index, and the colour names choose a constant colour.
      Map<String, IColoring> rval = new HashMap<>();
      rval.put("none", null);
      rval.put("VELOCITY", new DropletColoring(Integer.valueOf(2)));
      rval.put("TEMPERATURE", new DropletColoring(Integer.valueOf(0)));
      rval.put("DIAMETER", new DropletColoring(Integer.valueOf(1)));
      rval.put("RED", new ConstColoring(Color.red));
      rval.put("BLUE", new ConstColoring(Color.blue));
      rval.put("BLACK", new ConstColoring(Color.black));
      rval.put("YELLOW", new ConstColoring(Color.yellow));
      rval.put("GREEN", new ConstColoring(Color.green));
      rval.put("MAGENTA", new ConstColoring(Color.magenta));
      rval.put("WHITE", new ConstColoring(Color.white));
      rval.put("CYAN", new ConstColoring(Color.cyan));
      return rval;
   }

   private IParticleDesc extractParticleDesc(PartRecord part, eltabex.legacy_2006_2.melvotra.units.UnitDouble dtpar,
         Map<String, IColoring> colorings) {
      // Defaults come from freshly built Output, SizeDistribution, ThermalProps, Pyrolysis and
      // FuelPyrolysis objects. Their fields are used wherever the legacy record holds null.
      Output defOut = new Output();
      // The insert interval dtpar is one model-wide value passed in by the caller, not a value
      // taken from each record.
      Output output = new Output(nonNull(part.getAge(), defOut.d_age, UnitSystem.TIME), dtpar != null ? fromLegacy(dtpar,
            UnitSystem.TIME) : defOut.d_dtInsert, part.getSample());
      IParticleDesc cur;

      // Massless particles become tracers with no colour and skip every size, thermal and
      // pyrolysis setting.
      if (part.getMassless()) {
         cur = new TracerPartDesc(null, output);
      } else {
         SizeDistribution defSd = new SizeDistribution();
         SizeDistribution particleDist = new SizeDistribution(nonNull(part.getDiameter(), defSd.d_medianDiameter,
               UnitSystem.LENGTH), new SizeDistribution.RosinRammler(part.getGamma()));
         ThermalProps defTp = new ThermalProps();
         // The legacy initial temperature is used only when its FDS flag is set. Otherwise the v5
         // default applies, even if a value is stored.
         UnitDouble initTemp = part.getInitTempFDS() ? fromLegacy(part.getInitTemp(), UnitSystem.TEMP)
               : defTp.d_initTemp;
         ThermalProps tp = new ThermalProps(nonNull(part.getDensity(), defTp.d_density, UnitSystem.DENSITY),
               nonNull(part.getSpecificHeat(), defTp.d_specificHeat, UnitSystem.SPEC_HEAT), initTemp);
         // An unknown quantity name yields null here, which gives the particle no coloring.
         IColoring coloring = colorings.get(part.getQuantity());
         int breakupAge = part.getDropSec();

         Pyrolysis defPyro = new Pyrolysis();
         UnitDouble meltingTemp = nonNull(part.getMeltTemp(), defPyro.d_meltingTemp, UnitSystem.TEMP);
         UnitDouble vapTemp = nonNull(part.getVapTemp(), defPyro.d_vapTemp, UnitSystem.TEMP);
         UnitDouble heatVap = nonNull(part.getHeatVap(), defPyro.d_heatOfVap, UnitSystem.HEAT_OF_VAPORIZATION);

         // Fuel is tested before water, so a record flagged as both becomes a fuel particle. Water
         // and generic particles share the same evaporation pyrolysis and differ only in
         // descriptor class.
         if (part.getFuel()) {
            FuelPyrolysis defFP = new FuelPyrolysis();
            FuelPyrolysis fp = new FuelPyrolysis(meltingTemp, vapTemp, heatVap, nonNull(part.getHeatCombust(),
                  defFP.d_heatOfCombustion, UnitSystem.HEAT_OF_COMBUSTION));
            cur = new FuelPartDesc(tp, fp, particleDist, output, coloring, breakupAge);
         } else if (part.getWater()) {
            Pyrolysis pyro = Pyrolysis.evapOn(meltingTemp, vapTemp, heatVap, null);
            cur = new WaterPartDesc(tp, pyro, particleDist, output, coloring, breakupAge);
         } else { // Just a generic particle.
            Pyrolysis pyro = Pyrolysis.evapOn(meltingTemp, vapTemp, heatVap, null);
            cur = new GenericPartDesc(tp, pyro, particleDist, output, coloring, breakupAge);
         }
      }
      return cur;
   }

   private ParticleList fromLegacy(ParticleList outList, PartList partList,
         eltabex.legacy_2006_2.melvotra.units.UnitDouble dtpar) {
      // Add all particles
      Map<String, IColoring> colorings = getParticleColoringMap();
      // Each record becomes a Particle with the same ID. One coloring map is shared by every
      // descriptor built in this loop.
      for (PartRecord part : partList) {
         outList.taskAdd(new Particle(part.getID(), extractParticleDesc(part, dtpar, colorings))).run();
      }
      return outList;
   }

   /**
    * Only particles flagged for initial droplets get a cloud, filled across all grids with a
    * constant count per cell. A missing mass-per-volume becomes 1.0 in unit type UnitSystem.DENSITY.
    */
   private void extractParticleClouds(ParticleList outList, PartList partList, FDSComposite obs, GridList grids) {
      // The particle is looked up by the ID that the particle conversion added earlier, so this
      // must run after that step.
      for (PartRecord part : partList) {
         if (part.getInitDropFDS()) {
            int particlesPerCell = part.getInitDrop();
            Particle particle = outList.get(part.getID());

            // write the particle mass-volume density to the particle
            UnitDouble density = nonNull(part.getMassVol(), SIUS.newud(1.0, UnitSystem.DENSITY), UnitSystem.DENSITY);
            // A missing mass per volume falls back to 1.0, and the static flag is passed to the
            // fill task unchanged.
            boolean staticDist = part.getStatic();
            FillGridsWithPartsTask fillTask = new FillGridsWithPartsTask(null, obs, grids.toCollection(), particle,
                  new PartCloud.ConstDropletCount(particlesPerCell), density, staticDist);
            // The task runs at once, so each cloud is in the model when this method returns.
            fillTask.run();
         }
      }
   }

   /**
    * A null legacy texture info gives null. Width and height are converted as lengths.
    */
   private TextureInfo fromLegacy(eltabex.legacy_2006_2.domain.TextureInfo v4) {
      if (v4 == null) return null;
      return new TextureInfo(v4.getTexID(), fromLegacy(v4.getWidth(), UnitSystem.LENGTH), fromLegacy(v4.getHeight(), UnitSystem.LENGTH));
   }

   /**
    * Returns null when neither the material nor Material's defaults hold the key.
    */
   public static UnitDouble getUD(Material v4, String tag) {
      return getUD(v4, tag, null);
   }

   /**
    * Looks up the raw legacy value through getMatVal and converts it with the key's Material unit
    * type, after fromLegacyUnitType remaps that type. v5Default is returned unconverted when
    * nothing is found.
    */
   public static UnitDouble getUD(Material v4, String tag, UnitDouble v5Default) {
      eltabex.legacy_2006_2.melvotra.units.UnitDouble rval = getMatVal(v4, tag, (eltabex.legacy_2006_2.melvotra.units.UnitDouble)null);
      if (rval != null) return fromLegacy(rval, fromLegacyUnitType(Material.getUnitType(tag)));
      else return v5Default;
   }

   /**
    * The stored value must be a Double. Because getMatVal's cast is unchecked, a value of another
    * type fails with a ClassCastException in this method.
    */
   public static double getD(Material v4, String tag, double dDefault) {
      return getMatVal(v4, tag, dDefault).doubleValue();
   }

   /**
    * Works like getD, but for Boolean values. getI and getS below follow the same pattern for
    * Integer and String values.
    */
   public static boolean getB(Material v4, String tag, boolean dDefault) {
      return getMatVal(v4, tag, dDefault).booleanValue();
   }

   public static int getI(Material v4, String tag, int dDefault) {
      return getMatVal(v4, tag, dDefault).intValue();
   }

   public static String getS(Material v4, String tag, String dDefault) {
      return getMatVal(v4, tag, dDefault);
   }

   @SuppressWarnings("unchecked")
   public static <T> T getMatVal(Material v4, String tag, T defaultValue) {
      // Falls back in order: the material's own value, then Material's default for the tag, then
      // the caller's default. The casts are unchecked, so a stored value of another type fails
      // only where the caller uses it as T.
      T rval = (T)v4.getValue(tag);
      if (rval != null) return rval;
      rval = (T)Material.getDefaultValue(tag);
      if (rval != null) return rval;
      return defaultValue;
   }

   @SuppressWarnings("unchecked")
   public static Vector<UnitDouble> getVUD(Material v4, String tag) {
      // Converts a stored vector of legacy unit values element by element, using the key's
      // remapped unit type. It returns null when the material has no value, without consulting
      // Material's defaults.
      Vector<eltabex.legacy_2006_2.melvotra.units.UnitDouble> v4Val = (Vector<eltabex.legacy_2006_2.melvotra.units.UnitDouble>)v4
            .getValue(tag);
      if (v4Val == null) return null;
      Vector<UnitDouble> rval = new Vector<>();
      int unitType = fromLegacyUnitType(Material.getUnitType(tag));
      for (int i = 0; i < v4Val.size(); i++) {
         rval.add(fromLegacy(v4Val.get(i), unitType));
      }
      return rval;
   }

   public static IHeatBasedValue hbvFromMaterial(Material v4, String vKey, String rKey) {
      // A defined ramp key takes priority over the constant key. Only the last record's time and
      // value unit types label the built ramp, and an empty ramp keeps both unit types at 0.
      if (v4.isDefined(rKey)) {
         Ramp ramp = (Ramp)v4.getValue(rKey);
         List<eltabex.domain.Ramp.Entry> entries = new ArrayList<>();
         int tunits = 0;
         int funits = 0;
         for (RampRecord record : ramp.getRecords()) {
            tunits = Convert.fromLegacyUnitType(record.getTUnit());
            funits = Convert.fromLegacyUnitType(record.getFUnit());
            entries.add(new eltabex.domain.Ramp.Entry(fromLegacy(record.getT(), tunits), fromLegacy(record.getF(), funits)));
         }
         eltabex.domain.Ramp rval = new eltabex.domain.Ramp(entries, tunits, funits);
         return new IHeatBasedValue.Custom(rval);
      } else {
         // Without a ramp, the constant may be null when neither the material nor Material's
         // defaults hold vKey; it is wrapped as it is.
         UnitDouble v = Convert.getUD(v4, vKey);
         return new IHeatBasedValue.Constant(v);
      }
   }

   public static TimeFunction tfFromMaterial(Material v4, String cons, String ramp) {
      // The ramp is fetched first but used only when the constant key is not defined.
      Ramp fRamp = (Ramp)v4.getValue(ramp);
      // A defined constant decides the shape by its sign. A constant of 30 gives TanH(30), and
      // -300 gives TSquared(300). Otherwise a ramp with records becomes a custom function, and
      // anything else gives the default function.
      if (v4.isDefined(cons)) {
         UnitDouble abs = Convert.getUD(v4, cons);
         if (abs.getValueNoUnit() >= 0) {
            return new TimeFunction.TanH(abs);
         } else {
            return new TimeFunction.TSquared(abs.negate());
         }
      } else if (fRamp != null && !fRamp.getRecords().isEmpty()) {
         List<eltabex.domain.Ramp.Entry> entries = new ArrayList<>();
         int tunits = 0;
         int funits = 0;
         for (RampRecord record : fRamp.getRecords()) {
            tunits = Convert.fromLegacyUnitType(record.getTUnit());
            funits = Convert.fromLegacyUnitType(record.getFUnit());
            entries.add(new eltabex.domain.Ramp.Entry(fromLegacy(record.getT(), tunits), fromLegacy(record.getF(), funits)));
         }
         eltabex.domain.Ramp eltabexRamp = new eltabex.domain.Ramp(entries, tunits, funits);
         return new TimeFunction.Custom(eltabexRamp);
      } else return TimeFunction.newDefault();
   }

   /**
    * Mass flux is only set for particles that have mass.
    */

   public static ParticleInjection getPartInj(Material v4, ParticleList plist) {
      // PART_ID names the injected particle. When PARTICLES is true, the shared TRACER particle is
      // used instead, and a massless tracer is added if the list has none or its TRACER entry has
      // mass. The assertion requires PART_ID to be unset in that case.
      String particleID = (String)v4.getValue("PART_ID");
      if (Convert.getB(v4, "PARTICLES", false)) {
         Particle tracer = plist.get(ParticleList.TRACER);
         if (tracer == null || !tracer.isMassless()) {
            plist
                  .taskAdd(new Particle(ParticleList.TRACER, new TracerPartDesc(Color.BLACK, new Output()))).run();
         }
         assert particleID == null;
         particleID = ParticleList.TRACER;
      }
      if (particleID != null) {
         Particle particle = plist.get(particleID);
         // NPPC falls back to Material's default for the key and then to 1.
         int nppc = Convert.getI(v4, "NPPC", 1);
         ParticleInjection def = new ParticleInjection();
         // A particle with mass gets a new UnitDouble built from the default mass flux, and a
         // massless one gets null. A PART_ID that matches no particle in plist leaves particle
         // null.
         UnitDouble massFlux = particle.isMassless() ? null : new UnitDouble(def.d_massFlux);
         return new ParticleInjection(particle, nppc, massFlux);
      } else return null;
   }

   /**
    * If the value of the field with key contained in unusedFdsMaterial is the default, then remove from set.
    */
   public static void removeIfDefault(Material v4, Set<String> unusedFdsMaterial, String key) {
      // Keys not in the set are left alone. A listed key is removed only when its value equals
      // Material's default, as judged by theUtil.equal.
      if (unusedFdsMaterial.contains(key)) {
         if (theUtil.equal(v4.getValue(key), Material.getDefaultValue(key))) {
            unusedFdsMaterial.remove(key);
         }
      }
   }

   /**
    * @param warnings
    *           Warnings that should be added to, in our summary listing.
    */
   public ISurfDesc cvtMatBurnerFire(Material v4, MaterialManager matMgr, ParticleList plist, WarningReport warnings) {
      // Builds a burner from the heat release rate per unit area and its time function, the
      // E_COEFFICIENT value, temperature regulation from CvtSolid and any particle injection.
      TimeFunction tau = tfFromMaterial(v4, "TAU_Q", "RAMP_Q");
      UnitDouble hrrpua = Convert.getUD(v4, "HRRPUA");
      UnitDouble rcCoef = Convert.getUD(v4, "E_COEFFICIENT");
      HeatRelease.HRRType hrr = new HeatRelease.HRRType(hrrpua, tau);

      HeatRelease hr = new HeatRelease(hrr, rcCoef);
      TempRegulation tempReg = CvtSolid.getTempRegulation(v4, warnings);

      ParticleInjection partInj = getPartInj(v4, plist);

      // Every other key the material uses with a non-default value is reported as dropped, in one
      // warning for this material. Repeated names in the list have no extra effect.
      checkForUnusedMatFieldsFromUsed(v4, warnings, "HRRPUA", "E_COEFFICIENT", "TAU_Q", "RAMP_Q", "PARTICLES",
            "PART_ID", "NPPC", "PHASE", "TMPWAL", "HEAT_FLUX", "TAU_Q", "RAMP_Q", "EMISSIVITY");

      return new BurnerSurfDesc(tempReg, hr, partInj);
   }

   /**
    * Any fields listed in unused which are set in material to a non-default value are recorded as dropped.
    * 
    * @param v4
    * @param warnings
    *           Warnings summary.
    * @param unused
    *           Unused fields.
    */
   public static void checkForUnusedMatFieldsFromUnused(Material v4, WarningReport warnings, String... unused) {
      // Keeps only the listed keys whose value is non-null and differs from Material's default,
      // then reports them. If the list is KS and DELTA and only KS holds a non-default value, the
      // warning lists KS alone.
      Set<String> unusedHS = Sets.fromArrayHS(unused);

      for (Iterator<String> itr = unusedHS.iterator(); itr.hasNext();) {
         String key = itr.next();
         Object value = v4.getValue(key);
         if (value == null || theUtil.equal(value, Material.getDefaultValue(key))) {
            itr.remove();
         }
      }

      checkUnusedMatFields(v4, warnings, unusedHS);
   }

   /**
    * Any fields set in material to a non-default value which are not listed in used are recorded as dropped.
    * 
    * @param v4
    * @param warnings
    *           Warnings summary.
    * @param used
    *           Used fields.
    */
   public static void checkForUnusedMatFieldsFromUsed(Material v4, WarningReport warnings, String... used) {
      // Starts from every key the material used, sorted by the TreeSet, and removes the listed
      // keys. The remaining non-default keys are reported. A material with KS and DELTA set and
      // only KS listed reports DELTA.
      Set<String> usedKeysC = new TreeSet<>(v4.getUsedKeysC());
      for (String use : used) {
         usedKeysC.remove(use);
      }
      /*
       * Remove values set to default:
       */
      for (Iterator<String> itr = usedKeysC.iterator(); itr.hasNext();) {
         String key = itr.next();
         if (theUtil.equal(v4.getValue(key), Material.getDefaultValue(key))) {
            itr.remove();
         }
      }
      checkUnusedMatFields(v4, warnings, usedKeysC);
   }

   private static void checkUnusedMatFields(Material v4, WarningReport warnings, Set<String> usedKeysC) {
      // Writes one warning per material, labelled with its FDS type and name joined by a colon.
      // The keys are joined with commas, and the substring drops the trailing comma, so a sorted
      // set of KS and DELTA gives "DELTA,KS". An empty set writes nothing.
      if (!usedKeysC.isEmpty()) {
         StringBuffer sb = new StringBuffer();
         for (String key : usedKeysC) {
            sb.append(key + ",");
         }
         String msg = sb.substring(0, sb.length() - 1);
         warnings.addWarning(new Warning(v4.getFDSType() + ":" + v4.getName(),
               Intl.__("Dropped Record(s): ") + msg));
      }
   }

   public static Backing getBacking(String bright) {
      // Matching ignores case. Null or any other text gives an air gap backing.
      if (bright != null && bright.equalsIgnoreCase("INSULATED")) return new Backing.Insulated();
      else if (bright != null && bright.equalsIgnoreCase("EXPOSED")) return new Backing.Exposed();
      else return new Backing.AirGap();
   }

   private static UnitDouble getSteadyStateVal(IHeatBasedValue specHeat) {
      // Reduces a value that may vary with temperature to one number. A custom ramp gives its last
      // record's value, an empty ramp gives zero in the ramp's value unit type, and anything other
      // than Custom is cast to Constant and its value returned.
      if (specHeat instanceof IHeatBasedValue.Custom) {
         eltabex.domain.Ramp cur = ((IHeatBasedValue.Custom)specHeat).value;
         if (cur.getRecords().isEmpty()) {
            return SIUS.newud(0.0, cur.getFUnitType());
         } else {
            return cur.getRecords().get(cur.getRecords().size() - 1).f;
         }
      } else {
         return ((IHeatBasedValue.Constant)specHeat).value;
      }
   }

   private static int getMatUnitType(String key) {
      // Returns the Material unit type for the key after the fromLegacyUnitType remapping.
      return fromLegacyUnitType(Material.getUnitType(key));
   }

   /**
    * Converts a V4 profile to a V5 non-adiabiatic (temp or flux), non-burning thermal profile.
    * 
    * @param v4
    *           EltaBex V4 profile.
    * @param thermallyThick
    *           true if boundary conditions are set to thermally thick, false for thermally thin.
    */
   public static ThermalThickness getThermalProps(Material v4, boolean thermallyThick, WarningReport warnings) {
      // Uses the plain conductivity, specific heat and density keys. It passes no fixed
      // emissivity, so emissivity comes from the EMISSIVITY field, with 0 as the last fallback.
      return getThermalProps(v4, thermallyThick, KS, RAMP_KS, C_P, RAMP_C_P, DENSITY, null, warnings);
   }

   public static eltabex.domain.boundcond.mat.ThermalProps getThermalPropsOfChar(Material v4, boolean thermallyThick,
         WarningReport warnings) {
      // Char properties use the _CHAR keys and a fixed emissivity of 1.0 instead of the EMISSIVITY
      // field. Only the ThermalProps part of the result is returned.
      return getThermalProps(v4, thermallyThick, KS_CHAR, RAMP_KS_CHAR, C_P_CHAR, RAMP_C_P_CHAR, CHAR_DENSITY, 1.0,
            warnings).d_thermalProps;
   }

   /**
    * Returns thermal properties of material.
    * 
    * @param v4
    * @param thermallyThick
    *           True if relevant boundary conditions are thermally thick.
    * @param k
    * @param rK
    * @param c
    * @param rC
    * @param rho
    * @param emissDefault
    *           Value to be used if emissivity is not defined.
    * @return
    */
   public static ThermalThickness getThermalProps(Material v4, boolean thermallyThick, String k, String rK, String c,
         String rC, String rho, Double emissDefault, WarningReport warnings) {
      eltabex.domain.boundcond.mat.ThermalProps defThermalProps = new eltabex.domain.boundcond.mat.ThermalProps();
      // The fallback thickness depends on the boundary type. Thermally thick materials use the
      // DELTA value, found through the usual lookups, and thermally thin ones use 1 mm.
      UnitDouble defThickness = thermallyThick ? Convert.getUD(v4, DELTA) : new UnitDouble(.001, SI.METER);

      // A null emissDefault means the value is read from EMISSIVITY, defaulting to 0.
      if (emissDefault == null) emissDefault = Convert.getD(v4, EMISSIVITY, 0d);

      IHeatBasedValue conductivity = null;
      IHeatBasedValue specificHeat = null;
      UnitDouble density = null;
      UnitDouble thickness = null;
      // Each property is taken only when the material itself defines it. Undefined properties stay
      // null, so the branches below can tell which ones are missing.
      if (v4.isDefined(k) || v4.isDefined(rK)) {
         conductivity = Convert.hbvFromMaterial(v4, k, rK);
      }
      if (v4.isDefined(c) || v4.isDefined(rC)) {
         specificHeat = Convert.hbvFromMaterial(v4, c, rC);
      }
      if (v4.isDefined(rho)) {
         density = Convert.getUD(v4, rho);
      }
      if (v4.isDefined(DELTA)) {
         thickness = Convert.getUD(v4, DELTA);
      }

      // When all four are defined, the result is returned straight away and any C_DELTA_RHO value
      // is ignored.
      if (conductivity != null && specificHeat != null && density != null && thickness != null) {
         return new ThermalThickness(new eltabex.domain.boundcond.mat.ThermalProps(conductivity, density, specificHeat,
               emissDefault.doubleValue(), defThermalProps.d_absorptionCoeff), thickness);
      } else if (v4.isDefined(C_DELTA_RHO)) {
         // With a C_DELTA_RHO product, a missing conductivity gets the v5 default. The warning
         // about it is written only for thermally thin materials. The product is then used to
         // derive one missing factor among density, specific heat and thickness.
         if (conductivity == null) {
            conductivity = defThermalProps.d_conductivity;
            if (!thermallyThick) {
               warnings.addWarning(new Warning(String.format(Intl.__("MATL: %s_MATL"), v4.getName()), String.format(
                     Intl.__("Conductivity set to default of %s."), conductivity.toString())));

            }
         }
         UnitDouble cdr = Convert.getUD(v4, C_DELTA_RHO);

         boolean setThickness = false;
         boolean setSpecHeat = false;
         // When two or three factors are missing, defaults fill all but one, which is then
         // derived. All three missing: set specific heat and thickness, derive density. Thickness
         // and density missing: set thickness, derive density. Thickness and specific heat
         // missing: set thickness, derive specific heat. Density and specific heat missing: set
         // specific heat, derive density. Each default filled in gets a warning.
         if (thickness == null && density == null && specificHeat == null) {
            setSpecHeat = true;
            setThickness = true;
         } else if (thickness == null && density == null) {
            setThickness = true;
         } else if (thickness == null && specificHeat == null) {
            setThickness = true;
         } else if (density == null && specificHeat == null) {
            setSpecHeat = true;
         }

         if (setThickness) {
            thickness = defThickness;
            warnings.addWarning(new Warning(String.format(Intl.__("SURF: %s"), v4.getName()), String.format(
                  Intl.__("Thickness set to default of %s."), defThickness.toString())));
         }
         if (setSpecHeat) {
            specificHeat = defThermalProps.d_specificHeat;
            warnings.addWarning(new Warning(String.format(Intl.__("MATL: %s_MATL"), v4.getName()), String.format(
                  Intl.__("Specific heat set to default of %s."), specificHeat.toString())));
         }

         // Every factor is read in the SI unit of its own key's unit type, so the divisions below
         // combine consistent numbers.
         double cdrV = cdr.getValue(SIUS.unit(getMatUnitType(C_DELTA_RHO)));
         Unit<?> specHeatU = SIUS.unit(getMatUnitType(c));
         Unit<?> thicknessU = SIUS.unit(getMatUnitType(DELTA));
         Unit<?> densityU = SIUS.unit(getMatUnitType(rho));

         // Derive the missing value so that the specified thermal inertia is kept.
         if (density == null) {
            // For example, a product of 1.6e6 with a steady specific heat of 1000 and a thickness
            // of 0.01 gives a density of 1.6e6 / 1000 / 0.01 = 160. A specific heat ramp
            // contributes its last value.
            double newVal = cdrV / getSteadyStateVal(specificHeat).getValue(specHeatU) / thickness.getValue(thicknessU);
            density = new UnitDouble(newVal, densityU);
         } else if (thickness == null) {
            double newVal = cdrV / getSteadyStateVal(specificHeat).getValue(specHeatU) / density.getValue(densityU);
            thickness = new UnitDouble(newVal, thicknessU);
         } else if (specificHeat == null) {
            double dens = density.getValue(densityU);
            double newVal = cdrV / thickness.getValue(thicknessU) / dens;
            specificHeat = new IHeatBasedValue.Constant(new UnitDouble(newVal, specHeatU));
         }
      } else {
         // Without a product, missing values fall back through the same lookups, which return
         // Material's defaults even for undefined keys. Thickness falls back to the value chosen
         // at the top of this method.
         if (density == null) {
            density = Convert.getUD(v4, rho);
         }
         if (conductivity == null) {
            conductivity = Convert.hbvFromMaterial(v4, k, rK);
         }
         if (specificHeat == null) {
            specificHeat = Convert.hbvFromMaterial(v4, c, rC);
         }
         if (thickness == null) {
            thickness = defThickness;
         }
      }

      return new ThermalThickness(new eltabex.domain.boundcond.mat.ThermalProps(conductivity, density, specificHeat,
            emissDefault.doubleValue(), defThermalProps.d_absorptionCoeff), thickness);
   }

   /**
    * Pairs the converted thermal properties with the layer thickness, which the ThermalProps built
    * here does not include.
    */
   public static class ThermalThickness {
      final public eltabex.domain.boundcond.mat.ThermalProps d_thermalProps;
      final public UnitDouble                                d_thickness;

      public ThermalThickness(eltabex.domain.boundcond.mat.ThermalProps heat, UnitDouble thickness) {
         d_thermalProps = heat;
         d_thickness = thickness;
      }
   }

   private Map<String, Integer> getPPLookup() {
      // Keys must match the legacy profile names exactly, including case and punctuation, because
      // lookups are plain HashMap gets.
      Map<String, Integer> PP = new HashMap<>();
      PP.put("Inert", PP_INERT);
      PP.put("Adiabatic", PP_ADIABATIC);
      PP.put("Burner Fire", PP_BURNER);
      PP.put("Fan/Wind", PP_FANWIND);
      PP.put("Flammable Solid", PP_FLAM_SOLID);
      PP.put("Flammable Solid (Constant HRR)", PP_FLAM_SOLID_CONST);
      PP.put("Non-Flammable Solid", PP_NON_FLAM_SOLID);
      PP.put("Liquid Fuel", PP_LIQ_FUEL);
      PP.put("Charring Fuel", PP_CHAR_FUEL);
      PP.put("Liquid Thermoplastic", PP_LIQ_THERMOPLASTIC);
      PP.put("Charring Thermoplastic", PP_CHAR_THERMOPLASTIC);
      return PP;
   }

   /**
    * @param v4
    * @return PP constant of the material's surface type.
    */
   private int getPP(Material v4) {
      // Reads only the top-level "Surface Type" list path. A missing path or an unlisted profile
      // name gives PP_UNKNOWN.
      int PPer = PP_UNKNOWN;

      MaterialProfile.ProfilePath pp = v4.getProfilePath().getListPaths().get(
            "Surface Type");
      if (pp != null) {
         Integer val = PP_LOOKUP.get(pp.getProfileName());
         if (val != null) {
            PPer = val.intValue();
         }
      }
      return PPer;
   }

   private static Map<String, Integer> getBCMap() {
      Map<String, Integer> rval = new HashMap<>();
      rval.put("Thermally Thick", BC_THERM_THICK);
      rval.put("Thermally Thin", BC_THERM_THIN);
      rval.put("Fixed Temperature", BC_FIXED_TEMP);
      rval.put("Fixed Heat Flux", BC_FIXED_FLUX);
      return rval;
   }

   private int getBC(Material v4) {
      // Walks three levels of the profile: the Surface Type list, its Boundary Conditions group,
      // then the Boundary Type list. A gap at any level gives BC_UNDEFINED.
      String key = null;

      MaterialProfile.ProfilePath pp = v4.getProfilePath().getListPaths().get(
            "Surface Type");
      if (pp != null) {
         pp = pp.getGroupPaths().get("Boundary Conditions");
         if (pp != null) {
            pp = pp.getListPaths().get("Boundary Type");
            if (pp != null) {
               key = pp.getProfileName();
            }
         }
      }
      if (key == null) {
         return BC_UNDEFINED;
      }
      Integer val = d_bcMap.get(key);
      if (val == null) {
         return BC_UNDEFINED;
      }
      return val.intValue();
   }

   private ISurfDesc getSurfDesc(SurfaceManager surfMgr, MaterialManager matMgr, ParticleList plist, Material v4) {
      String name = v4.getName();
      // Predefined material names reuse the descriptor of the surface that surfMgr already holds
      // under that name. Every other material is classified first by surface type and then by
      // boundary type.
      if (Material.isPredefinedMaterial(name)) {
         return surfMgr.get(name).getSurfDesc();
      } else {
         int thePP = getPP(v4);
         if (thePP == PP_INERT) {
            return new SurfDescStatic.Inert();
         } else if (thePP == PP_ADIABATIC) {
            return new SurfDescStatic.Adiabatic();
         } else if (thePP == PP_BURNER) {
            /*
             * Only one flavor of Material burner fire:
             */
            return cvtMatBurnerFire(v4, matMgr, plist, d_warnings);
         } else if (thePP == PP_FANWIND) {
            return CvtFanWind.cvtFanWind(v4, matMgr, plist, d_warnings);
         } else if (thePP == PP_CHAR_FUEL) {
            // Charring fuels and both liquid kinds are converted without looking at the boundary
            // type.
            return CvtSolid.getDescCharringFuel(v4, matMgr, getPartInj(v4, plist), d_warnings);
         } else if (thePP == PP_LIQ_FUEL || thePP == PP_LIQ_THERMOPLASTIC) {
            return CvtLiquid.getDescLiqFuel(v4, matMgr, getPartInj(v4, plist), d_warnings);
         } else {
            // From here the boundary type matters. A constant-HRR flammable solid with a fixed
            // temperature or a fixed flux is converted as a burner.
            int thePPC = getBC(v4);
            if (thePP == PP_FLAM_SOLID_CONST && (thePPC == BC_FIXED_TEMP || thePPC == BC_FIXED_FLUX)) {
               /*
                * Only one flavor of Material burner fire:
                */
               return cvtMatBurnerFire(v4, matMgr, plist, d_warnings);
            }
            ParticleInjection partInj = getPartInj(v4, plist);
            // Fixed temperature and fixed flux both become heaters for any surface type that
            // reaches this point. For example, PP_UNKNOWN with a fixed temperature gives a heater,
            // not Inert.
            if (thePPC == BC_FIXED_TEMP) {
               return CvtSolid.getDescHeater(v4, partInj, d_warnings);
            } else if (thePPC == BC_FIXED_FLUX) {
               return CvtSolid.getDescHeater(v4, partInj, d_warnings);
            } else {
               // Only BC_THERM_THICK counts as thermally thick. Thermally thin and undefined
               // boundary types both pass false.
               boolean thermallyThick = thePPC == BC_THERM_THICK;
               if (thePP == PP_FLAM_SOLID_CONST) {
                  return CvtSolid.getDescForcedHRR(v4, matMgr, partInj, thermallyThick, d_warnings);
               } else if (thePP == PP_NON_FLAM_SOLID) {
                  return CvtSolid.getDescNonFlammable(v4, matMgr, partInj, thermallyThick, d_warnings);
               } else if (thePP == PP_FLAM_SOLID || thePP == PP_CHAR_THERMOPLASTIC) {
                  return CvtSolid.getDescThermoplastic(v4, matMgr, partInj, thermallyThick, d_warnings);
               } else {
                  // Every PP code except PP_UNKNOWN is handled above, so only an unclassified
                  // material reaches here. It becomes Inert, with a warning naming it.
                  d_warnings
                        .addWarning(new Warning(Intl.__("Unable to convert SURF: I wasn't able to classify that material."),
                              String.format(Intl.__("Converted to Inert: %s"), v4.getName())));
                  return new SurfDescStatic.Inert();
               }
            }
         }
      }
   }

   private Surface fromLegacy(SurfaceManager surfMgr, MaterialManager matMgr, ParticleList plist, Material v4) {
      // A null material gives null. The surface keeps the legacy name, so setSurfs can later find
      // it by the legacy material name.
      if (v4 == null) return null;
      return new Surface(v4.getName(), v4.getColor(), fromLegacy(v4.getTextureInfo()), getSurfDesc(surfMgr, matMgr,
            plist, v4));
   }

   private SurfaceManager fromLegacy(SurfaceManager surfMgr, MaterialManager matMgr, ParticleList plist,
         MaterialList v4s) {
      // Each surface is added as soon as it is converted, so a material with a predefined name
      // reads the surface already present in surfMgr.
      for (Material vMaterial : v4s) {
         surfMgr.taskAdd(fromLegacy(surfMgr, matMgr, plist, vMaterial)).run();
      }
      return surfMgr;
   }

   /**
    * The hard part is hooking up the events. Do this using a recursive approach with the Composite pattern.
    */
   private FDSObject fromLegacy(eltabex.legacy_2006_2.domain.FDSObject vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      // Dispatches on the legacy runtime type. An unknown type trips the assertion, or returns
      // null when assertions are off, and the composite conversion skips null children.
      if (vObj instanceof eltabex.legacy_2006_2.domain.FDSComposite) {
         return fromLegacy((eltabex.legacy_2006_2.domain.FDSComposite)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof FDSConvexPoly) {
         return fromLegacy((FDSConvexPoly)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof Slab) {
         return fromLegacy((Slab)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof Vent) {
         return fromLegacy((Vent)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof AlignedBlock) {
         return fromLegacy((AlignedBlock)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof AlignedHole) {
         return fromLegacy((AlignedHole)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof Hole) {
         return fromLegacy((Hole)vObj, deviceMgr, hdMap, surfMgr);
      } else if (vObj instanceof Wall) {
         return fromLegacy((Wall)vObj, deviceMgr, hdMap, surfMgr);
      } else {
         assert (false);
         return null;
      }
   }

   private void setSurfs(eltabex.legacy_2006_2.domain.FDSObject vObj, FDSObject cur, SurfaceManager surfMgr,
         IObjectFilter<Surface> filter) {

      // Collects the names of rejected surfaces, so each one is warned about once per object,
      // however many faces use it.
      Set<String> safePleaseFilter = new HashSet<>();

      /*
       * Set the surfaces:
       */
      for (int i = 0; i < vObj.getNumFaces(); i++) {
         // A face with no legacy material, or whose material has no converted surface, keeps the
         // surface the object was built with.
         Material vSurf = vObj.getMaterial(i);
         if (vSurf != null) {
            Surface pSurf = surfMgr.get(vSurf.getName());
            if (pSurf != null) {
               // The object type's filter can reject a surface. The face then gets the INERT
               // surface from surfMgr.
               if (filter.shouldFilter(pSurf)) {
                  safePleaseFilter.add(pSurf.getName());
                  cur.setSurface(i, surfMgr.get((Object)"INERT"));
               } else {
                  cur.setSurface(i, pSurf);
               }
            }
         }
      }
      for (String safeError : safePleaseFilter) {
         d_warnings.addWarning(new Warning(String.format(Intl.__("%1$s cannot use the surface, %2$s."), cur.getName(),
               safeError), String.format(Intl.__("Using the surface, %s, instead."), "INERT")));
      }

   }

   private void convertEvents(Activatable vObj, IInPin puppetMaster, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap) {

      // An object flagged to react to any heat detector is wired to every converted heat detector
      // in deviceMgr, instead of to its listed detector events.
      boolean attachedToAllHDTrue = vObj.getCanBeTriggeredByAnyHeatDetector(ACTIVATE);
      boolean attachedToAllHDFalse = vObj.getCanBeTriggeredByAnyHeatDetector(DEACTIVATE);
 
      // Event type 0 holds time events and type 1 holds heat detector events, as the casts show.
      TimeActivationEventList timeEvents = (TimeActivationEventList)vObj.getEventsOfType(0);
      HeatActivationEventList hdEvents = (HeatActivationEventList)vObj.getEventsOfType(1);

      // Nothing is wired when the object has no events and neither any-detector flag is set.
      if ((timeEvents != null && !timeEvents.getAllEvents().isEmpty()) || (hdEvents != null && !hdEvents
            .getAllEvents().isEmpty()) || attachedToAllHDTrue || attachedToAllHDFalse) {

         /*
          * The main puppetmaster.
          */
         OrOp mainPuppet = new OrOp();

         if (timeEvents != null && !timeEvents.getAllEvents().isEmpty()) {
            Clock clock = Clock.INSTANCE;
            // Only the times at which the action changes are kept. Activate at 10 s, activate at
            // 20 s and deactivate at 30 s give the times 10 s and 30 s. The control starts on only
            // when the first event deactivates.
            SortedSet<UnitDouble> times = new TreeSet<>();
            Iterator<TimeActivationEvent> itr = timeEvents.getAllEvents().iterator();
            TimeActivationEvent prev = itr.next();
            boolean isStartOn = prev.getAction() == DEACTIVATE;
            times.add(Convert.fromLegacy((eltabex.legacy_2006_2.melvotra.units.UnitDouble)prev.getCriteria(), UnitSystem.TIME));
            while (itr.hasNext()) {
               TimeActivationEvent cur = itr.next();
               if (prev.getAction() != cur.getAction()) {
                  times.add(Convert.fromLegacy((eltabex.legacy_2006_2.melvotra.units.UnitDouble)cur.getCriteria(),
                        UnitSystem.TIME));
               }
               prev = cur;
            }
            // The custom control is driven by the first output pin of the shared clock and feeds
            // the OR that controls the object.
            CustomCtrl puppet = new CustomCtrl(isStartOn, times);

            puppet.getInputPin().connect(clock.getOutputPins().get(0));
            mainPuppet.getInputPin().connect(puppet.getOutputPins().get(0));
         }

         if (!attachedToAllHDTrue && !attachedToAllHDFalse) {
            if (hdEvents != null && !hdEvents.getAllEvents().isEmpty()) {
               // Events are grouped per legacy detector by identity. One detector with both an
               // activate and a deactivate event yields a single wire that uses both actions.
               Map<HeatDetector, Set<Integer>> hd2Events = new theHashMap<>(new PtrHasher());

               for (HeatActivationEvent event : (Collection<HeatActivationEvent>)hdEvents.getAllEvents()) {
                  HeatDetector hd = (HeatDetector)event.getCriteria();
                  Set<Integer> events = hd2Events.get(hd);
                  if (events == null) {
                     events = new HashSet<>();
                     hd2Events.put(hd, events);
                  }
                  events.add(event.getAction());
               }

               for (Map.Entry<HeatDetector, Set<Integer>> entry : hd2Events.entrySet()) {
                  // hdMap is filled by the heat detector conversion, which runs before the
                  // obstruction step.
                  eltabex.domain.devices.detectors.HeatDetector pHD = hdMap.get(entry.getKey());
                  Set<Integer> actions = entry.getValue();
                  IOutPin detectorOut = convertHDEvent(pHD, actions.contains(ACTIVATE), actions
                        .contains(DEACTIVATE));
                  mainPuppet.getInputPin().connect(detectorOut);
               }
            }
         } else {
            /*
             * Connect to all heat detectors:
             */
            for (IDevice device : deviceMgr) {
               // Both flags are passed for every detector. An object triggered by any detector on
               // activation only therefore gets a latched output from each one.
               if (device instanceof eltabex.domain.devices.detectors.HeatDetector) {
                  IOutPin detectorOut = convertHDEvent(
                        (eltabex.domain.devices.detectors.HeatDetector)device, attachedToAllHDTrue, attachedToAllHDFalse);
                  mainPuppet.getInputPin().connect(detectorOut);
               }
            }
         }

         /*
          * Fire the puppet.
          */
         puppetMaster.connect(mainPuppet.getOutputPins().get(0));

         // Runs only after the OR output is connected, so it sees the whole chain built for this
         // object.
         Util.deleteNoops(puppetMaster);

      }
   }

   /**
    * @param hd
    * @param addTrue
    * @param addFalse
    * @return The resulting event, which may be the heatdetector itself.
    */
   private IOutPin convertHDEvent(eltabex.domain.devices.detectors.HeatDetector hd, boolean addTrue, boolean addFalse) {
      // Activate only gives a latched output. Deactivate only gives a latched output, then
      // inverted. Both actions give the raw detector output, with no latch.
      boolean needLatch = addTrue && addFalse ? false : true;
      boolean needNot = addFalse && !addTrue ? true : false;

      // Starts from the detector's first output pin and wraps it in the latch and the NOT as
      // needed.
      IOutPin cur = hd.getOutputPins().get(0);
      if (needLatch) {
         LatchCtrl latch = new LatchCtrl();
         latch.getInputPin().connect(cur);
         cur = latch.getOutputPins().get(0);
      }
      if (needNot) {
         NotOp notOp = new NotOp();
         notOp.getInputPin().connect(cur);
         cur = notOp.getOutputPins().get(0);
      }
      return cur;
   }

   private void setFDSProps(eltabex.legacy_2006_2.domain.FDSObject vObj, FDSObject cur, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr,
         IObjectFilter<Surface> filter) {
      /*
       * Set the initial properties:
       */
      cur.taskSetName(vObj.getName()).run();
      // This is the common final step for every leaf object type. After the name comes colour and
      // visibility, then the faces through setSurfs, then event wiring into the object's input
      // pin.
      cur.setColor(vObj.getColor());
      cur.setVisible(vObj.isVisible());
      setSurfs(vObj, cur, surfMgr, filter);
      convertEvents(vObj, cur.getInputPin(), deviceMgr, hdMap);
   }

   private FDSObject fromLegacy(eltabex.legacy_2006_2.domain.FDSComposite vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      // Converts the children recursively by index and keeps their order. Null children, from
      // unknown legacy types, are left out.
      FDSComposite cur = new FDSComposite(vObj.getName());
      for (int i = 0; i < vObj.size(); i++) {
         FDSObject child = fromLegacy(vObj.get(Integer.valueOf(i)), deviceMgr, hdMap, surfMgr);
         if (child != null) {
            cur.taskAdd(child).run();
         }
      }
      return cur;
   }

   private FDSObject fromLegacy(FDSConvexPoly vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {

      // The object is built with INERT as its default surface. setSurfs then replaces the faces
      // whose legacy material has a converted surface.
      Surface inert = surfMgr.get((Object)"INERT");
      eltabex.domain.geom.FDSConvexPoly cur = new eltabex.domain.geom.FDSConvexPoly(inert, fromLegacy(vObj.getPoints(),
            UnitSystem.LENGTH));
      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.FDSConvexPoly.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(Slab vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      Surface inert = surfMgr.get((Object)"INERT");
      eltabex.domain.geom.Slab cur = new eltabex.domain.geom.Slab(inert);
      // A slab is given by three points, at indices 0 to 2, plus a thickness and the same geometry
      // flags that blocks and walls carry.
      eltabex.legacy_2006_2.UnitPoint3D[] abc = vObj.getPoints();
      cur.setPoints(fromLegacy(abc[0], UnitSystem.LENGTH), fromLegacy(abc[1], UnitSystem.LENGTH), fromLegacy(abc[2], UnitSystem.LENGTH));
      cur.setThickness(fromLegacy(vObj.getThickness(), UnitSystem.LENGTH));
      cur.setIsSawtoothed(vObj.isSawtoothed());
      cur.setIsThickened(vObj.isThickened());
      cur.setPermitsHole(vObj.permitsHole());

      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.Slab.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(Vent vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      Surface inert = surfMgr.get((Object)"INERT");
      eltabex.domain.geom.Vent cur = new eltabex.domain.geom.Vent(vObj.getName(), inert);
      cur.setActualGeometry(fromLegacy(vObj.getMinPoint(), UnitSystem.LENGTH), fromLegacy(vObj.getMaxPoint(), UnitSystem.LENGTH));
      // The legacy normal is stored as a point. It is read in metres and scaled to unit length, so
      // (0, 0, 2) becomes (0, 0, 1). A null normal stays null.
      Vector3d norm = null;
      UnitPoint3D snapshot = fromLegacy(vObj.getNormal(), UnitSystem.LENGTH);
      if (snapshot != null) {
         norm = snapshot.getVector3dValue(SI.METER);
         norm.normalize();

      }
      cur.setNormal(norm);
      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.Vent.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(AlignedBlock vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      Surface inert = surfMgr.get((Object)"INERT");
      eltabex.domain.geom.AlignedBlock cur = new eltabex.domain.geom.AlignedBlock(vObj.getName(), inert);
      cur.setMaxPoint(fromLegacy(vObj.getMaxPoint(), UnitSystem.LENGTH));
      cur.setMinPoint(fromLegacy(vObj.getMinPoint(), UnitSystem.LENGTH));
      cur.setIsSawtoothed(vObj.isSawtoothed());
      cur.setIsThickened(vObj.isThickened());
      cur.setPermitsHole(vObj.permitsHole());

      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.AlignedBlock.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(AlignedHole vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      eltabex.domain.geom.AlignedHole cur = new eltabex.domain.geom.AlignedHole(fromLegacy(vObj.getMinPoint(), UnitSystem.LENGTH),
            fromLegacy(vObj.getMaxPoint(), UnitSystem.LENGTH));
      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.AlignedHole.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(Hole vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      eltabex.domain.geom.Hole cur = new eltabex.domain.geom.Hole(fromLegacy(vObj.getStartPoint(), UnitSystem.LENGTH), fromLegacy(
            vObj.getEndPoint(), UnitSystem.LENGTH), fromLegacy(vObj.getBottom(), UnitSystem.LENGTH), fromLegacy(vObj.getTop(), UnitSystem.LENGTH),
            fromLegacy(vObj.getThickness(), UnitSystem.LENGTH));
      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.Hole.getSurfaceFilter());
      return cur;
   }

   private FDSObject fromLegacy(Wall vObj, DeviceManager deviceMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, SurfaceManager surfMgr) {
      Surface inert = surfMgr.get((Object)"INERT");
      eltabex.domain.geom.Wall cur = new eltabex.domain.geom.Wall(vObj.getName(), inert);
      cur.setBottom(fromLegacy(vObj.getBottom(), UnitSystem.LENGTH));
      cur.setTop(fromLegacy(vObj.getTop(), UnitSystem.LENGTH));
      cur.setStartPoint(fromLegacy(vObj.getStartPoint(), UnitSystem.LENGTH));
      cur.setEndPoint(fromLegacy(vObj.getEndPoint(), UnitSystem.LENGTH));
      cur.setThickness(fromLegacy(vObj.getThickness(), UnitSystem.LENGTH));
      cur.setIsSawtoothed(vObj.isSawtoothed());
      cur.setIsThickened(vObj.isThickened());
      cur.setPermitsHole(vObj.permitsHole());

      setFDSProps(vObj, cur, deviceMgr, hdMap, surfMgr, eltabex.domain.geom.Wall.getSurfaceFilter());
      return cur;
   }

   private SimParams fromLegacy(SimParams simParams, eltabex.legacy_2006_2.Serialized v4) {
      // Deal with 'simulationType':
      if (v4.d_simulationType == 0) {
         // Simulation type 0 turns DNS off, and any other value turns it on.
         simParams.getCalculations().setCalcDNS(false);
      } else {
         simParams.getCalculations().setCalcDNS(true);
      }

      // Deal with the other "simple" input items:
      simParams.getCalculations().setCalcIsothermal(v4.d_isothermal);
      // A baroclinic value of 0 disables the torque correction, and any other value enables it.
      if (v4.d_baroclinic == 0) {
         simParams.getCalculations().setCorrectBaroclinicTorque(false);
      } else {
         simParams.getCalculations().setCorrectBaroclinicTorque(true);
      }
      simParams.getCalculations().setCsmag(v4.d_smag);
      // Flame extinction is set only when the legacy flag is true, so false leaves the v5 default
      // in place.
      if (v4.d_useGasPhaseFireSuppression) simParams.getCalculations().setGPFlameExtinction(
            v4.d_useGasPhaseFireSuppression);
      simParams.getCalculations().setPrandtlNum(v4.d_prandtl);
      simParams.getCalculations().setSchmidtNum(v4.d_schmidt);
      // calculations: Not passing calcIncompressible.

      // Deal with the quantities which require units:
      if (v4.d_ambientPressure != null) {
         simParams.getEnvironment().setAmbPressure(Convert.fromLegacy(v4.d_ambientPressure, UnitSystem.PRESSURE));
      }
      if (v4.d_ambientTemp != null) {
         simParams.getEnvironment().setAmbTemp(Convert.fromLegacy(v4.d_ambientTemp, UnitSystem.TEMP));
      }
      if (v4.d_initVel != null) {
         simParams.getEnvironment().setAmbVel(Convert.fromLegacy(v4.d_initVel, UnitSystem.VELOCITY));
      }
      if (v4.d_atmTempLapse != null) {
         simParams.getEnvironment().setAtmLapseRate(Convert.fromLegacy(v4.d_atmTempLapse, UnitSystem.ATM_GRADIENT));
      }
      if (v4.d_gvec != null) {
         simParams.getEnvironment().setGravityAccel(Convert.fromLegacy(v4.d_gvec, UnitSystem.ACCEL));
      }

      // Deal with file output:

      BNDFList bndfList = v4.d_bndfList;
      // Only the first BNDF, ISOF and SLCF records supply the sampling interval for their whole
      // output kind.
      if (!bndfList.isEmpty()) {
         BNDFRecord bndf = bndfList.iterator().next(); // Should be only one BNDF record.
         simParams.getFileOutput().setDtBoundaryFile(Convert.fromLegacy(bndf.getDTSam(), UnitSystem.TIME));
      }
      IsofList isofList = v4.d_isofList; // ISOFList
      if (!isofList.isEmpty()) {
         IsofRecord rec = isofList.iterator().next(); // Should be just the one ISOF record.
         simParams.getFileOutput().setDtIsofFiles(Convert.fromLegacy(rec.getDtsam(), UnitSystem.TIME));
      }
      if (v4.d_partDtsam != null) {
         simParams.getFileOutput().setDtParticleFiles(Convert.fromLegacy(v4.d_partDtsam, UnitSystem.TIME));
      }
      // Requires a non-null PL3D record. Only its sampling interval may be null.
      if (v4.d_pl3dRecord.getDTSam() != null) {
         simParams.getFileOutput().setDtPlot3dFile(Convert.fromLegacy(v4.d_pl3dRecord.getDTSam(), UnitSystem.TIME));
      }
      if (v4.d_dtcore != null) {
         simParams.getFileOutput().setDtRestartFile(Convert.fromLegacy(v4.d_dtcore, UnitSystem.TIME));
      }
      SlcfList slcfList = v4.d_slcfList;
      if (!slcfList.isEmpty()) {
         SlcfRecord rec = slcfList.iterator().next(); // Just one SLCF record.
         simParams.getFileOutput().setDtSliceFiles(Convert.fromLegacy(rec.getDtsam(), UnitSystem.TIME));
      }
      // Smoke visualization is the negation of the legacy smoke-off flag. The porous floor flag
      // below is inverted the same way.
      simParams.getFileOutput().setNumOutputFrames(v4.d_numFrames);
      simParams.getFileOutput().setVisualize3dSmoke(!v4.d_smokeOff);

      // Deal with particles:
      simParams.getParticles().setMaxParticlesPerMesh(v4.d_partMaxDrop);
      simParams.getParticles().setPourousFloor(!v4.d_notPorousFloor);

      // Deal with the RADI Group:
      simParams.getRadiTransport().setAngleIncrement(v4.d_radi.getInt(ANGLE_INCREMENT));
      // Integer and boolean RADI values are copied directly. Unit values are converted only when
      // present, so an absent value keeps the v5 default.
      if (v4.d_radi.getUD(RADTMP) != null) {
         simParams.getRadiTransport().setAssumedRadSourceTemp(
               Convert.fromLegacy(v4.d_radi.getUD(RADTMP), UnitSystem.TEMP));
      }
      if (v4.d_radi.getUD(KAPPA0) != null) {
         simParams.getRadiTransport().setConstAbsorptionCoef(
               Convert.fromLegacy(v4.d_radi.getUD(KAPPA0), UnitSystem.ABSORPTION_COEFF));
      }
      simParams.getRadiTransport().setIncludeExtraFuelBands(v4.d_radi.getBool(CH4_BANDS));
      simParams.getRadiTransport().setNonGrayGasAssumption(v4.d_radi.getBool(WIDE_BAND_MODEL));
      simParams.getRadiTransport().setNumPolarAngles(v4.d_radi.getInt(NMIEANG));
      simParams.getRadiTransport().setNumSolidAngles(v4.d_radi.getInt(NUMBER_RADIATION_ANGLES));

      // This one is a length; let's convert it.
      UnitDouble pathLen = Convert.fromLegacy(v4.d_radi.getUD(PATH), UnitSystem.LENGTH);
      // A null path is skipped in the same way as a zero one.
      if (pathLen != null) {
         if (pathLen.getValueNoUnit() != 0) { // If zero, leave it unassigned.
            simParams.getRadiTransport().setRadCalcPathLen(pathLen);
         }
      }

      // Radiation is on unless the legacy solver-off flag is set.
      simParams.getRadiTransport().setRadiationOn(!v4.d_radSolverOff);
      simParams.getRadiTransport().setTimeStepInc(v4.d_radi.getInt(TIME_STEP_INCREMENT));

      // Deal with the TIME Group:
      if (v4.d_simulationEndTime != null) {
         simParams.getTime().setStopTime(Convert.fromLegacy(v4.d_simulationEndTime, UnitSystem.TIME));
      }
      if (v4.d_initialTimeStep != null) {
         simParams.getTime().setInitTimeStep(Convert.fromLegacy(v4.d_initialTimeStep, UnitSystem.TIME));
      }

      // Deal with input items that cannot be assigned:

      if (v4.d_incompressible) {
         // Then issue a warning message that the user must set it themselves.
         this.d_warnings.addWarning(new Warning("INCOMPRESSIBLE not supported in FDS5", "Dropped"));
      }
      // These legacy settings have no v5 counterpart. A warning is written only when a value
      // differs from its FDSInputRecord default, so untouched defaults are dropped silently.
      if (v4.d_outsideTemp != null && !v4.d_outsideTemp.equals(FDSInputRecord.DEF_OUTSIDE_TEMP)) {
         // then issue a warning message
         this.d_warnings.addWarning(new Warning("TMP0 (outside temp) not supported in FDS5", "Dropped"));
      }
      if (v4.d_charVel != null && !v4.d_charVel.equals(FDSInputRecord.DEF_CHARACTERISTIC_VELOCITY)) {
         // Then issue a warning message that the user must set it themselves.
         this.d_warnings.addWarning(new Warning("Characteristic velocity not converted", "Dropped"));
      }
      if (v4.d_gaugeTemp != null && !v4.d_gaugeTemp.equals(FDSInputRecord.DEF_GAUGE_TEMPERATURE)) {
         this.d_warnings.addWarning(new Warning("Default gauge temperature not converted", "Dropped"));
      }
      if (v4.d_sprkDtspar != null && !v4.d_sprkDtspar.equals(FDSInputRecord.DEF_DTSPAR)) {
         this.d_warnings.addWarning(new Warning("DTSPAR not supported in FDS5", "Dropped"));
      }
      if (v4.d_partNpps != null && !v4.d_partNpps.equals(FDSInputRecord.DEF_NPPS)) {
         this.d_warnings.addWarning(new Warning("NPPS not supported in FDS5", "Dropped"));
      }
      return simParams;
   }

   /**
    * Keys are legacy quantity names, matched with case. "WATER VAPOR" and "water vapor" both map
    * to the same measurement.
    */
   private Map<String, Measurement> getGasPhaseMap() {
      Map<String, Measurement> rval = new HashMap<>();
      rval.put("DENSITY", Measurements.DENSITY);
      rval.put("TEMPERATURE", Measurements.TEMPERATURE);
      rval.put("THERMOCOUPLE", Measurements.THERMOCOUPLE);
      rval.put("U-VELOCITY", Measurements.U_VELOCITY);
      rval.put("V-VELOCITY", Measurements.V_VELOCITY);
      rval.put("W-VELOCITY", Measurements.W_VELOCITY);
      rval.put("VELOCITY", Measurements.VELOCITY);
      rval.put("PRESSURE", Measurements.PRESSURE);
      rval.put("H", Measurements.H);
      rval.put("HRRPUV", Measurements.HRRPUV);
      rval.put("MIXTURE_FRACTION", Measurements.MIXTURE_FRACTION);
      rval.put("DYNAMIC_VISCOSITY", Measurements.VISCOSITY);
      rval.put("DIVERGENCE", Measurements.DIVERGENCE);
      rval.put("WATER VAPOR", Measurements.WATER_VAPOR);
      rval.put("RADIANT_INTENSITY", Measurements.RADIANT_INTENSITY);
      rval.put("ABSORPTION_COEFFICIENT", Measurements.ABSORPTION_COEFFICIENT);
      rval.put("oxygen", Measurements.OXYGEN);
      rval.put("oxygen mass fraction", Measurements.OXYGEN_MASS_FRACTION);
      rval.put("fuel", Measurements.FUEL);
      rval.put("nitrogen", Measurements.NITROGEN);
      rval.put("water vapor", Measurements.WATER_VAPOR);
      rval.put("carbon dioxide", Measurements.CARBON_DIOXIDE);
      rval.put("carbon monoxide", Measurements.CARBON_MONOXIDE);
      rval.put("soot volume fraction", Measurements.SOOT_VOLUME_FRACTION);
      rval.put("soot density", Measurements.SOOT_DENSITY);
      rval.put("extinction coefficient", Measurements.EXTINCTION_COEFFICIENT);
      rval.put("visibility", Measurements.VISIBILITY);
      return rval;
   }

   /**
    * Keys are upper case, and the thermocouple conversion upper-cases its quantity before looking
    * it up.
    */
   private Map<String, Measurement> getIntegratedQuantities() {
      Map<String, Measurement> rval = new HashMap<>();
      rval.put("VOLUME FLOW", Measurements.VOLUME_FLOW);
      rval.put("MASS FLOW", Measurements.MASS_FLOW);
      rval.put("HEAT FLOW", Measurements.HEAT_FLOW);
      rval.put("HRR", Measurements.HRR);
      return rval;
   }

   private List<Measurement> getGasPhaseMsrs(String quantity, Serialized eltabex, String errPrefix) {
      // A name in the gas-phase map yields a one-element list. Droplet flux names expand to one
      // measurement per particle with mass, and WMPUV to one per water particle. With two
      // particles that have mass, DROPLET_FLUX_X gives two measurements.
      Measurement singleMsr = d_gasPhaseMap.get(quantity);
      if (singleMsr != null) {
         return Arrays.asList(singleMsr);
      }
      List<Measurement> rval = new ArrayList<>();
      if (quantity.equals("DROPLET_FLUX_X")) {
         for (Particle particle : eltabex.particles) {
            if (!particle.isMassless()) {
               rval.add(particle.getMeasurement(Particle.MSR_MASS_FLUX_X));
            }
         }
      } else if (quantity.equals("DROPLET_FLUX_Y")) {
         for (Particle particle : eltabex.particles) {
            if (!particle.isMassless()) {
               rval.add(particle.getMeasurement(Particle.MSR_MASS_FLUX_Y));
            }
         }
      } else if (quantity.equals("DROPLET_FLUX_Z")) {
         for (Particle particle : eltabex.particles) {
            if (!particle.isMassless()) {
               rval.add(particle.getMeasurement(Particle.MSR_MASS_FLUX_Z));
            }
         }
      } else if (quantity.equals("WMPUV")) {
         for (Particle particle : eltabex.particles) {
            if (particle.isWater()) {
               rval.add(particle.getMeasurement(Particle.MSR_MPUV));
            }
         }
      }
      // An empty result, from an unknown name or from no matching particles, writes one warning
      // with the caller's prefix and returns the empty list.
      if (rval.isEmpty()) {
         d_warnings.addWarning(new Warning(String.format(Intl.__("Unsupported %1$s Quantity: %2$s"), errPrefix,
               quantity), String.format(Intl.__("%s quantity dropped."), errPrefix)));
      }
      return rval;
   }

   private DeviceManager fromLegacy(DeviceManager devMgr, Serialized eltabex, ThcpList tcList) {
      // All devices are collected first and are made unique and added afterwards, in record order.
      List<IDevice> thermoCouples = new ArrayList<>(tcList.size());
      for (ThcpRecord tcRecord : tcList) {
         String label = tcRecord.getLabel();
         FreePointLoc loc = new FreePointLoc(fromLegacy(tcRecord.getLocation(), UnitSystem.LENGTH));

         String quantity = tcRecord.getGasPhaseQuantity();
         // THERMOCOUPLE is matched with case, while the flow and HRR names are matched ignoring
         // case.
         if (quantity.equals("THERMOCOUPLE")) {
            thermoCouples.add(new Thermocouple(label, loc));
         } else if (quantity.equalsIgnoreCase("VOLUME FLOW")
               || quantity.equalsIgnoreCase("MASS FLOW")
               || quantity.equalsIgnoreCase("HEAT FLOW")) {
            Measurement flowMsr = d_intQuanMap.get(quantity.toUpperCase());
            // A flow measurer covers the rectangle derived from the record's box and uses
            // FLOWDIR_BOTH.
            thermoCouples.add(new FlowMeasurer(tcRecord.getLabel(), flowMsr, box2AARect(tcRecord.d_xb), FlowMeasurer.FLOWDIR_BOTH));
         } else if (quantity.equalsIgnoreCase("HRR")) {
            // HRR is measured over the whole legacy box, not over a rectangle.
            UnitBox3D box = tcRecord.d_xb;
            UnitPoint3D min = new UnitPoint3D(fromLegacy(box.minX, UnitSystem.LENGTH),
                  fromLegacy(box.minY, UnitSystem.LENGTH), fromLegacy(box.minZ, UnitSystem.LENGTH));
            UnitPoint3D max = new UnitPoint3D(fromLegacy(box.maxX, UnitSystem.LENGTH),
                  fromLegacy(box.maxY, UnitSystem.LENGTH), fromLegacy(box.maxZ, UnitSystem.LENGTH));
            UnitAABox aab = new UnitAABox(min, max);
            thermoCouples.add(new AABoxMeasurer(tcRecord.getLabel(), Measurements.HRR, aab));
         } else {
            List<Measurement> msrs = getGasPhaseMsrs(quantity, eltabex, Intl.__("Thermocouple"));
            // A quantity that expands to several measurements gives one device for each, named by
            // the label and the quantity. A single measurement keeps the plain label, and none
            // adds no device.
            if (msrs.size() > 1) {
               for (Measurement msr : msrs) {
                  String newName = label + "_" + quantity;
                  thermoCouples.add(new GasPointMeasurer(newName, msr, loc));
               }
            } else if (!msrs.isEmpty()) {
               thermoCouples.add(new GasPointMeasurer(label, msrs.iterator().next(), loc));
            }
         }

      }
      for (IDevice tc : thermoCouples) {
         // Each device goes through taskMakeUnique before taskAdd, in the same order in which the
         // devices were collected.
         devMgr.taskMakeUnique(tc).run();
         devMgr.taskAdd(tc).run();
      }
      return devMgr;
   }

   private AARectangle box2AARect(UnitBox3D box) {
      UnitPoint3D min = new UnitPoint3D(fromLegacy(box.minX, UnitSystem.LENGTH), fromLegacy(box.minY, UnitSystem.LENGTH),
            fromLegacy(box.minZ, UnitSystem.LENGTH));
      UnitPoint3D max = new UnitPoint3D(fromLegacy(box.maxX, UnitSystem.LENGTH), fromLegacy(box.maxY, UnitSystem.LENGTH),
            fromLegacy(box.maxZ, UnitSystem.LENGTH));
      // Flattens the box along the axis with the smallest extent, placing the rectangle at that
      // axis's minimum. x from 1 to 1, y from 0 to 2 and z from 0 to 3 give an X rectangle at x =
      // 1. The comparisons are strict, so tied smallest extents fall through to a Z rectangle.
      double absX = Math.abs(max.x() - min.x());
      double absY = Math.abs(max.y() - min.y());
      double absZ = Math.abs(max.z() - min.z());
      if (absX < absY && absX < absZ) {
         return new AARectangle(AARectangle.X, min.x(), min.y(), min.z(), max.y(), max.z(), min.getUnit());
      } else if (absY < absX && absY < absZ) {
         return new AARectangle(AARectangle.Y, min.y(), min.x(), min.z(), max.x(), max.z(), min.getUnit());
      } else {
         return new AARectangle(AARectangle.Z, min.z(), min.x(), min.y(), max.x(), max.y(), min.getUnit());
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends IPyroObject> Map<T, T> newModelLookup(IHasher<T> hasher,
         IPyroManager<? extends T> manager) {
      // Seeds a property-keyed map with every model the manager already holds, each mapped to
      // itself. A new model with the same properties can then find the existing instance.
      Map<T, T> rval = new theHashMap<>(hasher);
      for (IPyroObject model : manager) {
         rval.put((T)model, (T)model);
      }
      return rval;
   }

   /**
    * If modelToLookup is already in mgr, then it is returned. If it is in map, then it is returned. If
    * it is in neither, then it is put in both manager and map and is returned.
    */
   @SuppressWarnings("unchecked")
   private static <T extends IPyroObject> T lookupModel(T modelToLookup, Map<T, T> map, IPyroManager<T> mgr) {
      // A model the manager already holds that equals the given one is returned first. Next the
      // property map is tried. Otherwise the given model is made unique, added to the manager and
      // recorded in the map. Two detectors whose link models have matching properties therefore
      // end up sharing one model.
      IPyroObject existing = mgr.getExisting(modelToLookup);
      if (existing != null) {
         if (modelToLookup.equals(existing)) {
            return (T)existing;
         }
      }
      existing = map.get(modelToLookup);
      if (existing != null) {
         return (T)existing;
      } else {
         mgr.taskMakeUnique(modelToLookup).run();
         mgr.taskAdd(modelToLookup).run();
         map.put(modelToLookup, modelToLookup);
         return modelToLookup;
      }
   }

   private DeviceManager fromLegacy(DeviceManager devMgr, SmokeLinkModelMgr linkMgr, SmodList smodList) {
      // Each smoke detector gets a link model, and models with matching properties are shared
      // through lookupModel.
      Map<SmokeLinkModel, SmokeLinkModel> cachedModels = newModelLookup(new SmokeLinkHasher(), linkMgr);

      for (SmodRecord smodRecord : smodList) {
         int type = smodRecord.getType();
         String uniqueID = smodRecord.getUniqueID();
         UnitDouble abscCoeff = fromLegacy(smodRecord.getObscuration(), UnitSystem.OBSCURATION);
         FreePointLoc loc = new FreePointLoc(fromLegacy(smodRecord.getLocation(), UnitSystem.LENGTH));

         SmokeLinkModel.ISpec spec = null;
         // Type 1 reads the four unitless Cleary coefficients, and type 0 reads a beam length. Any
         // other type leaves the spec null and trips the assertion.
         if (1 == type) { // Cleary
            double alphaC = fromLegacy(smodRecord.getCAlphaC(), UnitSystem.UNITLESS).getValueNoUnit();
            double betaC = fromLegacy(smodRecord.getCBetaC(), UnitSystem.UNITLESS).getValueNoUnit();
            double alphaE = fromLegacy(smodRecord.getCAlphaE(), UnitSystem.UNITLESS).getValueNoUnit();
            double betaE = fromLegacy(smodRecord.getCBetaE(), UnitSystem.UNITLESS).getValueNoUnit();
            spec = new SmokeLinkModel.Cleary(alphaC, betaC, alphaE, betaE);
         } else if (0 == type) { // Heskestad
            UnitDouble beamLength = fromLegacy(smodRecord.getLength(), UnitSystem.LENGTH);
            spec = new SmokeLinkModel.Heskestad(beamLength);
         }
         assert spec != null;

         // The model name is built from the detector ID. When lookupModel finds a matching model,
         // the detector uses that one and the newly built model is discarded.
         String linkName = String.format(Intl.__("%s Model"), uniqueID);
         SmokeLinkModel eltabexModel = new SmokeLinkModel(linkName, abscCoeff, null, spec);
         SmokeLinkModel usedSMModel = lookupModel(eltabexModel, cachedModels, linkMgr);

         SmokeDetector sensor = new SmokeDetector(uniqueID, usedSMModel, loc);
         devMgr.taskAdd(sensor).run();
      }
      return devMgr;
   }

   private DeviceManager fromLegacy(DeviceManager devMgr,
         Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> hdMap, HeatLinkModelMgr hlMgr,
         HeatDetectorList hdList) {
      // Heat link models are named by the detector ID and shared by properties, in the same way as
      // the smoke link models.
      Map<HeatLinkModel, HeatLinkModel> cachedModels = newModelLookup(new HeatLinkHasher(), hlMgr);

      for (HeatDetector vHD : hdList) {
         String uniqueID = vHD.getUniqueID();
         UnitDouble rti = fromLegacy(vHD.getRTI(), UnitSystem.RTI);
         UnitDouble activationTemp = Convert.fromLegacy(vHD.getActivationTemp(), UnitSystem.TEMP);

         HeatLinkModel eltabexModel = new HeatLinkModel(uniqueID, rti, activationTemp);
         eltabexModel = lookupModel(eltabexModel, cachedModels, hlMgr);

         FreePointLoc loc = new FreePointLoc(fromLegacy(vHD.getLocation(), UnitSystem.LENGTH));
         eltabex.domain.devices.detectors.HeatDetector pHD = new eltabex.domain.devices.detectors.HeatDetector(
               uniqueID, eltabexModel, loc);

         devMgr.taskAdd(pHD).run();
         // Maps each legacy detector to its converted one by identity, for convertEvents to use
         // when wiring obstruction events.
         hdMap.put(vHD, pHD);
      }

      return devMgr;
   }

   /**
    * Compares and hashes by model properties through propEquals and propHash. Objects of other
    * types fall back to their own hashCode.
    */
   private static class SmokeLinkHasher implements IHasher<SmokeLinkModel> {
      @Override
      public boolean equal(SmokeLinkModel model, Object other) {
         return model.propEquals(other);
      }

      @Override
      public int hash(Object o) {
         return o instanceof SmokeLinkModel ? ((SmokeLinkModel)o).propHash() : o.hashCode();
      }
   }

   /**
    * Uses the same property-based scheme for heat link models as SmokeLinkHasher uses for smoke
    * link models.
    */
   private static class HeatLinkHasher implements IHasher<HeatLinkModel> {
      @Override
      public boolean equal(HeatLinkModel model, Object other) {
         return model.propEquals(other);
      }

      @Override
      public int hash(Object o) {
         return o instanceof HeatLinkModel ? ((HeatLinkModel)o).propHash() : o.hashCode();
      }
   }

   private DryPipe fromLegacy(DeviceManager devMgr, PipeRecord pipe) {
      { // Warn about pressure
         // A non-zero pipe pressure cannot be carried over and only produces a warning.
         UnitDouble pressure = fromLegacy(pipe.getPressure(), UnitSystem.PRESSURE);
         if (pressure != null && pressure.getValueNoUnit() != 0) { // Default zero.
            d_warnings.addWarning(new Warning("PIPE: Unable to convert pipe pressure (" + pressure.toString() + ")",
                  "Pipe pressure data ignored."));
         }
      }
      UnitDouble delay = fromLegacy(pipe.getDelay(), UnitSystem.TIME);
      // Only a positive delay creates a dry pipe device. Zero or negative gives null, and
      // sprinklers then get no pipe.
      if (delay.d_value > 0) {
         DryPipe rval = new DryPipe(Intl.__("DRYPIPE"), delay);
         devMgr.taskAdd(rval).run();
         return rval;
      } else {
         return null;
      }
   }

   private DeviceManager fromLegacy(DeviceManager devMgr, ParticleList particleList,
         SprinklerLinkModelMgr linkMgr, SprayModelMgr sprayMgr, DryPipe pipe, SprkList sprkList) {
      // All three lookups are seeded from the current managers, so sprinklers share particles,
      // spray models and link models with existing ones whenever properties match.
      Map<SprinklerLinkModel, SprinklerLinkModel> cachedModels = newModelLookup(new SprkLinkHasher(), linkMgr);
      Map<SprayModel, SprayModel> cachedSprays = newModelLookup(new SprayModelHasher(), sprayMgr);
      Map<Particle, Particle> cachedParticles = newModelLookup(new ParticleHasher(), particleList);

      // Make files are read from the fds folder of the installation directory, as the make name
      // followed by .spk.
      String installDir = EltaBex.getApp().getInstallDir();
      File spkDir = new File(installDir, "fds");
      for (SprkRecord sprkRecord : sprkList) {

         String name = sprkRecord.getLabel();
         String make = sprkRecord.getMake();
         String particleId = sprkRecord.getPartID();
         Particle particle = particleId == null ? null : particleList.get(particleId);
         // A massless record particle is discarded with a warning, so either the make file's
         // particle or a water particle is used instead.
         if (particle != null && particle.isMassless()) {
            d_warnings.addWarning(new Warning(String.format(Intl.__("Sprinkler particle, %s, is massless."),
                  particleId), Intl.__("Using particle specified in sprinkler make file.")));
            particle = null;
         }

         // Get location and orientation.
         UnitPoint3D loc = Convert.fromLegacy(sprkRecord.getXYZ(), UnitSystem.LENGTH);
         // The orientation is copied from the legacy direction vector, and the rotation becomes
         // the arc halfway angle.
         DirectionVector dirVec = sprkRecord.getOrientation();
         Vector3d orientation = new Vector3d(dirVec.x, dirVec.y, dirVec.z);
         UnitDouble arcHalfwayAngle = Convert.fromLegacy(sprkRecord.getRotation(), UnitSystem.ANGLE);

         FreePointLoc freeLoc = new FreePointLoc(loc, orientation, arcHalfwayAngle);

         SprayModel sprayModel = null;
         SprinklerLinkModel linkModel = null;
         File spkFile = new File(spkDir, make + ".spk");
         if (spkFile.exists()) {
            // A cached parse is reused as it is, so the record's particle is applied only when
            // each make is parsed for the first time.
            SPKReader.SPKResult result = d_sprkParses.get(make);
            if (result != null) {
               sprayModel = result.d_sprayModel;
               linkModel = result.d_linkModel;
            } else {
               SPKReader reader = new SPKReader();
               try {
                  result = reader.parse(spkFile.getAbsolutePath(), 0.0);
                  sprayModel = result.d_sprayModel;
                  linkModel = result.d_linkModel;
                  sprayModel.taskSetName(make).run();
                  if (particle != null) {
                     sprayModel.setParticle(particle);
                  }
                  d_sprkParses.put(make, result);
               } catch (Exception e) {
                  // A parse error writes a warning and does not cache the make, so every sprinkler
                  // of that make tries the parse again.
                  d_warnings.addWarning(new Warning(String.format(Intl.__("Error in sprinkler file, %1$s:  \n%2$s"),
                        spkFile.getAbsolutePath(), e.getMessage()), Intl.__("Using default sprinkler properties.")));
               }
            }
         } else {
            d_warnings.addWarning(new Warning(
                  String.format(Intl.__("Could not find sprinkler file, %s."), spkFile.getAbsolutePath()),
                  Intl.__("Using default sprinkler properties.")));
         }
         // Applies when either model is missing. The particle is the record's particle, or else
         // the first water particle in the list, or else a new particle named Water. The spray and
         // link models are then named after the sprinkler.
         if (sprayModel == null || linkModel == null) {
            if (particle == null) {
               for (Particle nextParticle : particleList) {
                  if (nextParticle.isWater()) {
                     particle = nextParticle;
                     break;
                  }
               }
               if (particle == null) {
                  particle = new Particle(Intl.__("Water"), new WaterPartDesc());
               }
            }
            sprayModel = new SprayModel(String.format(Intl.__("%s_SPRAY"), name), particle);
            linkModel = new SprinklerLinkModel(String.format(Intl.__("%s_LINK"), name));
         }
         // The particle is resolved first, so the spray model refers to the list's instance before
         // the spray model itself is looked up.
         sprayModel.setParticle(lookupModel(sprayModel.getParticle(), cachedParticles, particleList));
         sprayModel = lookupModel(sprayModel, cachedSprays, sprayMgr);
         linkModel = lookupModel(linkModel, cachedModels, linkMgr);
         Sprinkler.TraditionalModel activation = new Sprinkler.TraditionalModel(linkModel);

         Sprinkler sprinkler = new Sprinkler(name, sprayModel, activation, freeLoc);
         // A sprinkler is put on the dry pipe only when one was created.
         if (pipe != null) {
            sprinkler.setDryPipe(pipe);
         }

         devMgr.taskAdd(sprinkler).run();
      }
      return devMgr;
   }

   private SimParams fromLegacy(SimParams simParams, HeadRecord headRecord) {
      // A null title leaves the existing job title unchanged.
      if (headRecord.getTitle() != null) {
         simParams.setJobTitle(headRecord.getTitle());
      }
      return simParams;
   }

   /**
    * Remaps two legacy unit type codes to new codes and passes every other code through unchanged.
    */
   public static int fromLegacyUnitType(int v4UnitType) {
      /**
       * Change two cases
       */
      if (v4UnitType == 14) {
         return 50;
      } else if (v4UnitType == 16) {
         return 52;
      } else return v4UnitType;
   }

   private static UnitDouble getUnitDouble(eltabex.legacy_2006_2.domain.Reaction v4, String key, UnitDouble rvalDefault) {
      eltabex.legacy_2006_2.melvotra.units.UnitDouble rval = (eltabex.legacy_2006_2.melvotra.units.UnitDouble)v4
            .getValue(key);
      // Returns the stored value converted with the key's remapped unit type, or else Reaction's
      // default for the key, or else rvalDefault unconverted.
      Reaction.ValueInfo valueInfo = Reaction.getValueInfo(key);
      if (rval != null) return fromLegacy(rval, Convert.fromLegacyUnitType(valueInfo.d_unitType));
      else if (valueInfo != null) {
         if (valueInfo.d_defaultValue != null) {
            return fromLegacy(valueInfo.d_defaultValue, Convert.fromLegacyUnitType(valueInfo.d_unitType));
         }
      }
      return rvalDefault;
   }

   /**
    * Reads a plain number; unit values are read as fractions.
    */
   private static double getDouble(eltabex.legacy_2006_2.domain.Reaction v4, String key, double defDefault) {
      // A Double is returned as is. A unit value is converted with UnitSystem.UNITLESS and its raw
      // number returned. Otherwise the Reaction default's raw number is used, then defDefault.
      Object rval = v4.getValue(key);
      if (rval instanceof Double) return ((Double)rval).doubleValue();
      else if (rval != null) {
         return fromLegacy((eltabex.legacy_2006_2.melvotra.units.UnitDouble)rval, UnitSystem.UNITLESS).d_value;
      } else {
         Reaction.ValueInfo valueInfo = Reaction.getValueInfo(key);
         if (valueInfo != null) {
            if (valueInfo.d_defaultValue != null) {
               return valueInfo.d_defaultValue.getValueNoUnit();
            }
         }
      }
      return defDefault;
   }

   private ReactionList fromLegacy(ReactionList vList, eltabex.legacy_2006_2.domain.ReactionList rcList, String active,
         SimParams.RadiationTransport radi) {
      // Converts every legacy reaction and then activates the one named by active. A null name, or
      // a name not found in the list, sets no active reaction.
      Iterator<?> iter = rcList.iterator();
      while (iter.hasNext()) {
         eltabex.legacy_2006_2.domain.Reaction vRc = (eltabex.legacy_2006_2.domain.Reaction)iter.next();
         eltabex.domain.reaction.Reaction newRcObj = new eltabex.domain.reaction.Reaction(vRc.getName());

         FireSuppression newReacSupp = convertReacSupp(vRc);
         Fuel newRecFuel = convertReacFuel(vRc);
         Byproducts newBp = convertReacByp(vRc, newRecFuel);

         newRcObj.setFuel(newRecFuel);
         newRcObj.setSuppression(newReacSupp);
         newRcObj.setByproducts(newBp);

         vList.taskAdd(newRcObj).run();
      }
      eltabex.domain.reaction.Reaction rval = active != null ? vList.get(active) : null;
      vList.taskSetActiveReaction(rval).run();
      if (rval != null) {
         // The radiative fraction is read from the active legacy reaction and stored on the RADI
         // settings. It is 0.0 when neither that reaction nor Reaction's defaults set it.
         radi.setRadiativeLossFraction(getDouble(rcList.get(active), "RADIATIVE_FRACTION", 0.0));
      }

      return vList;
   }

   private FireSuppression convertReacSupp(eltabex.legacy_2006_2.domain.Reaction vRc) {
      FireSuppression fsDef = new FireSuppression();
      double limitingOxygenIndex = getDouble(vRc, "X_O2_LL", fsDef.d_limitingOxygenIndex);
      UnitDouble criticalFlameTemp = getUnitDouble(vRc, "CRITICAL_FLAME_TEMPERATURE", fsDef.d_criticalFlameTemp);

      return new FireSuppression(limitingOxygenIndex, criticalFlameTemp);
   }

   private Fuel convertReacFuel(eltabex.legacy_2006_2.domain.Reaction vRc) {
      // Rebuilds the fuel formula from product coefficients: hydrogen is twice NU_H2O, carbon is
      // NU_CO2, oxygen is 2(C − NU_O2 + H/4), and nitrogen is twice FUEL_N2. NU_CO2 = 3, NU_H2O =
      // 4 and NU_O2 = 5 give C = 3, H = 8 and O = 2(3 − 5 + 2) = 0.
      double NH2O = getDouble(vRc, "NU_H2O", 0d);
      double NO2 = getDouble(vRc, "NU_O2", 0d);
      double NCO2 = getDouble(vRc, "NU_CO2", 0d);

      double NH = 2 * NH2O;
      double NC = NCO2;
      double NO = 2 * ((NC) - NO2 + (NH / 4d));
      double NN2 = getDouble(vRc, "FUEL_N2", 0d) * 2;
      double Yo2Inf = getDouble(vRc, "Y_O2_INFTY", 0.0);

      double Yfuel = getDouble(vRc, "Y_F_INLET", 0.0);
      UnitDouble MWFuel = getUnitDouble(vRc, "MW_FUEL", null);
      // MW_FUEL must resolve, from the reaction or from Reaction's defaults. It is read in grams
      // per mole.
      double Mfuel = MWFuel.getValue(SI.GRAM.divide(SI.MOLE));

      // Compares the weighted sum 1·H + 12·C + 16·O + 14·N with MW_FUEL. With the example above
      // and an MW_FUEL of 44.1, 8 + 36 = 44 lies within 0.1, so no warning is written.
      if (Math.abs(NH * 1 + NC * 12 + NO * 16 + NN2 * 14 - Mfuel) > .1) {
         d_warnings
               .addWarning(new Warning(String.format(Intl.__("REAC:%1$s"), vRc.getName()), String.format(
                     Intl.__("Converted stoichiometry does not add to molecular weight of %1$g."), Mfuel)));
      }

      Fuel defFuel = new Fuel();
      // Fields that cannot be derived from the legacy reaction get 0.0 and null, and the HRRPUA
      // upper limit comes from a default Fuel.
      return new Fuel(NC, NH, NO, NN2, 0.0, null, Yo2Inf, Yfuel, defFuel.d_hrrpuaUpperLimit);
   }

   private Byproducts convertReacByp(eltabex.legacy_2006_2.domain.Reaction vRc, Fuel newRecFuel) {
      // get all the active byproducts
      double newSootYield = getDouble(vRc, "SOOT_YIELD", 0d);
      double newCoYield;
      // A CO yield set on the reaction is used as it is. Otherwise it is 12·C /
      // (MW_FUEL·NU_FUEL)·0.0014 + 0.37·soot yield. C = 3, MW_FUEL = 44, NU_FUEL = 1 and a soot
      // yield of 0.01 give 36/44·0.0014 + 0.0037 ≈ 0.00485.
      if (vRc.isDefined("CO_YIELD")) {
         newCoYield = getDouble(vRc, "CO_YIELD", 0d);
      } else {
         // get molecular weight
         double mfuel = getUnitDouble(vRc, "MW_FUEL", null).getValue(SI.GRAM.divide(SI.MOLE));
         double NUfuel = getDouble(vRc, "NU_FUEL", 0d);
         newCoYield = 12.0 * newRecFuel.d_carbon / (mfuel * NUfuel) * .0014 + 0.37 * newSootYield;
      }

      Soot defRec = new Soot();
      Soot newReacSoot = null;

      // A soot model is made only for a positive soot yield; otherwise it stays null. Its hydrogen
      // fraction always comes from a default Soot.
      if (newSootYield > 0) {
         UnitDouble massExtCoeff = getUnitDouble(vRc, "MASS_EXTINCTION_COEFFICIENT", defRec.d_massExtCoeff);
         double visFactor = getDouble(vRc, "VISIBILITY_FACTOR", defRec.d_visFactor);
         UnitDouble maxVisibility = getUnitDouble(vRc, "MAXIMUM_VISIBILITY", defRec.d_maxVisibility);
         newReacSoot = new Soot(defRec.d_hydrogenFrac, maxVisibility, massExtCoeff, visFactor);
      }

      // EPUMO2 falls back to the default OxygenEnergy value, and the H2 yield always comes from a
      // default Byproducts.
      UnitDouble epumo2 = getUnitDouble(vRc, "EPUMO2", new Byproducts.OxygenEnergy().d_epumo2);

      Byproducts dummyBypRec = new Byproducts();
      Byproducts.OxygenEnergy newOxyEnerg = new Byproducts.OxygenEnergy(epumo2, true);
      Byproducts newReadByps = new Byproducts(newCoYield, dummyBypRec.d_h2Yield, newSootYield, newReacSoot,
            newOxyEnerg);

      return newReadByps;

   }

   /**
    * Keys are the names of the legacy solid-phase quantity constants, each mapped to one
    * measurement.
    */
   private Map<String, Measurement> getSolidPhaseMap() {
      Map<String, Measurement> rval = new HashMap<>();
      rval.put(SolidPhaseQuantitiesList.RADIATIVE_FLUX.getName(), Measurements.RADIATIVE_FLUX);
      rval.put(SolidPhaseQuantitiesList.CONVECTIVE_FLUX.getName(), Measurements.CONVECTIVE_FLUX);
      rval.put(SolidPhaseQuantitiesList.HEAT_FLUX.getName(), Measurements.HEAT_FLUX);
      rval.put(SolidPhaseQuantitiesList.GAUGE_HEAT_FLUX.getName(), Measurements.GAUGE_HEAT_FLUX);
      rval.put(SolidPhaseQuantitiesList.INCIDENT_HEAT_FLUX.getName(), Measurements.INCIDENT_HEAT_FLUX);
      rval.put(SolidPhaseQuantitiesList.WALL_TEMPERATURE.getName(), Measurements.WALL_TEMPERATURE);
      rval.put(SolidPhaseQuantitiesList.INSIDE_WALL_TEMPERATURE.getName(), Measurements.INSIDE_WALL_TEMPERATURE);
      rval.put(SolidPhaseQuantitiesList.BURNING_RATE.getName(), Measurements.BURNING_RATE);
      rval.put(SolidPhaseQuantitiesList.PRESSURE_COEFFICIENT.getName(), Measurements.PRESSURE_COEFFICIENT);
      return rval;
   }

   private List<Measurement> getSolidPhaseMsrs(String quantity, Serialized eltabex, String errPrefix) {
      // Works like the gas-phase version. WMPUA and WCPUA give one measurement per water particle,
      // and an empty result writes a warning and returns an empty list.
      Measurement singleMsr = d_solidPhaseMap.get(quantity);
      if (singleMsr != null) {
         return Arrays.asList(singleMsr);
      }
      List<Measurement> rval = new ArrayList<>();
      if (quantity.equals(SolidPhaseQuantitiesList.WMPUA.getName())) {
         for (Particle particle : eltabex.particles) {
            if (particle.isWater()) {
               rval.add(particle.getMeasurement(Particle.MSR_MPUA));
            }
         }
      } else if (quantity.equals(SolidPhaseQuantitiesList.WCPUA.getName())) {
         for (Particle particle : eltabex.particles) {
            if (particle.isWater()) {
               rval.add(particle.getMeasurement(Particle.MSR_CPUA));
            }
         }
      }
      if (rval.isEmpty()) {
         d_warnings.addWarning(new Warning(String.format(Intl.__("Unsupported %1$s Quantity: %2$s"), errPrefix,
               quantity), String.format(Intl.__("%s quantity dropped."), errPrefix)));
      }
      return rval;
   }

   /**
    * Matches particles by properties, so sprinklers reuse an existing particle with the same
    * description instead of adding a copy.
    */
   private static class ParticleHasher implements IHasher<Particle> {
      @Override
      public boolean equal(Particle particle, Object other) {
         return particle.propEquals(other);
      }

      @Override
      public int hash(Object o) {
         return o instanceof Particle ? ((Particle)o).propHash() : o.hashCode();
      }
   }

   /**
    * Matches spray models by properties, so sprinklers whose models match share one spray model in
    * the manager.
    */
   private static class SprayModelHasher implements IHasher<SprayModel> {
      @Override
      public boolean equal(SprayModel model, Object other) {
         return model.propEquals(other);
      }

      @Override
      public int hash(Object o) {
         return o instanceof SprayModel ? ((SprayModel)o).propHash() : o.hashCode();
      }
   }

   /**
    * Matches sprinkler link models by properties, so sprinklers whose links match share one link
    * model.
    */
   private static class SprkLinkHasher implements IHasher<SprinklerLinkModel> {
      @Override
      public boolean equal(SprinklerLinkModel model, Object other) {
         return model.propEquals(other);
      }

      @Override
      public int hash(Object o) {
         return o instanceof SprinklerLinkModel ? ((SprinklerLinkModel)o).propHash() : o.hashCode();
      }
   }

   private Boundaries fromLegacy(Boundaries boundaries, Serialized eltabex, BNDFList bndfList) {
      // Measurements from all BNDF records are pooled, and the boundary output keeps its defaults
      // when none are converted.
      List<Measurement> msrs = new ArrayList<>();
      for (BNDFRecord record : bndfList) {
         String quantity = record.getQuantity();
         msrs.addAll(getSolidPhaseMsrs(quantity, eltabex, Intl.__("Boundary")));
      }
      if (!msrs.isEmpty()) {
         boundaries.setMeasurements(msrs);
      }
      return boundaries;
   }

   private Plot3d fromLegacy(Plot3d plot3d, Serialized eltabex, PL3DRecord pl3dRecord) {
      // Each PL3D quantity adds at most one measurement. A quantity that expands keeps only its
      // first measurement, with a warning naming that measurement's source object. The list is set
      // even when it is empty.
      String[] quantities = pl3dRecord.getQuantities();
      List<Measurement> outMsrs = new ArrayList<>();
      for (int i = 0; i < quantities.length; i++) {
         List<Measurement> inMsrs = getGasPhaseMsrs(quantities[i], eltabex, Intl.__("Plot3D"));
         if (!inMsrs.isEmpty()) {
            Measurement first = inMsrs.iterator().next();
            outMsrs.add(first);
            if (inMsrs.size() > 1) {
               ObjectMsr msr = (ObjectMsr)first;
               d_warnings.addWarning(new Warning(String.format(
                     Intl.__("Cannot add all new Plot3D quantities for the old quantity, %s, due to limited Plot3D size."),
                     quantities[i]), String.format(Intl.__("Only adding quantity for object, \"%s.\""), msr.getSource()
                     .getName())));
            }
         }
      }
      plot3d.setMeasurements(outMsrs);
      return plot3d;
   }

   @SuppressWarnings("unchecked")
   private IsosurfaceMgr fromLegacy(IsosurfaceMgr isosurfaceMgr, Serialized model, IsofList isofList) {
      List<Isosurface> isosurfaces = new ArrayList<>();
      // Records with no measurement are skipped. Levels are converted with the first measurement's
      // unit type, and the same level list is shared by every isosurface made from one record.
      for (IsofRecord record : isofList) {
         String quantity = record.getGasPhaseQuantity();
         List<UnitDouble> levels = new ArrayList<>();

         List<eltabex.legacy_2006_2.melvotra.units.UnitDouble> v4Values = record.getValues();
         List<Measurement> msrs = getGasPhaseMsrs(quantity, model, Intl.__("Isosurface"));
         if (msrs.isEmpty())
            continue;
         Measurement first = msrs.iterator().next();
         int unitType = first.getUnitType();
         for (eltabex.legacy_2006_2.melvotra.units.UnitDouble v4val : v4Values) {
            levels.add(fromLegacy(v4val, unitType));
         }
         for (Measurement msr : msrs) {
            isosurfaces.add(new Isosurface(msr, levels));
         }
      }
      isosurfaceMgr.taskAddAll(isosurfaces).run();
      return isosurfaceMgr;
   }

   @SuppressWarnings({ "rawtypes", "unchecked" })
   private SliceList fromLegacy(SliceList sliceList, Serialized model, SlcfList slcfList) {
      List slices = new ArrayList<>();
      for (SlcfRecord record : slcfList) {
         String quantity = record.getGasPhaseQuantity();
         String plane = record.getPlane();
         eltabex.legacy_2006_2.melvotra.units.UnitDouble v4loc = record.getValue();
         boolean useVector = record.getUseVector();
         // PBY selects plane 1 and PBZ plane 2. Any other plane name gives 0.
         int newPlane = 0;
         if (plane.compareTo("PBY") == 0) newPlane = 1;
         else if (plane.compareTo("PBZ") == 0) newPlane = 2;
         UnitDouble location = fromLegacy(v4loc, UnitSystem.LENGTH);
         // Makes one slice per measurement that the quantity expands to, all at the same location
         // and with the same vector setting.
         for (Measurement msr : getGasPhaseMsrs(quantity, model, Intl.__("Slice"))) {
            slices.add(new PlanarSlice(newPlane, location, msr, useVector));
         }
      }
      sliceList.taskAddAll(slices).run();
      return sliceList;
   }

}
