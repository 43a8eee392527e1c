/*
 * Holds one fire-simulation model and acts as its mediator. All persistent domain data lives in a
 * single Serialized object, and each load path (reset, legacy conversion, object stream, FDS 4 or
 * FDS 5 input) follows the same order: pause updates, swap that object in through setSerialized,
 * resume updates, then fire EVT_MODEL_CHANGED and EVT_FILENAME_CHANGED. Several transient caches
 * hang off the model: the alignment tolerance, the dependency snapshot and the per-class paster
 * map. Event observers clear the first two when grids or non-selection data change, and the paster
 * map reads the current Serialized at call time. A PyroEvents subclass deselects removed objects
 * and refreshes rasterizations before observers are told of a change.
 */
package eltabex;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IGeom;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.Serialized;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.ProfRec;
import eltabex.domain.output.Slice;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.gui.ReplaceDlg;
import eltabex.io.ImportFDSFile4;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.fds.FDS;
import eltabex.io.eltabexV4V5.Convert;

import melvotra.gui.Application;
import melvotra.gui.Mediator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiExceptionError;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.TaskManager;
import melvotra.util.theLinkedHashSet;
import melvotra.util.theUtil;

/**
 * Every instance field except ser is transient, so default serialization of this object carries
 * only ser; saveModel writes ser alone.
 */
public class PyroMod extends Mediator implements Serializable {
   static final long serialVersionUID = 1;

   /**
    * Each event tag is a fresh Object, so it can only equal itself. These tags are passed to
    * getEvents().changed to say what kind of change happened, and the dependency-cache observer
    * tests channels against EVT_SEL and EVT_VISIBILITY_CHANGED.
    */
   public static final Object EVT_CHANGED = new Object();
   public static final Object EVT_SEL = new Object();
   public static final Object EVT_ORDER_CHANGED = new Object();
   public static final Object EVT_ENABLED_CHANGED = new Object();
   public static final Object EVT_VISIBILITY_CHANGED = new Object();
   public static final Object EVT_CHILDREN_ADDED = new Object();
   public static final Object EVT_CHILDREN_REMOVED = new Object();
   public static final Object EVT_FILENAME_CHANGED = new Object();
   public static final Object EVT_MODEL_CHANGED = new Object();
   public static final Object EVT_PREFS_CHANGED = new Object();
   public static final Object EVT_UNITSYSTEM_CHANGED = new Object();
   public static final Object EVT_UNPROC_RECS_CHANGED = new Object();

   // The file path for the default property library file.
   public static final String DEF_DATABASE_FILENAME = "property library.fds";
   /**
    * Computed during class initialization, so Application.getApp() must already return an
    * application when PyroMod is first loaded.
    */
   public static final String DEF_DATABASE_FILEPATH = computeDefDBFilePath();

   /**
    * Joins the install directory, "samples" and the library file name with the platform separator,
    * then turns any forward slashes into that separator. For example, on Windows an install dir of
    * "C:/App" gives "C:\App\samples\property library.fds".
    */
   private static String computeDefDBFilePath() {
      String installDir = Application.getApp().getInstallDir();
      StringBuffer buf = new StringBuffer(installDir);
      buf.append(File.separator);
      buf.append("samples");
      buf.append(File.separator);
      buf.append(DEF_DATABASE_FILENAME);
      return buf.toString().replace("/", File.separator);
   }

   /**
    * The constants from here on are preference keys, not preference values.
    */
   public static final String NEWMODELPREF_DATABASE_FILE = "DatabaseFile";
   public static final String PREF_RESTART = "RestartPreviousCalculation";
   public static final String NEWMODELPREF_DTCORE = "SaveRestartFiles";
   public static final String NEWMODELPREF_SIM_END_TIME = "NewModelSimEndTime";
   public static final String NEWMODELPREF_SIM_TIME_STEP =
      "NewModelSimTimeStep";
   public static final String NEWMODELPREF_SIM_SYNC = "NewModelSimSync";
   public static final String NEWMODELPREF_SIM_NUM_FRAMES =
      "NewModelSimNumFrames";
   public static final String NEWMODELPREF_ATM_TEMP_LAPSE =
      "NewModelAtmosphericTempLapseRate";
   public static final String NEWMODELPREF_SIM_TMPA = "NewModelSimAmbientTemp";
   public static final String NEWMODELPREF_SIM_PRESSAMB =
      "NewModelSimAmbientPressure";
   public static final String NEWMODELPREF_SIM_TMPO = "NewModelSimOutsideTemp";

   public static final String NEWMODELPREF_SIM_U0 = "NewModelSimU0";
   public static final String NEWMODELPREF_SIM_V0 = "NewModelSimV0";
   public static final String NEWMODELPREF_SIM_W0 = "NewModelSimW0";
   public static final String NEWMODELPREF_AUTOMFADJUST =
      "NewModelAutoMixFracAdj";
   public static final String NEWMODELPREF_GPFSUPPRESS =
      "NewModelGasPhaseFireSup";

   public static final String NEWMODELPREF_SIM_GVECX = "NewModelSimGvecX";
   public static final String NEWMODELPREF_SIM_GVECY = "NewModelSimGvecY";
   public static final String NEWMODELPREF_SIM_GVECZ = "NewModelSimGvecZ";

