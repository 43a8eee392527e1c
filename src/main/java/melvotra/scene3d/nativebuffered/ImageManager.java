/*
 * Looks up images by name in a registry held by native code. Each lookup is sent as a static
 * native call, flushed, and its reply is read back as an Image. On a miss, a Creator builds the
 * image, and the default one reads the name as a file path through ImageIO. A non-null result is
 * then registered under that name, so the next lookup finds it natively.
 */
package melvotra.scene3d.nativebuffered;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import melvotra.io.nativexfer.Native;

public class ImageManager {
	
	private final static int method_registerResource = 0;
	private final static void registerImage (String resName, Image res) {
		Native.manager.execStaticMethod(ImageManager.class, method_registerResource, resName, res);
	}
	private final static int method_unregisterResource1 = 1;
	private final static int method_unregisterResource2 = 2;
	
	public final static Image getImage (String resName) {
		return getImage (resName, new DefaultCreator());
	}

	private final static int method_getImage = 3;
	public final static Image getImage (String resName, Creator creator) {
		Native.manager.execStaticMethod(ImageManager.class, method_getImage, resName);
		// The reply arrives through the native channel, so the request must be flushed before
		// read().
		Native.manager.flush();
		Image res = (Image) Native.manager.read();
		// A null creator makes this a pure lookup. A creator that returns null leaves nothing
		// registered, and null is returned.
		if (res == null && creator != null) {
			res = creator.create (resName);
			if (res != null)
				registerImage (resName, res);
		}
		return res;
	}
	
	private static Image readImage (String filename) {
		try {
			// ImageIO.read returns null for an unrecognized format, which fromBufferedImage turns
			// into null. An IOException is printed, and null is returned.
			return Image.fromBufferedImage(filename, ImageIO.read (new File (filename)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static interface Creator {
		public Image create(String name);
	} 

	public static class DefaultCreator implements Creator {

		public Image create(String name) {
			return ImageManager.readImage(name);
		}
		
	}
	
}
