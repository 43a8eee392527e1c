/*
 * Checks that RenderFile writes a PNG of the width and height set on it, and that it reports a
 * file it cannot write as an UncheckedIOException.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class RenderFileTest {

	@Test
	public void writesPictureOfSetSize() throws Exception {
		final SceneLayout layout = new SceneLayout();
		layout.addLayer(new Scene(), true);
		final RenderFile file = new RenderFile(new RenderComponent());
		file.setLayout(layout);
		file.setSize(30, 20);
		final File png = File.createTempFile("shot", ".png");
		png.deleteOnExit();
		file.writeFile(png.getPath());
		final BufferedImage image = ImageIO.read(png);
		assertEquals(30, image.getWidth());
		assertEquals(20, image.getHeight());
	}

	@Test(expected = UncheckedIOException.class)
	public void reportsAPictureThatCannotBeWritten() throws Exception {
		final RenderFile file = new RenderFile(new RenderComponent());
		file.setLayout(new SceneLayout());
		file.setSize(30, 20);
		final File missingFolder = File.createTempFile("shots", "");
		// Deleting the new temporary file frees its name, so the folder in the target path does
		// not exist and the write has to fail.
		missingFolder.delete();
		file.writeFile(new File(missingFolder, "shot.png").getPath());
	}
}
