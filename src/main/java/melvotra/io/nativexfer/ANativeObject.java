package melvotra.io.nativexfer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;

import melvotra.util.KeyableObject;

/**
 * Creates its native peer on construction and deletes it on dispose, or else when collected. The
 * dirty flag tells whether the peer still lacks this object's latest data.
 */
public abstract class ANativeObject extends KeyableObject implements INativeObject
{
	static final long serialVersionUID = 1;

	private transient boolean d_nativeDirty = false;
	private transient boolean d_disposed = false;

	public ANativeObject()
	{
		Native.manager.createPeer(this);
	}

	/**
	 * Called at the end of a constructor once the fields that writeNativeData reads are set. Only
	 * the call naming the class this object resolves to marks it dirty, so a superclass
	 * constructor sends nothing before the subclass fields are set.
	 */
	protected void nativeConstructed(Class nativeClass)
	{
		if( nativeClass == resolveNativeClass() )
		{
			markNativeDirty();
		}
	}

	public void markNativeDirty()
	{
		d_nativeDirty = true;
	}

	public void markNativeClean()
	{
		d_nativeDirty = false;
	}

	public boolean isNativeDirty()
	{
		return d_nativeDirty;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// A read object has a new key, so it needs a peer of its own.
		in.defaultReadObject();
		Native.manager.createPeer(this);
		// Marked dirty once the whole object, subclass fields included, has been read.
		in.registerValidation(new ObjectInputValidation()
		{
			public void validateObject()
			{
				markNativeDirty();
			}
		}, 0);
	}

	/**
	 * Deletes the native peer; later calls do nothing.
	 */
	public void dispose()
	{
		if( !d_disposed )
		{
			d_disposed = true;
			Native.manager.deletePeer(this);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Not through dispose, which a subclass may extend. The delete is queued before the key
		// goes back to the pool.
		if( !d_disposed )
		{
			Native.manager.deletePeer(this);
		}
		super.finalize();
	}
}
