/*
 * Renders a scene with a perspective camera and a white background through a RenderComponent shown
 * in a frame, and checks that rendering sends work to the native side by flushing Native.manager.
 * It then checks what the camera, scene and layout report, and disposes of the scene.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Color;

import javax.swing.JFrame;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.Native;

import org.junit.Test;

public class RenderComponentTest {

	@Test
	public void rendersSceneInFrameThroughNativeSide() throws Exception {
		final Scene scene = new Scene();
		final PerspectiveCamera camera = new PerspectiveCamera(new Point3d(0, 0, 10), new Point3d(),
				new Vector3d(0, 1, 0), 0.1, 100, 60);
		final ClearableBackground background = new ClearableBackground();
		scene.setCamera(camera);
		scene.setBackground(background);
		background.setColor(Color.WHITE);
		final SceneLayout layout = new SceneLayout();
		layout.addLayer(scene, true);
		final RenderComponent comp = new RenderComponent();
		comp.setLayout(layout);

		final int[] renderFlushes = new int[1];
		// Frame set-up and rendering run on the event thread; invokeAndWait blocks until they
		// finish, so renderFlushes is set before it is read.
		EventQueue.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(comp);
			frame.setSize(320, 240);
			frame.setVisible(true);
			comp.setSize(200, 100);
			Native.manager.flush();
			// Flushing queued work and zeroing the count first makes the count measure only the
			// render call.
			Native.manager.resetFlushCount();
			comp.render();
			renderFlushes[0] = Native.manager.getFlushCount();
			frame.dispose();
		});
		assertEquals(200, comp.getWidth());
		assertTrue(renderFlushes[0] > 0);

		camera.setPosition(0, 0, 20);
		assertEquals(new Point3d(), camera.worldToScreen(new Point3d(1, 2, 3)));
		AABox bounds = scene.getBoundingBox();
		assertEquals(new Point3d(), bounds.getMin());
		assertEquals(new Point3d(), bounds.getMax());
		assertTrue(layout.removeLayer(scene) == false);

		scene.dispose();
		Native.manager.flush();
	}
}
