package eltabex.io.fds;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * How FDS records are written. pushProps saves the per-render settings and popProps brings
 * them back, so a renderer can change them for its own records only.
 */
public class FDSRenderProps {
    private static final String NEWLINE = System.getProperty("line.separator");

    private boolean d_easyReadFormat = true;
    private boolean d_renderMultiLine = false;
    private boolean d_invokeMixFrac = false;
    private final Deque<boolean[]> d_stack = new ArrayDeque<boolean[]>();

    public boolean getEasyReadFormat() {
        return d_easyReadFormat;
    }

    public void setEasyReadFormat(boolean easyRead) {
        d_easyReadFormat = easyRead;
    }

    /** Long records are written one field a line when the easy-read format is on. */
    public void setRenderMultiLine(boolean multiLine) {
        d_renderMultiLine = multiLine;
    }

    public boolean shouldInvokeMixFrac() {
        return d_invokeMixFrac;
    }

    public void setInvokeMixFrac(boolean invoke) {
        d_invokeMixFrac = invoke;
    }

    public void pushProps() {
        d_stack.push(new boolean[] { d_renderMultiLine, d_invokeMixFrac });
    }

    public void popProps() {
        boolean[] saved = d_stack.pop();
        d_renderMultiLine = saved[0];
        d_invokeMixFrac = saved[1];
    }

    /** Rasterized objects are written with neighbouring cells merged into larger blocks. */
    public boolean mergeFDSCells() {
        return true;
    }

    public String getFieldSep() {
        return (d_easyReadFormat && d_renderMultiLine) ? "," + NEWLINE + "      " : ", ";
    }

    public String getNewline() {
        return NEWLINE;
    }
}
