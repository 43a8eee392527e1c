package eltabex.dxf;

import de.caff.dxf.file.Dxf14Converter;
import de.caff.dxf.file.Dxf3DFACE;
import de.caff.dxf.file.DxfELLIPSE;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.file.DxfINSERT;
import de.caff.dxf.file.DxfLINE;
import de.caff.dxf.file.DxfLWPOLYLINE;
import de.caff.dxf.file.DxfPOINT;
import de.caff.dxf.file.DxfPOLYLINE;
import de.caff.dxf.file.DxfSOLID;
import de.caff.dxf.file.DxfTRACE;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Visits DXF entities and hands their geometry to the primitives of a subclass. Entity types that
 * the settings switch off are skipped; the others are counted by type name as supported, entities
 * of other types as unsupported. Points are passed as the file gives them; the entry point's insert
 * matrix maps them into the drawing while a block is converted.
 */
public abstract class ADxfImportCvt implements Dxf14Converter
{
	private final AEntryPoint d_ep;
	private final Map<String, Integer> d_supported = new TreeMap<String, Integer>();
	private final Map<String, Integer> d_unsupported = new TreeMap<String, Integer>();
	
	public ADxfImportCvt(Settings prefs, AEntryPoint ep)
	{
		d_ep = ep;
		ep.updateSettings(prefs);
	}
	
	public AEntryPoint getEntryPoint()
	{
		return d_ep;
	}
	
	public Settings getPrefs()
	{
		return d_ep.d_prefs;
	}
	
	public Map<String, Integer> getSupportedCount()
	{
		return d_supported;
	}
	
	public Map<String, Integer> getUnsupportedCount()
	{
		return d_unsupported;
	}
	
	protected void incUnsupported(DxfEntity e)
	{
		d_unsupported.merge(e.getMainAutocadClassName(), 1, Integer::sum);
	}
	
	/** Counts the entity as supported unless its type is switched off by the setting key. */
	private boolean use(String key, DxfEntity e)
	{
		if(!getPrefs().getBoolVal(key))
			return false;
		d_supported.merge(e.getMainAutocadClassName(), 1, Integer::sum);
		return true;
	}
	
	/** The entity's colour, or null (the surface's colour) when colours are not imported. */
	protected Color getColor(DxfEntity e)
	{
		return getPrefs().getBoolVal(Settings.USE_COLORS) ? e.getColor() : null;
	}
	
	/**
	 * The plane of the entity's coordinate system as unit normal (x, y, z) and w, the points p on
	 * it giving n.p + w = 0: its extrusion direction, through the elevation of a 2D polyline and
	 * through the origin for other entities.
	 */
	protected Vector4d getPlane(DxfEntity e)
	{
		Vector3d n = e.getExtrusion();
		n.normalize();
		double elev = e instanceof DxfPOLYLINE ? ((DxfPOLYLINE) e).getElevation() : 0;
		return new Vector4d(n.x, n.y, n.z, -elev);
	}
	
	/** The given corners in that order, leaving out a corner that is missing or repeats the one before. */
	private static Point3d[] corners(DxfEntity e, int... order)
	{
		List<Point3d> pts = new ArrayList<Point3d>();
		for(int i : order)
		{
			Point3d p = e.getPoint(i);
			if(p != null && (pts.isEmpty() || !p.equals(pts.get(pts.size() - 1))))
				pts.add(p);
		}
		return pts.toArray(new Point3d[pts.size()]);
	}
	
	/* ---------------- Entities -------------------------------------------------------- */
	
	public void convert(DxfEntity entity, DxfFile dxf, Object context)
	{
		incUnsupported(entity);
	}
	
