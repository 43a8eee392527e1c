package melvotra.io.nativexfer;

/**
 * A native object whose state the peer mirrors: marking it dirty sends writeNativeData to the
 * peer, after which it is marked clean.
 */
public interface INativelyMirrored extends INativeObject
{
	void writeNativeData(INativeStream stream);
	void markNativeClean();
}
