/*
 * Shared base for record parsers: process hands each record to a subclass hook, collects the
 * rejected ones and then calls done. Helpers turn record fields into colors, corner points, boxes,
 * segments, locations, mesh faces, measurements and time functions, reporting soft problems as
 * warnings and hard ones as FDSRecordFormatException. State lives in the FDS5ParsingInfo given at
 * construction, which supplies the model, the parse result, warnings and object lookups.
 * existsStatus and convertToReturn together decide whether a named object is kept, skipped or sent
 * to the additional records.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.TimeFunction;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.measure.Measurement;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.IFDSRecordParser;
import eltabex.io.fds.v5.FDS5Colors;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.util.Rectifier;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitLineSeg3D;
import melvotra.units.UnitPoint3D;

/**
 * Base class for parsing FDS records.
 */

public abstract class AFDS5Parser implements IFDSRecordParser {
	/**
	 * Outcomes of existsStatus; convertToReturn turns them into the boolean a process hook
	 * returns.
	 */
	protected static final int VALID = 0, IGNORE = 1, ADDITIONAL_RECORD = 2;
	/**
	 * Shared sentinel for the INVISIBLE color name; being its own subclass, it can be told apart
	 * from plain black by type or identity.
	 */
	protected static final Color INVISIBLE_COLOR = new InvsColor ();

	private FDS5ParsingInfo d_parsingInfo;
	
	public AFDS5Parser (FDS5ParsingInfo p_parsingInfo) {
		d_parsingInfo = p_parsingInfo;
	}

	public void process (Collection<FDSParseRecord> p_records,
	 Collection<FDSParseRecord> p_unprocessedRecords)
	 throws FDSRecordFormatException {
		// A false result only queues the record as unprocessed; an exception stops the loop, so
		// done is reached only if every record went through without throwing.
		for (FDSParseRecord record : p_records) {
			boolean success;

			// Process
			try {
				success = process (record);
			} catch (FDSRecordFormatException e) {
				// Format errors pass through as they are; any other failure is printed and
				// rewrapped with the offending record, so the caller sees one exception type.
				throw e;
			} catch (Exception e) {
				e.printStackTrace ();
				throw new FDSRecordFormatException (record);
			}

			if (!success)
				p_unprocessedRecords.add (record);
		}

		done ();
	}
   
	/**
	 * Returns true when the record was consumed, false to leave it for the unprocessed list.
	 */
	protected abstract boolean process (FDSParseRecord p_record)
	 throws FDSRecordFormatException;
	
	protected void done ()
	 throws FDSRecordFormatException {}
	
	public PyroMod getContainer () {
		return d_parsingInfo.getContainer ();
	}
	
	public FDS5ParsingInfo getParsingInfo () {
		return d_parsingInfo;
	}
	
	/**
	 * Adds a reference to p_obj so that it will be added to the MOD file (assuming that
	 * it is not a duplicate in p_parsingResult and that p_parsingResult.set () is called
	 * after p_obj's properties have been filled in.)
	 */
	public void flagObjectAdded (IPyroObject p_obj) {
		d_parsingInfo.getParseResult ().extractedObjs.add (p_obj);
	}
	
	/**
	 * See flagObjectAdded ()
	 */
	public void flagObjectsAdded (Collection<? extends IPyroObject> p_objs) {
		for (IPyroObject obj : p_objs)
			flagObjectAdded (obj);
	}
	
	/**
	 * Resets the reference to p_obj set by flagObjectAdded ()
	 */
	public void unflagObjectAdded (IPyroObject p_obj) {
		d_parsingInfo.getParseResult ().extractedObjs.remove (p_obj);
	}
	
	public void addWarning (FDSParseWarning p_warning) {
		d_parsingInfo.addWarning (p_warning);
	}
	
	public void addWarning (FDSParseRecord p_record, String p_warning,
	 String p_recourse) {
		d_parsingInfo.addWarning (new FDSParseWarning (p_record, p_warning, p_recourse));
	}
	
	public MeasurementMap getMeasurementMap () {
		return d_parsingInfo.getMeasurementMap ();
	}

