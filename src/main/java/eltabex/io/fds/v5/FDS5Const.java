/*
 * Defines the FDS 5 input keywords as string constants and, in a static initializer, builds one
 * FDSRecordSpec per record type listing each field's kind, default, allowed range and physical
 * unit. Each addXXX method creates a spec, fills it through addField, often using the shared
 * helpers for boxes, points, colours, transparency and normal codes, and hands it to addSpec,
 * which files it in one static map keyed by record type. getRecordSpecs exposes that map, and
 * newRenderRecord looks a spec up to start an FDSRenderRecord. The builders read static fields
 * declared earlier, so those must be initialized before the building block runs.
 */
package eltabex.io.fds.v5;

import static org.jscience.physics.units.NonSI.ANGSTROM;
import static org.jscience.physics.units.NonSI.ATMOSPHERE;
import static org.jscience.physics.units.NonSI.BAR;
import static org.jscience.physics.units.NonSI.DEGREE_ANGLE;
import static org.jscience.physics.units.NonSI.LITER;
import static org.jscience.physics.units.NonSI.MINUTE;
import static org.jscience.physics.units.SI.CELSIUS;
import static org.jscience.physics.units.SI.CENTI;
import static org.jscience.physics.units.SI.GRAM;
import static org.jscience.physics.units.SI.JOULE;
import static org.jscience.physics.units.SI.KELVIN;
import static org.jscience.physics.units.SI.KILO;
import static org.jscience.physics.units.SI.KILOGRAM;
import static org.jscience.physics.units.SI.METER;
import static org.jscience.physics.units.SI.MICRO;
import static org.jscience.physics.units.SI.MOLE;
import static org.jscience.physics.units.SI.PASCAL;
import static org.jscience.physics.units.SI.SECOND;
import static org.jscience.physics.units.SI.WATT;
import static org.jscience.physics.units.Unit.ONE;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.Sets;

/**
 * Field values and constants for FDS 5.
 * 
 */
public class FDS5Const {

    /**
     * Codes identifying a normal direction along the coordinate axes.
     */
    public static final int NORMAL_AUTO = 0;
    /**
     * Each normal code puts the axis in its magnitude (1 = x, 2 = y, 3 = z) and the direction in
     * its sign, so -2 is the negative y direction and Math.abs of a code gives the axis.
     * NORMAL_AUTO, 0, has neither. getIORField limits IOR fields to exactly this span of -3 to +3,
     * and addOBST uses NORMAL_ZNEG as the base index of its seven-slot BNDF_FACE array.
     */
    public static final int NORMAL_XPOS = +1;
    public static final int NORMAL_XNEG = -1;
    public static final int NORMAL_YPOS = +2;
    public static final int NORMAL_YNEG = -2;
    public static final int NORMAL_ZPOS = +3;
    public static final int NORMAL_ZNEG = -3;

    /**
     * BNDF record constants.
     */
    public static final String BNDF = "BNDF";
    /**
     * The record prefix exists only in the Java name; the string is the bare keyword, so texts
     * such as "FYI", "ID" or "QUANTITY" recur under many records and only the record type tells
     * them apart.
     */
    public static final String BNDF_FYI = "FYI";
    public static final String BNDF_PART_ID = "PART_ID";
    public static final String BNDF_PROP_ID = "PROP_ID";
    public static final String BNDF_QUANTITY = "QUANTITY";
    public static final String BNDF_SPEC_ID = "SPEC_ID";

    /**
     * CTRL record constants.
     */
    public static final String CTRL = "CTRL";
    public static final String CTRL_DELAY = "DELAY";
    public static final String CTRL_FUNCTION_TYPE = "FUNCTION_TYPE";
    /**
     * CTRL_ID is the ID keyword of the CTRL record itself. A field in another record that names a
     * CTRL is a different constant, such as DEVC_CTRL_ID, HOLE_CTRL_ID, OBST_CTRL_ID or
     * VENT_CTRL_ID, whose value is "CTRL_ID".
     */
    public static final String CTRL_ID = "ID";
    public static final String CTRL_INITIAL_STATE = "INITIAL_STATE";
    /**
     * addCTRL builds INPUT_ID as a ListFld of strings with a null default, so a CTRL can name a
     * varying number of inputs rather than a fixed-size array.
     */
    public static final String CTRL_INPUT_ID = "INPUT_ID";
    public static final String CTRL_LATCH = "LATCH";
    public static final String CTRL_N = "N";
    public static final String CTRL_ON_BOUND = "ON_BOUND";
    public static final String CTRL_RAMP_ID = "RAMP_ID";
    /**
     * In a CTRL, SETPOINT is a two-element array of plain doubles, while DEVC_SETPOINT is a single
     * double; neither has a default value.
     */
    public static final String CTRL_SETPOINT = "SETPOINT";

    // CTRL function type values
    public static final String ANY = "ANY";
    /**
     * These values, like LOWER and UPPER below, the STATISTICS values and the SURF backing values,
     * carry no record prefix, so they all share one namespace in this class; a new unprefixed
     * constant must not reuse one of these Java names.
     */
    public static final String ALL = "ALL";
    public static final String ONLY = "ONLY";
    public static final String AT_LEAST = "AT_LEAST";
    public static final String TIME_DELAY = "TIME_DELAY";
    public static final String CUSTOM = "CUSTOM";
    public static final String DEADBAND = "DEADBAND";
    public static final String KILL = "KILL";
    public static final String RESTART = "RESTART";

    // CTRL ON_BOUND values
    public static final String LOWER = "LOWER";
    /**
     * addCTRL makes LOWER the ON_BOUND default, so a CTRL whose ON_BOUND is never set still
     * carries the string "LOWER".
     */
    public static final String UPPER = "UPPER";

    /**
     * DEVC record constants.
     */
    public static final String DEVC = "DEVC";
    public static final String DEVC_BYPASS_FLOWRATE = "BYPASS_FLOWRATE";
    /**
     * The *_ID fields of DEVC hold the ID string of some other record; addDEVC types each as a
     * plain StringFld with a null default and attaches no link to the record type it names.
     */
    public static final String DEVC_CTRL_ID = "CTRL_ID";
    public static final String DEVC_DELAY = "DELAY";
    public static final String DEVC_DEPTH = "DEPTH";
    public static final String DEVC_DEVC_ID = "DEVC_ID";
    public static final String DEVC_FLOWRATE = "FLOWRATE";
    public static final String DEVC_FYI = "FYI";
    public static final String DEVC_IOR = "IOR";
    /**
     * DEVC_ID is the DEVC's own ID keyword; DEVC_DEVC_ID just above is the separate "DEVC_ID"
     * field that points at another device.
     */
    public static final String DEVC_ID = "ID";
    public static final String DEVC_INITIAL_STATE = "INITIAL_STATE";
    public static final String DEVC_LATCH = "LATCH";
    public static final String DEVC_MATL_ID = "MATL_ID";
    /**
     * addDEVC gives ORIENTATION a default of (0, 0, -1) as plain doubles with no unit.
     */
    public static final String DEVC_ORIENTATION = "ORIENTATION";
    public static final String DEVC_PART_ID = "PART_ID";
    public static final String DEVC_PROP_ID = "PROP_ID";
    public static final String DEVC_QUANTITY = "QUANTITY";
    public static final String DEVC_ROTATION = "ROTATION";
    public static final String DEVC_SETPOINT = "SETPOINT";
    public static final String DEVC_SPEC_ID = "SPEC_ID";
    /**
     * STATISTICS is stored as a free string with a null default; the spec does not restrict it to
     * the values listed below.
     */
    public static final String DEVC_STATISTICS = "STATISTICS";
    public static final String DEVC_SURF_ID = "SURF_ID";
    public static final String DEVC_TRIP_DIRECTION = "TRIP_DIRECTION";
    public static final String DEVC_XB = "XB";
    /**
     * XB holds a box of six coordinates from getXBField, while XYZ holds a single point of three
     * from getLocField; both are in metres with 0 as each element's default.
     */
    public static final String DEVC_XYZ = "XYZ";

    // DEVC STATISTICS values
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String MEAN = "MEAN";
    /**
     * Four of these values contain a space instead of an underscore, so they must be written
     * exactly as given, for example "VOLUME MEAN" and not "VOLUME_MEAN".
     */
    public static final String VOLUME_MEAN = "VOLUME MEAN";
    public static final String MASS_MEAN = "MASS MEAN";
    public static final String VOLUME_INTEGRAL = "VOLUME INTEGRAL";
    public static final String AREA_INTEGRAL = "AREA INTEGRAL";
    public static final String SURFACE_INTEGRAL = "SURFACE INTEGRAL";

    /**
     * DUMP record constants.
     */
    public static final String DUMP = "DUMP";
    public static final String DUMP_COLUMN_DUMP_LIMIT = "COLUMN_DUMP_LIMIT";
    /**
     * In addDUMP all eleven DT_* intervals share one range object and are in seconds; only
     * DT_RESTART has a default (1.0E6 s), the rest default to null.
     */
    public static final String DUMP_DT_BNDF = "DT_BNDF";
    public static final String DUMP_DT_DEVC = "DT_DEVC";
    public static final String DUMP_DT_HRR = "DT_HRR";
    public static final String DUMP_DT_ISOF = "DT_ISOF";
    public static final String DUMP_DT_MASS = "DT_MASS";
    public static final String DUMP_DT_PART = "DT_PART";
    public static final String DUMP_DT_PL3D = "DT_PL3D";
    public static final String DUMP_DT_PROF = "DT_PROF";
    public static final String DUMP_DT_RESTART = "DT_RESTART";
    public static final String DUMP_DT_SLCF = "DT_SLCF";
    public static final String DUMP_FLUSH_FILE_BUFFERS = "FLUSH_FILE_BUFFERS";
    /**
     * addDUMP builds MAXIMUM_DROPLETS as an int defaulting to 500000, and NFRAMES below as an int
     * defaulting to 1000; both use the same IntVR.above(0, false) range.
     */
    public static final String DUMP_MAXIMUM_DROPLETS = "MAXIMUM_DROPLETS";
    public static final String DUMP_NFRAMES = "NFRAMES";
    public static final String DUMP_PLOT3D_PART_ID = "PLOT3D_PART_ID";
    /**
     * PLOT3D_QUANTITY defaults to the five names of DEF_PLOT3D_QUANTITIES, while PLOT3D_PART_ID
     * and PLOT3D_SPEC_ID are fixed five-slot string arrays with no default.
     */
    public static final String DUMP_PLOT3D_QUANTITY = "PLOT3D_QUANTITY";
    public static final String DUMP_PLOT3D_SPEC_ID = "PLOT3D_SPEC_ID";
    public static final String DUMP_RENDER_FILE = "RENDER_FILE";
    public static final String DUMP_SMOKE3D = "SMOKE3D";
    public static final String DUMP_SMOKE3D_QUANTITY = "SMOKE3D_QUANTITY";
    public static final String DUMP_SMOKE3D_SPEC_ID = "SMOKE3D_SPEC_ID";
    public static final String DUMP_MASS_FILE = "MASS_FILE";
    public static final String DUMP_WRITE_XYZ = "WRITE_XYZ";

    // The maximum number of PL3D quantities
    public static final int MAX_NUM_PL3D = 5;

    // The default entries for the PLOT3D_QUANTITY field
    public static final Set<String> DEF_PLOT3D_QUANTITIES = Sets.fromArrayLHS(
            "TEMPERATURE", "U-VELOCITY", "V-VELOCITY", "W-VELOCITY", "HRRPUV");

    /**
     * HEAD record constants.
     */
    public static final String HEAD = "HEAD";
    /**
     * addHEAD gives CHID a null default and TITLE an empty-string default.
     */
    public static final String HEAD_CHID = "CHID";
    public static final String HEAD_FYI = "FYI";
    public static final String HEAD_TITLE = "TITLE";

    /**
     * These limits are plain constants; the StringFlds built in addHEAD carry no length limit, so
     * any code that enforces 30 or 60 characters must read these values itself.
     */
    public static final int MAX_CHID_LENGTH = 30;
    public static final int MAX_TITLE_LENGTH = 60;

    /**
     * HOLE record constants.
     */
    public static final String HOLE = "HOLE";
    /**
     * COLOR names a colour by string while RGB holds three integers from 0 to 255. Each record
     * here with an RGB field (HOLE, MESH, OBST, PART, SURF, VENT) also has a separate COLOR field,
     * and the specs set no link between the two.
     */
    public static final String HOLE_COLOR = "COLOR";
    public static final String HOLE_CTRL_ID = "CTRL_ID";
    public static final String HOLE_DEVC_ID = "DEVC_ID";
    public static final String HOLE_FYI = "FYI";
    public static final String HOLE_RGB = "RGB";
    public static final String HOLE_XB = "XB";
    /**
     * Every TRANSPARENCY field comes from getTransparencyFld, so each defaults to 1.0 within the
     * inclusive range 0.0 to 1.0.
     */
    public static final String HOLE_TRANSPARENCY = "TRANSPARENCY";

