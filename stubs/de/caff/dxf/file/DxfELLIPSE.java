package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Small stand-in for the DXF reading library: an ELLIPSE around point 0 with the major axis point 1 (relative to the centre), the minor to major ratio 40 and the parameters 41 to 42, in world coordinates.
 */
public class DxfELLIPSE extends DxfEntity
{
	DxfELLIPSE()
	{
		super("ELLIPSE");
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		Vector3d u = new Vector3d(getPoint(1)), v = new Vector3d();
		v.cross(getExtrusion(), u);
		v.normalize();
		v.scale(u.length() * getDouble(40));
		double a0 = getDouble(41), a1 = num(42, 2 * Math.PI);
		out.add(arc(m, getPoint(0), u, v, a0, a1 > a0 ? a1 : a1 + 2 * Math.PI));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