	public Measurement parseQuantity(FDSParseRecord p_record,
	 String p_quantityKey, String p_partIDKey, String p_specIDKey,
	 String p_defaultPartialID, int p_output, String p_ignoredMessage,
	 boolean p_useQuantityRank, boolean p_throwOnError)
	 throws FDSRecordFormatException {
		Measurement m = null;

		try {
			m = getMeasurementMap ().parseMeasurement (
			 p_record, p_quantityKey, p_partIDKey, p_specIDKey, p_defaultPartialID,
			 p_useQuantityRank);
			// A null measurement is returned without a warning; a non-null one is kept only if it
			// supports the requested output, otherwise a warning is logged and null is returned.
			if ((m == null) || m.canOutput (p_output))
				return m;

			addWarning (p_record,
			 String.format (Intl.__("Quantity %s is invalid for output."),
			 p_record.getString (p_quantityKey)), p_ignoredMessage);
			return null;
		} catch (FDSRecordFormatException e) {
			// With p_throwOnError false, parse errors become a warning with p_ignoredMessage as
			// the recourse, and the method returns null.
			if (p_throwOnError) {
				throw e;
			} else {
				addWarning (p_record, e.getMessage (), p_ignoredMessage);
				return null;
			}
		}
	}

	protected Color parseColor (FDSParseRecord p_record, String p_rgbKey,
	 String p_colorNameKey, String p_transparencyKey, boolean p_useSurfIfMissing) {
		return parseColor (getParsingInfo (), p_record, p_rgbKey, p_colorNameKey,
		 p_transparencyKey, p_useSurfIfMissing);
	}

	protected static Color parseColor (FDSParsingInfo p_parsingInfo,
	 FDSParseRecord p_record, String p_rgbKey, String p_colorNameKey,
	 String p_transparencyKey, boolean p_useSurfIfMissing) {
		Color color = null;

		// The RGB field wins over the color name; the name INVISIBLE returns the sentinel at once,
		// so no transparency is applied to it.
		if ((p_rgbKey != null) && p_record.contains (p_rgbKey)) {
			FDSArray ary = p_record.getArray (p_rgbKey, false);
			color = new Color ((Integer) ary.get (0), (Integer) ary.get (1),
			 (Integer) ary.get (2));
		} else if ((p_colorNameKey != null) && p_record.contains (p_colorNameKey)) {
			String colorName = (String) p_record.get (p_colorNameKey);

			if (colorName.equals ("INVISIBLE"))
				return INVISIBLE_COLOR;

			color = FDS5Colors.getColor (colorName);
			if (color == null) {
				p_parsingInfo.addWarning (p_record, String.format (
				 Intl.__("%s is not a valid FDS color name."), colorName),
				 String.format (Intl.__("Using default color.")));
			}
		}

		// When neither key gave a color, p_useSurfIfMissing decides between returning null and
		// retrying both fields with the second lookup argument set to true.
		if (color == null) {
			if (!p_useSurfIfMissing)
				return null;

			FDSArray ary = p_record.getArray (p_rgbKey, true);
			if (ary != null)
				color = new Color ((Integer) ary.get (0), (Integer) ary.get (1),
				 (Integer) ary.get (2));
			else {
				String colorName = (String) p_record.get (p_colorNameKey, true);
				if (colorName != null)
					color = FDS5Colors.getColor (colorName);
			}
		}

		// Transparency is a fraction scaled to 0..255 and truncated, e.g. 0.5 gives 127; without
		// the field the color stays fully opaque at 255.
		int transparency = 255;
		if ((p_transparencyKey != null) && p_record.contains (p_transparencyKey))
		 	transparency = (int) (((Double) p_record.get (p_transparencyKey)) *
			 255.0);

		// If no color was found at all, mid gray 128,128,128 is used with the computed alpha.
		if (color == null)
			return new Color (128, 128, 128, transparency);

		return new Color (color.getRed (), color.getGreen (), color.getBlue (),
		 transparency);
	}
	
	protected static UnitPoint3D[] parseXB (FDSParseRecord p_recSrc, String p_name,
	 String p_fieldKey, boolean p_mandatory) throws FDSRecordFormatException {
		// XB lists bounds axis by axis (x1, x2, y1, y2, z1, z2), so even indices form the first
		// corner and odd ones the second; XB=1,0,2,3,4,5 gives (1,2,4) and (0,3,5) before
		// Rectifier.rectify is applied to them.
		UnitPoint3D[] ary = new UnitPoint3D[2];
		FDSArray rec = null;

		if (p_recSrc.contains (p_fieldKey))
		 	rec = p_recSrc.getArray (p_fieldKey, true);

		// A missing field throws only when p_mandatory is set; otherwise the method returns null,
		// which parseAABox and parseLineSeg3D pass on.
		if (rec == null) {
			if (p_mandatory)
				throw new FDSRecordFormatException (p_recSrc,
				 String.format (Intl.__("%s must specify geometry."), p_name));
			return null;
		}

		ary[0] = new UnitPoint3D (
		 (UnitDouble) rec.get (0), (UnitDouble) rec.get (2), (UnitDouble) rec.get (4));
		ary[1] = new UnitPoint3D (
		 (UnitDouble) rec.get (1), (UnitDouble) rec.get (3), (UnitDouble) rec.get (5));

		Rectifier.rectify (ary[0], ary[1]);

		return ary;
	}