    /**
     * INIT record constants.
     */
    public static final String INIT = "INIT";
    /**
     * INIT has no FYI field. Its DENSITY, TEMPERATURE and MASS_FRACTION all default to null, so
     * only values set in a record are carried; XB is the box from getXBField.
     */
    public static final String INIT_DENSITY = "DENSITY";
    public static final String INIT_MASS_FRACTION = "MASS_FRACTION";
    public static final String INIT_TEMPERATURE = "TEMPERATURE";
    public static final String INIT_XB = "XB";

    /**
     * ISOF record constants.
     */
    public static final String ISOF = "ISOF";
    public static final String ISOF_FYI = "FYI";
    public static final String ISOF_QUANTITY = "QUANTITY";
    public static final String ISOF_SPEC_ID = "SPEC_ID";
    /**
     * VALUE is a ListFld of plain doubles whose elements default to 0, so an ISOF can list a
     * varying number of values.
     */
    public static final String ISOF_VALUE = "VALUE";

    /**
     * MATL record constants.
     */
    public static final String MATL = "MATL";
    /**
     * A, E, HEAT_OF_REACTION, THRESHOLD_TEMPERATURE, N_S, N_T, the NU_* fields, REFERENCE_RATE,
     * REFERENCE_TEMPERATURE and RESIDUE are all ListFlds. N_REACTIONS is a separate int, and
     * nothing in addMATL ties the list lengths to it.
     */
    public static final String MATL_A = "A";
    public static final String MATL_ABSORPTION_COEFFICIENT = "ABSORPTION_COEFFICIENT";
    public static final String MATL_BOILING_TEMPERATURE = "BOILING_TEMPERATURE";
    public static final String MATL_CONDUCTIVITY = "CONDUCTIVITY";
    public static final String MATL_CONDUCTIVITY_RAMP = "CONDUCTIVITY_RAMP";
    public static final String MATL_DENSITY = "DENSITY";
    public static final String MATL_E = "E";
    public static final String MATL_EMISSIVITY = "EMISSIVITY";
    public static final String MATL_FYI = "FYI";
    public static final String MATL_HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
    public static final String MATL_HEAT_OF_REACTION = "HEAT_OF_REACTION";
    public static final String MATL_ID = "ID";
    public static final String MATL_THRESHOLD_TEMPERATURE = "THRESHOLD_TEMPERATURE";
    public static final String MATL_N_REACTIONS = "N_REACTIONS";
    public static final String MATL_N_S = "N_S";
    public static final String MATL_N_T = "N_T";
    public static final String MATL_NU_FUEL = "NU_FUEL";
    public static final String MATL_NU_RESIDUE = "NU_RESIDUE";
    public static final String MATL_RESIDUE = "RESIDUE";
    public static final String MATL_NU_WATER = "NU_WATER";
    public static final String MATL_REFERENCE_RATE = "REFERENCE_RATE";
    public static final String MATL_REFERENCE_TEMPERATURE = "REFERENCE_TEMPERATURE";
    public static final String MATL_SPECIFIC_HEAT = "SPECIFIC_HEAT";
    public static final String MATL_SPECIFIC_HEAT_RAMP = "SPECIFIC_HEAT_RAMP";

    // The number of material layers that are allowed by FDS5
    public static final int[] SURF_LAYER_DIMENSIONS = {20, 20};

    /**
     * MESH record constants.
     */
    public static final String MESH = "MESH";
    /**
     * MESH keeps both a string COLOR with a null default and an RGB array whose default is 0, 0,
     * 0.
     */
    public static final String MESH_COLOR = "COLOR";
    public static final String MESH_CYLINDRICAL = "CYLINDRICAL";
    public static final String MESH_FYI = "FYI";
    /**
     * IJK is an array of three cell counts; addMESH defaults it to 10, 10, 10, which is 1000
     * cells.
     */
    public static final String MESH_IJK = "IJK";
    public static final String MESH_ID = "ID";
    public static final String MESH_RGB = "RGB";
    public static final String MESH_SYNCHRONIZE = "SYNCHRONIZE";
    public static final String MESH_TRANSPARENCY = "TRANSPARENCY";
    public static final String MESH_XB = "XB";

    // MESH context grid boundary condition map
    public static final Map<String, Integer> GRID_MB_MAP = new HashMap<String, Integer>();

    static {
        // Each face name maps to its place in XMIN, XMAX, YMIN, YMAX, ZMIN, ZMAX order, so index /
        // 2 gives the axis and index % 2 the side: YMAX = 3 gives axis 1 (y) and side 1 (max). The
        // map is a public mutable HashMap; get on an unknown name returns null, which throws
        // NullPointerException if unboxed to int.
        GRID_MB_MAP.put("XMIN", 0);
        GRID_MB_MAP.put("XMAX", 1);
        GRID_MB_MAP.put("YMIN", 2);
        GRID_MB_MAP.put("YMAX", 3);
        GRID_MB_MAP.put("ZMIN", 4);
        GRID_MB_MAP.put("ZMAX", 5);
    }

    /**
     * MISC record constants.
     */
    public static final String MISC = "MISC";
    /**
     * MISC has the largest number of scalar switches and physical constants here; addMISC gives
     * almost all of them non-null defaults, and leaves ASSUMED_GAS_TEMPERATURE, CONDUCTIVITY,
     * H_FIXED, MW, RESTART_CHID and the RAMP_G* names null.
     */
    public static final String MISC_ASSUMED_GAS_TEMPERATURE = "ASSUMED_GAS_TEMPERATURE";
    public static final String MISC_BACKGROUND_SPECIES = "BACKGROUND_SPECIES";
    public static final String MISC_BAROCLINIC = "BAROCLINIC";
    public static final String MISC_BNDF_DEFAULT = "BNDF_DEFAULT";
    public static final String MISC_CFL_MAX = "CFL_MAX";
    public static final String MISC_CFL_MIN = "CFL_MIN";
    public static final String MISC_CO_PRODUCTION = "CO_PRODUCTION";
    public static final String MISC_CONDUCTIVITY = "CONDUCTIVITY";
    public static final String MISC_CSMAG = "CSMAG";
    public static final String MISC_DNS = "DNS";
    public static final String MISC_FYI = "FYI";
    /**
     * GVEC is a three-element vector in m/s², defaulting in addMISC to (0, 0, -9.81), that is 9.81
     * along negative z.
     */
    public static final String MISC_GVEC = "GVEC";
    public static final String MISC_H_FIXED = "H_FIXED";
    public static final String MISC_HUMIDITY = "HUMIDITY";
    public static final String MISC_ISOTHERMAL = "ISOTHERMAL";
    /**
     * LAPSE_RATE is a temperature change per metre; addMISC builds its unit from KELVIN relabelled
     * with the Celsius symbol, so the kelvin scale with no 273.15 offset is used while the label
     * reads as Celsius.
     */
    public static final String MISC_LAPSE_RATE = "LAPSE_RATE";
    public static final String MISC_MW = "MW";
    public static final String MISC_NOISE = "NOISE";
    public static final String MISC_PR = "PR";
    /**
     * P_INF defaults to 101325 Pa in addMISC.
     */
    public static final String MISC_P_INF = "P_INF";
    public static final String MISC_POROUS_FLOOR = "POROUS_FLOOR";
    public static final String MISC_RADIATION = "RADIATION";
    public static final String MISC_RAMP_GX = "RAMP_GX";
    public static final String MISC_RAMP_GY = "RAMP_GY";
    public static final String MISC_RAMP_GZ = "RAMP_GZ";
    public static final String MISC_RESTART = "RESTART";
    public static final String MISC_RESTART_CHID = "RESTART_CHID";
    public static final String MISC_SC = "SC";
    public static final String MISC_SOLID_PHASE_ONLY = "SOLID_PHASE_ONLY";
    public static final String MISC_SUPPRESSION = "SUPPRESSION";
    /**
     * SURF_DEFAULT defaults to INERT, the same string VENT_SURF_ID uses as its default.
     */
    public static final String MISC_SURF_DEFAULT = "SURF_DEFAULT";
    public static final String MISC_TEXTURE_ORIGIN = "TEXTURE_ORIGIN";
    public static final String MISC_THICKEN_OBSTRUCTIONS = "THICKEN_OBSTRUCTIONS";
    /**
     * TMPA defaults to 20 °C, the same number addSURF uses for TMP_BACK; the two are separate
     * literals, so changing one does not change the other.
     */
    public static final String MISC_TMPA = "TMPA";
    public static final String MISC_U0 = "U0";
    public static final String MISC_V0 = "V0";
    public static final String MISC_W0 = "W0";
    /**
     * The Java names MISC_VNMAX and MISC_VNMIN drop the underscore, but the keywords written are
     * "VN_MAX" and "VN_MIN".
     */
    public static final String MISC_VNMAX = "VN_MAX";
    public static final String MISC_VNMIN = "VN_MIN";

    /**
     * OBST record constants.
     */
    public static final String OBST = "OBST";
    public static final String OBST_ALLOW_VENT = "ALLOW_VENT";
    /**
     * BNDF_FACE is a seven-slot boolean array, one slot per normal code from -3 to +3, each
     * defaulting to true.
     */
    public static final String OBST_BNDF_FACE = "BNDF_FACE";
    public static final String OBST_BNDF_OBST = "BNDF_OBST";
    public static final String OBST_COLOR = "COLOR";
    public static final String OBST_CTRL_ID = "CTRL_ID";
    public static final String OBST_DEVC_ID = "DEVC_ID";
    public static final String OBST_FYI = "FYI";
    public static final String OBST_OUTLINE = "OUTLINE";
    public static final String OBST_PERMIT_HOLE = "PERMIT_HOLE";
    public static final String OBST_REMOVABLE = "REMOVABLE";
    public static final String OBST_RGB = "RGB";
    public static final String OBST_SAWTOOTH = "SAWTOOTH";
    public static final String OBST_SURF_ID = "SURF_ID";
    /**
     * SURF_IDS is a three-slot string array and SURF_ID6 a six-slot one, both with null elements;
     * SURF_ID above is a single string.
     */
    public static final String OBST_SURF_IDS = "SURF_IDS";
    public static final String OBST_SURF_ID6 = "SURF_ID6";
    public static final String OBST_THICKEN = "THICKEN";
    /**
     * OBST and VENT build TEXTURE_ORIGIN with getLocField, giving three metre values defaulting to
     * 0, while MISC builds its own copy with a 0, 0, 0 default array.
     */
    public static final String OBST_TEXTURE_ORIGIN = "TEXTURE_ORIGIN";
    public static final String OBST_TRANSPARENCY = "TRANSPARENCY";
    public static final String OBST_XB = "XB";

    /**
     * PART record constants.
     */
    public static final String PART = "PART";
    /**
     * AGE defaults to 1.E5 s with range DoubleVR.above(0., false).
     */
    public static final String PART_AGE = "AGE";
    public static final String PART_COLOR = "COLOR";
    public static final String PART_DENSITY = "DENSITY";
    /**
     * DIAMETER, MAXIMUM_DIAMETER and MINIMUM_DIAMETER are in micrometres; the DIAMETER default of
     * 100 µm is 1.0E-4 m.
     */
    public static final String PART_DIAMETER = "DIAMETER";
    public static final String PART_DROPLETS_PER_SECOND = "DROPLETS_PER_SECOND";
    public static final String PART_DT_INSERT = "DT_INSERT";
    public static final String PART_EVAPORATE = "EVAPORATE";
    public static final String PART_FUEL = "FUEL";
    public static final String PART_FYI = "FYI";
    public static final String PART_GAMMA_D = "GAMMA_D";
    public static final String PART_HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
    public static final String PART_HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
    public static final String PART_HORIZONTAL_VELOCITY = "HORIZONTAL_VELOCITY";
    public static final String PART_ID = "ID";
    public static final String PART_INITIAL_TEMPERATURE = "INITIAL_TEMPERATURE";
    public static final String PART_MASSLESS = "MASSLESS";
    public static final String PART_MASS_PER_VOLUME = "MASS_PER_VOLUME";
    public static final String PART_MELTING_TEMPERATURE = "MELTING_TEMPERATURE";
    /**
     * MAXIMUM_DIAMETER defaults to Double.POSITIVE_INFINITY, so by default no upper limit is set,
     * while MINIMUM_DIAMETER defaults to 20 µm.
     */
    public static final String PART_MAXIMUM_DIAMETER = "MAXIMUM_DIAMETER";
    public static final String PART_MINIMUM_DIAMETER = "MINIMUM_DIAMETER";
    public static final String PART_MONODISPERSE = "MONODISPERSE";
    public static final String PART_NUMBER_INITIAL_DROPLETS = "NUMBER_INITIAL_DROPLETS";
    public static final String PART_QUANTITIES = "QUANTITIES";
    public static final String PART_RGB = "RGB";
    /**
     * SAMPLING_FACTOR is an int defaulting to -1 with no range attached, so negative values are
     * not rejected by the spec.
     */
    public static final String PART_SAMPLING_FACTOR = "SAMPLING_FACTOR";
    public static final String PART_SPEC_ID = "SPEC_ID";
    public static final String PART_SPECIFIC_HEAT = "SPECIFIC_HEAT";
    public static final String PART_STATIC = "STATIC";
    public static final String PART_VAPORIZATION_TEMPERATURE = "VAPORIZATION_TEMPERATURE";
    public static final String PART_VERTICAL_VELOCITY = "VERTICAL_VELOCITY";
    public static final String PART_XB = "XB";
    public static final String PART_WATER = "WATER";

