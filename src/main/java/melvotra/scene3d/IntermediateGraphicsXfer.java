package melvotra.scene3d;

import java.util.HashMap;
import java.util.Map;

import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.util.DisposableObject;

/**
 * Hands graphics built in one view on to another: registered graphics, and with them their native
 * peers, are kept by id until the last holder releases the transfer.
 */
public class IntermediateGraphicsXfer extends DisposableObject
{
	private final Map<String, IRenderable> d_graphics = new HashMap<String, IRenderable>();

	public synchronized void registerGraphics(String id, IRenderable graphics)
	{
		d_graphics.put(id, graphics);
	}

	public synchronized void unregisterGraphics(String id)
	{
		d_graphics.remove(id);
	}

	@Override
	public synchronized void dispose()
	{
		d_graphics.clear();
	}
}