   public static final String NEWMODELPREF_NULLVALUE = "null";

   // Smagorinsky constant.
   public static final String NEWMODELPREF_SIM_SMAG = "SmagorinskyConstant";
   public static final String NEWMODELPREF_SIM_SCHMIDT = "SchmidtNumber";
   public static final String NEWMODELPREF_SIM_PRANDTL = "PrandtlNumber";

   public static final String PREF_ISOTHERMAL = "IsothermalCalcuation";
   public static final String PREF_INCOMPRESSIBLE = "IncompressibleCalculation";
   public static final String PREF_RADSOLVER = "RadiationSolver";
   public static final String PREF_SMOKEOFF = "3DSmokeVisualization";
   public static final String PREF_SIMTYPE = "SimulationType";
   public static final String PREF_BAROCLINIC = "BaroclinicTorque";

   public static final String PREF_LASTLIBRARY = "LastLib";

   public static final String PREF_FDSLOCATION = "FDSLocation";
   public static final String PREF_FDSLOCATION_X64 = "FDSLocation_x64";
   public static final String PREF_FDSMPILOCATION = "FDSMPILocation";
   public static final String PREF_FDSMPILOCATION_X64 = "FDSMPILocation_x64";
   public static final String PREF_RUNFDSLOCATION = "RUNFDSLocation";
   public static final String PREF_RUNFDSLOCATION_X64 = "RUNFDSLocation_x64";
   public static final String PREF_SMPDPORT = "SMPDPort";
   public static final String PREF_SMPDPORT_x64 = "SMPDPort_x64";
   public static final String PREF_MPIEXECLOCATION = "MPIEXECLocation";
   public static final String PREF_MPIEXECLOCATION_X64 = "MPIEXECLocation_x64";
   public static final String PREF_SVLOCATION = "SVLocation";
   public static final String PREF_SVLOCATION_X64 = "SVLocation_x64";
   public static final String PREF_MPOVLOCATION = "MPOVLocation";
   public static final String PREF_DXFLOCATION = "DXFLocation";
   public static final String PREF_RUNSV = "RunSV";

   public static final String PREF_DRAWCOLORBUFFER =
      "EnableColorBufferDrawing";
   public static final String PREF_DRAWDEPTHBUFFER =
      "EnableDepthBufferDrawing";
   public static final String PREF_USEVERTEXBUFFERS = "UseVertexBuffers";

   public static final String NEWMODELPREF_SPRK_POROUSFLOOR = "PorousFloor";
   public static final String NEWMODELPREF_SPRK_DTSPAR =
      "NewModelSprinklerDtspar";
   public static final String NEWMODELPREF_PART_DTSAM =
      "NewModelParticleDtsam";
   public static final String NEWMODELPREF_PART_DTPAR =
      "NewModelParticleDtpar";
   public static final String NEWMODELPREF_PART_NPPS =
      "NewModelParticleNumPartsPerSec";
   public static final String NEWMODELPREF_PART_MAXDROP =
      "NewModelParticleMaxDroplets";

   public static final String PREF_ANGLE_INCREMENT = "AngleIncrement";
   public static final String PREF_CH4_BANDS = "CH4Bands";
   public static final String PREF_KAPPA0 = "Kappa0";
   public static final String PREF_NMIEANG = "NMIEAng";
   public static final String PREF_NUMBER_RADIATION_ANGLES =
      "NumberRadAngles";
   public static final String PREF_PATH = "RadiPath";
   public static final String PREF_RADTMP = "RadSrcTemp";
   public static final String PREF_TIME_STEP_INCREMENT =
      "TimeStepIncrement";
   public static final String PREF_WIDE_BAND_MODEL = "WideBandModel";

   /**
    * The whole persistent model. It is replaced as a unit only through setSerialized, which also
    * rebinds its domain back-pointer to this object.
    */
   private Serialized ser;

   /*-**************************************************************************

                                 Domain Data

   ****************************************************************************/

   private final transient TaskManager d_taskMan;

   // The sprk directory for this mod.
   private final transient File d_sprkDir;

   // Tolerance for aligning fire sources, etc. to grid lines.
   private transient UnitDouble d_alignTol;

   // The currently active selection model.
   private transient EltaBexSelectionModel d_selModel;

   // Map of types to paster implementations.
   private transient Map<Class, IPaster<? extends IPyroObject>> d_typePasterMap;


   /**
    * Built by a field initializer, which runs before the constructor body, so this exists before
    * setEvents installs PyroEvents.
    */
   private final transient FDSRasterization d_rasterizations =
      new FDSRasterization(this);

   //
   // Invalidate the alignment tolerance when the grids change.
   //
   private final transient IEventObserver d_alignedTolInvalidator;

   //
   // Cached dependency snapshot.
   //
   private transient DepSnapshot d_cachedDeps = null;
   /**
    * The options the cached snapshot was built with. A request with different options rebuilds the
    * snapshot and replaces the cache.
    */
   private transient int d_cachedDepsOptions = 0;

   //
   // Invalidate the dependency cache when the model notifies of anything
   // other than pure selection or visibility changes.
   //
   private final transient IEventObserver d_depCacheInvalidator;


