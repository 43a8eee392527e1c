/*
 * Turns VENT input records into Vent domain objects. process reads the surface and color, then
 * branches on geometry. A record with XB or a PBX/PBY/PBZ plane yields one vent added directly. A
 * record with only MB yields one hidden vent per grid on that mesh face, handed together to
 * AddGridBoundaryVentsTask. Plane vents span the whole domain, whose bounds calcDomainExtents
 * computes from the grids and caches in d_gridMin/d_gridMax, so grids must exist before such
 * records or the record adds nothing.
 */
package eltabex.io.fds.v5.parsers;

import static eltabex.Intl.__;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.Vent;
import eltabex.domain.tasks.AddGridBoundaryVentsTask;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.PtrHasher;
import melvotra.util.theLinkedHashMap;

public class VentParser extends AFDSObjParser
{
	/**
	 * Shared with other parsers; each vent's DEVC_ID/CTRL_ID references are marked through it for
	 * later retrieval.
	 */
	private final PinConnParser d_pinConns;
	/**
	 * Domain bounds in meters, filled once by calcDomainExtents and left null while no grid has
	 * been imported.
	 */
	private UnitPoint3D d_gridMin, d_gridMax;
	
	public VentParser(FDS5ParsingInfo info, PinConnParser pinConns)
	{
		super(info);
		d_pinConns = pinConns;
	}
	
	@Override
	public void getRecordTypes(Set<String> typesOut)
	{
		typesOut.add("VENT");
	}
	
	@Override
	public void getUnsupportedFields(String recordType, Set<String> fieldsOut)
	{
		fieldsOut.add("OUTLINE");
	}
	
	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		//Get the surface.
		Surface surf = getSurfaceSafe(rec, (String)rec.get("SURF_ID", false),
			Vent.getSurfaceFilter());
		
		// The result may be INVISIBLE_COLOR, which applyColor checks by reference to hide the
		// vent.
		Color clr = parseColor(rec, "RGB", "COLOR", "TRANSPARENCY", false);
		
		//If the vent has no geometric info, it applies to all meshes.
		if ( !(rec.contains("XB") || rec.contains("PBX") || rec.contains("PBY")
			|| rec.contains("PBZ")) )
		{
			//Does it have any geometric info?
			if ( !rec.contains("MB") )
			{
				// Neither XB, a PB plane nor MB is present, so there is nothing to place the vent
				// on.
				throw new FDSRecordFormatException(rec,
					__("Vents must have geometry specified."));
			}
			
			String meshFace = (String)rec.get("MB", false);
			
			//Figure out which face it's on.
			int face = getMeshFace(rec, "MB");
			// getMeshFace yields an index that addVentsForGridFace maps to a grid side: 0/1 are
			// min/max x, 2/3 min/max y, 4/5 min/max z.
			addVentsForGridFace(rec, surf, clr, meshFace, face);
		}
		else
		{
			String defName = generateName(rec, __("Vent"));
			
			Vent vent = null;
			
			//Get the geometric info.
			if ( rec.contains("XB") )
			{
				UnitPoint3D[] pts = parseXB(rec, "VENT", "XB", true);
				
				//Make sure that it's a two-dimensional object.
				if ( countDimensions(pts[0], pts[1]) > 2 )
				{
					throw new FDSRecordFormatException(rec,
						__("Vents must be specified as two-dimensional objects."));
				}
				
				//Now create it.
				vent = new Vent(pts[0], pts[1], defName, surf);
				
				//Do we have an IOR?
				if ( rec.contains("IOR") )
					vent.setNormal(GeomUtil.toWorldVec(rec.getInteger("IOR", false)));
			}
			else if ( rec.contains("PBX") )
			{
				calcDomainExtents();
				// The plane spans the full domain box in the other two axes; with PBX=2 and a
				// domain from (0,0,0) to (10,5,3) the vent runs from (2,0,0) to (2,5,3). It is
				// null when no grid exists yet, and the record is then accepted without adding a
				// vent.
				vent = createXPlaneVent(defName, surf,
					rec.getUnitDouble("PBX", false), d_gridMin, d_gridMax);
			}
			else if ( rec.contains("PBY") )
			{
				calcDomainExtents();
				vent = createYPlaneVent(defName, surf,
					rec.getUnitDouble("PBY", false), d_gridMin, d_gridMax);
			}
			else
			{
				calcDomainExtents();
				vent = createZPlaneVent(defName, surf,
					rec.getUnitDouble("PBZ", false), d_gridMin, d_gridMax);
			}
			
			//If, for some reason, a vent couldn't be created, just skip the rest
			//of the processing.
			if ( vent == null )
				return true;
			
			//Assign a color to the vent.
			applyColor(vent, clr);
			
			// The vent's min corner is passed as the texture origin's fallback location.
			vent.setTextureOrigin(parseTexLoc(rec, vent.getBounds().getMin(),
				"VENT", "TEXTURE_ORIGIN"));
			
			// Yields null, leaving the vent without fire spread, unless every check in
			// parseFireSpread passes.
			vent.setFireSpread(parseFireSpread(rec, surf, vent.getBounds()));
			
			//Handle pre-DEVC/CTRL inputs.
			markSingleInputForRetrieval(rec, vent, d_pinConns, "DEVC_ID",
				"CTRL_ID");
			
			//Add the vent to the domain.
			addObject(vent);
		}
		
