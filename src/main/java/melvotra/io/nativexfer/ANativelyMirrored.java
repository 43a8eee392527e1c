/*
 * Reports this object to Native.manager as a dirty peer whenever native state is marked dirty,
 * except while nested pauseUpdates calls are outstanding; the last resumeUpdates retries the
 * report.
 */
package melvotra.io.nativexfer;

public abstract class ANativelyMirrored extends ANativeObject implements INativelyMirrored
{
	static final long serialVersionUID = 1;
	
	private int d_pauseCounter = 0; // number of outstanding pauseUpdates() calls
	
	@Override
	public void markNativeDirty()
	{
		super.markNativeDirty();
		tryUpdate();
	}
	
	public void pauseUpdates()
	{
		++d_pauseCounter;
	}
	public void resumeUpdates()
	{
		--d_pauseCounter;
		assert d_pauseCounter >= 0;
		tryUpdate();
	}
	
    protected void tryUpdate()
	{
		if( d_pauseCounter == 0 && isNativeDirty() ) 
		{
			Native.manager.markPeerDirty(this);
		}
	}
}
