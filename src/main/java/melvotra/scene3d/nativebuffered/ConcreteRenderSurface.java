/*
 * Renders natively and reads back depth values at pixels. Each call queues a native method by id,
 * then flushes at once so the work is done, or its result is readable, before returning.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class ConcreteRenderSurface extends ARenderSurface {
	
	public ConcreteRenderSurface() {}
	
	@Override
	public Class resolveNativeClass() {
		return ConcreteRenderSurface.class;
	}
	
	private final static int method_render = 0;
	@Override
	public void render(final Viewport viewport) {
		Native.manager.execMethod(ConcreteRenderSurface.class,
				this, method_render, viewport);
		Native.manager.flush();
	}
	@Override
	public void repaint() {
		// Delegates to the inherited no-argument render.
		render();
	}
	
	private final static int method_getZValue = 1;
	/**
	 * Asks the native side for the depth stored at pixel (x, y) and returns it as a float.
	 */
	public float getZValue(final int x, final int y) {
		Native.manager.execMethod(ConcreteRenderSurface.class, this,
				method_getZValue, x, y);
		Native.manager.flush();
		return Native.manager.readFloat();
	}
}
