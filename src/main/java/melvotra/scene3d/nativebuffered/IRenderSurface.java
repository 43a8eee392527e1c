/*
 * Contract for a keyed drawing target that has a pixel size and a SceneLayout, and that renders
 * either whole or for one Viewport.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.Keyable;

public interface IRenderSurface extends Keyable {
	
	void setSize(int width, int height);
	int getWidth();
	int getHeight();
	void setLayout(SceneLayout scene);
	SceneLayout getLayout();
	void updateLayout();
	void repaint();
	void render();
	void render(Viewport vp);
	
}
