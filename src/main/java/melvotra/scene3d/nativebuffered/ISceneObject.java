/*
 * Scene-object base that adds nothing to Object3D beyond a no-argument constructor.
 */
package melvotra.scene3d.nativebuffered;

public class ISceneObject extends Object3D {

	public ISceneObject() {
		super();
	}

}
