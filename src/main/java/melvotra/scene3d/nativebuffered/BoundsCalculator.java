/*
 * Wraps a native bounds accumulator. The add methods queue commands without waiting for a reply.
 * getMin and getMax queue a request, flush so it reaches the native side, then read three doubles
 * back from the stream. getBounds and toString therefore cost two flushes each, since they call
 * both getters.
 */
package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/** Computes min/max bounds natively; results are read back through {@code getMin()} and {@code getMax()}.
 */
public class BoundsCalculator extends ANativeObject {


    private static final int method_getMin          = 0;
    private static final int method_getMax          = 1;
    private static final int method_reset           = 2;
    private static final int method_addPoint3d      = 3;
    private static final int method_addBoundingAABox    = 4;
    private static final int method_addObject3D     = 5;

    public BoundsCalculator() {
        nativeConstructed(BoundsCalculator.class);
    }


    @Override
    public Class resolveNativeClass() {
        return BoundsCalculator.class;
    }


    public Point3d getMin() {

        Native.manager.execMethod( BoundsCalculator.class, this, method_getMin );
        // Without this flush, the request would still be queued and readDoubles would have no
        // reply to read.
        Native.manager.flush();

        double[] minArr = Native.manager.readDoubles(3);

        // The three doubles are taken as x, y and z in that order.
        return new Point3d(minArr[0], minArr[1], minArr[2]);
    }

    public Point3d getMax() {

        Native.manager.execMethod( BoundsCalculator.class, this, method_getMax );
        Native.manager.flush();

        double[] maxArr = Native.manager.readDoubles(3);

        return new Point3d(maxArr[0], maxArr[1], maxArr[2]);
    }

    public AABox getBounds() {
        return new AABox( getMin(), getMax() );
    }

    @Override
    public String toString() { return getBounds().toString(); }


    public void add( Point3d pt ) {

        // The coordinates go as three separate boxed double arguments.
        Native.manager.execMethod(  BoundsCalculator.class, this,
                                    method_addPoint3d,
                                    pt.x, pt.y, pt.z );
    }

    public void add( AABox box ) {
        final Point3d min = box.getMin();
        final Point3d max = box.getMax();
        // Six doubles are sent: the three minimum coordinates followed by the three maximum
        // coordinates.
        Native.manager.execMethod( BoundsCalculator.class, this,
                                   method_addBoundingAABox,
                                   min.x, min.y, min.z, max.x, max.y, max.z );
    }

    public void add( Object3D... objs ) {

        // Because another argument precedes it, the cast array is not spread. args holds two
        // elements, the count and the array itself, so two objects send {2, [o1, o2]}.
        Native.manager.execMethod( BoundsCalculator.class, this,
                                   method_addObject3D,
                                   objs.length, (Object[])objs );
    }
}
