package de.caff.dxf.file;

/**
 * Small stand-in for the DXF reading library: a file that cannot be read as a DXF drawing.
 */
public class DxfException extends Exception
{
	public DxfException(String message)
	{
		super(message);
	}
}
