package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: a SOLID, a filled shape whose corners 0, 1, 3, 2 (in this order) lie in its object coordinate system; a triangle repeats corner 2 as corner 3.
 */
public class DxfSOLID extends DxfEntity
{
	DxfSOLID(String type)
	{
		super(type);
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		Point3d p3 = getPoint(3) != null ? getPoint(3) : getPoint(2);
		out.add(xf(ocs(m), getPoint(0), getPoint(1), p3, getPoint(2), getPoint(0)));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