	protected static UnitAABox parseAABox (FDSParseRecord p_recSrc, String p_name,
	 String p_fieldKey, boolean p_mandatory) throws FDSRecordFormatException {
		UnitPoint3D[] ary = parseXB (p_recSrc, p_name, p_fieldKey, p_mandatory);
		if (ary == null)
			return null;
		return new UnitAABox (ary[0], ary[1]);
	}

	protected static UnitLineSeg3D parseLineSeg3D (FDSParseRecord p_recSrc,
	 String p_name, String p_fieldKey, boolean p_mandatory)
	 throws FDSRecordFormatException {
		UnitPoint3D[] ary = parseXB (p_recSrc, p_name, p_fieldKey, p_mandatory);
		if (ary == null)
			return null;
		return new UnitLineSeg3D (ary[0], ary[1]);
	}

	protected static UnitPoint3D parseLoc (FDSParseRecord p_record, String p_name,
	 String p_fieldKey, boolean p_throwIfMissing) throws FDSRecordFormatException {
		// Always requests the field as mandatory; only p_throwIfMissing controls whether a missing
		// location throws.
		return parseLoc (p_record, p_name, p_fieldKey, true, p_throwIfMissing);
	}

	/**
	 * Tries to parse FDS's XYZ field; if the location is incomplete, either throws
	 * an exception or returns null.
	 */
	protected static UnitPoint3D parseLoc (FDSParseRecord p_record, String p_name,
	 String p_fieldKey, boolean p_mandatory, boolean p_throwIfMissing)
	 throws FDSRecordFormatException {
		FDSArray ary = p_record.getArray (p_fieldKey, p_mandatory);

		// A location counts as missing if the array is absent or any of its first three entries is
		// null.
		if ((ary == null) || (ary.get (0) == null) || (ary.get (1) == null) ||
		 (ary.get (2) == null)) {
			if (!p_throwIfMissing)
				return null;
			throw new FDSRecordFormatException (p_record,
			 String.format (Intl.__("%s is missing a location."), p_name));
		}

		return new UnitPoint3D ((UnitDouble) ary.get (0), (UnitDouble) ary.get (1),
		 (UnitDouble) ary.get (2));
	}

	/**
	 * Reads an FDS location for a texture mapping and returns a texture origin
	 * object.
	 */
	protected static TexOrigin parseTexLoc (FDSParseRecord p_record,
	 UnitPoint3D p_obstrLoc, String p_name, String p_fieldKey)
	 throws FDSRecordFormatException {
		// Passes p_throwIfMissing false, so a missing or partial location yields null and the
		// world default origin instead of an error.
		UnitPoint3D texLoc = parseLoc (p_record, p_name, p_fieldKey, false);

		// The default location maps to the world origin, and a location equal to the obstruction's
		// own point maps to the local origin; any other point becomes an explicit origin.
		if ((texLoc == null) || texLoc.equals (TexOrigin.DEF_LOC))
			return TexOrigin.defaultWorld ();
		else if (texLoc.equals (p_obstrLoc))
			return TexOrigin.defaultLocal ();
		else
			return new TexOrigin (texLoc, false);
	}

	protected static int getMeshFace (FDSParseRecord p_record,
	 String p_faceStrKey) throws FDSRecordFormatException {
		// Returns -1 when the face field is absent, and throws when the name is not in
		// GRID_MB_MAP.
		String key = (String) p_record.get (p_faceStrKey, false);
		if (key == null)
			return -1;

		Integer face = FDS5Const.GRID_MB_MAP.get (key);
		if (face == null)
			throw new FDSRecordFormatException (p_record,
			 Intl.__("Invalid mesh face specified."));

		return face;
	}

	/**
	 * Counts the axes on which the two points have equal coordinates; (0,0,0) and (1,0,2) give 1,
	 * and identical points give 3.
	 */
	protected static int countDimensions (UnitPoint3D p_pt1, UnitPoint3D p_pt2) {
		int nDims = 0;

		if (p_pt1.xu ().equals (p_pt2.xu ()))
			nDims++;
		if (p_pt1.yu ().equals (p_pt2.yu ()))
			nDims++;
		if (p_pt1.zu ().equals (p_pt2.zu ()))
			nDims++;

		return nDims;
	}

	protected <T extends IPyroObject> T findObject (Class<T> p_class, String p_id) {
		return getParsingInfo ().findObject (p_class, p_id);
	}

