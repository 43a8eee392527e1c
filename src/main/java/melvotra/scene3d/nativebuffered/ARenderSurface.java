/*
 * Java-side mirror of a render surface holding the layout and size. setLayout and setSize only
 * mark the object dirty, and writeNativeData later writes that state to the peer. updateLayout
 * instead sends a method call at once through Native.manager.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.INativelyMirrored;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.FPSTimer;

public abstract class ARenderSurface extends ANativelyMirrored implements INativelyMirrored, IRenderSurface
{
    private SceneLayout d_sceneLayout = null;

    private int d_width, d_height;

    private FPSTimer d_fpsTimer = new FPSTimer();

    private Thread    d_animatingThread = null;

    @Override
    public void writeNativeData( INativeStream writer ) {

        // Layout -> layout change
        writer.write( d_sceneLayout );

        // Written in a fixed order, layout first and then width and height, so the peer's reader
        // must expect the same order.
        writer.writeInts( d_width, d_height );
    }

    @Override
    public Class resolveNativeClass() {
        // Returns ARenderSurface.class even for subclasses, so every subclass shares one native
        // class key.
        return ARenderSurface.class;
    }


    @Override
    public void setLayout( SceneLayout sceneLayout ) {
        d_sceneLayout = sceneLayout;

        markNativeDirty();
    }

    @Override
    public SceneLayout getLayout() {
        return d_sceneLayout;
    }


    /**
     * Sent as the method number in execMethod.
     */
    private static final int method_updateLayout = 0;


    @Override
    public void updateLayout() {
        Native.manager.execMethod( ARenderSurface.class, this, method_updateLayout );
    }


    @Override
    public void setSize( int width, int height ) {

        d_width = width;
        d_height = height;

        markNativeDirty();
    }

    @Override
    public int getWidth() { return d_width; }

    @Override
    public int getHeight() { return d_height; }


    @Override
    public void render() {

        // Covers the whole surface from the origin. An 800 by 600 surface gives Viewport(0, 0,
        // 800, 600).
        render( new Viewport(0, 0, getWidth(), getHeight()) );
    }

    /** Retrieve the FPS timer of this surface.
     * @return				- FPS timer of this surface.
     */
    public FPSTimer getFPSTimer() { return d_fpsTimer; }

}
