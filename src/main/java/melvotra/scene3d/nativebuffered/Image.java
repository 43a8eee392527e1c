/*
 * An image whose pixel bytes live in a buffer handed out by native code. allocate asks native code
 * for a buffer sized for width by height, then reads back the row pitch and the byte offset of
 * each color channel. ImageRow and PixelIterator write three-byte pixels through those offsets.
 * fromBufferedImage fills a new image row by row from AWT, flipping it vertically. Serialization
 * stores the raw bytes, and reading allocates a fresh native buffer and sends the filename again.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.AbstractCollection;
import java.util.Iterator;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class Image extends ANativelyMirrored implements IImage, Serializable {
	static final long serialVersionUID = 1;
	
	public static interface IPixel {
		public void set (byte red, byte green, byte blue);
	}
	/**
	 * One Pixel instance is shared, and every next() moves its indices 3 bytes on. The IPixel
	 * returned writes to whichever pixel was reached last, so it must not be kept across next()
	 * calls.
	 */
	public class PixelIterator implements Iterator<IPixel> {
		
		public class Pixel implements IPixel {
			public void set (byte red, byte green, byte blue) {
				d_buffer.put (d_redix, red);
				d_buffer.put (d_greenix, green);
				d_buffer.put (d_blueix, blue);
			}
		} 
		
		private final ByteBuffer d_buffer;
		private final int d_numComponents;
		
		public PixelIterator(ByteBuffer buffer, int numPixels) {
			d_buffer = buffer;
			// Pixels are three tightly packed bytes, so a width of 4 gives 12.
			d_numComponents = numPixels*3;
		}

		private final Pixel d_pixel = new Pixel();
		
		/**
		 * The indices start one pixel before the first, so the first next() lands on the channel
		 * offsets. With width 4 and red offset 0, red goes 0, 3, 6, 9, and then hasNext tests 12 <
		 * 12 and stops.
		 */
		private int d_redix = -3+d_redOffset;
		private int d_greenix = -3+d_greenOffset;
		private int d_blueix = -3+d_blueOffset;
		
		public boolean hasNext() {
			return d_redix+3 < d_numComponents;
		}

		public IPixel next() {
			d_redix += 3;
			d_greenix += 3;
			d_blueix += 3;
			return d_pixel;
		}

		public void remove() {
			/* removing not supported */
			assert false;
		}
		
		
	} 
	/**
	 * A view of one row, starting at byte y*pitch of the shared buffer.
	 */
	public class ImageRow extends AbstractCollection<IPixel> {

		private final ByteBuffer d_rowBuffer;
		
		public ImageRow(int y) {
			// slice starts at the current position, so the position is moved to the row start and
			// then put back to 0, which serialization relies on. For example, pitch 1024 and y 3
			// start the row at byte 3072. The slice runs to the end of the whole buffer, and a y
			// past the limit makes position() throw.
			d_buffer.position(y*d_pitch);
			d_rowBuffer = d_buffer.slice();
			d_buffer.position(0);
		}
		
		public void setPixel(int x, byte red, byte green, byte blue) {
			// Pixel x begins at byte 3x of the row. For example, x=5 with offsets red 2, green 1,
			// blue 0 writes bytes 17, 16 and 15. Absolute puts leave the position alone.
			final int offset = x + x + x;
			d_rowBuffer.put(offset + d_redOffset, red);
			d_rowBuffer.put(offset + d_greenOffset, green);
			d_rowBuffer.put(offset + d_blueOffset, blue);
		}

		public Iterator<IPixel> iterator() {
			return new PixelIterator(d_rowBuffer, d_width);
		}

		/**
		 * Reports the pixel width, whatever the pitch.
		 */
		public int size() {
			return d_width;
		}
		
	}
	
	/**
	 * transient keeps default serialization away from the buffer; writeObject and readObject copy
	 * its bytes by hand.
	 */
	private transient ByteBuffer d_buffer;
	private int d_width, d_height, d_pitch;
	private byte d_redOffset,
				 d_greenOffset,
				 d_blueOffset;
	private String d_filename;
	
	public Image() {
		// The empty image has a null buffer and all sizes zero, but it is still registered
		// natively through the main constructor.
		this((ByteBuffer)null, 0, 0, 0, (byte)0, (byte)0, (byte)0);
	}
	public Image(byte[] buffer,
						 int width,
						 int height,
						 int pitch,
						 byte redoffset,
						 byte greenoffset,
						 byte blueoffset) {
		// If allocation succeeds, the pitch and offsets passed in are replaced by the native
		// values in getImageInfo. The array is copied from byte 0, and an array longer than the
		// buffer throws BufferOverflowException.
		this((ByteBuffer)null, width, height, pitch, redoffset, greenoffset, blueoffset);
		if (allocate(width, height)) {
			d_buffer.put(buffer);
			d_buffer.position(0);
		} else {
			d_buffer = null;
		}
	}
	public Image(ByteBuffer buffer,
						 int width,
						 int height,
						 int pitch,
						 byte redoffset,
						 byte greenoffset,
						 byte blueoffset) {
		d_buffer = buffer;
		d_width = width;
		d_height = height;
		d_pitch = pitch;
		d_redOffset = redoffset;
		d_greenOffset = greenoffset;
		d_blueOffset = blueoffset;
		nativeConstructed (Image.class);
	}

	@Override
	public void writeNativeData(INativeStream stream) {

	}
	
	public Class resolveNativeClass() {
		return Image.class;
	}

	private static final int method_setFilename = 1;
	public void setFilename(String filename) {
		d_filename = filename;
		Native.manager.execMethod(Image.class, this, method_setFilename, filename);
	}
	public String getFilename() {
		return d_filename;
	}
	public static Image fromBufferedImage(String filename, BufferedImage bi) {
		if (bi == null)
			return null;
		Image image = new Image();
		image.allocate(bi.getWidth(), bi.getHeight());
		for (int y = 0, sy = bi.getHeight(), sx = bi.getWidth(); y < sy; ++y) {
			ImageRow row = image.getRow(y);
			// Rows are flipped: with height 10, row 0 takes source row 9. Each pixel is read as
			// RGB, so any alpha channel is dropped.
			final int my = sy-1-y;
			for (int x = 0; x < sx; ++x) {
				final int rgb = bi.getRGB(x, my);
				// getRGB packs 0xAARRGGBB, and the shifts and byte casts keep bits 16–23, 8–15 and
				// 0–7. For example, 0xFF336699 gives 0x33, 0x66 and 0x99.
				row.setPixel(x, (byte)(rgb >> 16), (byte)(rgb >> 8), (byte)rgb);
			}
		}
		if (filename != null)
			image.setFilename(filename);
		return image;
	}
	/**
	 * The layout is the default fields (sizes, pitch, offsets, filename), then a presence flag,
	 * then the byte count and the bytes.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		if (d_buffer == null)
			stream.writeBoolean(false);
		else {
			stream.writeBoolean(true);
			byte[] buffer;
			if (d_buffer.hasArray())
				buffer = d_buffer.array();
			else {
				buffer = new byte[d_buffer.capacity()];
				d_buffer.get(buffer);
				d_buffer.position(0);
			}
			stream.writeInt(buffer.length);
			stream.write(buffer, 0, buffer.length);
		}
	}
	/**
	 * The transient buffer comes back null, so a new native buffer is allocated for the stored
	 * size. That replaces the stored pitch and offsets with fresh native values. Data larger than
	 * the new buffer makes put throw.
	 */
	private void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		if (!stream.readBoolean())
			d_buffer = null;
		else {
			byte[] buffer = new byte[stream.readInt()];
			stream.readFully(buffer);
			if (allocate(d_width, d_height)) {
				d_buffer.put(buffer);
				d_buffer.position(0);
			}
		}
		if (d_filename != null)
			Native.manager.execMethod(Image.class, this, method_setFilename, d_filename);
	}
	private native ByteBuffer allocate(int objectKey, int width, int height);
	public boolean allocate (int width, int height) {
		// Queued calls are flushed first, so the direct native call sees them.
		Native.manager.flush();
		ByteBuffer newBuf = allocate (getKey().intValue(), width, height);

		if (newBuf == null)
			return false;
		
		d_buffer = newBuf;
		// The byte order only matters for multi-byte access; pixel writes are single bytes.
		d_buffer.order(ByteOrder.nativeOrder()); 
		
		d_width = width;
		d_height = height;
		
		getImageInfo();
		return true;
	}
	public int getHeight() {
		return d_height;
	}
	public int getWidth() {
		return d_width;
	}
	private final static int method_getImageInfo = 0;
	/**
	 * The flush delivers the request before its reply is read. The reply is read as an int pitch
	 * followed by red, green and blue offset bytes, in that order.
	 */
	private void getImageInfo() {
		Native.manager.execMethod(Image.class, this, method_getImageInfo);
		Native.manager.flush();
		d_pitch = Native.manager.readInt();
		d_redOffset = Native.manager.readByte();
		d_greenOffset = Native.manager.readByte();
		d_blueOffset = Native.manager.readByte();
	}
	public ByteBuffer getBuffer() {
		// The duplicate shares the bytes but has its own position and limit. Callers therefore
		// cannot move the position that row slicing and serialization rely on.
		return d_buffer == null ? null : d_buffer.duplicate();
	}
	public ImageRow getRow(int y) {
		return d_buffer==null ? null : new ImageRow(y);
	}
}
