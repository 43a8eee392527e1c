package de.caff.dxf.file;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Small stand-in for the DXF reading library: an INSERT of the block named in code 2 at point 0,
 * scaled by 41..43 and turned by 50 degrees in its object coordinate system.
 */
public class DxfINSERT extends DxfEntity
{
	DxfINSERT()
	{
		super("INSERT");
	}

	public String getBlockName()
	{
		return str(2);
	}

	public DxfEntitySet getBlock(DxfFile dxf)
	{
		return dxf.getBlock(getBlockName());
	}

	/** Maps the block's coordinates to those the insert stands in. */
	public Matrix4d getTransform(DxfFile dxf)
	{
		Matrix4d t = new Matrix4d();
		t.setIdentity();
		Matrix4d m = ocs(t);
		t.setTranslation(new Vector3d(getPoint(0)));
		m.mul(t);
		t.rotZ(Math.toRadians(getDouble(50)));
		m.mul(t);
		t.setIdentity();
		t.m00 = num(41, 1);
		t.m11 = num(42, 1);
		t.m22 = num(43, 1);
		m.mul(t);
		Vector3d base = new Vector3d(getBlock(dxf).d_base);
		base.negate();
		t.setIdentity();
		t.setTranslation(base);
		m.mul(t);
		return m;
	}

	public void outline(Matrix4d m, DxfFile dxf, List<Point3d[]> out)
	{
		Matrix4d t = new Matrix4d(m);
		t.mul(getTransform(dxf));
		for(DxfEntity e : getBlock(dxf))
			e.outline(t, dxf, out);
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
