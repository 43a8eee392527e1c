package melvotra.scene3d.nativebuffered;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

/**
 * Renders its layout off screen at its own size, using the backing surface's context, and writes
 * the picture to an image file.
 */
public class RenderFile extends VirtualRenderSurface {

	public RenderFile(IConcreteRenderSurface backingSurface) {
		super(backingSurface);
	}

	@Override
	public Class resolveNativeClass() {
		return RenderFile.class;
	}

	private static final int method_readPixels = 0;
	/**
	 * The format follows the file's extension (png, bmp, jpg, tif). Pixels come back as rows of
	 * RGB bytes, bottom row first, as many rows at a time as fit the read buffer.
	 */
	public void writeFile(String filename) {
		final int w = getWidth(), h = getHeight();
		render();
		final BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final byte[] row = new byte[w*3];
		final int rowsPerRead = Math.max(1, ABufferedNativeStream.DEFAULT_CAPACITY / Math.max(1, row.length));
		for (int y0 = 0; y0 < h; y0 += rowsPerRead) {
			final int n = Math.min(rowsPerRead, h - y0);
			Native.manager.execMethod(RenderFile.class, this, method_readPixels, y0, n);
			Native.manager.flush();
			for (int y = y0; y < y0 + n; ++y) {
				Native.manager.readBytes(row);
				for (int x = 0; x < w; ++x) {
					bi.setRGB(x, h-1-y, (row[3*x] & 0xff) << 16 | (row[3*x+1] & 0xff) << 8 | (row[3*x+2] & 0xff));
				}
			}
		}
		try {
			if (!ImageIO.write(bi, filename.substring(filename.lastIndexOf('.') + 1), new File(filename))) {
				throw new IOException("No image writer for " + filename);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
