/*
 * Holds the options for one dxf import in a table keyed by the string constants, and extends
 * Observable so listeners learn of changes. The constructor fills in defaults for units, wall
 * size, wall material and the per-entity flags. Flags set through initBool take a stored
 * application preference over the default. set raises the changed flag only for a value that is
 * new, and writes every boolean back to the preferences. The typed getters cast whatever is
 * stored, so callers must ask with the type that was put under that key.
 */
package eltabex.dxf;

import java.util.Hashtable;
import java.util.Observable;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

/**
 * Settings for a dxf import operation.
 */
public class Settings extends Observable
{
	/**
	 * A Hashtable rejects null keys and values, so set with a null value throws
	 * NullPointerException.
	 */
	private final Hashtable d_map = new Hashtable();
	
	/*********************************************************************************************
	 * 
	 *  GENERAL OPTIONS
	 * 
	 ********************************************************************************************/

	// SOURCE UNITS
	public static final String SRC_LENGTH_UNIT = "dxf.import.unit";
	// DEST UNITS
	public static final String DST_LENGTH_UNIT = "dxf.store.unit";
	
	// should I use the colors from the source, or ignore
	public static final String USE_COLORS = "dxf.import.colors";
	
	// should I add empty layers
	public static final String ADD_EMPTY_LAYERS = "dxf.import.emptylayers";

	// should I add the background image to the layout?
	public static final String ADD_BG_IMAGE = "dxf.import.bgimage";
	
	/*********************************************************************************************
	 * 
	 * WALL OPTIONS
	 * 
	 ********************************************************************************************/

	public static final String WALL_HT = "dxf.import.wallht";
	public static final String WALL_WID = "dxf.import.wallwid";
	public static final String WALL_MATERIAL= "dxf.import.material";
	// TODO: what about connections?

	/*********************************************************************************************
	 * 
	 * IMPORT OPTIONS
	 *
	 ********************************************************************************************/
	
	// TODO: ERRORs ?
	public static final String USE_3DFACE = "dxf.import.3dface";
	public static final String USE_ARC = "dxf.import.arc";
	public static final String USE_BLOCK = "dxf.import.block";
	public static final String USE_CIRCLE = "dxf.import.circle";
	public static final String USE_ELLIPSE = "dxf.import.ellipse";
	public static final String USE_LINE = "dxf.import.line";
	public static final String USE_LWPOLYLINE = "dxf.import.lwpolyline";
	public static final String USE_POINT = "dxf.import.point";
	public static final String USE_POLYLINE = "dxf.import.polyline";
	public static final String USE_SOLID = "dxf.import.solid";
	public static final String USE_SPLINE = "dxf.import.spline";
	public static final String USE_TRACE = "dxf.import.trace";
	

	/*********************************************************************************************
	 * 
	 *  CONSTRUCTOR
	 * 
	 ********************************************************************************************/
	
	public Settings()
	{
		// set the defaults
		set(SRC_LENGTH_UNIT, SI.CENTI(SI.METER));
		set(DST_LENGTH_UNIT, SI.METER);
		// initBool lets a saved preference override these defaults, so the user's last choice
		// survives a restart.
		initBool(USE_COLORS, Boolean.TRUE);
		initBool(ADD_EMPTY_LAYERS, Boolean.FALSE);
		initBool(ADD_BG_IMAGE, Boolean.TRUE);
		
		// wall opt
		set(WALL_HT, new UnitDouble(96, NonSI.INCH));
		set(WALL_WID, new UnitDouble(3, NonSI.INCH));
		set(WALL_MATERIAL, EltaBex.getApp().getMediator().getDefaultSurface());
		
		// tags
		initBool(USE_3DFACE, true);
		initBool(USE_ARC, true);
		initBool(USE_BLOCK, true);
		initBool(USE_CIRCLE, true);
		initBool(USE_ELLIPSE, true);
		initBool(USE_LINE, true);
		initBool(USE_LWPOLYLINE, true);
		initBool(USE_POINT, true);
		initBool(USE_POLYLINE, true);
		initBool(USE_SOLID, true);
		initBool(USE_SPLINE, true);
		// Every default above goes through set and raises the changed flag, which the call after
		// this clears so a fresh Settings reports no change.
		initBool(USE_TRACE, true);
		
		// clear change
		clearChanged();
	}
	
	/**
	 * Gives inch when the application's unit system equals the EnglishUS instance, otherwise
	 * centimetre.
	 */
	private static Unit getULenDefault()
	{
		UnitSystem us = EltaBex.getApp().getUnitSystem();
		if(EnglishUS.getInstance().equals(us))
			return NonSI.INCH;
		return SI.CENTI(SI.METER);
	}
	
	/*********************************************************************************************
	 * 
	 *  GENERAL TOOLS
	 * 
	 ********************************************************************************************/
	
	@Override
	public void notifyObservers()
	{
		// Observable delivers only after setChanged, then clears the flag, so observers hear once
		// per batch of set calls.
		super.notifyObservers();
	}
	
	/**
	 * Boolean.parseBoolean turns any stored text other than "true" (any case) into false; because
	 * the value goes through set, it is also saved back to the preferences.
	 */
	private void initBool(String key, Object pVal)
	{
		String v = EltaBex.getApp().getPreference(key);
		if(v != null)
			set(key, Boolean.parseBoolean(v));
		else
			set(key, pVal);
	}
	
	/**
	 * Stores the value, marking the settings changed when it differs from the old one.
	 * Boolean values are also saved to the preferences.
	 * @param key
	 * @param val
	 */
	@SuppressWarnings("unchecked")
	public void set(String key, Object val)
	{
		// The first set of a key (old is null) always marks a change; an equal but distinct object
		// replaces the stored one without marking a change.
		Object old = d_map.get(key);
		if(old != val)
		{
			if(old != null && old.equals(val))
				d_map.put(key, val);
			else
			{
				d_map.put(key, val);
				setChanged();
			}
		}
		
		// if we have a bool - save it to the prefs
		if(val instanceof Boolean)
			EltaBex.getApp().setPreference(key, val.toString());
	}

	@SuppressWarnings("unchecked")
	public String toString()
	{
		return d_map.toString();
	}

	@SuppressWarnings("unchecked")
	public Unit getUnitVal(Object key)
	{
		// Gives null for an absent key and throws ClassCastException if another type is stored.
		return (Unit) d_map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public boolean getBoolVal(Object key)
	{
		// Unboxing makes an absent key throw NullPointerException instead of returning false.
		return (Boolean) d_map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public UnitDouble getUDVal(Object key)
	{
		return (UnitDouble) d_map.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getVal(Object key, Class<T> type)
	{
		// Class.cast passes null through, so an absent key gives null rather than an exception.
		return type.cast(d_map.get(key));
	}
	
}
