/*
 * Buffers typed values in a direct, native-byte-order write buffer and hands it, with a read
 * buffer, to the subclass's dispatch on flush; typed results are then read back from the read
 * buffer. Each write calls checkBuffer, which flushes early when the next value won't fit, so a
 * value is never split across dispatches. forceFlush cancels any pending timer, dispatches, then
 * rewinds both buffers to position 0. Keyable objects travel as their int key, with null as 0, and
 * stay referenced until a subclass clears them. scheduleFlush arms a one-shot timer, and only one
 * can be pending at a time.
 */
package melvotra.io.nativexfer;

import java.io.Flushable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import melvotra.util.Keyable;
import melvotra.util.KeyableObject;

public abstract class ABufferedNativeStream implements INativeStream, Flushable
{
	/**
	 * 1 << 20 = 1,048,576 bytes, used for both buffers by the no-argument constructor.
	 */
	public static final int DEFAULT_CAPACITY = 1 << 20; // 1Mb
	/**
	 * Position equals the number of bytes pending since the last dispatch.
	 */
	private ByteBuffer d_writeBuffer;
	/**
	 * Single-permit semaphore taken by flush, setWriteCapacity and the timer task; the individual
	 * write methods do not acquire it themselves.
	 */
	private final Semaphore d_bufferLock = new Semaphore(1);
	
	/**
	 * Read methods consume it from its current position, which forceFlush rewinds to 0 after every
	 * dispatch.
	 */
	private ByteBuffer d_readBuffer;
	
	/**
	 * Non-null only while a delayed flush is pending; accessed only inside the synchronized
	 * scheduleFlush and cancelScheduledFlush.
	 */
	private Timer d_flushTimer = null;
	
	/**
	 * Keeps each written Keyable reachable while only its int key sits in the buffer; it grows
	 * until a subclass calls clearStrongReferences.
	 */
	private final ArrayList<Keyable> d_strongReferences = new ArrayList<Keyable>(100000);
	
	/** default with 1Mb buffer size */
	public ABufferedNativeStream()
	{
		this(DEFAULT_CAPACITY, DEFAULT_CAPACITY);
	}
	
	/** specify the size of each buffer in bytes */
	public ABufferedNativeStream(int writeCapacity, int readCapacity)
	{
		d_writeBuffer = ByteBuffer.allocateDirect(writeCapacity).order(ByteOrder.nativeOrder());
		d_readBuffer = ByteBuffer.allocateDirect(readCapacity).order(ByteOrder.nativeOrder());
	}
	
	/**
	 * Replaces the buffer only when nothing is pending; with unflushed bytes it returns false and
	 * keeps the old buffer, releasing the lock on both paths.
	 */
	public boolean setWriteCapacity(int writeCapacity)
	{
		lockWriteBuffer();
		if( getWritePosition() != 0 )
		{
			unlockWriteBuffer();
			return false;
		}
		d_writeBuffer = ByteBuffer.allocateDirect(writeCapacity).order(ByteOrder.nativeOrder());
		unlockWriteBuffer();
		return true;
	}
	
	/**
	 * Ignores interrupts, so it always ends up holding the permit; the semaphore is not reentrant,
	 * so calling flush while holding it blocks forever.
	 */
	public void lockWriteBuffer()
	{
		d_bufferLock.acquireUninterruptibly();
	}
	
	public void unlockWriteBuffer()
	{
		d_bufferLock.release();
	}
	
	public final int getWritePosition()
	{
		return d_writeBuffer.position();
	}

	
	@Override
	public final void write(Keyable p)
	{
		d_strongReferences.add(p);
		// If fewer than 4 bytes remain, the pending data is dispatched first so the key starts in
		// an empty buffer.
		checkBuffer(4);
	    d_writeBuffer.putInt((p != null) ? p.getKey() : 0);
	}
	
	@Override
	public final void write(Keyable... p)
	{
		for( Keyable pp : p )
		{
			write(pp);
		}
	}
	
	@Override
	public void write(Collection<? extends Keyable> p)
	{
		for( Keyable pp : p )
		{
			write(pp);
		}
	}
	
	@Override
	public final void writeBoolean(boolean p) 
	{
		checkBuffer(1);
	    d_writeBuffer.put(p ? (byte)1 : (byte)0);
	}

	@Override
	public final void writeBooleans(boolean... p)
	{
		for( boolean v : p )
		{
			writeBoolean(v);
		}
	}
	
	@Override
	public final void writeByte(byte p)
	{
		checkBuffer(1);
	    d_writeBuffer.put(p);
	}
	
	@Override
	public final void writeBytes(byte... p) 
	{
		for( byte v : p )
		{
			writeByte(v);
		}
	}
	
