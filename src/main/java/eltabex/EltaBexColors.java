/*
 * Defines the color keys that the views look up, and builds the built-in color schemes on top of
 * ColorMgr. The constructor registers the Default, Black Background, White Background and Custom
 * schemes, and makes Default the current one. Three setter methods fill a scheme by giving a color
 * to every key. load lets the base class read preferences and then runs the setters again, so the
 * built-in schemes can't be changed. store takes the built-in schemes out around the base class's
 * store, puts them back afterwards and fires a change event.
 */
package eltabex;

import java.awt.Color;
import java.util.Properties;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.colorscheme.ColorScheme;

/**
 * Contains all symbolic names of EltaBex colors
 */
public class EltaBexColors extends ColorMgr {
	/**
	 * Symbolic names of the various EltaBex colors. These colors must be
	 * preserved for backward compatibility.
	 */
	public static String BACKGROUND_COLOR = "background";

	public static String TEXT_COLOR = "text";

	public static String OBST_HIGHLIGHT_COLOR = "obst.highlight";

	public static String GROUP_HIGHLIGHT_COLOR = "group.highlight";

	public static String GRID_COLOR = "grid";

	public static String THCP_COLOR = "thcp";

	public static String HEAT_DETECTOR_COLOR = "heatDetector";

	public static String SMOKE_DETECTOR_COLOR = "smokeDetector";

	public static String SPRK_COLOR = "sprk";

	public static String AXIS_COLOR = "axis";

	public static String AXIS_BOX_COLOR = "axis.box";

	public static String AXIS_TEXT_COLOR = "axis.text";

	public static String BOUNDARY_LINE_COLOR = "boundary.line";

	public static String OBST_COLOR = "obst";

	public static String SNAP_TO_GRID_COLOR = "snapto.grid";

	public static String SNAP_TO_POINTS_COLOR = "snapto.points";

	public static String ORIGIN2D_COLOR = "origin2D";

	public static String TOOL_COLOR = "tool";

	public static String TOOL_GUIDES_COLOR = "tool.guides";

	public static String SNAP_POINT_COLOR = "snap.point";

	private ColorScheme d_defaultColors = null;

	/** Color scheme for black background */
	private ColorScheme d_blackBackground;

	private ColorScheme d_whiteBackground;

	private ColorScheme d_custom;

	/** Global constant for the default color scheme */
	public static final ColorScheme DEFAULT = new ColorScheme(Intl.__("Default"));
	static {
		// DEFAULT gets its colors once, when the class loads, so it is already complete when any
		// instance adds it. load fills it again later.
		setDefaultColors(DEFAULT);
	}
	
	public EltaBexColors() {
		// default colors
		addScheme(DEFAULT);
		// Default is made current before the other schemes are added, so a new instance starts on
		// Default.
		setCurrentColorScheme(DEFAULT);

		d_blackBackground = new ColorScheme(Intl.__("Black Background"));
		// A scheme is filled before addScheme is called, so the manager never holds an empty
		// built-in scheme.
		setBlackColors(d_blackBackground);
		addScheme(d_blackBackground);

		d_whiteBackground = new ColorScheme(Intl.__("White Background"));
		setWhiteColors(d_whiteBackground);
		addScheme(d_whiteBackground);

		// Custom starts with the black-background colors. Unlike the three built-in schemes, load
		// does not reset it, so whatever preferences put into it stays.
		ColorScheme custom = new ColorScheme(Intl.__("Custom"));
		setBlackColors(custom);
		addScheme(custom);
	}

	public void load(Properties props) {
		super.load(props);
		// User isn't allowed to change the values in the "predefined"
		// color schemes so destroy any changes made in preferences file and
		// reinstate initial predefined values.
		setBlackColors(d_blackBackground);
		// These calls must come after super.load. If they ran first, the values read from
		// preferences would overwrite them.
		setWhiteColors(d_whiteBackground);
		setDefaultColors(DEFAULT);
	}

	/**
	 * Each of the three setters assigns the same twenty keys, so switching schemes never leaves a
	 * key without a color. A new key has to be added to all three setters.
	 */
	private void setBlackColors(ColorScheme cs) {
		cs.setColor(BACKGROUND_COLOR, Color.BLACK);
		cs.setColor(TEXT_COLOR, Color.WHITE);
		cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
		cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		cs.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
		cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
		cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
		cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
		cs.setColor(SPRK_COLOR, Color.BLUE);
		cs.setColor(AXIS_COLOR, Color.YELLOW);
		cs.setColor(AXIS_BOX_COLOR, Color.DARK_GRAY);
		cs.setColor(AXIS_TEXT_COLOR, Color.WHITE);
		cs.setColor(OBST_COLOR, Color.RED);
		cs.setColor(SNAP_TO_GRID_COLOR, Color.DARK_GRAY);
		cs.setColor(ORIGIN2D_COLOR, new Color(0.45f, 0.45f, 0.45f));
		cs.setColor(SNAP_TO_POINTS_COLOR, Color.LIGHT_GRAY);
		cs.setColor(TOOL_COLOR, Color.GREEN);
		cs.setColor(TOOL_GUIDES_COLOR, Color.GREEN.darker().darker());
		cs.setColor(BOUNDARY_LINE_COLOR, Color.WHITE);
		cs.setColor(SNAP_POINT_COLOR, Color.GREEN.brighter());
	}

