package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: one entry of the LAYER table.
 */
public class DxfLayer
{
	private final String d_name;
	private final int d_color;
	private final String d_ltype;

	DxfLayer(String name, int color, String ltype)
	{
		d_name = name;
		d_color = color;
		d_ltype = ltype;
	}

	/** The colour number; negative when the layer is switched off. */
	int getColor()
	{
		return d_color;
	}

	public String getLineTypeName()
	{
		return d_ltype;
	}

	public String toString()
	{
		return d_name;
	}
}