    /**
     * PROF record constants.
     */
    public static final String PROF = "PROF";
    public static final String PROF_FYI = "FYI";
    /**
     * PROF builds IOR as a plain IntFld with a null default and no range, not through getIORField
     * as DEVC and VENT do, so the -3 to +3 limit is not attached to it.
     */
    public static final String PROF_IOR = "IOR";
    public static final String PROF_ID = "ID";
    public static final String PROF_QUANTITY = "QUANTITY";
    public static final String PROF_XYZ = "XYZ";

    /**
     * PROP record constants.
     */
    public static final String PROP = "PROP";
    /**
     * addPROP gives ACTIVATION_TEMPERATURE a default of 74 °C; PROP has no FYI field.
     */
    public static final String PROP_ACTIVATION_TEMPERATURE = "ACTIVATION_TEMPERATURE";
    /**
     * ACTIVATION_OBSCURATION takes its unit from SIUS.getInstance().getObscurationUnit(), so its
     * default of 3.28 is read in whatever unit that method returns.
     */
    public static final String PROP_ACTIVATION_OBSCURATION = "ACTIVATION_OBSCURATION";
    public static final String PROP_ALPHA_C = "ALPHA_C";
    public static final String PROP_ALPHA_E = "ALPHA_E";
    public static final String PROP_BETA_C = "BETA_C";
    public static final String PROP_BETA_E = "BETA_E";
    public static final String PROP_BEAD_DIAMETER = "BEAD_DIAMETER";
    public static final String PROP_BEAD_EMISSIVITY = "BEAD_EMISSIVITY";
    /**
     * C_FACTOR is in the square root of m/s and RTI, below, in the square root of m·s; both units
     * are built with root(2) in addPROP.
     */
    public static final String PROP_C_FACTOR = "C_FACTOR";
    public static final String PROP_CHARACTERISTIC_VELOCITY = "CHARACTERISTIC_VELOCITY";
    public static final String PROP_DROPLET_VELOCITY = "DROPLET_VELOCITY";
    public static final String PROP_FLOW_RATE = "FLOW_RATE";
    public static final String PROP_FLOW_RAMP = "FLOW_RAMP";
    public static final String PROP_FLOW_TAU = "FLOW_TAU";
    public static final String PROP_GAUGE_TEMPERATURE = "GAUGE_TEMPERATURE";
    public static final String PROP_ID = "ID";
    public static final String PROP_INITIAL_TEMPERATURE = "INITIAL_TEMPERATURE";
    /**
     * K_FACTOR is in litres per minute divided by the square root of bar, default 1.0.
     */
    public static final String PROP_K_FACTOR = "K_FACTOR";
    public static final String PROP_LENGTH = "LENGTH";
    public static final String PROP_OFFSET = "OFFSET";
    public static final String PROP_OPERATING_PRESSURE = "OPERATING_PRESSURE";
    public static final String PROP_PART_ID = "PART_ID";
    public static final String PROP_QUANTITY = "QUANTITY";
    public static final String PROP_RTI = "RTI";
    public static final String PROP_SPEC_ID = "SPEC_ID";
    /**
     * SPRAY_ANGLE defaults to the pair 60 and 75 degrees, built by asUDArray in DEGREE_ANGLE.
     */
    public static final String PROP_SPRAY_ANGLE = "SPRAY_ANGLE";
    public static final String PROP_SPRAY_PATTERN_TABLE = "SPRAY_PATTERN_TABLE";
    public static final String PROP_SMOKEVIEW_ID = "SMOKEVIEW_ID";

    /**
     * RADI record constants.
     */
    public static final String RADI = "RADI";
    /**
     * RADI has no FYI field; ANGLE_INCREMENT defaults to 5, NUMBER_RADIATION_ANGLES to 100 and
     * TIME_STEP_INCREMENT to 3.
     */
    public static final String RADI_ANGLE_INCREMENT = "ANGLE_INCREMENT";
    public static final String RADI_CH4_BANDS = "CH4_BANDS";
    public static final String RADI_KAPPA0 = "KAPPA0";
    public static final String RADI_NMIEANG = "NMIEANG";
    public static final String RADI_NUMBER_RADIATION_ANGLES = "NUMBER_RADIATION_ANGLES";
    public static final String RADI_PATH_LENGTH = "PATH_LENGTH";
    public static final String RADI_RADIATIVE_FRACTION = "RADIATIVE_FRACTION";
    /**
     * RADTMP defaults to 900 °C, with range DoubleVR.above(0., true) applied.
     */
    public static final String RADI_RADTMP = "RADTMP";
    public static final String RADI_TIME_STEP_INCREMENT = "TIME_STEP_INCREMENT";
    public static final String RADI_WIDE_BAND_MODEL = "WIDE_BAND_MODEL";

    /**
     * RAMP record constants.
     */
    public static final String RAMP = "RAMP";
    /**
     * A RAMP spec holds one T and one F as plain doubles with null defaults, beside the ID string.
     */
    public static final String RAMP_F = "F";
    public static final String RAMP_FYI = "FYI";
    public static final String RAMP_ID = "ID";
    public static final String RAMP_T = "T";

    /**
     * REAC record constants.
     */
    public static final String REAC = "REAC";
    /**
     * BOF is in cm³/(mol·s); E is in kJ/kmol like MATL's E list entries.
     */
    public static final String REAC_BOF = "BOF";
    public static final String REAC_C = "C";
    public static final String REAC_CO_YIELD = "CO_YIELD";
    public static final String REAC_CRITICAL_FLAME_TEMPERATURE = "CRITICAL_FLAME_TEMPERATURE";
    public static final String REAC_E = "E";
    /**
     * EPUMO2 defaults to 13100 kJ/kg.
     */
    public static final String REAC_EPUMO2 = "EPUMO2";
    public static final String REAC_FUEL = "FUEL";
    public static final String REAC_FYI = "FYI";
    public static final String REAC_H = "H";
    public static final String REAC_H2_YIELD = "H2_YIELD";
    public static final String REAC_HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
    public static final String REAC_HRRPUA_SHEET = "HRRPUA_SHEET";
    public static final String REAC_ID = "ID";
    public static final String REAC_IDEAL = "IDEAL";
    public static final String REAC_MASS_EXTINCTION_COEFFICIENT = "MASS_EXTINCTION_COEFFICIENT";
    public static final String REAC_MAXIMUM_VISIBILITY = "MAXIMUM_VISIBILITY";
    public static final String REAC_MW_OTHER = "MW_OTHER";
    public static final String REAC_N = "N";
    public static final String REAC_N_S = "N_S";
    public static final String REAC_NU = "NU";
    public static final String REAC_O = "O";
    public static final String REAC_OTHER = "OTHER";
    public static final String REAC_OXIDIZER = "OXIDIZER";
    public static final String REAC_SOOT_YIELD = "SOOT_YIELD";
    public static final String REAC_SOOT_H_FRACTION = "SOOT_H_FRACTION";
    public static final String REAC_VISIBILITY_FACTOR = "VISIBILITY_FACTOR";
    /**
     * X_O2_LL defaults to 0.15 and Y_O2_INFTY to 0.23, both plain doubles with no unit.
     */
    public static final String REAC_X_O2_LL = "X_O2_LL";
    public static final String REAC_Y_F_INLET = "Y_F_INLET";
    public static final String REAC_Y_O2_INFTY = "Y_O2_INFTY";

    /**
     * SLCF record constants.
     */
    public static final String SLCF = "SLCF";
    public static final String SLCF_FYI = "FYI";
    /**
     * SLCF_MB is a string with a null default; VENT_MB is built the same way.
     */
    public static final String SLCF_MB = "MB";
    /**
     * In SLCF, MESH_NUMBER is an int with a null default and range IntVR.above(0, false), while
     * the TRN MESH_NUMBER uses IntVR.above(1, true).
     */
    public static final String SLCF_MESH_NUMBER = "MESH_NUMBER";
    public static final String SLCF_PART_ID = "PART_ID";
    /**
     * PBX, PBY and PBZ are single metre values with null defaults, in both SLCF and VENT.
     */
    public static final String SLCF_PBX = "PBX";
    public static final String SLCF_PBY = "PBY";
    public static final String SLCF_PBZ = "PBZ";
    public static final String SLCF_QUANTITY = "QUANTITY";
    public static final String SLCF_SPEC_ID = "SPEC_ID";
    public static final String SLCF_VECTOR = "VECTOR";
    public static final String SLCF_XB = "XB";

    /**
     * SPEC record constants.
     */
    public static final String SPEC = "SPEC";
    public static final String SPEC_ABSORBING = "ABSORBING";
    public static final String SPEC_CONDUCTIVITY = "CONDUCTIVITY";
    public static final String SPEC_DIFFUSIVITY = "DIFFUSIVITY";
    /**
     * EPSILONKLJ is in kelvin and SIGMALJ in ångström; addSPEC gives both a default of 0.0.
     */
    public static final String SPEC_EPSILONKLJ = "EPSILONKLJ";
    public static final String SPEC_FYI = "FYI";
    public static final String SPEC_ID = "ID";
    public static final String SPEC_MASS_FRACTION_0 = "MASS_FRACTION_0";
    public static final String SPEC_MASS_EXTINCTION_COEFFICIENT = "MASS_EXTINCTION_COEFFICIENT";
    /**
     * SPEC's MW defaults to 29.0 g/mol, while REAC_MW_OTHER defaults to 28.0 g/mol.
     */
    public static final String SPEC_MW = "MW";
    public static final String SPEC_SIGMALJ = "SIGMALJ";
    public static final String SPEC_VISCOSITY = "VISCOSITY";

    /**
     * SURF record constants.
     */
    public static final String SURF = "SURF";
    /**
     * SURF has the most fields of any record built here; several of them (MASS_FLUX,
     * MASS_FRACTION, RAMP_MF, TAU_MF) are ListFlds with an index offset of 0.
     */
    public static final String SURF_ADIABATIC = "ADIABATIC";
    public static final String SURF_BACKING = "BACKING";
    public static final String SURF_BURN_AWAY = "BURN_AWAY";
    public static final String SURF_CELL_SIZE_FACTOR = "CELL_SIZE_FACTOR";
    public static final String SURF_COLOR = "COLOR";
    public static final String SURF_CONVECTIVE_HEAT_FLUX = "CONVECTIVE_HEAT_FLUX";
    public static final String SURF_DUCT_PATH = "DUCT_PATH";
    public static final String SURF_E_COEFFICIENT = "E_COEFFICIENT";
    public static final String SURF_EMISSIVITY = "EMISSIVITY";
    public static final String SURF_EXTERNAL_FLUX = "EXTERNAL_FLUX";
    public static final String SURF_FYI = "FYI";
    public static final String SURF_GEOMETRY = "GEOMETRY";
    public static final String SURF_HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
    public static final String SURF_HRRPUA = "HRRPUA";
    public static final String SURF_ID = "ID";
    public static final String SURF_IGNITION_TEMPERATURE = "IGNITION_TEMPERATURE";
    public static final String SURF_LEAK_PATH = "LEAK_PATH";
    public static final String SURF_MASS_FLUX = "MASS_FLUX";
    public static final String SURF_MASS_FLUX_TOTAL = "MASS_FLUX_TOTAL";
    public static final String SURF_MASS_FRACTION = "MASS_FRACTION";
    public static final String SURF_MATL_ID = "MATL_ID";
    /**
     * MATL_ID and MATL_MASS_FRACTION are two-dimensional arrays shaped by SURF_LAYER_DIMENSIONS,
     * {20, 20}, giving 400 slots each; THICKNESS uses only its first entry, 20.
     */
    public static final String SURF_MATL_MASS_FRACTION = "MATL_MASS_FRACTION";
    public static final String SURF_MAX_PRESSURE = "MAX_PRESSURE";
    public static final String SURF_MLRPUA = "MLRPUA";
    /**
     * NPPC is an int defaulting to 1 with no range.
     */
    public static final String SURF_NPPC = "NPPC";
    public static final String SURF_PARTICLE_MASS_FLUX = "PARTICLE_MASS_FLUX";
    public static final String SURF_PART_ID = "PART_ID";
    public static final String SURF_POROUS = "POROUS";
    public static final String SURF_PLE = "PLE";
    public static final String SURF_PROFILE = "PROFILE";
    public static final String SURF_RAMP_MF = "RAMP_MF";
    public static final String SURF_RAMP_Q = "RAMP_Q";
    public static final String SURF_RAMP_T = "RAMP_T";
    public static final String SURF_RAMP_V = "RAMP_V";
    public static final String SURF_RGB = "RGB";
    public static final String SURF_SHRINK = "SHRINK";
    public static final String SURF_SLIP_FACTOR = "SLIP_FACTOR";
    public static final String SURF_STRETCH_FACTOR = "STRETCH_FACTOR";
    public static final String SURF_TAU_MF = "TAU_MF";
    public static final String SURF_TAU_Q = "TAU_Q";
    public static final String SURF_TAU_T = "TAU_T";
    public static final String SURF_TAU_V = "TAU_V";
    public static final String SURF_TEXTURE_HEIGHT = "TEXTURE_HEIGHT";
    public static final String SURF_TEXTURE_MAP = "TEXTURE_MAP";
    public static final String SURF_TEXTURE_WIDTH = "TEXTURE_WIDTH";
    public static final String SURF_THICKNESS = "THICKNESS";
    public static final String SURF_TMP_BACK = "TMP_BACK";
    public static final String SURF_TMP_FRONT = "TMP_FRONT";
    public static final String SURF_TMP_INNER = "TMP_INNER";
    public static final String SURF_TRANSPARENCY = "TRANSPARENCY";
    public static final String SURF_VEL = "VEL";
    public static final String SURF_VEL_T = "VEL_T";
    public static final String SURF_VOLUME_FLUX = "VOLUME_FLUX";
    public static final String SURF_Z0 = "Z0";

