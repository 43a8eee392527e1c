package de.caff.dxf.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * Small stand-in for the DXF reading library: the entities of model space or of a block (with
 * the block's base point), in file order.
 */
public class DxfEntitySet implements Iterable<DxfEntity>
{
	final List<DxfEntity> d_list = new ArrayList<DxfEntity>();
	final Point3d d_base = new Point3d();

	public Iterator<DxfEntity> iterator()
	{
		return d_list.iterator();
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		for(DxfEntity e : d_list)
			e.convert(cvt, dxf, context);
	}

	public DxfBoundingBox getBoundingBox(DxfFile dxf)
	{
		List<Point3d[]> out = new ArrayList<Point3d[]>();
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		for(DxfEntity e : d_list)
			e.outline(m, dxf, out);
		DxfBoundingBox box = new DxfBoundingBox();
		for(Point3d[] line : out)
			for(Point3d p : line)
				box.add(p);
		return box;
	}
}
