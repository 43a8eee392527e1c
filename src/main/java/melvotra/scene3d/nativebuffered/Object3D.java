/*
 * Base for natively mirrored scene objects that write no extra native data. The bounding box is
 * found by passing a BoundsCalculator to native method 0 and then asking that calculator for its
 * box.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class Object3D extends ANativelyMirrored {

	@Override
	public void writeNativeData(INativeStream stream) {}

	public Class resolveNativeClass() {
		return Object3D.class;
	}
	
	private final static int method_getBounds = 0;
	public AABox getBoundingBox() {
		// A new calculator is used on each call, so no earlier result carries over.
		return getBounds(new BoundsCalculator()).getBounds();
	}
	public BoundsCalculator getBounds(BoundsCalculator boundsCalc) {
		Native.manager.execMethod(Object3D.class, this, method_getBounds, boundsCalc);
		return boundsCalc;
	}

}
