package melvotra.io;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * A PrintWriter that uses a CharArrayWriter for its backing stream.
 * The StringPrintWriter can provide the contents written to it by
 * calling toString().
 */
public class StringPrintWriter extends PrintWriter
{
    /**
     * Creates a new PrintWriter with its backing stream initialised
     * to a copy of <code>init</code>
     */
    public StringPrintWriter(String init)
    {
        // Sizes the buffer to the initial text so writing it needs no growth; init must not be
        // null.
        this(init.length());
		this.write(init);
    }
    
    /**
     * Creates a new PrintWriter with the default internal buffer.
     */
    public StringPrintWriter()
    {
        super(new CharArrayWriter());
    }

    /**
     * Creates a new PrintWriter with the specified buffer size.
     */
    public StringPrintWriter(int bufSize)
    {
        super(new CharArrayWriter(bufSize));
    }
    
    /**
     * Returns a String containing the text written to the PrintWriter.
     */
    public String toString()
    {
        // Flush first so text held by the PrintWriter reaches the CharArrayWriter.
        flush();
        // Every constructor passes a CharArrayWriter to super, so the cast holds.
        return ((CharArrayWriter )out).toString();
    }
}
