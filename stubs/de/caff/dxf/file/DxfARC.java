package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: an ARC, a CIRCLE drawn counterclockwise from the angle 50 to the angle 51 (degrees).
 */
public class DxfARC extends DxfCIRCLE
{
	DxfARC()
	{
		super("ARC");
	}

	double[] angles()
	{
		double a0 = Math.toRadians(getDouble(50)), a1 = Math.toRadians(getDouble(51));
		return new double[] {a0, a1 > a0 ? a1 : a1 + 2 * Math.PI};
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
