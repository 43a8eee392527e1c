package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Small stand-in for the DXF reading library: a CIRCLE of radius 40 around point 0, in its object coordinate system.
 */
public class DxfCIRCLE extends DxfEntity
{
	DxfCIRCLE(String type)
	{
		super(type);
	}

	/** Start and end angle in radians. */
	double[] angles()
	{
		return new double[] {0, 2 * Math.PI};
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		double r = getDouble(40), a[] = angles();
		out.add(arc(ocs(m), getPoint(0), new Vector3d(r, 0, 0), new Vector3d(0, r, 0), a[0], a[1]));
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
