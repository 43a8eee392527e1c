/*
 * Holds which buffers to clear (colour, depth, stencil) and the values to clear them to, and
 * mirrors these to a native counterpart. Each setter stores its value and marks the native copy
 * dirty so it is rewritten. Everything starts disabled, with black, depth 0 and stencil 0.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

public class ClearableBackground
		extends ANativelyMirrored
		implements IBackground
		{

	private Color d_clearColor = Color.BLACK;
	private double d_clearDepth;
	private int d_clearStencil;
	private boolean d_clearColorEnabled = false,
					d_clearDepthEnabled = false,
					d_clearStencilEnabled = false;
	
	@Override
	public void writeNativeData(final INativeStream to) {
		to.writeBooleans(d_clearColorEnabled, d_clearDepthEnabled,
					d_clearStencilEnabled);
		final float[] comps = new float[4];
		// getComponents fills four floats, colour components followed by alpha, in the colour's
		// own colour space.
		d_clearColor.getComponents(comps);
		to.writeFloats(comps);
		to.writeDouble(d_clearDepth);
		to.writeInt(d_clearStencil);
	}

	@Override
	public Class resolveNativeClass() {
		return ClearableBackground.class;
	}
	
	public void setColorClearEnabled(final boolean dIt) {
		d_clearColorEnabled = dIt;
		markNativeDirty();
	}
	
	public void setDepthClearEnabled(final boolean dIt) {
		d_clearDepthEnabled = dIt;
		markNativeDirty();
	}
	
	public void setStencilClearEnabled(final boolean dIt) {
		d_clearStencilEnabled = dIt;
		markNativeDirty();
	}
	
	public void setClearColor(final Color dColor) {
		d_clearColor = dColor;
		markNativeDirty();
	}
	
	public void setClearDepth(final double dDepth) {
		d_clearDepth = dDepth;
		markNativeDirty();
	}
	
	public void setClearStencil(final int dStencil) {
		d_clearStencil = dStencil;
		markNativeDirty();
	}

	@Override
	public void setColor(final Color dBackgroundColor) {
		setClearColor(dBackgroundColor);
	}
}
