package eltabex.dxf;

import de.caff.dxf.file.Dxf3DFACE;
import de.caff.dxf.file.DxfARC;
import de.caff.dxf.file.DxfCIRCLE;
import de.caff.dxf.file.DxfELLIPSE;
import de.caff.dxf.file.DxfEntities;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfException;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.file.DxfLINE;
import de.caff.dxf.file.DxfPOINT;
import de.caff.dxf.file.DxfPOLYLINE;
import de.caff.dxf.file.DxfSOLID;
import de.caff.dxf.file.DxfTRACE;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Wall;

import melvotra.geometry.Util;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;

/**
 * Converts DXF entities into FDS geometry. Lines and polylines become walls. 3D faces, solids,
 * traces and meshes become triangles. Ellipses, circles, arcs and points are only counted as
 * unsupported.
 */
public class Dxf2Fds extends ADxfImportCvt
{
	/**
	 * Decides which composite receives each converted object and keeps one composite per layer
	 * name under the root.
	 */
	public static class EntryPoint extends AEntryPoint
	{
		private final FDSComposite d_root;
		private final Map<String, FDSComposite> d_layerMap;
		private final Stack<FDSComposite> d_compStack;
		
		public EntryPoint(Settings prefs, FDSComposite root)
		{
			super(prefs);
			d_root = root;
			d_layerMap = new HashMap<String, FDSComposite>();
			d_compStack = new Stack<FDSComposite>();
		}
		
		public FDSComposite getLayer(String name)
		{
			return d_layerMap.get(name);
		}
		
		/**
		 * The innermost open insert or group wins. Otherwise the entity's layer composite is used,
		 * created on first use. The root is used only when the entity has no layer name.
		 */
		public FDSComposite getInsertNode(DxfEntity ent)
		{
			if(!d_compStack.isEmpty())
				return d_compStack.peek();
			if(ent.getLayerName() != null)
				return addLayer(ent.getLayerName());
			return d_root;
		}
		
		/**
		 * @param name
		 * @return The Layer removed, null if nothing removed
		 */
		public FDSComposite removeLayer(String name)
		{
			// An unknown name returns null and leaves the tree unchanged. A known one is dropped
			// from both the map and the root.
			FDSComposite comp = d_layerMap.remove(name);
			if(comp != null)
				d_root.taskRemove(comp, null).run();
			return comp;
		}
		
		/**
		 * Each layer name gets exactly one composite under the root. Later calls return the same
		 * instance.
		 */
		public FDSComposite addLayer(String name)
		{
			FDSComposite comp = d_layerMap.get(name);
			if(comp == null)
			{
				comp = new FDSComposite(name);
				d_root.taskAdd(comp).run();
				d_layerMap.put(name, comp);
			}
			return comp;
		}
		
		@Override
		public void beginInsert(DxfEntity ent)
		{
			// An insert opens no new container. It pushes the current target, so the inserted
			// entities land where the insert itself would go.
			d_compStack.push(getInsertNode(ent));
		}
		/** End an Insert Container */
		@Override
		public void endInsert()
		{
			// Must pair with beginInsert. Popping an empty stack throws EmptyStackException.
			d_compStack.pop();
		}
		
		/** Begin a Group Container */
		@Override
		public void beginGroup(DxfEntity ent, String name)
		{
			// The group is attached to the current target before it is pushed, so nested groups
			// nest in the tree.
			FDSComposite comp = new FDSComposite(name);
			getInsertNode(ent).taskAdd(comp).run();
			d_compStack.push(comp);
		}
		/** End a Group Container */
		@Override
		public void endGroup()
		{
			d_compStack.pop();
		}
		
	}
	
	public EntryPoint ep()
	{
		return (EntryPoint) this.getEntryPoint();
	}
	
	public Dxf2Fds(Settings prefs, FDSComposite root)
	{
		super(prefs, new EntryPoint(prefs, root));
	}
	
	/**
	 * The tolerance is one thousandth of the entity's bounding sphere radius. For example, radius
	 * 500 allows a difference of 0.5.
	 */
	private static boolean same(double expect, double actual, DxfEntity ent, DxfFile dxf)
	{
		// tolerance derived from the bbox sphere radius
		// TODO: make tolerance a configurable param
		double tol = ent.getBoundingBox(dxf).getSphereRadius() / 1000.0;
		if(Math.abs(actual - expect) <= tol)
			return true;
		return false;
	}
	
	
	private static String getLineType(DxfEntity e)
	{
		// get the linetype : but first...
		// check if this entity (e) overrides
		String s = e.getLtypeName();
		// An empty or BYLAYER linetype falls back to the layer's linetype.
		if(s != null && s.length() != 0 && !s.equals("BYLAYER"))
			return s;
		return e.getLayer().getLineTypeName();
	}
	