	public void convert(DxfLINE entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_LINE, entity))
			addLine(entity, entity.getPoint(0), entity.getPoint(1));
	}
	
	public void convert(Dxf3DFACE entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_3DFACE, entity))
			add3DFace(entity, corners(entity, 0, 1, 2, 3));
	}
	
	/** A solid's corners 3 and 4 are swapped against the order around it. */
	public void convert(DxfSOLID entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_SOLID, entity))
			addSolid(entity, corners(entity, 0, 1, 3, 2));
	}
	
	public void convert(DxfTRACE entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_TRACE, entity))
			addTrace(entity, corners(entity, 0, 1, 3, 2));
	}
	
	public void convert(DxfPOLYLINE entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_POLYLINE, entity))
			addPolyline(entity);
	}
	
	public void convert(DxfLWPOLYLINE entity, DxfFile dxf, Object context)
	{
		if(use(Settings.USE_LWPOLYLINE, entity))
			addPolyline(entity);
	}
	
	/**
	 * The block's entities are converted inside an insert and a group named after the block, with
	 * the insert's transform added to the insert matrix.
	 */
	public void convert(DxfINSERT entity, DxfFile dxf, Object context)
	{
		if(!use(Settings.USE_BLOCK, entity))
			return;
		Matrix4d outer = d_ep.d_insertMatrix;
		Matrix4d m = new Matrix4d(outer);
		m.mul(entity.getTransform(dxf));
		d_ep.beginInsert(entity);
		d_ep.beginGroup(entity, entity.getBlockName());
		d_ep.d_insertMatrix = m;
		entity.getBlock(dxf).convert(this, dxf, context);
		d_ep.d_insertMatrix = outer;
		d_ep.endGroup();
		d_ep.endInsert();
	}
	
	/**
	 * Polyface meshes pass their faces grouped by corner count (idx[n - 1] holds the faces of n
	 * corners, n indices each, or null), polygon meshes their quads. A 2D polyline passes its
	 * points in its own coordinate system; a segment that bulges is announced before it is added.
	 */
	private void addPolyline(DxfPOLYLINE e)
	{
		Point3d[] pts = e.getPoints();
		List<int[]> faces = e.getFaces();
		if((e.getFlags() & 64) != 0)
		{
			int[][] idx = new int[4][];
			for(int n = 1; n <= 4; n++)
			{
				final int count = n;
				idx[n - 1] = faces.stream().filter(f -> f.length == count).flatMapToInt(IntStream::of).toArray();
				if(idx[n - 1].length == 0)
					idx[n - 1] = null;
			}
			addPolyfaceMesh(e, pts, idx);
		}
		else if((e.getFlags() & 16) != 0)
			addPolygonMesh(e, pts, faces.stream().flatMapToInt(IntStream::of).toArray());
		else if((e.getFlags() & 8) != 0)
		{
			if(e.isClosed() && pts.length > 0)
			{
				pts = java.util.Arrays.copyOf(pts, pts.length + 1);
				pts[pts.length - 1] = pts[0];
			}
			add3DPolyline(e, pts);
		}
		else if(pts.length > 0)
		{
			Matrix4d bb = new Matrix4d();
			bb.setIdentity();
			beginPolyline2D(e, bb, new Point2d(pts[0].x, pts[0].y));
			for(int i = 1; i < pts.length; i++)
			{
				Point2d pt = new Point2d(pts[i].x, pts[i].y);
				if(e.getBulge(i - 1) != 0)
					addPolyline2DBulge(e, pt, e.getBulge(i - 1));
				addPolyline2DSeg(e, pt);
			}
			if(e.isClosed() && e.getBulge(pts.length - 1) != 0)
				addPolyline2DBulge(e, new Point2d(pts[0].x, pts[0].y), e.getBulge(pts.length - 1));
			endPolyline2D(e, e.isClosed());
		}
	}
	
	/* ---------------- Primitives -------------------------------------------------------- */
	
	protected abstract void add3DFace(Dxf3DFACE e, Point3d... pts);
	protected abstract void addPolyfaceMesh(DxfPOLYLINE e, Point3d[] pts, int[][] idx);
	protected abstract void addPolygonMesh(DxfPOLYLINE e, Point3d[] pts, int[] idx);
	/** The corners lie in the entity's plane (see getPlane). */
	protected abstract void addSolid(DxfSOLID e, Point3d... pts);
	protected abstract void addTrace(DxfTRACE e, Point3d... pts);
	protected abstract void add3DPolyline(DxfPOLYLINE e, Point3d... pts);
	protected abstract void addLine(DxfLINE e, Point3d s, Point3d f);
	
	// curves and points: a subclass converting CIRCLE, ARC, ELLIPSE and POINT hands them on here
	protected abstract void addCircle(DxfEntity e, Matrix4d bb, double r);
	protected abstract void addCirclularArc(DxfEntity e, Matrix4d bb, double r, double sa, double ea);
	protected abstract void addEllipse(DxfELLIPSE e, Matrix4d bb, double sa, double ea);
	protected abstract void addEllipticalArc(DxfELLIPSE e, Matrix4d bb, double major, double minor, double sa, double ea);
	protected abstract void addPoint(DxfPOINT e, Point3d at);
	
	/** bb maps the 2D points into the entity's plane. */
	protected abstract void beginPolyline2D(DxfEntity e, Matrix4d bb, Point2d pt);
	/** Comes before the segment to pt when that segment is an arc of the given bulge. */
	protected abstract void addPolyline2DBulge(DxfEntity e, Point2d pt, double bulge);
	protected abstract void addPolyline2DSeg(DxfEntity e, Point2d pt);
	protected abstract void endPolyline2D(DxfEntity e, boolean isClosed);
}