   /*-**************************************************************************

                                Constructor(s)

   ****************************************************************************/

   public PyroMod() {
      // Defaults to not loading preferences, so the new model's Serialized is built with loadPrefs
      // false.
      this(false);
   }

   /**
    * A null Serialized makes the private constructor build a fresh one, using loadPrefs.
    */
   public PyroMod(boolean loadPrefs) {
      this(null, loadPrefs);
   }

   /**
    * Adopts an existing Serialized instead of creating one; preferences are not loaded.
    */
   public PyroMod(Serialized ser) {
      this(ser, false);
   }

   /**
    * The order of steps matters: the events object comes first because the selection model, task
    * manager and observers all register with or fire through it. The Serialized must be set before
    * the observers are added, because setSerialized resets the events.
    */
   private PyroMod(Serialized ser, boolean loadPrefs) {
      // Create the PyroEvents before anything else uses the events.
      setEvents(new PyroEvents());

      d_selModel = new EltaBexSelectionModel(this);
      d_taskMan = new PyroTaskManager(this);

      // Compute and cache the sprk directory.
      URL url = ClassLoader.getSystemResource("fds");
      // The "fds" resource must be on the system class path, or url is null here. getFile returns
      // the path still URL-encoded.
      String sprkDir = url.getFile();
      File dbDir;
      try {
         // '+' is escaped as %2B first because URLDecoder turns a bare '+' into a space. This way
         // "/a+b/fds" stays "/a+b/fds", while "%20" still decodes to a space.
         dbDir = new File(URLDecoder.decode(sprkDir.replace("+", "%2B"), "UTF-8"));
      }
      catch(UnsupportedEncodingException e) {
         // UTF-8 is a charset every Java platform must support, so this branch is not reached in
         // practice; if it were, getDBDir would return null.
         dbDir = null;
         e.printStackTrace();
      }
      d_sprkDir = dbDir;

      // The DB directory computed above is passed to the new Serialized, so d_sprkDir must be set
      // before this step.
      if(ser == null)
         setSerialized(new Serialized(getDBDir(), loadPrefs));
      else
         setSerialized(ser);
      this.ser.setDomain(this);

      // Set up the alignment tolerance invalidator and the dependency cache
      // invalidator.
      d_alignTol = null;
      // Any event that touches a Grid channel clears the cached tolerance, so the next getAlignTol
      // call recomputes it from the current grids.
      d_alignedTolInvalidator = new IEventObserver() {
         public void update(Events events) {
            if(!events.getAffectedChannels(Grid.class).isEmpty())
               d_alignTol = null;
         }
      };
      getEvents().addObserver(d_alignedTolInvalidator);

      // The cache survives only if every affected channel holds plain changes, with no additions
      // or removals, tagged solely EVT_SEL or EVT_VISIBILITY_CHANGED. For example, a channel
      // holding only EVT_SEL keeps the cache, while one tagged EVT_CHANGED, or one with removed
      // objects, clears it. The first failing channel clears the cache and stops the scan.
      d_depCacheInvalidator = new IEventObserver() {
         public void update(Events events) {
            for(EventChannel channel : events.getAffectedChannels(Object.class)) {
               if(!channel.areChangesOnly() ||
                  !channel.areChangesExclusiveTo(EVT_SEL,
                                                 EVT_VISIBILITY_CHANGED)) {
                  d_cachedDeps = null;
                  return;
               }
            }
         }
      };
      getEvents().addObserver(d_depCacheInvalidator);
   }

   /*-**************************************************************************

                                  Properties

   ****************************************************************************/

   public File getDBDir() { return d_sprkDir; }

   // Gets the alignment tolerance for positions and dimensions.
   public UnitDouble getAlignTol() {
      // The value is computed lazily and stays cached until the grid observer or setSerialized
      // sets it back to null.
      if(d_alignTol == null)
         d_alignTol = calcAlignTol();
      return d_alignTol;
   }
   /**
    * The result is a quarter of the smallest value that any grid reports from getMinXYDim. For
    * grids reporting 0.2 m and 0.1 m the tolerance is 0.1 / 4 = 0.025 m. The search starts at
    * Double.MAX_VALUE metres, so the first grid always replaces it. With no grids, the result is
    * Double.MIN_VALUE, the smallest positive double, in the current length unit.
    */
   private UnitDouble calcAlignTol() {
      if(!ser.grids.toCollection().isEmpty()) {
         Iterator i = ser.grids.iterator();
         UnitDouble minb = new UnitDouble(Double.MAX_VALUE, SI.METER);
         while(i.hasNext())
            minb = UnitDouble.min(minb, ((Grid)i.next()).getMinXYDim());
         // Dividing in minb's own unit keeps the result in that unit, so no conversion happens
         // here.
         return new UnitDouble(minb.getValue(minb.getUnit()) / 4,
                               minb.getUnit());
      } else {
         Unit unit = EltaBex.getApp().getUnitSystem().getLengthUnit();
         return new UnitDouble(Double.MIN_VALUE, unit);
      }
   }

   public FDSRasterization getRasterizations()
   { return d_rasterizations; }

