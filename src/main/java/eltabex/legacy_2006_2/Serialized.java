/*
 * Serializable root of a 2006.2 model. PyroMod either reads one whole from an object stream or
 * builds a new one before an FDS 4 input file is parsed into it. PyroMod's accessors then hand out
 * the material, thermocouple and texture lists kept here. Collection and record fields start as
 * new instances, and primitive settings start with fixed values.
 */
package eltabex.legacy_2006_2;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.Floor;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.HeadRecord;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.IsofList;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.PL3DRecord;
import eltabex.legacy_2006_2.domain.PartList;
import eltabex.legacy_2006_2.domain.PipeRecord;
import eltabex.legacy_2006_2.domain.ReactionList;
import eltabex.legacy_2006_2.domain.SlcfList;
import eltabex.legacy_2006_2.domain.SmodList;
import eltabex.legacy_2006_2.domain.SprkList;
import eltabex.legacy_2006_2.domain.ThcpList;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * The whole model as a 2006.2 file stores it. A new one holds the FDS 4 defaults; unset values
 * are null, so the conversion keeps the current defaults for them.
 */
public class Serialized implements Serializable {
  /**
   * Kept at 1 so that streams written earlier still deserialize; changing it makes openModel fail
   * on those streams with InvalidClassException.
   */
  static final long serialVersionUID = 1L;

  public HeadRecord d_headRecord = new HeadRecord();
  /**
   * This is the only field the constructor sets, and it depends on the database directory passed
   * in.
   */
  public TextureDB d_textures;
  public Vector<Grid> d_grids = new Vector<Grid>();
  public boolean d_synchronized = true;
  /**
   * A TreeMap, so iterating the floors visits them in name order.
   */
  public Map<String, Floor> d_floors = new TreeMap<String, Floor>();
  /**
   * PyroMod.getResource searches this list before d_materials and does not fall back. If a
   * particle "X" exists and a Material "X" is asked for, the result is null even when a material
   * "X" exists.
   */
  public PartList d_partList = new PartList();
  public UnitDouble d_partDtpar;
  public UnitDouble d_partDtsam;
  public UnitDouble d_partNpps;
  public int d_partMaxDrop = 1000000;
  public boolean d_notPorousFloor;
  public ReactionList d_reactions = new ReactionList();
  /** Name of the active reaction, or null. */
  public String d_reaction;
  public PipeRecord d_pipeRecord = new PipeRecord();
  public SmodList d_smodList = new SmodList();
  public ThcpList d_thcpList = new ThcpList();
  public HeatDetectorList d_heatDetectors = new HeatDetectorList();
  public SprkList d_sprkList = new SprkList();
  public UnitDouble d_sprkDtspar;
  public BNDFList d_bndfList = new BNDFList();
  public PL3DRecord d_pl3dRecord = new PL3DRecord();
  public IsofList d_isofList = new IsofList();
  public SlcfList d_slcfList = new SlcfList();
  public MaterialList d_materials = new MaterialList();
  public FDSComposite d_walls = new FDSComposite("Model");
  /** FDS text of the records no processor took. */
  public String d_unprocessedRecords = "";

  /** 0 is LES, any other value DNS. */
  public int d_simulationType;
  public boolean d_isothermal;
  public boolean d_incompressible;
  public int d_baroclinic;
  /**
   * These are plain doubles, like d_prandtl and d_schmidt, so they always hold a value and cannot
   * mark themselves unset the way the UnitDouble settings do.
   */
  public double d_smag = 0.2;
  public boolean d_useGasPhaseFireSuppression;
  public double d_prandtl = 0.5;
  public double d_schmidt = 0.5;
  public UnitDouble d_ambientPressure;
  public UnitDouble d_ambientTemp;
  public UnitDouble d_outsideTemp;
  public UnitPoint3D d_initVel;
  public UnitDouble d_charVel;
  public UnitDouble d_gaugeTemp;
  public UnitDouble d_atmTempLapse;
  public UnitPoint3D d_gvec;
  public UnitDouble d_dtcore;
  public int d_numFrames = 1000;
  public boolean d_smokeOff;
  /** The RADI values. */
  public FDSInputRecord d_radi = FDSInputRecord.newRadi();
  public boolean d_radSolverOff;
  public UnitDouble d_simulationEndTime;
  public UnitDouble d_initialTimeStep;

  /**
   * PyroMod.readFDSFile passes its database directory here before the parser runs.
   */
  public Serialized(File dbDir) {
    d_textures = new TextureDB(dbDir);
  }
}