	/**
	 * The name, color and transform are applied before the object is attached to the insert node.
	 */
	private void add(DxfEntity e, FDSObject fdsObj, Matrix4d xform)
	{
		// pipeline for adding an object
		// everything through here will be set with the correct name, color, and transforms, wrapped in a task
		fdsObj.taskSetName(e.getMainAutocadClassName()).run(); // get the name
		fdsObj.setColor(getColor(e));
		fdsObj.taskTransform(xform).run();
		ep().getInsertNode(e).taskAdd(fdsObj).run();
	}
	
	private void add(DxfEntity e, FDSObject fdsObj)
	{
		add(e, fdsObj, ep().getInsertMatrix());
	}
	
	/***** conversion & primitive geometry helpers ***/
	
	private UnitPoint3D convertPoint(Point3d p)
	{
		// Points are paired with the source length unit from the settings.
		Unit unit = getPrefs().getUnitVal(Settings.SRC_LENGTH_UNIT);
		return new UnitPoint3D(p, unit);
	}
	
	// add a triangle with the given points to the entity's insert node.
	// when basisForPlane is set, the insert xform is multiplied by the entity's plane basis
	public void addTriangle(DxfEntity e, boolean basisForPlane, Point3d... pts)
	{
		// do the conversion & add
		Surface shade = getPrefs().getVal(Settings.WALL_MATERIAL, Surface.class);
		Matrix4d xform = ep().getInsertMatrix();
		
		// check for the basis plane
		if(basisForPlane)
		{
			// build the plane
			xform = new Matrix4d(xform);
			xform.mul(Util.getLocalToWorldXform(getPlane(e)));
		}
		
		// convert the points, transformed in the file's units as the walls are
		UnitPoint3D[] upts = new UnitPoint3D[pts.length];
		for(int i = 0; i < pts.length; i++)
		{
			Point3d p = new Point3d(pts[i]);
			xform.transform(p);
			upts[i] = convertPoint(p);
		}
		Matrix4d none = new Matrix4d();
		none.setIdentity();
		
		add(e, new FDSConvexPoly(shade, upts), none);
	}
	
	// splits 3 or 4 point polygons into triangles; other point counts are ignored
	private void addPolygon(DxfEntity e, boolean basisForPlane, Point3d... pts)
	{
		// handle the cases of 3 or 4 points
		if(pts.length == 3)
			addTriangle(e, basisForPlane, pts[0], pts[1], pts[2]);
		else if(pts.length == 4)
		{
			// make the two triangles
			addTriangle(e, basisForPlane, pts[0], pts[1], pts[3]);
			// A quad a,b,c,d is split along the b–d diagonal into (a,b,d) and (b,c,d).
			addTriangle(e, basisForPlane, pts[1], pts[2], pts[3]);
		}
	}
	
	private void addWall(DxfEntity e, Matrix4d xform, FDSComposite root, String wallName, Point3d a, Point3d b)
	{
		// Copies keep the caller's points, which may be shared array entries or polyline state,
		// from being transformed in place.
		a = new Point3d(a);
		b = new Point3d(b);
		xform.transform(a);
		xform.transform(b);
		
		// verify in the XY plane
		if( Math.abs(a.z - b.z) > .001 )
			return;
		
		// get needful things
		Unit unit = getPrefs().getUnitVal(Settings.SRC_LENGTH_UNIT);
		// Only segments whose transformed ends share z within 0.001 get past the check above.
		// Sloped segments add nothing. The wall base is a.z, and its top is the base plus WALL_HT.
		UnitDouble ht = getPrefs().getUDVal(Settings.WALL_HT);
		UnitDouble th = getPrefs().getUDVal(Settings.WALL_WID);
		Surface shade = getPrefs().getVal(Settings.WALL_MATERIAL, Surface.class);
		
		// add the wall
		UnitDouble zb = new UnitDouble(a.z, unit), zt = zb.add(ht);
		UnitPoint2D aP = new UnitPoint2D(a.x, a.y, unit), bP = new UnitPoint2D(b.x, b.y, unit);
		Wall w = new Wall(aP, bP, zb, zt, th, wallName, shade);
		w.setIsSawtoothed(false);
		
		// add
		w.setColor(getColor(e));
		root.taskAdd(w).run();
	}
	
	private void addWall(DxfEntity e, Point3d a, Point3d b)
	{
		// use base class's hold on xform
		Matrix4d xform = ep().getInsertMatrix();
		FDSComposite root = ep().getInsertNode(e);
		String wallName = e.getMainAutocadClassName();
		addWall(e, xform, root, wallName, a, b);
	}
	
	/*********************************************************************************************
	 * DXF CONVERT PRIMITIVES  
	 ********************************************************************************************/
		
