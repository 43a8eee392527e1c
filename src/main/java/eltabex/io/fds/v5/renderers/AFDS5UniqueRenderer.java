package eltabex.io.fds.v5.renderers;

/**
 * Base renderer for objects whose FDS IDs are made unique through the shared name map.
 */
public abstract class AFDS5UniqueRenderer extends AFDS5Renderer
{
	private final FDSNameMap d_nameMap;

	protected AFDS5UniqueRenderer(FDSNameMap nameMap)
	{
		d_nameMap = nameMap;
	}

	protected FDSNameMap getNameMap()
	{
		return d_nameMap;
	}
}
