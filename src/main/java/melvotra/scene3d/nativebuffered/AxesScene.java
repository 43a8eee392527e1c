/*
 * Controls a native axes overlay, with one fixed method number per setter sent through
 * Native.manager.execMethod. Colors go out as a float[4] from Color.getComponents, which holds the
 * color-space components followed by alpha. The constructor immediately sends the default font
 * path, which is resolved once from the classpath when the class loads.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class AxesScene extends ANativeObject implements ILayer
{
    /**
     * A compile-time constant, so it is already set when the static DEFAULT_FACE initializer calls
     * getDefaultFont.
     */
    private static final String DEFAULT_FACE_NAME = "lib/kochi-gothic-subst.ttf";


    /** Path of the default ttf font, resolved through the system class loader.
     */
    public static final String DEFAULT_FACE = getDefaultFont();


    static String getDefaultFont() {

        final URL kochiURL = ClassLoader.getSystemResource(DEFAULT_FACE_NAME);

        // If the font is not on the classpath, the bare relative name is returned.
        if (kochiURL == null) {
            return DEFAULT_FACE_NAME;
        }

        String name = kochiURL.getFile();

        File kochiFile = null;
        try {
            // The plus sign is escaped before decoding because URLDecoder turns a plus into a
            // space while URL paths keep it literal. For example, /opt/a+b/lib/f.ttf stays a+b
            // instead of becoming "a b".
            kochiFile = new File(URLDecoder.decode(name.replace("+", "%2B"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On a decoding failure the stack trace is printed and the relative name is used
            // instead.
            return DEFAULT_FACE_NAME;
        }

        return kochiFile.getPath();
    }


    public AxesScene() {
        setFontFace( DEFAULT_FACE );
    }

    @Override
    public Class resolveNativeClass() {
        return AxesScene.class;
    }


    private static final int method_setAxesAxisColor       = 0;
    private static final int method_setAxesBoxColor        = 1;
    private static final int method_setAxesTextColor       = 2;
    private static final int method_setAxesBackgroundColor = 3;

    private static final int method_setFontFace            = 4;

    private static final int method_setBaseCamera          = 5;



    public void setAxisColor( Color color ) {
        // The explicit Object[] becomes the args array itself, so the native side receives exactly
        // one element: the float[4].
        Native.manager.execMethod( AxesScene.class, this, method_setAxesAxisColor,
                                   new Object[]{color.getComponents(new float[4])} );
    }

    public void setBoxColor( Color color ) {
        Native.manager.execMethod( AxesScene.class, this, method_setAxesBoxColor,
                                   new Object[]{color.getComponents(new float[4])} );
    }

    public void setTextColor( Color color ) {
        Native.manager.execMethod( AxesScene.class, this, method_setAxesTextColor,
                                   new Object[]{color.getComponents(new float[4])} );
    }

    public void setBackgroundColor( Color color ) {
        Native.manager.execMethod( AxesScene.class, this, method_setAxesBackgroundColor,
                                   new Object[]{color.getComponents(new float[4])} );
    }



    public void setFontFace( final String path ) {
        // The path string is the only argument.
        Native.manager.execMethod( AxesScene.class, this, method_setFontFace, path );
    }

    public void setBaseCamera( Camera camera ) {
        Native.manager.execMethod( AxesScene.class, this, method_setBaseCamera, camera );
    }
}
