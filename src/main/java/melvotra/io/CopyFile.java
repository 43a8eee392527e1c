package melvotra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyFile
{
	/** copies the contents of srcFile into destFile using file channels */
    public static void copy(File srcFile, File destFile) throws IOException
	{
		FileChannel in = new FileInputStream(srcFile).getChannel();
		// FileOutputStream creates destFile or truncates an existing one before copying.
		FileChannel out = new FileOutputStream(destFile).getChannel();
		// Copies in.size() bytes starting at position 0; one transfer may move fewer, so it repeats.
		long pos = 0;
		while (pos < in.size())
		{
			pos += in.transferTo(pos, in.size() - pos, out);
		}
		in.close();
		out.close();
	}
}
