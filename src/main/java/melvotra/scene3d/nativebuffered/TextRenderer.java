/*
 * Describes text drawing for the native renderer. writeNativeData sends a font file path, a color,
 * a size, four padding values and a camera, in that order. The face path defaults to a font
 * resource found through the system class loader. Each setter marks the object dirty.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import melvotra.io.nativexfer.INativeStream;

public class TextRenderer extends IRenderable {
   private static final String DEFAULT_FACE_NAME = "lib/kochi-gothic-subst.ttf";
   /**
    * When the resource is found, its URL path is percent-decoded into a file path. "+" is escaped
    * to %2B first because URLDecoder would otherwise turn a literal plus into a space. If the
    * resource is missing or decoding fails, the relative name is returned unchanged.
    */
   static String getDefaultFont() {
      // deal with default font from jar
      URL defaultFontURL = ClassLoader.getSystemResource(DEFAULT_FACE_NAME);
      if (defaultFontURL == null) {
         return DEFAULT_FACE_NAME;
      }
      else {
         String path = defaultFontURL.getFile();
         String decodedPath = null;
         try {
            decodedPath = URLDecoder.decode(path.replace("+", "%2B"),"UTF-8");
         }
         catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            return DEFAULT_FACE_NAME;
         }
         File f = new File(decodedPath);
         return f.getPath();
      }
   }
   
   private String d_face = getDefaultFont();
   private Color d_fontColor = Color.BLACK;
   private int d_fontSize = 12;
   private Camera d_camera = null;
   private int[] d_padding = new int[]{0,0,0,0};
   
   public TextRenderer() {
      nativeConstructed(TextRenderer.class);
   }
   
   public void writeNativeData(INativeStream stream) {
      stream.writeString(d_face);
      // getComponents(null) returns a new array of the color's components plus alpha, e.g. four
      // floats for an sRGB color.
      stream.writeFloats(d_fontColor.getComponents(null));
      stream.writeInt(d_fontSize);
      stream.writeInts(d_padding);
      stream.write(d_camera);
   }

   public Class resolveNativeClass() {
      return TextRenderer.class;
   }
   
   public void setFace(String fontName) {
      d_face = fontName;
      markNativeDirty();
   }
   public void setFontColor(Color color) {
      d_fontColor = color;
      markNativeDirty();
   }
   public void setFontSize(int fontSize) {
      d_fontSize = fontSize;
      markNativeDirty();
   }
   public void setCamera(Camera cam) {
      d_camera = cam;
      markNativeDirty();
   }
   public void setPadding(int[] padding) {
      // The assert is checked only when assertions are enabled. The array is stored by reference,
      // so later changes by the caller reach the next native write.
      assert(padding.length == 4);
      d_padding = padding;
      markNativeDirty();
   }
}
