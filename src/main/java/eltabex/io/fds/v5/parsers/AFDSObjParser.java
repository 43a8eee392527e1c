/*
 * Collects parsed objects by name and, in done, adds them to the model's obstructions. A name used
 * once adds the object itself, while a repeated name groups all its objects into one composite of
 * that name.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.util.IObjectFilter;

/**
 * Base class for parsing FDS records corresponding to object records (e.g. OBST
 * records).
 */

public abstract class AFDSObjParser extends AFDS5Parser {
	/**
	 * Numbering counter for unnamed objects; starts at 1 and is shared across all object types
	 * handled by this parser.
	 */
	private int d_nextObjNum;

	/**
	 * The key is a composite or object name and the value is either a single
	 * object or a List of all objects that need to be in that composite.
	 */
	private Map<String, Object> d_compositesMap;

	public AFDSObjParser (FDS5ParsingInfo p_parsingInfo) {
		super (p_parsingInfo);

		d_nextObjNum = 1;
		d_compositesMap = new LinkedHashMap<String, Object> ();
	}

	protected String generateName (FDSParseRecord p_record, String p_objType) {
		String objName = p_record.getComment ();
		// The record's comment is the name; only when it is missing or empty is a numbered name
		// built, e.g. the first such OBST becomes "OBST #1" and advances the counter.
		if ((objName == null) || objName.equals (""))
		 	objName = String.format (Intl.__("%1$s #%2$d"), p_objType, d_nextObjNum++);
		return objName;
	}
	
	protected void addObject (FDSObject p_obj) {
		Object compOrList = d_compositesMap.get (p_obj.getName ());

		// The first object under a name is stored alone and replaced by a list when a second
		// arrives, so the map holds either type.
		if (compOrList != null) {
			if (compOrList instanceof List<?>)
				((List<FDSObject>) compOrList).add (p_obj);
			else {
				List<FDSObject> list = new ArrayList<FDSObject> ();
				list.add ((FDSObject) compOrList);
				list.add (p_obj);
				d_compositesMap.put (p_obj.getName (), list);
			}
		} else
			d_compositesMap.put (p_obj.getName (), p_obj);
	}

	public void done ()
	 throws FDSRecordFormatException {
		FDSComposite obstrs = getContainer ().getObstructions ();

		// Entries come out in first-insertion order because the map is linked; each added object
		// or composite is also flagged for the parse result.
		for (Map.Entry<String, Object> e : d_compositesMap.entrySet ()) {
			Object obj = e.getValue ();

			if (obj instanceof FDSObject) {
				FDSObject fdsObj = (FDSObject) obj;

				obstrs.taskAdd (fdsObj).run ();
				flagObjectAdded (fdsObj);
			} else {
				assert obj instanceof List<?>;
				List<FDSObject> list = (List<FDSObject>) obj;
				FDSComposite composite = new FDSComposite (e.getKey ());

				composite.taskAddAll (list).run ();
				obstrs.taskAdd (composite).run ();
				flagObjectAdded (composite);
			}
		}
	}

	protected Surface getDefaultMat () {
		return getContainer ().getSimParams ().getMisc ().getSurfDefault ();
	}

	protected Surface getSurfaceSafe (FDSParseRecord p_record,
	 String p_surfName, IObjectFilter<Surface> p_invalidSurfs)
	 throws FDSRecordFormatException {
		// No SURF name means the default surface; an unknown name or one rejected by
		// p_invalidSurfs throws.
		if (p_surfName == null)
			return getDefaultMat ();

		Surface s = getParsingInfo ().findSurface (p_surfName);
		if (s == null)
			throw new FDSRecordFormatException (p_record,
			 String.format (Intl.__("The SURF, %s, does not exist in the model."),
			 p_surfName));
		if (p_invalidSurfs.shouldFilter (s))
			throw new FDSRecordFormatException (p_record,
			 String.format (Intl.__("The SURF, %1$s, cannot be applied to the %2$s."),
			 p_surfName, p_record.getType ()));

		return s;
	}
}