   public TaskManager getTaskManager()
   { return d_taskMan; }

   public EltaBexSelectionModel getSelectionModel()
   { return d_selModel; }


   /*-**************************************************************************

                              Transactional Methods

   ****************************************************************************/

   public void resetModel() {
      pauseUpdates(false);
      d_selModel.clearSelection();

      setSerialized(new Serialized(getDBDir(), true));

      resumeUpdates();
      getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
   }


   /*-**************************************************************************

                                  Child Access

   ****************************************************************************/

   public FDSComposite getObstructions()
   { return ser.obstructions.getRoot(); }

   public FDSObjectManager<FDSObject> getFDSObjectManager()
   { return ser.obstructions; }

   public SimParams getSimParams()
   { return ser.simParams; }

   public MaterialManager getMaterialMgr()
   { return ser.matmgr; }

   public SurfaceManager getSurfaceMgr()
   { return ser.surfmgr; }

   public ReactionList getReactions()
   { return ser.reactions; }

   /**
    * Builds an undoable move of the given grids to destIndex. When the task runs, it removes all
    * the grids and then re-adds them as a block at insertAt. Both run and undo pause updates and
    * then send a single EVT_ORDER_CHANGED on the grid list, instead of one event per removal and
    * addition.
    */
   public Task taskReorderGrids(final List<Grid> grids,
                                int destIndex) {
      CompositeTask result = new CompositeTask<PyroMod>(this) {
         public void undo() {
            pauseUpdates(false);
            super.undo();
            resumeUpdates();
            getEvents().changed(ser.grids, EVT_ORDER_CHANGED);
         }
         public void run() {
            pauseUpdates(false);
            super.run();
            resumeUpdates();
            getEvents().changed(ser.grids, EVT_ORDER_CHANGED);
         }
         // The removal of the moved grids is supplied through this runtime hook, while the add
         // task is attached directly below when the task is built.
         protected void queueBeginRuntimeTasks() {
            this.addTask(getGridManager().taskRemoveAll(grids, null));
         }
      };

      // Removing the grids shifts every later index down, so destIndex drops by one for each moved
      // grid that sits before it. For example, with [A,B,C,D], moving [A,B] to 3 gives insertAt 1;
      // after removal [C,D], inserting at 1 gives [C,A,B,D]. The indices are read now, when the
      // task is built.
      int insertAt = destIndex;
      for(Grid grid : grids)
         if(getGridManager().indexOf(grid) < destIndex)
            --insertAt;

      result.addTask(getGridManager().taskAddAll(grids, insertAt));
      return result;
   }

   // Gets/sets the text of the unprocessed records.
   public String getUnprocessedRecords()
   { return ser.unprocessedRecords; }
   /**
    * The text is stored directly on ser; no event is fired for this change.
    */
   public void setUnprocessedRecords(String unprocessedRecords)
   { ser.unprocessedRecords = unprocessedRecords; }


   /*-**************************************************************************

                                  Persistence

   ****************************************************************************/

   public boolean fromLegacy(eltabex.legacy_2006_2.PyroMod smod) {
      eltabex.legacy_2006_2.Serialized sser = smod.ser;

      pauseUpdates(false);
      resetModel();

      final Convert cvt = new Convert();
      setSerialized(cvt.fromLegacy(new Serialized(getDBDir(), false), sser));
      dropUnrestoredTextures();

      // Show any warning(s) later, once we are done reading the model.
      Runnable displayWarnings = new Runnable() {
         public void run() {
            Application app = Application.getApp();
            cvt.showWarnings(app != null ? app.getMainFrame() : null) ;
         }
      };
      EventQueue.invokeLater(displayWarnings);

      resumeUpdates();
      getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
      return true;
   }

   /** A texture saved without its image is not restored, so its surfaces go without it. */
   private void dropUnrestoredTextures() {
      for(Surface surf : getSurfaceMgr())
         if(surf.getTextureInfo() != null && getTextureDB().getTexture(surf.getTextureInfo().getTexID()) == null)
            surf.setTexture((TextureInfo)null);
   }

   /**
    * resumeUpdates sits in finally so that a failed read never leaves updates paused. If readModel
    * throws, setSerialized is never reached: the old model stays in place and no model-changed
    * event fires.
    */
   public void openModel(EltaBexObjectInputStream os) throws
                                                       IOException,
                                                       ClassNotFoundException,
                                                       Exception {
      pauseUpdates(false);
      try {
         setSerialized(os.readModel());
         dropUnrestoredTextures();
      } catch(Exception e) {
         throw e;
      } finally {
         resumeUpdates();
      }
      getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
   }

   /**
    * Writes only the Serialized object. The method returns true or throws.
    */
   public boolean saveModel(ObjectOutputStream os)
      throws IOException
   {
      os.writeObject(ser);
      return true;
   }