	/**
	 * This setter is static, like setDefaultColors, but nothing here needs it to be. It only
	 * writes to the scheme that is passed in.
	 */
	private static void setWhiteColors(ColorScheme cs) {
		cs.setColor(BACKGROUND_COLOR, Color.white);
		cs.setColor(TEXT_COLOR, Color.black);
		cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.darker());
		cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		cs.setColor(GRID_COLOR, new Color(0.3f, 0.3f, 0.4f));
		cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
		cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
		cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
		cs.setColor(SPRK_COLOR, Color.BLUE);
		cs.setColor(AXIS_COLOR, Color.blue);
		cs.setColor(AXIS_BOX_COLOR, Color.lightGray);
		cs.setColor(AXIS_TEXT_COLOR, Color.black);
		cs.setColor(OBST_COLOR, Color.RED);
		cs.setColor(SNAP_TO_GRID_COLOR, new Color(0.8f, 0.8f, 0.8f));
		cs.setColor(ORIGIN2D_COLOR, new Color(0.65f, 0.65f, 0.65f));
		cs.setColor(SNAP_TO_POINTS_COLOR, Color.DARK_GRAY.brighter());
		cs.setColor(TOOL_COLOR, new Color(0.251f, 0.251f, 1f));
		cs.setColor(TOOL_GUIDES_COLOR, new Color(0.376f, 0.722f, 1f));
		cs.setColor(BOUNDARY_LINE_COLOR, Color.BLACK);
		cs.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());
	}

	/**
	 * This setter is static because the static initializer calls it before any instance exists.
	 */
	private static void setDefaultColors(ColorScheme cs) {
		cs.setColor(BACKGROUND_COLOR, new Color(0x54596E));
		cs.setColor(TEXT_COLOR, Color.white);
		cs.setColor(OBST_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		cs.setColor(GROUP_HIGHLIGHT_COLOR, Color.YELLOW.brighter());
		cs.setColor(GRID_COLOR, new Color(0x626262));
		cs.setColor(THCP_COLOR, Color.ORANGE.brighter());
		cs.setColor(HEAT_DETECTOR_COLOR, Color.RED);
		cs.setColor(SMOKE_DETECTOR_COLOR, Color.GREEN);
		cs.setColor(SPRK_COLOR, Color.BLUE);
		cs.setColor(AXIS_COLOR, Color.YELLOW);
		cs.setColor(AXIS_BOX_COLOR, new Color(0x696F89));
		cs.setColor(AXIS_TEXT_COLOR, new Color(0xCCCCCC));
		cs.setColor(OBST_COLOR, Color.RED);
		cs.setColor(SNAP_TO_GRID_COLOR, new Color(0x61667F));
		cs.setColor(ORIGIN2D_COLOR, new Color(0.65f, 0.65f, 0.65f));
		cs.setColor(SNAP_TO_POINTS_COLOR, new Color(0x898FA9));
		cs.setColor(TOOL_COLOR, new Color(0.251f, 0.251f, 1f));
		cs.setColor(TOOL_GUIDES_COLOR, new Color(0.376f, 0.722f, 1f));
		cs.setColor(BOUNDARY_LINE_COLOR, Color.WHITE);
		cs.setColor(SNAP_POINT_COLOR, Color.BLUE.brighter());
	}

	/**
	 * Stores color schemes to the specified property table. Storing color
	 * schemes consists of the following: <br>
	 * a) remove the black, white, and default schemes. This ensures that only
	 * user schemes are stored. <br>
	 * b) store the remaining color schemes
	 */
	public void store(Properties props) {
		// remove the black, white, and default schemes
		removeScheme(d_blackBackground.getName());
		// Each scheme is removed by name, so a user scheme with the same name as a built-in one
		// would be removed too.
		removeScheme(d_whiteBackground.getName());
		removeScheme(DEFAULT.getName());

		// now store the schemes
		super.store(props);

		// put the black, white, and default schemes back
		addScheme(DEFAULT);
		// Adding the schemes back after super.store leaves the manager with the same set it had
		// before the call. The event that follows lets listeners update.
		addScheme(d_blackBackground);
		addScheme(d_whiteBackground);
		fireColorChangedEvent();
	}
}
