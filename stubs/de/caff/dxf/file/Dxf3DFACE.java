package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: a 3DFACE with corners 0..3 in world coordinates (corner 3 repeats corner 2 in a triangle).
 */
public class Dxf3DFACE extends DxfEntity
{
	Dxf3DFACE()
	{
		super("3DFACE");
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		Point3d p3 = getPoint(3) != null ? getPoint(3) : getPoint(2);
		out.add(xf(m, getPoint(0), getPoint(1), getPoint(2), p3, getPoint(0)));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