   /**
    * FDS.classify peeks at the file. Version 5 is parsed directly, version 4 goes through an
    * import task, and any other result reports an error and returns false.
    */
   public boolean readFDSFile(String filename) {
      // Peek into the file to determine which version we should use.
      int ver = FDS.classify(filename);
      if(ver == 5)
         return readFDS5File(filename);
      else if(ver == 4) {
         // The import runs through the task manager under a translated label. Its success flag is
         // read right after exec returns.
         ImportFDSFile4 import4 =
            new ImportFDSFile4(EltaBex.getApp(), this, filename);
         getTaskManager().exec(import4, Intl.__("Import FDS4 File"));
         return import4.getSuccess();
      } else {
         Exception e = new Exception("Unable to determine FDS file type.");
         Application.getApp().error(new guiExceptionError(e));
         return false;
      }
   }

   /**
    * The file is parsed into a separate scratch PyroMod, so a parse failure leaves the current
    * model untouched. The scratch model's Serialized is then given defaults and adopted, and a
    * default floor is added by running its task directly. Both the success path and the failure
    * path call resumeUpdates.
    */
   public boolean readFDS5File(String filename) {
      pauseUpdates(false);

      try {
         PyroMod mod = new PyroMod();
         FDS.newParser(5).parseFile(filename, mod).warningReport.showWarnings();

         // Defaults are filled in on the parsed data before it becomes this model's data.
         mod.ser.initDefaults();

         setSerialized(mod.ser);
         getFloorManager().taskAddDefaultFloor().run();
         mod = null;
         resumeUpdates();

         // Fired after resumeUpdates so observers receive the model change as one notification.
         getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
         return true;
      } catch(Exception e) {
         Application.getApp().error(new guiExceptionError(e));
         resumeUpdates();
         return false;
      }
   }


   /**
    * The argument must not be null, because setDomain is called on it. The old Serialized is
    * detached first, so it no longer points back at this model. The selection and the tolerance
    * are cleared because they referred to old objects. The dependency cache is not cleared here;
    * callers follow with an EVT_MODEL_CHANGED notification, which is not a selection or visibility
    * tag.
    */
   public void setSerialized(Serialized ser) {
      if(this.ser != null)
         this.ser.setDomain(null);

      this.ser = ser;
      this.ser.setDomain(this);
      d_alignTol = null;
      d_selModel.clearSelection();

      // Reset the events infrastructure, avoiding issues with the old serialized
      // from getting in the way of things.
      getEvents().resetEvents();
   }


   /*-**************************************************************************

                                EltaBex Access

   ****************************************************************************/

   public GridList getGridManager()
   { return ser.grids; }
   public FloorManager getFloorManager()
   { return ser.floors; }
   /**
    * Replaces the Plot3d output and announces the change on the new object, not the old one.
    */
   public void setPL3DRecord(Plot3d val) {
      ser.plot3d = val;
      getEvents().changed(ser.plot3d);
   }
   /**
    * Replaces the simulation parameters and announces the change on the new object. The SimParams
    * paster also uses this method for paste and undo.
    */
   public void setSimParams(SimParams val) {
      ser.simParams = val;
      getEvents().changed(ser.simParams);
   }

   public SmokeLinkModelMgr getSmokeLinkModels()
   { return ser.smokeLinkModels; }

   public HeatLinkModelMgr getHeatLinkModels()
   { return ser.heatLinkModels; }

   public SprinklerLinkModelMgr getSprinklerLinkModels()
   { return ser.sprkLinkModels; }

   public SprayModelMgr getSprayModels()
   { return ser.sprayModels; }

   public DeviceManager getDevices()
   { return ser.devices; }

   public Boundaries getBoundaryOutput()
   { return ser.boundaryOutput; }

   public IsosurfaceMgr getIsofList()
   { return ser.isosurfaces; }

   public SliceList getSlcfList()
   { return ser.slices; }

   public ParticleList getPartList()
   { return ser.particles; }

   public ExSpecList getExSpecList()
   { return ser.exSpecs; }

   public Plot3d getPlot3d()
   { return ser.plot3d; }

   public ProfList getProfList()
   { return ser.profs; }

   public StatisticMgr getMsrStatMgr()
   { return ser.msrStats; }

   public TextureDB getTextureDB()
   { return ser.textures; }

   public Measurements getMeasurements()
   { return ser.measurements; }


   /**
    * The cast to Object selects the get(Object) overload for the name lookup. The result is
    * whatever the surface manager returns for "INERT".
    */
   public Surface getDefaultSurface()
   {
      return getSurfaceMgr().get((Object) "INERT");
   }


   /*-**************************************************************************

                              Higher Level Services

   ****************************************************************************/

   // Gets a collection with all geom including devices and obstructions.
   // Note that obstructions are 'exploded' or not depending on the deep flag.
   public Collection<? extends IGeom> getAllGeom(boolean deep) {
      Collection cc = new ArrayList<IGeom>(1 + ser.devices.size());
      cc.addAll(ser.devices.toCollection());

      if(deep)
         cc.addAll(new FDSObjectCollection(ser.obstructions.toCollection(),
                                           true,
                                           FDSObject.class));
      else
         cc.add(ser.obstructions.getRoot());
      return cc;
   }

   // Gets the preferred location for pasting in fds objects: the only selected
   // one if it is a composite, otherwise the common parent of the selection.
   public FDSComposite getObstPasteLocation() {
      List<FDSObject> selObsts = d_selModel.getSelObst();

      FDSComposite result = null;
      if(selObsts.size() == 1) {
         FDSObject selObst = selObsts.iterator().next();
         if(selObst instanceof FDSComposite)
            result = (FDSComposite) selObst;
      }
      if(result == null)
         result = FDSComposite.getCommonParentFromRoot(selObsts,
                                                       getObstructions());
      return result;
   }

