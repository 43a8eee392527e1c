/*
 * A SceneLayout that differs only in naming its own class as the native class to create.
 */
package melvotra.scene3d.nativebuffered;

public class theSceneLayout extends SceneLayout
{	
	public Class resolveNativeClass() {
		return theSceneLayout.class;
	}
}