	protected <T extends IPyroObject> T findReplacementObject (Class<T> p_class,
	 String p_id) {
		return getParsingInfo ().findReplacementObject (p_class, p_id);
	}

	/**
	 * Null, empty and whitespace-only names give a warning and false.
	 */
	protected boolean checkName (FDSParseRecord p_record, String p_name) {
		if ((p_name != null) && !p_name.trim ().equals (""))
			return true;

		addWarning (p_record, String.format (Intl.__("%s has no ID."), p_record.getType ()),
		 String.format (Intl.__("Adding %s to additional records section."),
		 p_record.getType ()));

		return false;
	}
	
	protected <T extends INamed> int existsStatus (FDSParseRecord p_record,
	 T p_object, Class<T> p_class) {
		// No replacement object under this name means the ID is free. Otherwise an equal existing
		// object means the record repeats it and can be skipped, while a different one is a
		// conflict sent to the additional records.
		if (findReplacementObject (p_class, p_object.getName ()) == null)
			return VALID;

		IPyroObject obj = findObject (p_class, p_object.getName ());
		if ((obj != null) && obj.equals (p_object))
			return IGNORE;

		addWarning (p_record, String.format (
		 Intl.__("Duplicate %1$s ID found: %2$s"), p_record.getType (),
		 p_object.getName ()), String.format (
		 Intl.__("Adding to additional records section."), p_record.getType ()));

		return ADDITIONAL_RECORD;
	}

	protected boolean convertToReturn (int p_status) {
		// Only IGNORE yields true; VALID, ADDITIONAL_RECORD and any other status yield false.
		switch (p_status) {
		case IGNORE:
			// Do nothing, but return true (this object is meant to be there)
			return true;
		case ADDITIONAL_RECORD:
			return false;
		default:
			return false;
		}
	}

	protected TimeFunction parseTimeFunction (FDSParseRecord p_record,
	 String p_rampTRefKey, String p_fieldKey) {
		return parseTimeFunction (p_record, (UnitDouble) p_record.get (p_rampTRefKey,
		 true), (String) p_record.get (p_fieldKey, false));
	}

	protected TimeFunction parseTimeFunction (FDSParseRecord p_record,
	 UnitDouble p_rampTRef, String p_rampName) {
	 	TimeFunction timeFunc = null;

	 	// A named ramp takes precedence; if it is missing or fails isRampValid, a warning is
	 	// logged and the code falls back to the time-reference rules below.
	 	if (p_rampName != null) {
			Ramp ramp = getParsingInfo ().getRamp (p_rampName, 2, 28);
			if (ramp == null) {
				addWarning (p_record,
				 String.format (Intl.__("Ramp %s could not be found."), p_rampName),
				 Intl.__("Using the default ramp function."));
			} else if (!TimeFunction.Custom.isRampValid (ramp)) {
				addWarning (p_record,
				 String.format (Intl.__("Ramp %s must contain a T=0 entry and every F value \n" +
				 "must be greater than or equal to 0."), p_rampName),
				 Intl.__("Using the default ramp function."));
			} else {
				timeFunc = new TimeFunction.Custom (ramp);
			}
		}

		if (timeFunc == null) {
			if (p_rampTRef != null) {
				// The sign of the time reference selects the curve: -300 gives a t-squared
				// function with 300, while 0 or 300 gives a tanh function; with no reference the
				// default function is used.
				if (p_rampTRef.getValueNoUnit () < 0.0)
					timeFunc = new TimeFunction.TSquared (p_rampTRef.negate ());
				else
					timeFunc = new TimeFunction.TanH (p_rampTRef);
			} else
				timeFunc = TimeFunction.newDefault ();
		}

		assert timeFunc != null;
		return timeFunc;
	}

	protected static String getInputID (FDSParseRecord p_record, String p_idKey,
	 String p_fallbackKey) {
		String str = p_record.getString (p_idKey);
		// Falls back to the second key only when the first is absent.
		return (str != null) ? str : p_record.getString (p_fallbackKey);
	}

	protected static void markSingleInputForRetrieval (FDSParseRecord p_record,
	 ISignalSink p_sink, PinConnParser p_parser, String p_idKey,
	 String p_fallbackKey) {
		// Wraps the one ID into a single-element list for PinConnParser; nothing is marked when
		// neither key is present.
		String signalID = getInputID (p_record, p_idKey, p_fallbackKey);
		if (signalID != null)
			p_parser.markInputForRetrieval (p_record, p_sink.getInputPin (),
			 Arrays.asList (new String[] { signalID }));
	}
	
	private static class InvsColor extends Color {
		public InvsColor () {
			super (0, 0, 0);
		}
	}
}