	/* ---------------- Point-Set Entities -------------------------------------------------------- */
	// use addPolygon to handle the base cases of 3 & 4 point polygons
	@Override
	protected void add3DFace(Dxf3DFACE e, Point3d... pts)
	{
		addPolygon(e, false, pts);
	}
	/**
	 * Index lists: idx[1] holds line pairs, idx[2] triangle triples
	 * and idx[3] quad quadruples, all indexing into pts.
	 */
	@Override
	protected void addPolyfaceMesh(DxfPOLYLINE e, Point3d[] pts, int[][] idx)
	{
		if(idx[0] != null)
		{
			// TODO: errors
		}
		
		// handle non-manifold lines
		if(idx[1] != null)
		{
			// All line pairs go into one composite, which is attached only after every wall is
			// built. It is attached even when every segment was skipped as sloped.
			FDSComposite single = new FDSComposite(e.getMainAutocadClassName());
			
			String wallName = e.getMainAutocadClassName() + " ["+Intl.__("segment")+"]";
			// idx[1] is read two indices at a time, one pair per wall.
			for(int i = 0; i < idx[1].length; i += 2)
			{
				int da = idx[1][i + 0], db = idx[1][i + 1];
				addWall(e, ep().getInsertMatrix(), single, wallName, pts[da], pts[db]);
			}
			ep().getInsertNode(e).taskAdd(single).run();
		}
		
		// handle non-manifold triangles
		if(idx[2] != null)
			for(int i = 0; i < idx[2].length; i += 3)
			{
				// Each triple is one triangle; idx[2] is read three indices at a time.
				int tA = idx[2][i + 0], tB = idx[2][i + 1], tC = idx[2][i + 2];
				addPolygon(e, false, pts[tA], pts[tB], pts[tC]);
			}
		
		// handle non-manifold quads
		if(idx[3] != null)
			for(int i = 0; i < idx[3].length; i += 4)
			{
				int quA = idx[3][i + 0], quB = idx[3][i + 1], quC = idx[3][i + 2], quD = idx[3][i + 3];
				addPolygon(e, false, pts[quA], pts[quB], pts[quC], pts[quD]);
			}
		
		return;
	}
	@Override
	protected void addPolygonMesh(DxfPOLYLINE e, Point3d[] pts, int[] idx)
	{
		for(int i = 0; i < idx.length; i += 4)
			addPolygon(e, false, pts[idx[i + 0]], pts[idx[i + 1]], pts[idx[i + 2]], pts[idx[i + 3]]);
	}
	
	@Override
	protected void addSolid(DxfSOLID e, Point3d... pts)
	{
		// TODO: do I need to handle the case of 4 points in a different order?
		addPolygon(e, true, pts);
	}
	@Override
	protected void addTrace(DxfTRACE e, Point3d... pts)
	{
		// we know there are 3 or 4 points, so let's just add the polygon
		addPolygon(e, false, pts);
	}
	
	/* ---------------- Linear Entities -------------------------------------------------------- */
	
	// lines themselves are not kept -- walls are generated for them
	@Override
	protected void add3DPolyline(DxfPOLYLINE e, Point3d... pts)
	{
		// one wall per segment
		for(int i = 0; i < pts.length - 1; i++)
			addWall(e, pts[i + 0], pts[i + 1]);
		
	}
	
	@Override
	protected void addLine(DxfLINE e, Point3d s, Point3d f)
	{
		addWall(e, s, f); // addWall applies the insert xform
	}
	
	/* ---------------- Curvilinear Entities -------------------------------------------------------- */
	@Override
	protected void addCircle(DxfEntity e, Matrix4d bb, double r)
	{	
	}
	
	@Override
	protected void addCirclularArc(DxfEntity e, Matrix4d bb, double r, double sa, double ea)
	{
	}
	
	@Override
	protected void addEllipse(DxfELLIPSE e, Matrix4d bb, double sa, double ea)
	{
	}
	
	@Override
	protected void addEllipticalArc(DxfELLIPSE e, Matrix4d bb, double major, double minor, double sa, double ea)
	{
	}
	
	/* ---------------- Misc-Entity Entities -------------------------------------------------------- */
	@Override
	protected void addPoint(DxfPOINT e, Point3d at)
	{
	}
	
