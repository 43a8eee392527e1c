package melvotra.io.nativexfer;

import melvotra.util.Keyable;

/**
 * An object with a peer on the native side. The peer is addressed by the object's key and is of
 * the native class this object resolves to.
 */
public interface INativeObject extends Keyable
{
	Class resolveNativeClass();
}
