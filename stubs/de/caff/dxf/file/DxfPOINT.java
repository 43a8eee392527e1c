package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: a POINT at point 0 in world coordinates.
 */
public class DxfPOINT extends DxfEntity
{
	DxfPOINT()
	{
		super("POINT");
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		out.add(xf(m, getPoint(0)));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
