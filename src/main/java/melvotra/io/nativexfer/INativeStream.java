package melvotra.io.nativexfer;

import java.util.Collection;

import melvotra.util.Keyable;

/**
 * Typed values going to the native side and results coming back from it. A Keyable travels as its
 * integer key; arrays and strings are written element by element.
 */
public interface INativeStream
{
	void write(Keyable p);
	void write(Keyable... p);
	void write(Collection<? extends Keyable> p);
	void writeBoolean(boolean p);
	void writeBooleans(boolean... p);
	void writeByte(byte p);
	void writeBytes(byte... p);
	void writeShort(short p);
	void writeShorts(short... p);
	void writeLong(long p);
	void writeLongs(long... p);
	void writeChar(char c);
	void writeChars(char... c);
	void writeInt(int p);
	void writeInts(int... p);
	void writeFloat(float p);
	void writeFloats(float... p);
	void writeDouble(double p);
	void writeDoubles(double... p);
	void writeString(String s);
	void writeStrings(String... s);
	void writeObject(Object o);
	void writeObjects(Object... o);

	Keyable read();
	void read(Keyable... p);
	void read(int p, Collection<Keyable> store);
	boolean readBoolean();
	void readBooleans(boolean... p);
	byte readByte();
	void readBytes(byte... p);
	short readShort();
	void readShorts(short... p);
	long readLong();
	void readLongs(long... p);
	char readChar();
	void readChars(char... p);
	int readInt();
	void readInts(int... p);
	float readFloat();
	void readFloats(float... p);
	double readDouble();
	void readDoubles(double... p);
}
