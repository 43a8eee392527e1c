package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * Marker for what a SceneLayout draws in order: scenes and overlays, each with a native peer.
 */
public interface ILayer extends INativeObject
{
}
