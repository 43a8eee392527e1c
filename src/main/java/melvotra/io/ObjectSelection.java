/*
 * Puts one object on the AWT clipboard under two flavors. Its own flavor returns the object
 * itself, and the string flavor returns the text supplied with it. The own flavor is listed first,
 * so a receiver that understands it takes it ahead of the text.
 */
package melvotra.io;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents offering an object under its own flavor and its text under the string
 * flavor.
 */
public class ObjectSelection implements Transferable, ClipboardOwner
{
    private final Object d_data;
    private final String d_text;
    private final DataFlavor d_flavor;

    public ObjectSelection(Object data, String text, DataFlavor flavor)
    {
        d_data = data;
        d_text = text;
        d_flavor = flavor;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { d_flavor, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return d_flavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (d_flavor.equals(flavor))
            return d_data;
        if (DataFlavor.stringFlavor.equals(flavor))
            return d_text;
        // Any flavor other than these two is refused, as the Transferable contract requires.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Losing ownership needs no cleanup, because the selection only holds references.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }
}
