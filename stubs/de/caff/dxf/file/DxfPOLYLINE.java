package de.caff.dxf.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: a POLYLINE with the VERTEX records that follow it.
 * Flag 8 makes it a 3D polyline, 16 a polygon mesh, 64 a polyface mesh; otherwise it is a 2D
 * polyline in its object coordinate system at the height of its elevation.
 */
public class DxfPOLYLINE extends DxfEntity
{
	final List<DxfEntity> d_vertices = new ArrayList<DxfEntity>();

	DxfPOLYLINE(String type)
	{
		super(type);
	}

	public boolean isClosed()
	{
		return (getFlags() & 1) != 0;
	}

	/** The z of point 0: the height of a 2D polyline in its object coordinate system. */
	public double getElevation()
	{
		return num(30, 0);
	}

	/** The vertex positions (a polyface mesh's face records left out). */
	public Point3d[] getPoints()
	{
		List<Point3d> pts = new ArrayList<Point3d>();
		for(DxfEntity v : d_vertices)
			if((getFlags() & 64) == 0 || (v.getFlags() & 64) != 0)
				pts.add(v.getPoint(0));
		return pts.toArray(new Point3d[pts.size()]);
	}

	/** The bulge (42) of the segment from vertex i of a 2D polyline: tan of a quarter of its arc, counterclockwise when positive. */
	public double getBulge(int i)
	{
		return d_vertices.get(i).getDouble(42);
	}

	/**
	 * The faces of a mesh as indices into getPoints(): the quads of a polygon mesh of 71 rows by 72
	 * columns (closed by flag 1 and 32), or the faces of a polyface mesh with 1 to 4 corners.
	 */
	public List<int[]> getFaces()
	{
		List<int[]> ret = new ArrayList<int[]>();
		if((getFlags() & 64) != 0)
		{
			for(DxfEntity v : d_vertices)
				if((v.getFlags() & 192) == 128)
				{
					int[] f = new int[4];
					int n = 0;
					for(int c = 71; c <= 74; c++)
						if(v.getInt(c) != 0)
							f[n++] = Math.abs(v.getInt(c)) - 1;
					ret.add(Arrays.copyOf(f, n));
				}
		}
		else if((getFlags() & 16) != 0)
		{
			int rows = getInt(71), cols = getInt(72);
			for(int i = 0; i < (isClosed() ? rows : rows - 1); i++)
				for(int j = 0; j < ((getFlags() & 32) != 0 ? cols : cols - 1); j++)
				{
					int i1 = (i + 1) % rows, j1 = (j + 1) % cols;
					ret.add(new int[] {i * cols + j, i * cols + j1, i1 * cols + j1, i1 * cols + j});
				}
		}
		return ret;
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		Point3d[] pts = getPoints();
		if((getFlags() & (16 | 64)) != 0)
		{
			for(int[] f : getFaces())
			{
				Point3d[] l = new Point3d[f.length + 1];
				for(int k = 0; k <= f.length; k++)
					l[k] = pts[f[k % f.length]];
				out.add(xf(m, l));
			}
			return;
		}
		boolean is3D = (getFlags() & 8) != 0;
		List<Point3d> line = new ArrayList<Point3d>();
		for(int i = 0; i < pts.length; i++)
		{
			if(!is3D)
				pts[i].z = getElevation();
			line.add(pts[i]);
			if(!is3D && getBulge(i) != 0 && (i + 1 < pts.length || isClosed()))
				bulge(line, pts[i], pts[(i + 1) % pts.length], getBulge(i));
		}
		if(isClosed() && pts.length > 0)
			line.add(pts[0]);
		out.add(xf(is3D ? m : ocs(m), line.toArray(new Point3d[line.size()])));
	}

	/** Adds the points between p and q on the arc of bulge b. */
	private static void bulge(List<Point3d> line, Point3d p, Point3d q, double b)
	{
		double th = 4 * Math.atan(b), dx = q.x - p.x, dy = q.y - p.y, d = Math.hypot(dx, dy);
		double h = d / 2 / Math.tan(th / 2);
		double cx = (p.x + q.x) / 2 - dy / d * h, cy = (p.y + q.y) / 2 + dx / d * h;
		double r = Math.hypot(p.x - cx, p.y - cy), a0 = Math.atan2(p.y - cy, p.x - cx);
		for(int k = 1; k < 16; k++)
			line.add(new Point3d(cx + r * Math.cos(a0 + th * k / 16), cy + r * Math.sin(a0 + th * k / 16), p.z));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
