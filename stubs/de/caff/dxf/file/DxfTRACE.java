package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: a TRACE, read and drawn like a SOLID.
 */
public class DxfTRACE extends DxfSOLID
{
	DxfTRACE()
	{
		super("TRACE");
	}

	public void convert(Dxf14Converter cvt, DxfFile dxf, Object context)
	{
		cvt.convert(this, dxf, context);
	}
}