	@Override
	public final void writeShort(short p)
	{
		checkBuffer(2);
		d_writeBuffer.putShort(p);
	}
	
	@Override
	public final void writeShorts(short... p)
	{
		for( short v : p )
		{
			writeShort(v);
		}
	}
	
	@Override
	public final void writeLong(long p)
	{
		checkBuffer(8);
		d_writeBuffer.putLong(p);
	}
	
	@Override
	public final void writeLongs(long... p)
	{
		for( long v : p )
		{
			writeLong(v);
		}
	}
	
	@Override
	public void writeChar(char c) 
	{
		checkBuffer(2);
		d_writeBuffer.putChar(c);
	}

	@Override
	public void writeChars(char... c)
	{
		for( char v : c )
		{
			writeChar(v);
		}
	}
	
	@Override
	public final void writeInt(int p)
	{
		checkBuffer(4);
	    d_writeBuffer.putInt(p);
	}
	
	@Override
	public final void writeInts(int... p)
	{
		for( int v : p )
		{
			writeInt(v);
		}
	}
	
	@Override
	public final void writeFloat(float p) 
	{
		checkBuffer(4);
		d_writeBuffer.putFloat(p);
	}
	
	@Override
	public final void writeFloats(float... p)
	{
		for( float v : p )
		{
			writeFloat(v);
		}
	}
	
	@Override
	public final void writeDouble(double p)
	{
		checkBuffer(8);
		d_writeBuffer.putDouble(p);
	}

	@Override
	public final void writeDoubles(double... p)
	{
		for( double v : p )
		{
			writeDouble(v);
		}
	}
	
	/**
	 * Int length prefix, then 2 bytes per char; null and "" both encode as length 0. For example,
	 * "ab" takes 4 + 2 + 2 = 8 bytes.
	 */
	@Override
	public void writeString(String s)
	{
		if( s == null )
		{
			writeInt(0);
			return;
		}
		else
		{
			writeInt(s.length());
		}
		for( int i = 0; i < s.length(); i++ )
		{
			writeChar(s.charAt(i));
		}
	}
	
	@Override
	public void writeStrings(String... s)
	{
		for( String v : s )
		{
			writeString(v);
		}
	}
	
	
	// add any additional objects to support in this method...
	@Override
	public void writeObject(Object o) 
	{
		// Null becomes a 4-byte int 0 whatever type the reader expects; arrays carry no length
		// prefix, so the reader must already know the count.
		if( o == null )
		{
			writeInt(0);
		}
		else if( o instanceof Byte )
		{
			writeByte(((Byte )o));
		}
		else if( o instanceof byte[] )
		{
			writeBytes(((byte[] )o));
		}
		else if( o instanceof Short )
		{
			writeShort(((Short )o));
		}
		else if( o instanceof short[] )
		{
			writeShorts(((short[] )o));
		}
		else if( o instanceof Long )
		{
			writeLong(((Long )o));
		}
		else if( o instanceof long[] )
		{
			writeLongs(((long[] )o));
		}
		else if( o instanceof Boolean )
		{
			writeBoolean(((Boolean )o));
		}
		else if( o instanceof boolean[] )
		{
			writeBooleans(((boolean[] )o));
		}
		else if( o instanceof Character )
		{
			writeChar(((Character )o));
		}
		else if( o instanceof char[] )
		{
			writeChars(((char[])o));
		}
		else if( o instanceof Integer )
		{
			writeInt(((Integer )o));
		}
		else if( o instanceof int[] )
		{
			writeInts(((int[] )o));
		}
		else if( o instanceof Float )
		{
			writeFloat(((Float )o));
		}
		else if( o instanceof float[] )
		{
			writeFloats(((float[] )o));
		}
		else if( o instanceof Double )
		{
			writeDouble(((Double )o));
		}
		else if( o instanceof double[] )
		{
			writeDoubles(((double[] )o));
		}
		else if( o instanceof Keyable )
		{
			write((Keyable )o);
		}
		else if( o instanceof Keyable[] )
		{
			// Keyable[] and String[] are tested before Object[] because they also match Object[]
			// and would otherwise be written element by element as generic objects.
			write(((Keyable[] )o));
		}
		else if( o instanceof String )
		{
			writeString(((String )o));
		}
		else if( o instanceof String[] )
		{
			writeStrings(((String[] )o));
		}
		else if( o instanceof Object[] )
		{
			writeObjects(((Object[] )o));
		}
		else
		{
			// An unrecognized type writes nothing; with assertions disabled it is skipped
			// silently.
			assert( false ) : "ABufferedNativeStream.writeObject failed: didn't recognize object type, " + o.getClass();
		}
	}
	
	@Override
	public void writeObjects(Object... o)
	{
		for( Object v : o )
		{
			writeObject(v);
		}
	}
	