	/* ---------------- Special-2D Entities: Polylines -------------------------------------------------------- */
	private FDSComposite t_pl2dGroup = null;
	private Point3d t_pl2dFirst = null;
	// state held between beginPolyline2D, addPolyline2DSeg and endPolyline2D
	private Point3d t_pl2dPrev = null;
	private Matrix4d t_pl2dXform = null;
	@Override
	protected void beginPolyline2D(DxfEntity e, Matrix4d bb, Point2d pt)
	{
		// build the xform from insert matrix, entity plane and bb
		// and-- create a container for the FDSObjects
		t_pl2dGroup = new FDSComposite(e.getMainAutocadClassName());
		// The transform is insert matrix times plane basis times bb, so 2D segment points map to
		// world space. The copy keeps the insert matrix unchanged.
		t_pl2dXform = new Matrix4d(ep().getInsertMatrix());
		t_pl2dXform.mul(Util.getLocalToWorldXform(getPlane(e)));
		t_pl2dXform.mul(bb);
		
		// save the point
		t_pl2dPrev = new Point3d(pt.x, pt.y, 0);
		// The first point is kept for the closing segment. Sharing the object with t_pl2dPrev is
		// harmless because addWall copies its points.
		t_pl2dFirst = t_pl2dPrev;
	}
	/**
	 * Bulge values are ignored here.
	 */
	@Override
	protected void addPolyline2DBulge(DxfEntity e, Point2d pt, double bulge)
	{
	}
	@Override
	protected void addPolyline2DSeg(DxfEntity e, Point2d pt)
	{
		// build the wall from the previous point & move the prev pt
		// TODO: want this as a temporary xform
		String wallName = t_pl2dGroup.getName() + " ["+Intl.__("segment")+"]";
		Point3d pB = new Point3d(pt.x, pt.y, 0);
		// Walls go into the polyline's own group, not the insert node.
		addWall(e, t_pl2dXform, t_pl2dGroup, wallName, t_pl2dPrev, pB);
		
		t_pl2dPrev = pB;
	}
	
	@Override
	protected void endPolyline2D(DxfEntity e, boolean isClosed)
	{
		if(isClosed)
		{
			// need to add a segment joining the end to the first point
			String wallName = t_pl2dGroup.getName() + " ["+Intl.__("segment")+"]";
			addWall(e, t_pl2dXform, t_pl2dGroup, wallName, t_pl2dPrev, t_pl2dFirst);
		}
		
		// If every segment was skipped as sloped, the group is empty and nothing is added.
		if(t_pl2dGroup.size() > 0)
		{
			// first, bubble up the segment for single-segment series
			FDSObject bubble = t_pl2dGroup;
			// A single wall replaces its group and takes the group's name, so there is no
			// one-child container.
			if(t_pl2dGroup.size() == 1)
			{
				bubble = t_pl2dGroup.iterator().next();
				bubble.taskSetName(t_pl2dGroup.getName()).run();
			}
			
			// add the task
			ep().getInsertNode(e).taskAdd(bubble).run();
		}
		
		// Reset so the next polyline starts clean. A segment call outside begin/end would hit a
		// null group.
		t_pl2dGroup = null;
		t_pl2dPrev = null;
		t_pl2dFirst = null;
		t_pl2dXform = null;
	}
	
	
	/* ---------------- Unhandled -------------------------------------------------------- */
	
	@Override
	public void convert(DxfELLIPSE entity, DxfFile dxf, Object context)
	{
		// These entity types are only counted as unsupported. No geometry is added.
		incUnsupported(entity);
	}
	
	@Override
	public void convert(DxfCIRCLE entity, DxfFile dxf, Object context)
	{
		incUnsupported(entity);
	}
	
	@Override
	public void convert(DxfARC entity, DxfFile dxf, Object context)
	{
		incUnsupported(entity);
	}
	
	@Override
	public void convert(DxfPOINT entity, DxfFile dxf, Object context)
	{
		incUnsupported(entity);
	}
	
	/*********************************************************************************************
	 * MAIN TEST ROUTINE  
	 ********************************************************************************************/
	
	public static void main(String[] args) throws DxfException
	{
		// Expects exactly one argument, a DXF path. A wrong count or a missing file returns
		// silently.
		if(args.length != 1)
		{
			// TODO: usage
			return;
		}
		
		File f = new File(args[0]);
		if(!f.exists())
			return;
		
		// try to parse the file
		long st = System.currentTimeMillis();
		DxfFile dxf = new DxfFile(f.getPath());
		System.out.println("parse time: " + (System.currentTimeMillis() - st) + " ms");
		
		// get the root file's top entities
		DxfEntities dents = dxf.getEntities();
		DxfEntitySet dels = dents.getModelSpaceEntitySet();
		
		// init the converter
		Dxf2Fds cvt = new Dxf2Fds(new Settings(), new FDSComposite("root"));
		
		// convert
		Hashtable context = new Hashtable();
		st = System.currentTimeMillis();
		// Only model space entities are converted. Times are printed in milliseconds.
		dels.convert(cvt, dxf, context);
		System.out.println("convert time: " + (System.currentTimeMillis() - st) + " ms");
		
		// dump to screen the bbox
		st = System.currentTimeMillis();
		System.out.println(dents.getBoundingBox(dxf));
		System.out.println("bounds time: " + (System.currentTimeMillis() - st) + " ms");
		System.out.println(cvt.getSupportedCount());
	}
	
}