		// Every record that does not throw is reported as handled, including one that added no
		// vent.
		return true;
	}
	
	/**
	 * Builds a FireSpread only when SPREAD_RATE is positive, the surface allows spreading, XYZ is
	 * given and lies on the vent. A missing or non-positive rate returns null silently; each later
	 * failure adds a warning first.
	 */
	private FireSpread parseFireSpread(FDSParseRecord rec, Surface surf,
		UnitAABox bounds) throws FDSRecordFormatException
	{
		UnitDouble spreadRate = rec.getUnitDouble("SPREAD_RATE");
		
		// Written as a negated comparison so that NaN, like zero or a negative rate, counts as no
		// spread.
		if ( spreadRate == null || !(spreadRate.getValueNoUnit() > 0) )
			return null;
		
		if ( !Vent.isValidFireSpreadSurf(surf) )
		{
			addWarning(rec, String.format(__(
				"%s is not a valid surface for spreading a fire on a vent."),
				surf.getName()),
				__("Ignoring fire spread on vent."));
			return null;
		}
		
		UnitPoint3D spreadOrigin = parseLoc(rec, __("Vent"), "XYZ", false, false);
		
		if ( spreadOrigin == null )
		{
			addWarning(rec, __("Vent with a fire spread rate did not specify " +
				"a spread origin."), __("Ignoring fire spread on vent."));
			return null;
		}
		
		//Is the origin within the bounds of the vent?
		UnitPoint3D min = bounds.getMin(), max = bounds.getMax();
		UnitDouble spreadX = spreadOrigin.xu(),
			spreadY = spreadOrigin.yu(), spreadZ = spreadOrigin.zu();
		
		// Bounds are inclusive on each axis: for a vent from (0,0,1) to (2,2,1), origin (1,1,1)
		// passes while (1,1,1.5) fails on z.
		if ( min.xu().compareTo(spreadX) > 0 || max.xu().compareTo(spreadX) < 0 ||
			min.yu().compareTo(spreadY) > 0 || max.yu().compareTo(spreadY) < 0 ||
			min.zu().compareTo(spreadZ) > 0 || max.zu().compareTo(spreadZ) < 0 )
		{
			addWarning(rec, __("The fire spread origin must lie on the vent."),
				__("Ignoring fire spread on vent."));
			return null;
		}
		
		return new FireSpread(spreadOrigin, spreadRate);
	}
	
	/**
	 * Each grid gets its own vent, keyed by identity in an insertion-ordered map. The vents are
	 * only flagged as added here. The task inserts them, rather than addObject. Fire-spread checks
	 * run once per grid, so a bad spread origin warns once for each grid.
	 */
	private void addVentsForGridFace(FDSParseRecord rec, Surface surf, Color clr,
		String meshFace, int face) throws FDSRecordFormatException
	{
		//Create the vents for all the grids.
		Map<Grid, Collection<Vent> > gridVents = new theLinkedHashMap<Grid, Collection<Vent> >(
			new PtrHasher<Grid>());
		for ( Grid g : getContainer().getGridManager() )
		{
			UnitPoint3D min = g.getMinPoint(), max = g.getMaxPoint();
			
			//Create the vent.
			Vent vent = null;
			String ventName = String.format(__("Vent %1$s for %2$s"), meshFace,
				g.getName());
			
			// For a grid from (0,0,0) to (4,6,2), face 3 gives a vent from (0,6,0) to (4,6,2).
			switch ( face )
			{
				case 0: vent = createXPlaneVent(ventName, surf, min.xu(), min,
					max); break;
				case 1: vent = createXPlaneVent(ventName, surf, max.xu(), min,
					max); break;
				case 2: vent = createYPlaneVent(ventName, surf, min.yu(), min,
					max); break;
				case 3: vent = createYPlaneVent(ventName, surf, max.yu(), min,
					max); break;
				case 4: vent = createZPlaneVent(ventName, surf, min.zu(), min,
					max); break;
				case 5: vent = createZPlaneVent(ventName, surf, max.zu(), min,
					max); break;
				default: assert(false);
			}
			
			// The texture-origin fallback is each grid's own min corner, so the vents can differ.
			vent.setTextureOrigin(parseTexLoc(rec, vent.getBounds().getMin(),
				"VENT", "TEXTURE_ORIGIN"));
			
			vent.setFireSpread(parseFireSpread(rec, surf, vent.getBounds()));
			
			//Set the color for the vent.
			applyColor(vent, clr);
			
			// Set after applyColor, so these boundary vents are hidden whatever color was given.
			vent.setVisible(false);
			
			//Handle pre-DEVC/CTRL inputs.
			markSingleInputForRetrieval(rec, vent, d_pinConns, "DEVC_ID",
				"CTRL_ID");
			
			//Save the vent in the list of vents for this grid.
			List<Vent> ventList = Arrays.asList(vent);
			// A fixed-size single-element list per grid.
			gridVents.put(g, ventList);
			
			//Flag the addition of the vent.
			flagObjectAdded(vent);
		}
		
		//Add the vents to the domain using the add-grid-boundary-vents task.
		new AddGridBoundaryVentsTask(getContainer(), gridVents).run();
	}
	
	/**
	 * Builds a vent on the plane at x covering the y/z extent of min..max, or returns null if
	 * either corner is null. The Y and Z variants below follow the same pattern on their axes.
	 */
	private static Vent createXPlaneVent(String name, Surface surf,
		UnitDouble x, UnitPoint3D min, UnitPoint3D max)
	{
		if ( min == null || max == null )
			return null;
		
		return new Vent(new UnitPoint3D(x, min.yu(), min.zu()),
			new UnitPoint3D(x, max.yu(), max.zu()), name, surf);
	}
	
	private static Vent createYPlaneVent(String name, Surface surf,
		UnitDouble y, UnitPoint3D min, UnitPoint3D max)
	{
		if ( min == null || max == null )
			return null;
		
		return new Vent(new UnitPoint3D(min.xu(), y, min.zu()),
			new UnitPoint3D(max.xu(), y, max.zu()), name, surf);
	}
	
	private static Vent createZPlaneVent(String name, Surface surf,
		UnitDouble z, UnitPoint3D min, UnitPoint3D max)
	{
		if ( min == null || max == null )
			return null;
		
		return new Vent(new UnitPoint3D(min.xu(), min.yu(), z),
			new UnitPoint3D(max.xu(), max.yu(), z), name, surf);
	}
	
	/**
	 * INVISIBLE_COLOR both hides the vent and clears its color. Any other value, including null,
	 * is stored as the color without changing visibility.
	 */
	private void applyColor(Vent vent, Color clr)
	{
		if ( clr == INVISIBLE_COLOR )
		{
			vent.setVisible(false);
			vent.setColor(null);
		}
		else
			vent.setColor(clr);
	}
	
	/**
	 * Unions the min and max corners of every grid into one box in meters. It returns early if a
	 * result is already cached, and also when there are no grids, caching nothing, so a later call
	 * can still succeed once grids exist.
	 */
	private void calcDomainExtents()
	{
		//Have we already calculated the extents?
		if ( d_gridMin != null || d_gridMax != null )
			return;
		
		//For this calculation to work, we'll need to have imported all of the
		//meshes already.
		if ( getContainer().getGridManager().size() == 0 )
			return;
		
		//Calculate the extents of the entire domain.
		BaseUnit meter = SI.METER;
		AABox bounds = new AABox();
		for ( Grid grid : getContainer().getGridManager() )
		{
			bounds.add(grid.getMinPoint().getPoint3dValue(meter));
			bounds.add(grid.getMaxPoint().getPoint3dValue(meter));
		}
		
		// The cached extents are in meters regardless of the units the grids used.
		d_gridMin = new UnitPoint3D(bounds.getMin(), meter);
		d_gridMax = new UnitPoint3D(bounds.getMax(), meter);
	}
}
