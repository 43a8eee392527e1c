/*
 * A render surface with no pixels of its own that points at a concrete backing surface.
 * writeNativeData sends the parent's data followed by that reference. Render and size queries run
 * as native methods by index, and each is flushed at once.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class VirtualRenderSurface extends ARenderSurface {
	private IConcreteRenderSurface d_backingSurface = null;
	
	public VirtualRenderSurface(IConcreteRenderSurface backingSurface) {
		d_backingSurface = backingSurface;
		markNativeDirty();
	}
	
	public IConcreteRenderSurface getBackingSurface() {
		return d_backingSurface;
	}
	public void setBackingSurface(IConcreteRenderSurface backingSurface) {
		d_backingSurface = backingSurface;
		markNativeDirty();
	}
	
	public void writeNativeData(INativeStream stream) {
		super.writeNativeData(stream);
		stream.write(d_backingSurface);
	}
	
	public Class resolveNativeClass() {
		return VirtualRenderSurface.class;
	}
	
	private static final int method_render = 0;
	public void render(Viewport vp) {
		Native.manager.execMethod(VirtualRenderSurface.class, this, method_render, vp);
		Native.manager.flush();
	}
	
	private static final int method_getMaximumSize = 1;
	public Dimension getMaximumSize() {
		Native.manager.execMethod(VirtualRenderSurface.class, this, method_getMaximumSize);
		Native.manager.flush();
		// Java evaluates arguments left to right, so the first int read becomes the width and the
		// second the height.
		return new Dimension(Native.manager.readInt(),Native.manager.readInt());
	}
	
	/**
	 * repaint draws at once by calling render instead of scheduling a paint.
	 */
	public void repaint() {
		render();
	}
}
