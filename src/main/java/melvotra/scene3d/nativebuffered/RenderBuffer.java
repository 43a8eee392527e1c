/*
 * A virtual render surface whose native counterpart is resolved as RenderBuffer. render calls
 * native method 0 with the viewport and then flushes at once.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class RenderBuffer extends VirtualRenderSurface {
	private static final int method_render = 0;

	public RenderBuffer(IConcreteRenderSurface backingSurface) {
		super(backingSurface);
		markNativeDirty();
	}
	
	@Override
	public Class resolveNativeClass() {
		return RenderBuffer.class;
	}
	
	@Override
	public void render(Viewport vp) {
		Native.manager.execMethod(RenderBuffer.class, this, method_render, vp);
		Native.manager.flush();
	}
}