	@Override
	public Keyable read()
	{
		// Reads a 4-byte key and returns the first object the key generator holds for it.
		int key = d_readBuffer.getInt();
		return KeyableObject.KEY_GENERATOR.getFirstObjectWithKey(Integer.valueOf(key));
	}
	
	@Override
	public void read(Keyable... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = read();
		}
	}
	
	
	@Override
	public void read(int p, Collection<Keyable> store)
	{
		for( int i = 0; i < p; i++ )
		{
			store.add(read());
		}
	}
	
	@Override
	public boolean readBoolean() 
	{
		return (d_readBuffer.get() == (byte)0)?false:true;	
	}
	
	@Override
	public void readBooleans(boolean... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = (d_readBuffer.get() == (byte)0)?false:true;	
		}
	}
	
	@Override
	public byte readByte() 
	{
	    return d_readBuffer.get();
	}
	
	@Override
	public void readBytes(byte... p)
	{
	    // A bulk get that throws BufferUnderflowException, reading nothing, if fewer than p.length
	    // bytes remain.
	    d_readBuffer.get(p,0,p.length);
	}
	
	@Override
	public short readShort() 
	{
		return d_readBuffer.getShort();
	}
	
	@Override
	public void readShorts(short... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getShort();
		}
	}
	
	@Override
	public long readLong() 
	{
		return d_readBuffer.getLong();
	}
	
	@Override
	public void readLongs(long... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getLong();
		}
	}
	
	@Override
	public char readChar() 
	{
		return d_readBuffer.getChar();
	}

	@Override
	public void readChars(char... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getChar();
		}
	}
	
	@Override
	public int readInt()
	{
		return d_readBuffer.getInt();
	}
	
	@Override
	public void readInts(int... p) 
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getInt();
		}
	}
	
	@Override
	public float readFloat()
	{
		return d_readBuffer.getFloat();
	}

	@Override
	public void readFloats(float... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getFloat();
		}
	}
	
	@Override
	public double readDouble()
	{
		return d_readBuffer.getDouble();
	}

	@Override
	public void readDoubles(double... p)
	{
		for( int i = 0; i < p.length; i++ )
		{
			p[i] = d_readBuffer.getDouble();
		}
	}

	/** Reads an array of doubles, convenience function */
	public double[] readDoubles(int size)
	{
		double[] p = new double[size];
		readDoubles(p);
		return p;
	}
	
	private final void checkBuffer(int size)
	{
		// A value larger than the whole buffer could never fit, even after a flush.
		assert size <= d_writeBuffer.capacity();

		// Example: capacity 1,048,576, 6 bytes remaining, writeLong needs 8, so the buffer is
		// flushed to position 0 and then the 8 bytes fit.
		if( size > d_writeBuffer.remaining() )
		{
			forceFlush();
		}
	}
	
	protected void clearStrongReferences()
	{
		d_strongReferences.clear();
	}
	
	@Override
	public void flush()
	{
		lockWriteBuffer();
		forceFlush();
		unlockWriteBuffer();
	}
	
	protected final void forceFlush()
	{
		// Cancelling first means a pending timer can't later fire on data this call already
		// dispatched; an empty buffer then returns without dispatching or rewinding the read
		// buffer.
		cancelScheduledFlush();
		if( getWritePosition() == 0 )
		{
			return;
		}
		// dispatch receives the write buffer positioned at the end of the pending bytes; rewinding
		// both buffers afterwards makes the next write start at 0 and the next read start at the
		// first result.
		dispatch(d_writeBuffer, d_readBuffer);
		d_writeBuffer.position(0);
		d_readBuffer.position(0);
	}
	
	protected abstract void dispatch(ByteBuffer writeBuffer, ByteBuffer readBuffer);
	
	/**
	 * A call made while a flush is pending is ignored and does not extend the delay; each armed
	 * flush gets its own Timer thread.
	 */
	public final synchronized void scheduleFlush(long delayMS)
	{
		if( d_flushTimer != null )
		{
			return;
		}
		d_flushTimer = new Timer();
		d_flushTimer.schedule(new FlushTask(), delayMS);
	}
	
    /**
     * Clearing the field lets scheduleFlush arm a new timer.
     */
    public final synchronized void cancelScheduledFlush()
    {
        if(d_flushTimer != null)
        {
            d_flushTimer.cancel();
            d_flushTimer = null;
        }
    }
	
	private final class FlushTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Cancelled first so this timer's thread ends once the task completes and scheduleFlush
			// can start a new one.
			cancelScheduledFlush();
			// Takes the write lock so the timed flush cannot interleave with flush or
			// setWriteCapacity.
			lockWriteBuffer();
			forceFlush();
			unlockWriteBuffer();
		}
	}
}
