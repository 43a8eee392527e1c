package de.caff.dxf.file;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Small stand-in for the DXF reading library: one entity of a drawing. It keeps the last value of
 * each group code read for it; the subclasses read their geometry from those values. Entities of
 * types without a subclass stay plain DxfEntity objects.
 */
public class DxfEntity
{
	private final String d_type;
	private final Map<Integer, String> d_vals = new HashMap<Integer, String>();
	DxfLayer d_layer;

	DxfEntity(String type)
	{
		d_type = type;
	}

	void set(int code, String val)
	{
		d_vals.put(code, val);
	}

	String str(int code)
	{
		return d_vals.get(code);
	}

	double num(int code, double def)
	{
		String s = d_vals.get(code);
		return s == null ? def : Double.parseDouble(s);
	}

	public double getDouble(int code)
	{
		return num(code, 0);
	}

	public int getInt(int code)
	{
		return (int) num(code, 0);
	}

	/** Group code 70. */
	public int getFlags()
	{
		return getInt(70);
	}

	/** The point of group codes 10+i, 20+i, 30+i (i = 0..3), or null when the file gives none. */
	public Point3d getPoint(int i)
	{
		if(str(10 + i) == null)
			return null;
		return new Point3d(num(10 + i, 0), num(20 + i, 0), num(30 + i, 0));
	}

	/** The extrusion direction (210, 220, 230), the z axis of the entity's coordinate system. */
	public Vector3d getExtrusion()
	{
		return new Vector3d(num(210, 0), num(220, 0), num(230, 1));
	}

	/** The entity type as the file names it: LINE, POLYLINE, 3DFACE ... */
	public String getMainAutocadClassName()
	{
		return d_type;
	}

	public String getLayerName()
	{
		String s = str(8);
		return s == null ? "0" : s;
	}

	public DxfLayer getLayer()
	{
		return d_layer;
	}

	public String getLtypeName()
	{
		return str(6);
	}

	/** The colour number (62) as RGB; BYLAYER takes the layer's colour, BYBLOCK is drawn white. */
	public Color getColor()
	{
		int c = (int) num(62, 256);
		if(c == 256)
			c = d_layer == null ? 7 : Math.abs(d_layer.getColor());
		return aci(c);
	}

	/** The RGB of a colour number of the DXF colour index. */
	static Color aci(int c)
	{
		final Color[] base = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
				Color.MAGENTA, Color.WHITE, new Color(128, 128, 128), new Color(192, 192, 192)};
		final int[] grey = {51, 80, 105, 130, 190, 255};
		final float[] bright = {1f, .74f, .5f, .41f, .31f};
		if(c < 10 || c > 255)
			return base[c < 0 || c > 255 ? 7 : c];
		if(c >= 250)
			return new Color(grey[c - 250], grey[c - 250], grey[c - 250]);
		return Color.getHSBColor((c / 10 - 1) / 24f, c % 2 == 0 ? 1f : .5f, bright[c % 10 / 2]);
	}

	public DxfBoundingBox getBoundingBox(DxfFile dxf)
	{
		DxfEntitySet set = new DxfEntitySet();
		set.d_list.add(this);
		return set.getBoundingBox(dxf);
	}

	/**
	 * Adds the lines that draw this entity, in world coordinates transformed by m. Entities of
	 * other types draw nothing.
	 */
	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}

	/** m times the object coordinate system of the extrusion (the DXF arbitrary axis algorithm). */
	Matrix4d ocs(Matrix4d m)
	{
		Vector3d n = getExtrusion();
		n.normalize();
		Vector3d ax = new Vector3d();
		ax.cross(Math.abs(n.x) < 1.0 / 64 && Math.abs(n.y) < 1.0 / 64 ? new Vector3d(0, 1, 0) : new Vector3d(0, 0, 1), n);
		ax.normalize();
		Vector3d ay = new Vector3d();
		ay.cross(n, ax);
		Matrix4d o = new Matrix4d(ax.x, ay.x, n.x, 0, ax.y, ay.y, n.y, 0, ax.z, ay.z, n.z, 0, 0, 0, 0, 1);
		o.mul(m, o);
		return o;
	}

	/** Copies of the points transformed by m. */
	static Point3d[] xf(Matrix4d m, Point3d... pts)
	{
		Point3d[] ret = new Point3d[pts.length];
		for(int i = 0; i < pts.length; i++)
		{
			ret[i] = new Point3d(pts[i]);
			m.transform(ret[i]);
		}
		return ret;
	}

	/** Points on the ellipse c + cos(t) u + sin(t) v for t from a0 to a1 (radians), transformed by m. */
	static Point3d[] arc(Matrix4d m, Point3d c, Vector3d u, Vector3d v, double a0, double a1)
	{
		int n = Math.max(2, (int) Math.ceil(Math.abs(a1 - a0) / (Math.PI / 32)));
		Point3d[] pts = new Point3d[n + 1];
		for(int i = 0; i <= n; i++)
		{
			double t = a0 + (a1 - a0) * i / n;
			pts[i] = new Point3d(c);
			pts[i].scaleAdd(Math.cos(t), u, pts[i]);
			pts[i].scaleAdd(Math.sin(t), v, pts[i]);
		}
		return xf(m, pts);
	}
}