    // Backing values
    public static final String INERT = "INERT";
    public static final String OPEN = "OPEN";
    public static final String MIRROR = "MIRROR";
    /**
     * The Java name AIR_GAP and the written keyword "VOID" differ; addSURF uses AIR_GAP as the
     * BACKING default, so an untouched SURF carries "VOID".
     */
    public static final String AIR_GAP = "VOID";
    public static final String EXPOSED = "EXPOSED";
    public static final String INSULATED = "INSULATED";

    // Geometry values
    public static final String TOP_HAT = null;
    /**
     * TOP_HAT above is null, the same as the GEOMETRY default in addSURF, so an unset GEOMETRY and
     * TOP_HAT cannot be told apart. Calling equals on TOP_HAT throws NullPointerException, so
     * tests must be null-aware, for example Objects.equals or == null.
     */
    public static final String PARABOLIC = "PARABOLIC";

    // Leak path values
    public static final String ATMOSPHERIC = "ATMOSPHERIC";

    // an orange-yellow color for default surface color
    public static final Color DEF_SURF_COLOR = new Color(0xff, 0xcc, 0x66);

    /**
     * TABL record constants.
     */
    public static final String TABL = "TABL";
    /**
     * TABL holds an ID and TABLE_DATA, a ListFld of plain doubles with null elements.
     */
    public static final String TABL_FYI = "FYI";
    public static final String TABL_ID = "ID";
    public static final String TABL_TABLE_DATA = "TABLE_DATA";

    /**
     * TIME record constants.
     */
    public static final String TIME = "TIME";
    /**
     * TIME_DT defaults to null with range DoubleVR.above(0., false); the other times use
     * DoubleVR.above(0., true).
     */
    public static final String TIME_DT = "DT";
    public static final String TIME_FYI = "FYI";
    public static final String TIME_SYNCHRONIZE = "SYNCHRONIZE";
    /**
     * T_BEGIN defaults to 0.0 s and T_END to 1.0 s; the spec sets no rule that T_END must exceed
     * T_BEGIN.
     */
    public static final String TIME_T_BEGIN = "T_BEGIN";
    public static final String TIME_T_END = "T_END";
    public static final String TIME_TWFIN = "TWFIN";
    /**
     * WALL_INCREMENT is an int defaulting to 2 with range IntVR.above(1, true).
     */
    public static final String TIME_WALL_INCREMENT = "WALL_INCREMENT";

    /**
     * TRN<X|Y|Z> record constants. This group of records shares the same
     * fields.
     */
    public static final String TRNX = "TRNX";
    public static final String TRNY = "TRNY";
    public static final String TRNZ = "TRNZ";

    /**
     * These field names are shared by TRNX, TRNY and TRNZ; addTRNSpec builds three specs with
     * identical fields that differ only in record type.
     */
    public static final String TRN_CC = "CC";
    public static final String TRN_FYI = "FYI";
    public static final String TRN_IDERIV = "IDERIV";
    public static final String TRN_MESH_NUMBER = "MESH_NUMBER";
    public static final String TRN_PC = "PC";

    /**
     * VENT record constants.
     */
    public static final String VENT = "VENT";
    /**
     * VENT_CTRL_ID and VENT_DEVC_ID are strings that name another record; both default to null.
     */
    public static final String VENT_CTRL_ID = "CTRL_ID";
    public static final String VENT_DEVC_ID = "DEVC_ID";
    public static final String VENT_COLOR = "COLOR";
    public static final String VENT_FYI = "FYI";
    /**
     * VENT_IOR is built by getIORField, so it takes the normal codes -3 to +3 and defaults to
     * null.
     */
    public static final String VENT_IOR = "IOR";
    public static final String VENT_MB = "MB";
    public static final String VENT_OUTLINE = "OUTLINE";
    public static final String VENT_PBX = "PBX";
    public static final String VENT_PBY = "PBY";
    public static final String VENT_PBZ = "PBZ";
    public static final String VENT_RGB = "RGB";
    public static final String VENT_SPREAD_RATE = "SPREAD_RATE";
    public static final String VENT_SURF_ID = "SURF_ID";
    public static final String VENT_TEXTURE_ORIGIN = "TEXTURE_ORIGIN";
    public static final String VENT_TRANSPARENCY = "TRANSPARENCY";
    public static final String VENT_XB = "XB";
    public static final String VENT_XYZ = "XYZ";

    /**
     * ZONE record constants.
     */
    public static final String ZONE = "ZONE";
    /**
     * ZONE has no FYI field; LEAK_AREA is in m² with default 0, and XB is the box from getXBField.
     */
    public static final String ZONE_LEAK_AREA = "LEAK_AREA";
    public static final String ZONE_XB = "XB";

    /**
     * TAIL record constants.
     */
    public static final String TAIL = "TAIL";

    /**
     * Record spec map.
     */
    private static final Map<String, FDSRecordSpec> s_recordSpecs;

    /**
     * Returns the static map itself, not a copy, so a change a caller makes is seen by every later
     * lookup, including newRenderRecord.
     */
    public static Map<String, FDSRecordSpec> getRecordSpecs() {
        return s_recordSpecs;
    }

    /**
     * Creates and returns a FDSRenderRecord object for the record type.
     * 
     * @param recordType
     * @return
     */
    public static FDSRenderRecord newRenderRecord(String recordType) {

        // The assert only runs when assertions are enabled; otherwise an unknown record type
        // passes a null spec into the FDSRenderRecord constructor. Each call creates a new
        // FDSRenderRecord around the shared spec.
        FDSRecordSpec spec = s_recordSpecs.get(recordType);
        assert(spec != null);
        return new FDSRenderRecord(spec, false);
    }

    /**
     * Static initialization block, creates keyword records.
     */
    static {
        // Static initializers run in textual order, so this block runs after
        // DEF_PLOT3D_QUANTITIES, SURF_LAYER_DIMENSIONS and the GRID_MB_MAP block; addDUMP and
        // addSURF read the first two, so this block must stay below them. The map is a raw
        // HashMap, keyed by record type.
        s_recordSpecs = new HashMap();
        // Each add call registers one record type, except addTRN, which registers TRNX, TRNY and
        // TRNZ. Each passes a distinct type name to the FDSRecordSpec constructor, so the order of
        // calls does not change the final map contents.
        addBNDF();
        addCTRL();
        addDEVC();
        addDUMP();
        addHEAD();
        addHOLE();
        addINIT();
        addISOF();
        addMATL();
        addMESH();
        addMISC();
        addOBST();
        addPART();
        addPROF();
        addPROP();
        addRADI();
        addRAMP();
        addREAC();
        addSLCF();
        addSPEC();
        addSURF();
        addTABL();
        addTIME();
        addTRN();
        addVENT();
        addZONE();
        addTAIL();
    }

    /**
     * Adds the record spec to the spec map, keyed by its record type.
     * 
     * @param spec
     */
    private static void addSpec(FDSRecordSpec spec) {

        // HashMap.put replaces any spec already filed under the same rectype, so a second spec for
        // one type would replace the first without error.
        s_recordSpecs.put(spec.rectype, spec);
    }

    /**
     * Returns a FDSRecordSpec.Field arranged for x,y,z start and end values,
     * that is, FDSArray.forceDim(6). UnitDouble entries are marked in SI units
     * (METER).
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getXBField(String name) {

        // Each call builds new field objects, so the XB fields of DEVC, HOLE, INIT, OBST, PART,
        // SLCF, VENT and ZONE share no instances; MESH builds its own XB with a 0 to 1 default
        // instead.
        return new FDSRecordSpec.ArrayFld(
                name,
                new FDSRecordSpec.UnitDoubleFld(null, 0., METER),
                6);
    }

    /**
     * Returns a FDSRecordSpec.Field arranged for x,y,z start location values,
     * that is, the field has three UnitDouble values. UnitDouble entries are
     * marked in SI units (METER).
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getLocField(String name) {

        // Used for DEVC_XYZ, PROF_XYZ, VENT_XYZ and the OBST and VENT TEXTURE_ORIGIN fields; like
        // getXBField, each call makes new field objects.
        return new FDSRecordSpec.ArrayFld(
                name,
                new FDSRecordSpec.UnitDoubleFld(null, 0., METER),
                3);
    }

    /**
     * Returns a FDSRecordSpec.Field for integer RGB values. RGB color values
     * are vectors of three integers ranging from 0 to 255.
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getColorField(String name) {

        // The 0 to 255 range is set on each element field, and the array is given a length of 3
        // with no array default; HOLE, OBST, PART and VENT use this form.
        return new FDSRecordSpec.ArrayFld(
                name,
                new FDSRecordSpec.IntFld(null, 0, IntVR.between(0, 255, true, true)),
                3);
    }

    /**
     * Returns a FDSRecordSpec.Field for integer RGB values. RGB color values
     * are vectors of three integers ranging from 0 to 255. The three values are
     * used as the default color of the field.
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getColorField(String name, Integer... values) {

        // values[0], values[1] and values[2] are read directly, so a caller must pass at least
        // three values (fewer throws ArrayIndexOutOfBoundsException) and any past the third are
        // ignored. MESH passes 0, 0, 0 and SURF passes 0xff, 0xcc, 0x66, which is 255, 204, 102.
        return new FDSRecordSpec.ArrayFld(
                name,
                new FDSArray(values[0], values[1], values[2]),
                new FDSRecordSpec.IntFld(null, 0, IntVR.between(0, 255, true, true)));
    }

    /**
     * Creates and returns a FDSRecordSpec.Field for the field name with default
     * transparency values.
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getTransparencyFld(String name) {

        // The default 1.0 is the upper end of the inclusive 0.0 to 1.0 range; HOLE, MESH, OBST,
        // SURF and VENT all use this helper.
        return new FDSRecordSpec.DoubleFld(
                name,
                1.0,
                DoubleVR.between(0.0, 1.0, true, true));
    }

    /**
     * Returns a FDSRecordSpec.IntFld for integers -3 to 3 inclusive,
     * representing the indicies of rectangular coordinates: -3 = -Z; -2 = -Y;
     * -1 = -X; 0 = AUTO (context dependent); 1 = +X; 2 = +Y; 3 = +Z.
     * 
     * @param name
     * @return
     */
    private static FDSRecordSpec.Field getIORField(String name) {

        // The default is null rather than NORMAL_AUTO, so an IOR that was never set is distinct
        // from one set to 0.
        return new FDSRecordSpec.IntFld(
                name,
                null,
                IntVR.between(-3, 3, true, true));
    }

    /**
     * Converts the double array entries to UnitDouble values using the unit.
     * 
     * @param unit
     * @param values
     * @return
     */
    private static FDSArray<UnitDouble> asUDArray(Unit unit, double... values) {

        // Sizes a one-dimensional FDSArray to the argument count and fills index i with values[i]
        // in the given unit; asUDArray(METER, 0., 1.) yields [0 m, 1 m], and no values yield an
        // array of length zero.
        FDSArray<UnitDouble> array = new FDSArray(new int[]{values.length});
        for (int i = 0; i < values.length; i++) {
            array.set(new UnitDouble(values[i], unit), i);
        }
        return array;
    }

    /**
     * Convenience function to add the FYI field to a record spec. The default
     * value is the empty string.
     * 
     * @param spec
     * @param name
     */
    private static void addFYI(FDSRecordSpec spec, String name) {

        // The default is the empty string, unlike most other string fields here, which default to
        // null.
        spec.addField(new FDSRecordSpec.StringFld(name, ""));
    }

