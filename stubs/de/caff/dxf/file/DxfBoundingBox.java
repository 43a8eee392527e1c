package de.caff.dxf.file;

import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: the axis-aligned box around some entities. Min and
 * max are null while the box is empty.
 */
public class DxfBoundingBox
{
	private Point3d d_min, d_max;

	void add(Point3d p)
	{
		if(d_min == null)
		{
			d_min = new Point3d(p);
			d_max = new Point3d(p);
			return;
		}
		d_min.set(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
		d_max.set(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
	}

	public Point3d getMin()
	{
		return d_min;
	}

	public Point3d getMax()
	{
		return d_max;
	}

	/** Half the diagonal: the radius of the sphere around the box. */
	public double getSphereRadius()
	{
		return d_min == null ? 0 : d_min.distance(d_max) / 2;
	}

	public String toString()
	{
		return "[" + d_min + " - " + d_max + "]";
	}
}