   // Gets a list of replacement objects for the objects in 'sel'.  The
   // returned list has the same count and indices as 'sel'.
   public <T extends INamed> List<T> getReplacementsFor(IPyroManager<T> manager,
                                                        String title,
                                                        Collection<? extends T> sel,
                                                        T defReplacer) {
      if(sel.isEmpty())
         return new ArrayList<T>(0);

      List<T> repmts = new Vector<T>(sel.size());
      Collection<T> otherObjs = new LinkedList<T>();
      for(T replacer : manager)
         otherObjs.add(replacer);
      // After removal, the assert checks that every selected object was in the manager and
      // appeared only once in sel.
      otherObjs.removeAll(sel);
      assert(otherObjs.size() == (manager.size() - sel.size()));

      // The snapshot comes from takeDepSnapshot, so it may be the cached one, shared with other
      // callers.
      DepSnapshot deps = takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);
      for(T obj : sel) {
         // Are there any other objects that might reference this object?
         if(!deps.hasDependents(obj)) {
            repmts.add(null);
            continue;
         }

         // The set to get user input from.
         Set<T> repmtSet = new theLinkedHashSet<T>(new PtrHasher());

         // null is always allowed.
         repmtSet.add(null);

         // And so are the default replacer and the remaining objects.
         repmtSet.add(defReplacer);
         // For example, deleting S1 from a manager holding S1, S2 and S3, with default S2, starts
         // from {null, S2, S3} before the dependents prune the set.
         repmtSet.addAll(otherObjs);

         // Check to see if 'obj' can be replaced for any of the dependent
         // objects.  Doing so will draw the replacement set down to
         // objects that can properly replace those operators.
         for(IDirectDependent dep : deps.getDependents(obj))
            dep.removeInvalidReplacements(obj, repmtSet);

         if(repmtSet.isEmpty()) {
            EltaBex.getApp().error(String.format(Intl.__("Cannot delete %s.  It is currently in use."),
                                                 manager.describeObject(obj)));
            // The method gives up on the first object that cannot be replaced, so answers already
            // given for earlier objects are discarded.
            return null;
         }

         // If our default replacer isn't in the remaining set, fall back to
         // the first remaining one.
         if(!repmtSet.contains(defReplacer))
            defReplacer = repmtSet.iterator().next();

         // With a single candidate, confirm it; otherwise ask which one to
         // replace with.
         if(repmtSet.size() == 1) {
            // With one candidate left, the user is only asked to confirm it. If that candidate is
            // null, the references will be removed rather than redirected.
            T replacer = repmtSet.iterator().next();
            String promptStr;
            if(replacer == null)
               promptStr = String.format(Intl.__("%s references will be removed.  Would you like to continue?"),
                                         manager.describeObject(obj));
            else
               promptStr = String.format(Intl.__("References to %s will be replaced with %s.  Would you like to continue?"),
                                         manager.describeObject(obj),
                                         manager.describeObject(replacer));
            Application app = EltaBex.getApp();
            int ynr = JOptionPane.showConfirmDialog(app.getMainFrame(),
                                                    promptStr,
                                                    String.format(Intl.__("%s Replacement"), title),
                                                    JOptionPane.YES_NO_OPTION);
            if(ynr == JOptionPane.YES_OPTION)
               repmts.add(replacer);
            else
               return null;
         } else {
            // With several candidates, the dialog lets the user choose one, starting from
            // defReplacer.
            ReplaceDlg<T, IPyroManager<T>> dlg = new ReplaceDlg<T, IPyroManager<T>>(title,
                                                  obj,
                                                  manager,
                                                  repmtSet,
                                                  defReplacer);
            if(dlg.doModal() == guiDialog.OK)
               repmts.add(dlg.getReplacer());
            else
               return null;
         }
      }