    /**
     * Creates and adds a BNDF type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addBNDF() {

        // BNDF has an FYI and four string fields, each with a null default.
        FDSRecordSpec spec = new FDSRecordSpec(BNDF);

        addFYI(spec, BNDF_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(BNDF_PART_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(BNDF_PROP_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(BNDF_QUANTITY, null));

        spec.addField(
                new FDSRecordSpec.StringFld(BNDF_SPEC_ID, null));

        addSpec(spec);
    }

    /**
     * Creates and adds a CTRL type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addCTRL() {

        // CTRL has no FYI field, unlike most records built here.
        FDSRecordSpec spec = new FDSRecordSpec(CTRL);

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(CTRL_DELAY, 0., SECOND));

        spec.addField(
                new FDSRecordSpec.StringFld(CTRL_FUNCTION_TYPE, null));

        spec.addField(
                new FDSRecordSpec.StringFld(CTRL_ID, null));

        spec.addField(
                new FDSRecordSpec.BooleanFld(CTRL_INITIAL_STATE, false));

        // The ListFld gets a null list default and string elements with null defaults.
        spec.addField(
                new FDSRecordSpec.ListFld(
                        CTRL_INPUT_ID,
                        null,
                        new FDSRecordSpec.StringFld(null, null)));

        // LATCH defaults to true and INITIAL_STATE, above, to false; DEVC uses the same two
        // defaults.
        spec.addField(
                new FDSRecordSpec.BooleanFld(CTRL_LATCH, true));

        spec.addField(
                new FDSRecordSpec.IntFld(CTRL_N, 1));

        // ON_BOUND defaults to LOWER; the spec does not limit it to LOWER and UPPER.
        spec.addField(
                new FDSRecordSpec.StringFld(CTRL_ON_BOUND, LOWER));

        spec.addField(
                new FDSRecordSpec.StringFld(CTRL_RAMP_ID, null));

        // SETPOINT here is a two-slot array of plain doubles with null elements, unlike DEVC's
        // single SETPOINT.
        spec.addField(
                new FDSRecordSpec.ArrayFld(
                        CTRL_SETPOINT,
                        new FDSRecordSpec.DoubleFld(null, null),
                        2));

        addSpec(spec);
    }

    /**
     * Creates and adds a DEVC type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addDEVC() {

        // addDEVC adds the fields in alphabetical keyword order, and uses the helpers for IOR, XB
        // and XYZ.
        FDSRecordSpec spec = new FDSRecordSpec(DEVC);

        addFYI(spec, DEVC_FYI);

        // BYPASS_FLOWRATE and FLOWRATE are both in kg/s with a default of 0.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        DEVC_BYPASS_FLOWRATE,
                        0.,
                        KILOGRAM.divide(SECOND)));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_CTRL_ID, null));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DEVC_DELAY, 0.0, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DEVC_DEPTH, 0., METER));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_DEVC_ID, null));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DEVC_FLOWRATE, 0., KILOGRAM.divide(SECOND)));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_ID, null));

        spec.addField(
                new FDSRecordSpec.BooleanFld(DEVC_INITIAL_STATE, false));

        // IOR takes the normal codes -3 to +3 through getIORField and defaults to null.
        spec.addField(getIORField(DEVC_IOR));

        spec.addField(
                new FDSRecordSpec.BooleanFld(DEVC_LATCH, true));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_MATL_ID, null));

        // This array form passes a default FDSArray of three plain doubles, (0, 0, -1), in place
        // of a length; its elements default to 0.
        spec.addField(
                new FDSRecordSpec.ArrayFld(
                        DEVC_ORIENTATION,
                        new FDSArray(0., 0., -1.),
                        new FDSRecordSpec.DoubleFld(null, 0.)));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_PART_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_PROP_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_QUANTITY, null));

        // ROTATION is in degrees with a default of 0.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DEVC_ROTATION, 0., DEGREE_ANGLE));

        spec.addField(
                new FDSRecordSpec.DoubleFld(DEVC_SETPOINT, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_SPEC_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_STATISTICS, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DEVC_SURF_ID, null));

        // TRIP_DIRECTION is an int defaulting to 1 with no range attached.
        spec.addField(
                new FDSRecordSpec.IntFld(DEVC_TRIP_DIRECTION, 1));

        spec.addField(getXBField(DEVC_XB));

        spec.addField(getLocField(DEVC_XYZ));

        addSpec(spec);
    }

    /**
     * Creates and adds a DUMP type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addDUMP() {

        // DUMP has no FYI field.
        FDSRecordSpec spec = new FDSRecordSpec(DUMP);
        // One range object is shared by all DT_* fields below, so changing it changes every DUMP
        // interval limit.
        DoubleVR range = DoubleVR.above(0., true);

        spec.addField(
                new FDSRecordSpec.BooleanFld(DUMP_COLUMN_DUMP_LIMIT, true));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_BNDF, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_DEVC, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_HRR, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_ISOF, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_MASS, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_PART, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_PL3D, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_PROF, null, range, SECOND));

        // DT_RESTART is the only DT_* field with a default, 1.0E6 s.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_RESTART, 1.0E6, range, SECOND));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(DUMP_DT_SLCF, null, range, SECOND));

        spec.addField(
                new FDSRecordSpec.BooleanFld(DUMP_FLUSH_FILE_BUFFERS, true));

        // NFRAMES defaults to 1000 with range IntVR.above(0, false); MAXIMUM_DROPLETS below uses
        // the same range.
        spec.addField(
                new FDSRecordSpec.IntFld(
                        DUMP_NFRAMES,
                        1000,
                        IntVR.above(0, false)));

        // The array is built from DEF_PLOT3D_QUANTITIES, so its entries follow that set's
        // iteration order and its length is the set's five entries.
        FDSArray plot3dQuantities = new FDSArray(DEF_PLOT3D_QUANTITIES);

        // PLOT3D_PART_ID and PLOT3D_SPEC_ID are fixed at 5 by a literal; that equals MAX_NUM_PL3D
        // but is not read from it, so changing MAX_NUM_PL3D leaves these lengths at 5.
        spec.addField(new FDSRecordSpec.ArrayFld(
                DUMP_PLOT3D_PART_ID,
                new FDSRecordSpec.StringFld(null, null),
                5));
        // PLOT3D_QUANTITY takes its default from plot3dQuantities rather than a length argument.
        spec.addField(new FDSRecordSpec.ArrayFld(
                DUMP_PLOT3D_QUANTITY,
                plot3dQuantities,
                new FDSRecordSpec.StringFld(null, null)));
        spec.addField(new FDSRecordSpec.ArrayFld(
                DUMP_PLOT3D_SPEC_ID,
                new FDSRecordSpec.StringFld(null, null),
                5));

        spec.addField(
                new FDSRecordSpec.StringFld(DUMP_RENDER_FILE, null));

        // SMOKE3D defaults to true, while MASS_FILE and WRITE_XYZ below default to false.
        spec.addField(
                new FDSRecordSpec.BooleanFld(DUMP_SMOKE3D, true));

        spec.addField(
                new FDSRecordSpec.StringFld(DUMP_SMOKE3D_QUANTITY, null));

        spec.addField(
                new FDSRecordSpec.StringFld(DUMP_SMOKE3D_SPEC_ID, null));

        spec.addField(
                new FDSRecordSpec.BooleanFld(DUMP_MASS_FILE, false));

        spec.addField(
                new FDSRecordSpec.BooleanFld(DUMP_WRITE_XYZ, false));

        spec.addField(
                new FDSRecordSpec.IntFld(
                        DUMP_MAXIMUM_DROPLETS,
                        500000,
                        IntVR.above(0, false)));

        addSpec(spec);
    }

    /**
     * Creates and adds a HEAD type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addHEAD() {

        // HEAD holds FYI, CHID and TITLE only; MAX_CHID_LENGTH and MAX_TITLE_LENGTH are not
        // applied here.
        FDSRecordSpec spec = new FDSRecordSpec(HEAD);

        addFYI(spec, HEAD_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(HEAD_CHID, null));

        // TITLE defaults to the empty string while CHID, above, defaults to null.
        spec.addField(
                new FDSRecordSpec.StringFld(HEAD_TITLE, ""));

        addSpec(spec);
    }

    /**
     * Creates and adds a HOLE type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addHOLE() {

        // HOLE combines a string COLOR, an RGB array without a default, an XB box and a
        // transparency.
        FDSRecordSpec spec = new FDSRecordSpec(HOLE);

        addFYI(spec, HOLE_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(HOLE_COLOR, null));

        spec.addField(
                new FDSRecordSpec.StringFld(HOLE_CTRL_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(HOLE_DEVC_ID, null));

        spec.addField(getColorField(HOLE_RGB));

        spec.addField(getXBField(HOLE_XB));

        spec.addField(getTransparencyFld(HOLE_TRANSPARENCY));

        addSpec(spec);
    }

    /**
     * Creates and adds a INIT type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addINIT() {

        FDSRecordSpec spec = new FDSRecordSpec(INIT);

        // DENSITY is in kg/m³ with a null default and range DoubleVR.above(0., true).
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        INIT_DENSITY,
                        null,
                        DoubleVR.above(0., true),
                        KILOGRAM.divide(METER.pow(3))));

        // Each mass fraction is a dimensionless UnitDouble, ONE relabelled as "kg/kg", with a null
        // default.
        spec.addField(
                new FDSRecordSpec.ListFld(
                        INIT_MASS_FRACTION,
                        null,
                        new FDSRecordSpec.UnitDoubleFld(null, null, ONE.alternate("kg/kg"))));

        // TEMPERATURE is in degrees Celsius with a null default.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(INIT_TEMPERATURE, null, CELSIUS));

        spec.addField(getXBField(INIT_XB));

        addSpec(spec);
    }

    /**
     * Creates and adds a ISOF type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addISOF() {

        FDSRecordSpec spec = new FDSRecordSpec(ISOF);

        addFYI(spec, ISOF_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(ISOF_QUANTITY, null));

        spec.addField(
                new FDSRecordSpec.StringFld(ISOF_SPEC_ID, null));

        // VALUE holds a list of plain doubles whose elements default to 0.
        spec.addField(
                new FDSRecordSpec.ListFld(
                        ISOF_VALUE,
                        null,
                        new FDSRecordSpec.DoubleFld(null, 0.)));

        addSpec(spec);
    }

    /**
     * Creates and adds a MATL type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addMATL() {

        FDSRecordSpec spec = new FDSRecordSpec(MATL);
        // This 0 to 1 inclusive range is shared by the three NU_* lists below.
        DoubleVR range = DoubleVR.between(0., 1., true, true);

        addFYI(spec, MATL_FYI);

        // Each A entry defaults to 1.0E13 per second.
        spec.addField(
                new FDSRecordSpec.ListFld(
                        MATL_A,
                        null,
                        new FDSRecordSpec.UnitDoubleFld(null, 1.0E13, SECOND.pow(-1))));

        // ABSORPTION_COEFFICIENT defaults to 5.0E4 per metre.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        MATL_ABSORPTION_COEFFICIENT,
                        5.0E4,
                        METER.pow(-1)));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(MATL_BOILING_TEMPERATURE, null, CELSIUS));

        // CONDUCTIVITY is in W/(m·K) with a default of 0; MISC and SPEC build the same unit as
        // W/m/K.
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        MATL_CONDUCTIVITY,
                        0.,
                        WATT.divide(METER.multiply(KELVIN))));

        spec.addField(
                new FDSRecordSpec.StringFld(MATL_CONDUCTIVITY_RAMP, null));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(MATL_DENSITY, 0., KILOGRAM.divide(METER.pow(3))));

        // E entries are in kJ/kmol with null defaults.
        spec.addField(
                new FDSRecordSpec.ListFld(
                        MATL_E,
                        null,
                        new FDSRecordSpec.UnitDoubleFld(null, null, KILO(JOULE).divide(KILO(MOLE)))));

        // EMISSIVITY is a plain double defaulting to 0.9 with no range attached; SURF_EMISSIVITY
        // uses the same default.
        spec.addField(
                new FDSRecordSpec.DoubleFld(MATL_EMISSIVITY, 0.9));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(MATL_HEAT_OF_COMBUSTION, null, KILO(JOULE).divide(KILOGRAM)));

        spec.addField(
                new FDSRecordSpec.ListFld(
                        MATL_HEAT_OF_REACTION,
                        null,
                        new FDSRecordSpec.UnitDoubleFld(null, null, KILO(JOULE).divide(KILOGRAM))));

        spec.addField(
                new FDSRecordSpec.StringFld(MATL_ID, null));

        // Each THRESHOLD_TEMPERATURE entry defaults to -273.15 °C, which is 0 K.
        spec.addField(new FDSRecordSpec.ListFld(
                MATL_THRESHOLD_TEMPERATURE,
                null,
                new FDSRecordSpec.UnitDoubleFld(null, -273.15, CELSIUS)));

        // N_REACTIONS defaults to 0 with range IntVR.above(0, true).
        spec.addField(new FDSRecordSpec.IntFld(
                MATL_N_REACTIONS,
                0,
                IntVR.above(0, true)));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_N_S,
                null,
                new FDSRecordSpec.DoubleFld(null, 1.)));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_N_T,
                null,
                new FDSRecordSpec.DoubleFld(null, 0.)));

        // NU_FUEL, NU_RESIDUE and NU_WATER each hold doubles defaulting to 0 within the shared 0
        // to 1 range.
        spec.addField(new FDSRecordSpec.ListFld(
                MATL_NU_FUEL,
                null,
                new FDSRecordSpec.DoubleFld(null, 0., range)));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_NU_RESIDUE,
                null,
                new FDSRecordSpec.DoubleFld(null, 0., range)));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_NU_WATER,
                null,
                new FDSRecordSpec.DoubleFld(null, 0., range)));

        // REFERENCE_RATE entries default to 0.1 per second.
        spec.addField(new FDSRecordSpec.ListFld(
                MATL_REFERENCE_RATE,
                null,
                new FDSRecordSpec.UnitDoubleFld(null, 0.1, ONE.divide(SECOND))));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_REFERENCE_TEMPERATURE,
                null,
                new FDSRecordSpec.UnitDoubleFld(null, null, CELSIUS)));

        spec.addField(new FDSRecordSpec.ListFld(
                MATL_RESIDUE,
                null,
                new FDSRecordSpec.StringFld(null, null)));

        // SPECIFIC_HEAT is in J/(g·K); 1 J/(g·K) equals 1 kJ/(kg·K), the unit PART_SPECIFIC_HEAT
        // uses.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MATL_SPECIFIC_HEAT,
                0.,
                JOULE.divide(GRAM.multiply(KELVIN))));

        spec.addField(new FDSRecordSpec.StringFld(
                MATL_SPECIFIC_HEAT_RAMP,
                null));

        addSpec(spec);
    }

    /**
     * Creates and adds a MESH type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addMESH() {

        // MESH sets its own defaults for IJK, RGB and XB instead of using getXBField.
        FDSRecordSpec spec = new FDSRecordSpec(MESH);

        addFYI(spec, MESH_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(MESH_COLOR, null));

        spec.addField(
                new FDSRecordSpec.BooleanFld(MESH_CYLINDRICAL, false));

        // Each IJK element defaults to 10 with range IntVR.above(1, true), and the array default
        // is 10, 10, 10, so a new mesh has 1000 cells.
        spec.addField(
                new FDSRecordSpec.ArrayFld(MESH_IJK,
                new FDSArray(Integer.valueOf(10), Integer.valueOf(10), Integer.valueOf(10)),
                new FDSRecordSpec.IntFld(
                        null,
                        10,
                        IntVR.above(1, true))));

        spec.addField(
                new FDSRecordSpec.StringFld(MESH_ID, null));

        // The RGB default is 0, 0, 0.
        spec.addField(getColorField(MESH_RGB, 0, 0, 0));

        spec.addField(
                new FDSRecordSpec.BooleanFld(MESH_SYNCHRONIZE, true));

        spec.addField(getTransparencyFld(MESH_TRANSPARENCY));

        // XB defaults to six metre values 0, 1, 0, 1, 0, 1, a 1 m span along each axis; the
        // element default is null.
        spec.addField(new FDSRecordSpec.ArrayFld(
                MESH_XB,
                asUDArray(METER, 0., 1., 0., 1., 0., 1.),
                new FDSRecordSpec.UnitDoubleFld(null, null, METER)));

        addSpec(spec);
    }

    /**
     * Creates and adds a MISC type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addMISC() {

        // addMISC adds fields in no fixed order.
        FDSRecordSpec spec = new FDSRecordSpec(MISC);

        addFYI(spec, MISC_FYI);

        // HUMIDITY is a plain double defaulting to 40 within 0 to 100 inclusive.
        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_HUMIDITY,
                40.,
                DoubleVR.between(0., 100., true, true)));

        // The lapse-rate unit is KELVIN relabelled with CELSIUS's symbol, divided by metre, so the
        // value carries no 273.15 offset.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_LAPSE_RATE,
                0.,
                KELVIN.alternate(CELSIUS.toString()).divide(METER)));

        // P_INF defaults to 101325 Pa with range DoubleVR.above(0.0, true).
        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        MISC_P_INF,
                        101325.,
                        DoubleVR.above(0.0, true),
                        PASCAL));

        // TMPA defaults to 20 °C; SURF_TMP_BACK uses the same number as a separate literal.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_TMPA,
                20.,
                CELSIUS));

        // U0, V0 and W0 are in m/s with a default of 0 each.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_U0,
                0.,
                METER.divide(SECOND)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_V0,
                0.,
                METER.divide(SECOND)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_W0,
                0.,
                METER.divide(SECOND)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_POROUS_FLOOR,
                true));

        spec.addField(new FDSRecordSpec.StringFld(
                MISC_BACKGROUND_SPECIES,
                "AIR"));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_BAROCLINIC,
                false));

        // CFL_MAX and CFL_MIN default to 1.0 and 0.8, the same numbers as VN_MAX and VN_MIN below;
        // the spec sets no rule that the minimum stay below the maximum.
        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_CFL_MAX,
                1.));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_CFL_MIN,
                0.8));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_CO_PRODUCTION,
                false));

        // CSMAG, PR and SC all use DoubleVR.above(0., false); CSMAG defaults to 0.2 and PR and SC
        // to 0.5.
        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_CSMAG,
                0.2,
                DoubleVR.above(0., false)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_DNS,
                false));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_ISOTHERMAL,
                false));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_PR,
                0.5,
                DoubleVR.above(0., false)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_RADIATION,
                true));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_RESTART,
                false));

        spec.addField(new FDSRecordSpec.StringFld(
                MISC_RESTART_CHID,
                null));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_SC,
                0.5,
                DoubleVR.above(0., false)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_SUPPRESSION,
                true));

        // GVEC's default is (0, 0, -9.81) m/s², that is 9.81 along negative z; its element default
        // is 0.
        FDSArray gvec = asUDArray(METER.divide(SECOND.pow(2)), 0., 0., -9.81);

        spec.addField(new FDSRecordSpec.ArrayFld(
                MISC_GVEC,
                gvec,
                new FDSRecordSpec.UnitDoubleFld(null, 0., METER.divide(SECOND.pow(2)))));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_VNMAX,
                1.));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_VNMIN,
                0.8));

        // SURF_DEFAULT defaults to INERT.
        spec.addField(new FDSRecordSpec.StringFld(
                MISC_SURF_DEFAULT,
                INERT));

        // This TEXTURE_ORIGIN has a default array of three zero metre values; the element default
        // is null.
        spec.addField(new FDSRecordSpec.ArrayFld(
                MISC_TEXTURE_ORIGIN,
                asUDArray(METER, 0., 0., 0.),
                new FDSRecordSpec.UnitDoubleFld(null, null, METER)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_ASSUMED_GAS_TEMPERATURE,
                null));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_BNDF_DEFAULT,
                true));

        // CONDUCTIVITY is in W/m/K with a null default, the same unit SPEC_CONDUCTIVITY uses.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_CONDUCTIVITY,
                null, WATT.divide(METER).divide(KELVIN)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                MISC_H_FIXED,
                null));

        // MW is in g/mol with a null default.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                MISC_MW,
                null, GRAM.divide(MOLE)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_NOISE,
                true));

        spec.addField(new FDSRecordSpec.StringFld(
                MISC_RAMP_GX,
                null));

        spec.addField(new FDSRecordSpec.StringFld(
                MISC_RAMP_GY,
                null));

        spec.addField(new FDSRecordSpec.StringFld(
                MISC_RAMP_GZ,
                null));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_SOLID_PHASE_ONLY,
                false));

        spec.addField(new FDSRecordSpec.BooleanFld(
                MISC_THICKEN_OBSTRUCTIONS,
                false));

        addSpec(spec);
    }

    /**
     * Creates and adds a OBST type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addOBST() {

        // OBST combines the box, colour and transparency helpers with several boolean flags.
        FDSRecordSpec spec = new FDSRecordSpec(OBST);

        addFYI(spec, OBST_FYI);

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_ALLOW_VENT,
                true));

        // BNDF_FACE has seven boolean slots, each defaulting to true, one per normal code from -3
        // to +3.
        FDSRecordSpec.ArrayFld<Boolean> fld = new FDSRecordSpec.ArrayFld(
                OBST_BNDF_FACE,
                new FDSRecordSpec.BooleanFld(null, true),
                7);
        // The index offset is set to NORMAL_ZNEG (-3), so the normal codes -3 to +3 cover the
        // seven slots.
        fld.setIndexOffsets(NORMAL_ZNEG);
        spec.addField(fld);

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_BNDF_OBST,
                true));

        spec.addField(new FDSRecordSpec.StringFld(
                OBST_COLOR,
                null));

        spec.addField(new FDSRecordSpec.StringFld(
                OBST_CTRL_ID,
                null));

        spec.addField(new FDSRecordSpec.StringFld(
                OBST_DEVC_ID,
                null));

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_OUTLINE,
                false));

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_PERMIT_HOLE,
                true));

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_REMOVABLE,
                true));

        // RGB has no default array here, unlike SURF's and MESH's.
        spec.addField(getColorField(OBST_RGB));

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_SAWTOOTH,
                true));

        spec.addField(new FDSRecordSpec.StringFld(
                OBST_SURF_ID,
                null));

        // SURF_IDS has three string slots and SURF_ID6, below, has six; both have null elements.
        spec.addField(new FDSRecordSpec.ArrayFld(
                OBST_SURF_IDS,
                new FDSRecordSpec.StringFld(null, null),
                3));

        spec.addField(new FDSRecordSpec.ArrayFld(
                OBST_SURF_ID6,
                new FDSRecordSpec.StringFld(null, null),
                6));

        spec.addField(new FDSRecordSpec.BooleanFld(
                OBST_THICKEN,
                false));

        spec.addField(getLocField(OBST_TEXTURE_ORIGIN));

        spec.addField(getTransparencyFld(OBST_TRANSPARENCY));

        spec.addField(getXBField(OBST_XB));

        addSpec(spec);
    }

    /**
     * Creates and adds a PART type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addPART() {

        // PART uses units in micrometres for sizes and kJ/kg for heats, and its XB is the box from
        // getXBField.
        FDSRecordSpec spec = new FDSRecordSpec(PART);

        addFYI(spec, PART_FYI);

        // AGE defaults to 1.E5 s, with range DoubleVR.above(0., false).
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_AGE,
                1.E5,
                DoubleVR.above(0., false),
                SECOND));

        spec.addField(new FDSRecordSpec.StringFld(
                PART_COLOR, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_DENSITY,
                1000.,
                DoubleVR.above(0., false),
                KILOGRAM.divide(METER.pow(3))));

        // DIAMETER defaults to 100 µm, that is 1.0E-4 m, with range DoubleVR.above(0., true).
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_DIAMETER,
                100.,
                DoubleVR.above(0., true),
                MICRO(METER)));

        // DROPLETS_PER_SECOND defaults to 5000 with range IntVR.above(1, true).
        spec.addField(new FDSRecordSpec.IntFld(
                PART_DROPLETS_PER_SECOND, 5000, IntVR.above(1, true)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_DT_INSERT,
                0.01,
                DoubleVR.above(0., false),
                SECOND));

        spec.addField(new FDSRecordSpec.BooleanFld(PART_EVAPORATE, true));
        spec.addField(new FDSRecordSpec.BooleanFld(PART_FUEL, false));
        spec.addField(new FDSRecordSpec.DoubleFld(PART_GAMMA_D, 2.4));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_HEAT_OF_COMBUSTION,
                null,
                KILO(JOULE).divide(KILOGRAM)));

        // HEAT_OF_VAPORIZATION defaults to 2259.0 kJ/kg.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_HEAT_OF_VAPORIZATION,
                2259.0,
                KILO(JOULE).divide(KILOGRAM)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_HORIZONTAL_VELOCITY,
                0.5,
                METER.divide(SECOND)));

        spec.addField(new FDSRecordSpec.StringFld(PART_ID, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_INITIAL_TEMPERATURE,
                null, CELSIUS));

        spec.addField(new FDSRecordSpec.BooleanFld(PART_MASSLESS, false));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_MASS_PER_VOLUME,
                1.0,
                DoubleVR.above(0., true),
                KILOGRAM.divide(METER.pow(3))));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_MELTING_TEMPERATURE,
                0., CELSIUS));

        // MAXIMUM_DIAMETER defaults to Double.POSITIVE_INFINITY, so no upper size is set unless
        // given.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_MAXIMUM_DIAMETER,
                Double.POSITIVE_INFINITY,
                MICRO(METER)));
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_MINIMUM_DIAMETER,
                20.,
                MICRO(METER)));

        spec.addField(new FDSRecordSpec.BooleanFld(PART_MONODISPERSE, false));
        spec.addField(new FDSRecordSpec.IntFld(PART_NUMBER_INITIAL_DROPLETS, 0, IntVR.above(0, true)));

        spec.addField(new FDSRecordSpec.ListFld(
                PART_QUANTITIES,
                null,
                new FDSRecordSpec.StringFld(null, null)));

        spec.addField(getColorField(PART_RGB));

        // SAMPLING_FACTOR defaults to -1 and has no range.
        spec.addField(new FDSRecordSpec.IntFld(PART_SAMPLING_FACTOR, -1));
        spec.addField(new FDSRecordSpec.StringFld(PART_SPEC_ID, null));

        // SPECIFIC_HEAT defaults to 4.184 kJ/(kg·K).
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_SPECIFIC_HEAT,
                4.184,
                KILO(JOULE).divide(KILOGRAM.multiply(KELVIN))));

        spec.addField(new FDSRecordSpec.BooleanFld(PART_STATIC, false));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_VAPORIZATION_TEMPERATURE,
                100.,
                CELSIUS));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PART_VERTICAL_VELOCITY,
                0.2,
                METER.divide(SECOND)));

        spec.addField(getXBField(PART_XB));
        spec.addField(new FDSRecordSpec.BooleanFld(PART_WATER, false));

        addSpec(spec);
    }

    /**
     * Creates and adds a PROF type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addPROF() {

        // PROF holds FYI, IOR, ID, QUANTITY and an XYZ point.
        FDSRecordSpec spec = new FDSRecordSpec(PROF);

        addFYI(spec, PROF_FYI);

        // IOR here is a plain IntFld with a null default and no range, not built by getIORField.
        spec.addField(
                new FDSRecordSpec.IntFld(PROF_IOR, null));

        spec.addField(
                new FDSRecordSpec.StringFld(PROF_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(PROF_QUANTITY, null));

        spec.addField(
                getLocField(PROF_XYZ));

        addSpec(spec);
    }

    /**
     * Creates and adds a PROP type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addPROP() {

        // PROP has no FYI field.
        FDSRecordSpec spec = new FDSRecordSpec(PROP);

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_ACTIVATION_TEMPERATURE,
                74.,
                CELSIUS));

        // The unit comes from SIUS.getInstance().getObscurationUnit(), so the 3.28 default is read
        // in that unit.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_ACTIVATION_OBSCURATION,
                3.28,
                SIUS.getInstance().getObscurationUnit()));

        spec.addField(new FDSRecordSpec.DoubleFld(
                PROP_ALPHA_C,
                1.8));

        spec.addField(new FDSRecordSpec.DoubleFld(
                PROP_ALPHA_E,
                0.0));

        spec.addField(new FDSRecordSpec.DoubleFld(
                PROP_BETA_C,
                1.0));

        spec.addField(new FDSRecordSpec.DoubleFld(
                PROP_BETA_E,
                1.0));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_BEAD_DIAMETER,
                0.001,
                METER));
        spec.addField(new FDSRecordSpec.DoubleFld(
                PROP_BEAD_EMISSIVITY,
                0.85));

        // C_FACTOR is in the square root of m/s, default 0.0.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_C_FACTOR,
                0.0,
                METER.divide(SECOND).root(2)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_CHARACTERISTIC_VELOCITY,
                1.0,
                METER.divide(SECOND)));
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_DROPLET_VELOCITY,
                5.0,
                METER.divide(SECOND)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_FLOW_RATE,
                null,
                LITER.divide(MINUTE)));
        spec.addField(new FDSRecordSpec.StringFld(
                PROP_FLOW_RAMP,
                null));
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_FLOW_TAU,
                0.,
                SECOND));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_GAUGE_TEMPERATURE,
                null,
                CELSIUS));

        spec.addField(new FDSRecordSpec.StringFld(
                PROP_ID,
                null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_INITIAL_TEMPERATURE,
                null,
                CELSIUS));

        // K_FACTOR is in L/min divided by the square root of bar, default 1.0.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_K_FACTOR,
                1.0,
                LITER.divide(MINUTE).divide(BAR.root(2))));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_LENGTH,
                1.8,
                METER));
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_OFFSET,
                0.05,
                METER));
        // OPERATING_PRESSURE defaults to 1.0 atmosphere.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_OPERATING_PRESSURE,
                1.0,
                ATMOSPHERE));

        spec.addField(new FDSRecordSpec.StringFld(
                PROP_PART_ID,
                null));
        spec.addField(new FDSRecordSpec.StringFld(
                PROP_QUANTITY,
                null));
        // RTI defaults to 100.0 in the square root of m·s.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                PROP_RTI,
                100.0,
                METER.multiply(SECOND).root(2)));
        spec.addField(new FDSRecordSpec.StringFld(
                PROP_SPEC_ID,
                null));

        // SPRAY_ANGLE defaults to the pair 60 and 75 degrees; each element defaults to 0 degrees.
        spec.addField(new FDSRecordSpec.ArrayFld(
                PROP_SPRAY_ANGLE,
                asUDArray(DEGREE_ANGLE, 60.0, 75.0),
                new FDSRecordSpec.UnitDoubleFld(null, 0., DEGREE_ANGLE)));

        spec.addField(new FDSRecordSpec.StringFld(
                PROP_SPRAY_PATTERN_TABLE,
                null));

        spec.addField(new FDSRecordSpec.StringFld(
                PROP_SMOKEVIEW_ID,
                null));

        addSpec(spec);
    }

    /**
     * Creates and adds a RADI type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addRADI() {

        // RADI has no FYI field.
        FDSRecordSpec spec = new FDSRecordSpec(RADI);

        spec.addField(new FDSRecordSpec.IntFld(
                RADI_ANGLE_INCREMENT,
                5,
                IntVR.above(1, true)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                RADI_CH4_BANDS,
                false));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                RADI_KAPPA0,
                0.0,
                METER.pow(-1)));

        spec.addField(new FDSRecordSpec.IntFld(
                RADI_NMIEANG,
                15));

        spec.addField(new FDSRecordSpec.IntFld(
                RADI_NUMBER_RADIATION_ANGLES,
                100,
                IntVR.above(0, true)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                RADI_PATH_LENGTH,
                null,
                METER));

        spec.addField(new FDSRecordSpec.DoubleFld(
                RADI_RADIATIVE_FRACTION,
                0.35,
                DoubleVR.between(0., 1., true, true)));

        // RADTMP defaults to 900 °C with range DoubleVR.above(0., true).
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                RADI_RADTMP,
                900.,
                DoubleVR.above(0., true),
                CELSIUS));

        spec.addField(new FDSRecordSpec.IntFld(
                RADI_TIME_STEP_INCREMENT,
                3,
                IntVR.above(1, true)));

        spec.addField(new FDSRecordSpec.BooleanFld(
                RADI_WIDE_BAND_MODEL,
                false));

        addSpec(spec);
    }

    /**
     * Creates and adds a RAMP type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addRAMP() {

        // RAMP holds one F and one T, both plain doubles with null defaults.
        FDSRecordSpec spec = new FDSRecordSpec(RAMP);

        addFYI(spec, RAMP_FYI);

        spec.addField(
                new FDSRecordSpec.DoubleFld(RAMP_F, null));

        spec.addField(
                new FDSRecordSpec.StringFld(RAMP_ID, null));

        spec.addField(
                new FDSRecordSpec.DoubleFld(RAMP_T, null));

        addSpec(spec);
    }

    /**
     * Creates and adds a REAC type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addREAC() {

        // above is shared by C, H, N, O, OTHER and MAXIMUM_VISIBILITY; unitRange by CO_YIELD,
        // H2_YIELD, SOOT_YIELD, SOOT_H_FRACTION, Y_F_INLET and Y_O2_INFTY.
        DoubleVR above = DoubleVR.above(0., true);
        DoubleVR unitRange = DoubleVR.between(0., 1., true, true);

        FDSRecordSpec spec = new FDSRecordSpec(REAC);

        addFYI(spec, REAC_FYI);

        // BOF is in cm³/(mol·s) with a null default.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_BOF,
                null,
                CENTI(METER).pow(3).divide(MOLE).divide(SECOND)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_C,
                3.0,
                above));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_CO_YIELD,
                0.0,
                unitRange));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_CRITICAL_FLAME_TEMPERATURE,
                1427.0,
                CELSIUS));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_E,
                null,
                KILO(JOULE).divide(KILO(MOLE))));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_EPUMO2,
                13100.,
                KILO(JOULE).divide(KILOGRAM)));

        spec.addField(new FDSRecordSpec.StringFld(
                REAC_FUEL,
                null));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_H,
                8.0,
                above));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_H2_YIELD,
                0.0,
                unitRange));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_HEAT_OF_COMBUSTION,
                null,
                KILO(JOULE).divide(KILOGRAM)));

        // HRRPUA_SHEET defaults to 200.0 kW/m².
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_HRRPUA_SHEET,
                200.0,
                KILO(WATT).divide(METER.pow(2))));

        spec.addField(new FDSRecordSpec.StringFld(
                REAC_ID,
                null));

        spec.addField(new FDSRecordSpec.BooleanFld(
                REAC_IDEAL,
                false));

        // MASS_EXTINCTION_COEFFICIENT defaults to 8700.0 m²/kg with range DoubleVR.above(0.,
        // false).
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_MASS_EXTINCTION_COEFFICIENT,
                8700.0,
                DoubleVR.above(0., false),
                METER.pow(2).divide(KILOGRAM)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_MAXIMUM_VISIBILITY,
                30.0,
                above,
                METER));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                REAC_MW_OTHER,
                28.0,
                DoubleVR.above(0., false),
                GRAM.divide(MOLE)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_N,
                0.0,
                above));

        // N_S and NU are ListFlds of plain doubles with null elements.
        spec.addField(new FDSRecordSpec.ListFld(
                REAC_N_S,
                null,
                new FDSRecordSpec.DoubleFld(null, null)));

        spec.addField(new FDSRecordSpec.ListFld(
                REAC_NU,
                null,
                new FDSRecordSpec.DoubleFld(null, null)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_O,
                0.0,
                above));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_OTHER,
                0.0,
                above));

        spec.addField(new FDSRecordSpec.StringFld(
                REAC_OXIDIZER,
                null));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_SOOT_YIELD,
                0.01,
                unitRange));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_SOOT_H_FRACTION,
                0.1,
                unitRange));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_VISIBILITY_FACTOR,
                3.0,
                DoubleVR.above(0., true)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_X_O2_LL,
                0.15,
                DoubleVR.above(0., true)));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_Y_F_INLET,
                1.0,
                unitRange));

        spec.addField(new FDSRecordSpec.DoubleFld(
                REAC_Y_O2_INFTY,
                0.23,
                unitRange));

        addSpec(spec);
    }

    /**
     * Creates and adds a SLCF type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addSLCF() {

        // SLCF holds FYI, MB, MESH_NUMBER, PART_ID, the PB* planes, QUANTITY, SPEC_ID, VECTOR and
        // XB.
        FDSRecordSpec spec = new FDSRecordSpec(SLCF);

        addFYI(spec, SLCF_FYI);

        spec.addField(new FDSRecordSpec.StringFld(
                SLCF_MB, null));

        // MESH_NUMBER defaults to null with range IntVR.above(0, false).
        spec.addField(new FDSRecordSpec.IntFld(
                SLCF_MESH_NUMBER, null, IntVR.above(0, false)));

        spec.addField(new FDSRecordSpec.StringFld(
                SLCF_PART_ID, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SLCF_PBX, null, METER));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SLCF_PBY, null, METER));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SLCF_PBZ, null, METER));

        spec.addField(new FDSRecordSpec.StringFld(
                SLCF_QUANTITY, null));

        spec.addField(new FDSRecordSpec.StringFld(
                SLCF_SPEC_ID, null));

        spec.addField(new FDSRecordSpec.BooleanFld(
                SLCF_VECTOR, false));

        spec.addField(getXBField(SLCF_XB));

        addSpec(spec);
    }

    /**
     * Creates and adds a SPEC type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addSPEC() {

        // SPEC adds its fields in alphabetical keyword order.
        FDSRecordSpec spec = new FDSRecordSpec(SPEC);

        addFYI(spec, SPEC_FYI);

        spec.addField(new FDSRecordSpec.BooleanFld(SPEC_ABSORBING, false));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SPEC_CONDUCTIVITY,
                null,
                WATT.divide(METER).divide(KELVIN)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SPEC_DIFFUSIVITY,
                null,
                METER.pow(2).divide(SECOND)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SPEC_EPSILONKLJ,
                0.0,
                KELVIN));

        spec.addField(new FDSRecordSpec.StringFld(SPEC_ID, null));

        spec.addField(new FDSRecordSpec.DoubleFld(
                SPEC_MASS_FRACTION_0,
                0.0));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SPEC_MASS_EXTINCTION_COEFFICIENT,
                0.0,
                DoubleVR.above(0., true),
                METER.pow(2).divide(KILOGRAM)));

        // MW defaults to 29.0 g/mol.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(SPEC_MW, 29.0, GRAM.divide(MOLE)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(SPEC_SIGMALJ, 0.0, ANGSTROM));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SPEC_VISCOSITY,
                null,
                KILOGRAM.divide(METER).divide(SECOND)));

        addSpec(spec);
    }

    /**
     * Creates and adds a SURF type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addSURF() {

        // SURF is the largest spec built here.
        FDSRecordSpec spec = new FDSRecordSpec(SURF);

        // Define list fields that have an index offset of zero
        FDSRecordSpec.ListFld tauMfFld = new FDSRecordSpec.ListFld(
                SURF_TAU_MF, null,
                new FDSRecordSpec.UnitDoubleFld(null, 1.0, SECOND));

        FDSRecordSpec.ListFld rampMfFld = new FDSRecordSpec.ListFld(
                SURF_RAMP_MF, null,
                new FDSRecordSpec.StringFld(null, null));

        // MASS_FLUX entries and MASS_FLUX_TOTAL both use SIUS.unit(UnitSystem.MASS_FLUX); keep them
        // on the same unit so list entries and the total stay comparable.
        FDSRecordSpec.ListFld massFluxFld = new FDSRecordSpec.ListFld(
                SURF_MASS_FLUX, null,
                new FDSRecordSpec.UnitDoubleFld(null, null, SIUS.unit(UnitSystem.MASS_FLUX)));

        FDSRecordSpec.ListFld massFractionFld = new FDSRecordSpec.ListFld(
                SURF_MASS_FRACTION, null,
                new FDSRecordSpec.DoubleFld(null, null));

        // These four ListFlds get index offset 0 before they are added; other ListFlds keep the
        // offset a ListFld has by default.
        tauMfFld.setIndexOffset(0);
        rampMfFld.setIndexOffset(0);
        massFluxFld.setIndexOffset(0);
        massFractionFld.setIndexOffset(0);

        addFYI(spec, SURF_FYI);

        spec.addField(
                new FDSRecordSpec.BooleanFld(SURF_ADIABATIC, false));

        // BACKING defaults to AIR_GAP, whose text is "VOID".
        spec.addField(
                new FDSRecordSpec.StringFld(SURF_BACKING, AIR_GAP));

        spec.addField(
                new FDSRecordSpec.BooleanFld(SURF_BURN_AWAY, false));

        spec.addField(
                new FDSRecordSpec.DoubleFld(SURF_CELL_SIZE_FACTOR, 1.));

        spec.addField(
                new FDSRecordSpec.StringFld(SURF_COLOR, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_CONVECTIVE_HEAT_FLUX,
                0.0,
                KILO(WATT).divide(METER.pow(2))));

        // DUCT_PATH defaults to a pair of integers 0, 0, with null element defaults.
        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_DUCT_PATH,
                new FDSArray(Integer.valueOf(0), Integer.valueOf(0)),
                new FDSRecordSpec.IntFld(null, null)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_E_COEFFICIENT,
                0.0,
                SECOND.pow(-1)));

        spec.addField(new FDSRecordSpec.DoubleFld(SURF_EMISSIVITY, 0.9));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_EXTERNAL_FLUX,
                0.0,
                KILO(WATT).divide(METER.pow(2))));

        spec.addField(new FDSRecordSpec.StringFld(SURF_GEOMETRY, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_HEAT_OF_VAPORIZATION,
                0.0,
                KILO(JOULE).divide(KILOGRAM)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_HRRPUA, 0.0,
                KILO(WATT).divide(METER.pow(2))));

        spec.addField(new FDSRecordSpec.StringFld(SURF_ID, null));

        // IGNITION_TEMPERATURE defaults to 5000.0 °C.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_IGNITION_TEMPERATURE,
                5000.0,
                CELSIUS));

        // LEAK_PATH is a two-slot int array with no default array.
        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_LEAK_PATH,
                new FDSRecordSpec.IntFld(null, null),
                2));

        // MASS_FLUX is added here in alphabetical order even though it was built earlier.
        spec.addField(massFluxFld);

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_MASS_FLUX_TOTAL,
                null,
                SIUS.unit(UnitSystem.MASS_FLUX)));

        spec.addField(massFractionFld);

        // MATL_ID and MATL_MASS_FRACTION use SURF_LAYER_DIMENSIONS, {20, 20}, as their shape, 400
        // slots each.
        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_MATL_ID,
                new FDSRecordSpec.StringFld(null, null),
                SURF_LAYER_DIMENSIONS));

        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_MATL_MASS_FRACTION,
                new FDSRecordSpec.DoubleFld(null, null),
                SURF_LAYER_DIMENSIONS));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_MAX_PRESSURE,
                100.0,
                PASCAL));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_MLRPUA,
                null,
                KILOGRAM.divide(METER.pow(2)).divide(SECOND)));

        spec.addField(new FDSRecordSpec.IntFld(SURF_NPPC, 1));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_PARTICLE_MASS_FLUX,
                0.0,
                KILOGRAM.divide(METER.pow(2)).divide(SECOND)));

        spec.addField(new FDSRecordSpec.StringFld(SURF_PART_ID, null));

        spec.addField(new FDSRecordSpec.BooleanFld(SURF_POROUS, false));

        spec.addField(new FDSRecordSpec.DoubleFld(SURF_PLE, 0.3));

        spec.addField(new FDSRecordSpec.StringFld(SURF_PROFILE, null));

        spec.addField(rampMfFld);

        spec.addField(new FDSRecordSpec.StringFld(SURF_RAMP_Q, null));

        spec.addField(new FDSRecordSpec.StringFld(SURF_RAMP_T, null));

        spec.addField(new FDSRecordSpec.StringFld(SURF_RAMP_V, null));

        // The SURF_RGB default 0xff, 0xcc, 0x66 (255, 204, 102) matches DEF_SURF_COLOR's, but as
        // separate literals; changing one does not change the other.
        spec.addField(getColorField(SURF_RGB, 0xff, 0xcc, 0x66));

        spec.addField(new FDSRecordSpec.BooleanFld(SURF_SHRINK, true));

        spec.addField(new FDSRecordSpec.DoubleFld(SURF_SLIP_FACTOR, 0.5));

        spec.addField(new FDSRecordSpec.DoubleFld(SURF_STRETCH_FACTOR, 2.));

        spec.addField(tauMfFld);

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TAU_Q,
                1.0,
                SECOND));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TAU_T,
                1.0,
                SECOND));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TAU_V,
                1.0,
                SECOND));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TEXTURE_HEIGHT,
                1.0,
                SI.METER));

        spec.addField(new FDSRecordSpec.StringFld(
                SURF_TEXTURE_MAP, null));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TEXTURE_WIDTH,
                1.0,
                SI.METER));

        // THICKNESS uses only SURF_LAYER_DIMENSIONS[0], 20 slots, with each element defaulting to
        // 0.1 m.
        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_THICKNESS,
                new FDSRecordSpec.UnitDoubleFld(null, 0.1, SI.METER),
                SURF_LAYER_DIMENSIONS[0]));

        // TMP_BACK defaults to 20.0 °C; TMP_FRONT and TMP_INNER below default to null.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TMP_BACK,
                20.0,
                SI.CELSIUS));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TMP_FRONT,
                null,
                SI.CELSIUS));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_TMP_INNER,
                null,
                SI.CELSIUS));

        spec.addField(getTransparencyFld(SURF_TRANSPARENCY));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_VEL,
                0.0,
                METER.divide(SECOND)));

        // VEL_T defaults to the pair 0.0, 0.0 m/s, with null element defaults.
        spec.addField(new FDSRecordSpec.ArrayFld(
                SURF_VEL_T, asUDArray(METER.divide(SECOND), 0.0, 0.0),
                new FDSRecordSpec.UnitDoubleFld(null, null, METER.divide(SECOND))));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_VOLUME_FLUX,
                0.0,
                METER.pow(3).divide(SECOND)));

        // Z0 defaults to 10.0 m.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                SURF_Z0,
                10.0,
                SI.METER));

        addSpec(spec);
    }

    /**
     * Creates and adds a TABL type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addTABL() {

        // TABL holds FYI, ID and TABLE_DATA.
        FDSRecordSpec spec = new FDSRecordSpec(TABL);

        addFYI(spec, TABL_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(TABL_ID, null));

        spec.addField(
                new FDSRecordSpec.ListFld(
                        TABL_TABLE_DATA,
                        null,
                        new FDSRecordSpec.DoubleFld(null, null)));

        addSpec(spec);
    }

    /**
     * Creates and adds a TIME type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addTIME() {

        // TIME holds FYI, DT, SYNCHRONIZE, T_BEGIN, T_END, TWFIN and WALL_INCREMENT.
        FDSRecordSpec spec = new FDSRecordSpec(TIME);

        addFYI(spec, TIME_FYI);

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TIME_DT,
                null,
                DoubleVR.above(0., false),
                SI.SECOND));

        spec.addField(new FDSRecordSpec.BooleanFld(TIME_SYNCHRONIZE, true));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TIME_T_BEGIN,
                0.0,
                DoubleVR.above(0., true),
                SI.SECOND));

        // T_END defaults to 1.0 s and T_BEGIN, above, to 0.0 s.
        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TIME_T_END,
                1.0,
                DoubleVR.above(0., true),
                SI.SECOND));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TIME_TWFIN,
                0.0,
                DoubleVR.above(0., true),
                SI.SECOND));

        // WALL_INCREMENT defaults to 2 with range IntVR.above(1, true).
        spec.addField(new FDSRecordSpec.IntFld(
                TIME_WALL_INCREMENT, 2,
                IntVR.above(1, true)));

        addSpec(spec);
    }

    /**
     * Registers three separate specs, one per axis, each built by addTRNSpec.
     */
    private static void addTRN() {

        addTRNSpec(TRNX);
        addTRNSpec(TRNY);
        addTRNSpec(TRNZ);
    }

