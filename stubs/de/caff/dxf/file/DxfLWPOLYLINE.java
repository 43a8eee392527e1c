package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: an LWPOLYLINE, a 2D polyline that holds its vertices
 * itself (repeated 10/20 and 42 codes) and its elevation in code 38.
 */
public class DxfLWPOLYLINE extends DxfPOLYLINE
{
	DxfLWPOLYLINE()
	{
		super("LWPOLYLINE");
	}

	void set(int code, String val)
	{
		if(code == 10)
			d_vertices.add(new DxfEntity("VERTEX"));
		if(code == 10 || code == 20 || code == 42)
			d_vertices.get(d_vertices.size() - 1).set(code, val);
		else
			super.set(code, val);
	}

	public double getElevation()
	{
		return getDouble(38);
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