      return repmts;
   }

   /**
    * The snapshot is returned from the cache when the options match. The cache is kept valid by
    * d_depCacheInvalidator.
    */
   public DepSnapshot takeDepSnapshot(int options) {
      // Use cached dependencies if possible.
      if(d_cachedDeps != null &&
         d_cachedDepsOptions == options)
         return d_cachedDeps;

      d_cachedDeps = new DepSnapshot(options);
      d_cachedDepsOptions = options;

      // Tack on serialized objects.
      try {
         // getFields returns every public field of Serialized, so a new public field is included
         // in the snapshot automatically. Non-public fields are not included.
         Field[] serFlds = Serialized.class.getFields();
         for(Field serFld : serFlds) {
            Object serFldObj = serFld.get(ser);
            d_cachedDeps.take(serFldObj);
         }
      } catch(IllegalAccessException e) {
         e.printStackTrace();
         assert false;
      }

      return d_cachedDeps;
   }

   /**
    * The map entry found for clazz is cast, unchecked, to a paster of T; the caller must pass a
    * class that matches T.
    */
   @SuppressWarnings("unchecked")
   public <T extends IPyroObject> IPaster<T> getPaster(Class clazz) {
      IPaster<T> result =
         (IPaster<T>) theUtil.findObjectForClass(getTypePasterMap(), clazz);

      return result;
   }

   /**
    * The map is built once per instance and is transient, so it is rebuilt after deserialization.
    * Each paster reads ser or the selection when it is called, not when the map is built, so the
    * pasters follow later setSerialized swaps.
    */
   private Map<Class, IPaster<? extends IPyroObject>> getTypePasterMap() {
      if(d_typePasterMap == null) {
         d_typePasterMap = new HashMap<Class,IPaster<? extends IPyroObject>>();
         d_typePasterMap.put(SimParams.class,
                             new SingletonPaster<SimParams>(Intl.__("Simulation Parameters")) {
            protected void set(SimParams obj)
            { setSimParams(obj); }
            @Override
            public SimParams getExisting(SimParams x)
            { return ser.simParams; }
         });
         d_typePasterMap.put(SprayModel.class,
                             new ManagerPaster<SprayModel>() {
            protected IPyroManager<SprayModel> getManager()
            { return ser.sprayModels; }
         });
         d_typePasterMap.put(SprinklerLinkModel.class,
                             new ManagerPaster<SprinklerLinkModel>() {
            protected IPyroManager<SprinklerLinkModel> getManager()
            { return ser.sprkLinkModels; }
         });
         d_typePasterMap.put(HeatLinkModel.class,
                             new ManagerPaster<HeatLinkModel>() {
            protected IPyroManager<HeatLinkModel> getManager()
            { return ser.heatLinkModels; }
         });
         d_typePasterMap.put(SmokeLinkModel.class,
                             new ManagerPaster<SmokeLinkModel>() {
            protected IPyroManager<SmokeLinkModel> getManager()
            { return ser.smokeLinkModels; }
         });
         d_typePasterMap.put(IDevice.class,
                             new ManagerPaster<IDevice>() {
            protected IPyroManager<IDevice> getManager()
            { return ser.devices; }
         });
         d_typePasterMap.put(FDSObject.class,
                             new ManagerPaster<FDSObject>() {
            // Pasted obstructions go into the composite chosen from the current selection at paste
            // time.
            protected IPyroManager<FDSObject> getManager()
            { return getObstPasteLocation(); }
         });
         d_typePasterMap.put(Grid.class,
                             new ManagerPaster<Grid>() {
            protected IPyroManager<Grid> getManager()
            { return ser.grids; }
         });
         d_typePasterMap.put(Floor.class,
                             new ManagerPaster<Floor>() {
            protected IPyroManager<Floor> getManager()
            { return ser.floors; }
         });
         d_typePasterMap.put(Particle.class,
                             new ManagerPaster<Particle>() {
            protected IPyroManager<Particle> getManager()
            { return ser.particles; }
         });
         d_typePasterMap.put(Material.class,
                             new ManagerPaster<Material>() {
            protected IPyroManager<Material> getManager()
            { return ser.matmgr; }
         });
         d_typePasterMap.put(Surface.class,
                             new ManagerPaster<Surface>() {
            protected IPyroManager<Surface> getManager()
            { return ser.surfmgr; }
         });
         d_typePasterMap.put(Reaction.class,
                             new ManagerPaster<Reaction>() {
            protected IPyroManager<Reaction> getManager()
            { return ser.reactions; }
         });
         d_typePasterMap.put(ExSpec.class,
                             new ManagerPaster<ExSpec>() {
            protected IPyroManager<ExSpec> getManager()
            { return ser.exSpecs; }
         });
         d_typePasterMap.put(ProfRec.class,
                             new ManagerPaster<ProfRec>() {
            protected IPyroManager<ProfRec> getManager()
            { return ser.profs; }
         });
         d_typePasterMap.put(Isosurface.class,
                             new ManagerPaster<Isosurface>() {
            protected IPyroManager<Isosurface> getManager()
            { return ser.isosurfaces; }
         });
         d_typePasterMap.put(Plot3d.class,
                             new SingletonPaster<Plot3d>(Intl.__("Plot3d Output")) {
            protected void set(Plot3d val)
            { setPL3DRecord(val); }
            @Override
            public Plot3d getExisting(Plot3d x)
            { return PyroMod.this.ser.plot3d; }
         });
         d_typePasterMap.put(Slice.class,
                             new ManagerPaster<Slice>() {
            protected IPyroManager<Slice> getManager()
            { return ser.slices; }
         });
      }
      return d_typePasterMap;
   }

   /**
    * This returns the current Serialized. After setSerialized it is a different object, so a lock
    * taken before a swap guards the old data.
    */
   public Object getLockObj() { return ser; }

   /**
    * Returns a List of the selected objects of type 'clazz', with selected
    * FDSComposite objects expanded into their descendants of that type.
    * @param clazz The type of objects desired
    * @return The list of objects.
    */
   public <T> List<T> getDeeplySelectedObjs(Class<T> clazz)
   { return getDeepObjs(getSelectionModel().getSelected(clazz), clazz); }

   /**
    * Each composite is replaced by its descendants that are instances of clazz; the composite
    * itself is not added. Non-composites are added as they are, with an unchecked cast. For
    * example, [C, D], where C holds O1 and O2 and both are instances of clazz, gives [O1, O2, D].
    */
   @SuppressWarnings("unchecked")
   public static <T> List<T> getDeepObjs(Collection<T> objs, Class<T> clazz) {
      List<T> result = new ArrayList<T>(objs.size());
      for(Object sel : objs) {
         if(sel instanceof FDSComposite) {
            FDSComposite composite = (FDSComposite) sel;
            for(Object child : composite.toCollection(FDSObject.class, true))
               if(clazz.isInstance(child))
                  result.add(clazz.cast(child));
         } else {
            result.add((T) sel);
         }
      }

      return result;
   }

   /**
    * Pastes an object the model holds exactly once. Such an object can never be made unique, so a
    * paste replaces it through the setter. Subclasses supply getExisting and set.
    */
   private static abstract class SingletonPaster<T extends IPyroObject> implements IPaster<T> {
      private final String d_desc;

      public SingletonPaster(String desc)
      { d_desc = desc; }

      protected abstract void set(T obj);

      public String describeObject(T obj) { return d_desc; }
      public boolean canMakeUnique(T obj) { return false; }
      public void taskMakeUniqueAndAdd(CompositeTask<PyroMod> ctask,
                                       T obj) { }

      /**
       * The replace task is undoable and does no list work: run installs obj1 through set, and
       * undo puts back obj0.
       */
      public Task taskReplace(final T obj0, final T obj1)
      {
         return new Task() {
            public boolean canUndo() { return true; }
            public int getEst() { return 0; }
            public void undo() { set(obj0); }
            public void run() { set(obj1); }
         };
      }
   }

   /**
    * Each call goes through getManager, so every operation acts on whatever manager the subclass
    * returns at that moment.
    */
   private static abstract class ManagerPaster<T extends IPyroObject> implements IPaster<T> {
      protected abstract IPyroManager<T> getManager();

      public T getExisting(T obj)
      { return getManager().getExisting(obj); }
      public boolean canMakeUnique(T obj)
      { return getManager().canMakeUnique(obj); }
      /**
       * A null obj0 means nothing exists to replace, so obj1 is simply added. Otherwise obj0 is
       * removed, with obj1 passed as its replacement.
       */
      public Task taskReplace(T obj0, T obj1) {
         if(obj0 == null)
            return getManager().taskAdd(obj1);
         else
            return getManager().taskRemove(obj0, obj1);
      }
      /**
       * The unique-making task is queued before the add task, so the object is already unique when
       * it is added.
       */
      public void taskMakeUniqueAndAdd(CompositeTask<PyroMod> ctask,
                                       T obj) {
         ctask.addTask(getManager().taskMakeUnique(obj));
         ctask.addTask(getManager().taskAdd(obj));
      }
      public String describeObject(T obj)
      { return getManager().describeObject(obj); }
   }

   /**
    * The per-class paste contract. getPaster finds the implementation, and callers use getExisting
    * and canMakeUnique to choose between replacing, keeping or adding a unique copy.
    */
   public static interface IPaster<T extends IPyroObject> {
      // Returns the existing object, if any (otherwise null).
      public T getExisting(T obj);
      // Returns whether or not this object can be pasted uniquely (otherwise
      // only paste the existing).
      public boolean canMakeUnique(T obj);
      // Task for replacing obj0 with obj1.
      public Task taskReplace(T obj0, T obj1);
      // Adds tasks that make the object unique and add it.
      public void taskMakeUniqueAndAdd(CompositeTask<PyroMod> ctask, T obj);
      // Describes the object.
      public String describeObject(T obj);
   }

   /**
    * Before observers are notified, objects removed in any channel are deselected, with updates
    * paused so the deselection does not trigger separate notifications. Rasterizations are updated
    * next, and super.fireNotification runs last, so observers see a selection with no removed
    * objects in it.
    */
   private class PyroEvents extends Events {
      protected void fireNotification() {
         pauseUpdates(false);
         for(EventChannel channel: this.getChannels())
            d_selModel.deselectAll(channel.getRemovedObjs());
         resumeUpdates();

         // Rasterizations receive a copied list of the channels. Objects are re-rasterized only
         // when a 3D view exists and its FDS preview action is selected.
         d_rasterizations.respondToEvents(this, new ArrayList<EventChannel>(getChannels()));
         if(EltaBex.getApp().get3DView() != null && EltaBex.getApp().get3DView().getFDSPreviewAction().isSelected())
         	d_rasterizations.rasterizeObjects();
         super.fireNotification();
      }
   }

   /**
    * A paste choice. command takes one of the four constants below, and param carries whatever
    * argument that command needs.
    */
   public static class PasteOption {
      public static final int PASTE_ADD_INCOMING = 0;
      public static final int PASTE_REPLACE_EXISTING = 1;
      public static final int PASTE_KEEP_EXISTING = 2;
      public static final int PASTE_MAKE_INCOMING_UNIQUE = 3;

      public final int command;
      public final Object param;

      public PasteOption(int cmd, Object arg) {
         command = cmd;
         param = arg;
      }
   }
}