    /**
     * recordName becomes both the spec's record type and its key in s_recordSpecs.
     */
    private static void addTRNSpec(String recordName) {

        // Add all three TRNs using the same template

        FDSRecordSpec spec = new FDSRecordSpec(recordName);

        addFYI(spec, TRN_FYI);

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TRN_CC,
                null,
                SI.METER));

        // IDERIV has a null default with range IntVR.above(0, true); MESH_NUMBER, below, uses
        // IntVR.above(1, true).
        spec.addField(new FDSRecordSpec.IntFld(
                TRN_IDERIV,
                null,
                IntVR.above(0, true)));

        spec.addField(new FDSRecordSpec.IntFld(
                TRN_MESH_NUMBER,
                null,
                IntVR.above(1, true)));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                TRN_PC,
                null,
                SI.METER));

        addSpec(spec);
    }

    /**
     * Creates and adds a VENT type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addVENT() {

        // VENT uses the IOR, colour, location, transparency and box helpers.
        FDSRecordSpec spec = new FDSRecordSpec(VENT);

        addFYI(spec, VENT_FYI);

        spec.addField(
                new FDSRecordSpec.StringFld(VENT_COLOR, null));

        spec.addField(
                new FDSRecordSpec.StringFld(VENT_CTRL_ID, null));

        spec.addField(
                new FDSRecordSpec.StringFld(VENT_DEVC_ID, null));

        spec.addField(getIORField(VENT_IOR));

        spec.addField(
                new FDSRecordSpec.StringFld(VENT_MB, null));

        spec.addField(
                new FDSRecordSpec.BooleanFld(VENT_OUTLINE, false));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(VENT_PBX, null, METER));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(VENT_PBY, null, METER));

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(VENT_PBZ, null, METER));

        spec.addField(getColorField(VENT_RGB));

        spec.addField(new FDSRecordSpec.UnitDoubleFld(
                VENT_SPREAD_RATE,
                0.0,
                METER.divide(SECOND)));

        // SURF_ID defaults to INERT, the same default MISC_SURF_DEFAULT has.
        spec.addField(
                new FDSRecordSpec.StringFld(VENT_SURF_ID, INERT));

        spec.addField(getLocField(VENT_TEXTURE_ORIGIN));

        spec.addField(getTransparencyFld(VENT_TRANSPARENCY));

        spec.addField(getXBField(VENT_XB));

        spec.addField(getLocField(VENT_XYZ));

        addSpec(spec);
    }

    /**
     * Creates and adds a ZONE type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addZONE() {

        // ZONE has no FYI field.
        FDSRecordSpec spec = new FDSRecordSpec(ZONE);

        spec.addField(
                new FDSRecordSpec.UnitDoubleFld(
                        ZONE_LEAK_AREA,
                        0., METER.pow(2)));

        spec.addField(getXBField(ZONE_XB));

        addSpec(spec);
    }

    /**
     * Creates and adds a TAIL type FDSRecordSpec object to the FDS Const
     * record_spec_map.
     */
    private static void addTAIL() {

        // TAIL is registered with no fields.
        addSpec(new FDSRecordSpec(TAIL));
    }
}
