package melvotra.io.nativexfer;

import melvotra.util.KeyableObject;

/**
 * Does the work of ANativelyMirrored for a class that cannot extend it: holds the owner's key,
 * creates and deletes the owner's peer and sends the owner's data when it is marked dirty.
 */
public class NativelyMirroredHelper
{
	private final INativelyMirrored d_owner;
	private Integer d_key = null;

	public NativelyMirroredHelper(INativelyMirrored owner)
	{
		d_owner = owner;
		setKey(KeyableObject.KEY_GENERATOR.generateKey());
	}

	public void createPeer()
	{
		Native.manager.createPeer(d_owner);
	}

	/**
	 * As ANativeObject.nativeConstructed: only the call naming the owner's native class sends its
	 * data.
	 */
	public void nativeConstructed(Class nativeClass)
	{
		if( nativeClass == d_owner.resolveNativeClass() )
		{
			markNativeDirty();
		}
	}

	public void markNativeDirty()
	{
		Native.manager.markPeerDirty(d_owner);
	}

	public void markNativeClean()
	{
	}

	/**
	 * The owner, not this helper, is registered under the key, so a key read back from the native
	 * side finds the owner.
	 */
	public void setKey(Integer key)
	{
		KeyableObject.KEY_GENERATOR.unregisterObject(d_owner, d_key);
		KeyableObject.KEY_GENERATOR.returnKey(d_key);
		d_key = key;
		KeyableObject.KEY_GENERATOR.registerObject(d_owner, d_key);
	}

	public Integer getKey()
	{
		return d_key;
	}

	@Override
	protected void finalize() throws Throwable
	{
		Native.manager.deletePeer(d_owner);
		setKey(null);
		super.finalize();
	}
}
