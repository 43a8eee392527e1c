package melvotra.gui;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose name may mark its mnemonic with '&amp;': "&amp;File" shows as "File" with the
 * mnemonic F.
 */
public abstract class guiAction extends AbstractAction
{
    public guiAction(String name)
    {
        this(name, null);
    }


    public guiAction(String name, Icon icon)
    {
        super(stripMnemonic(name), icon);
        int key = mnemonicOf(name);
        if (key != 0)
            putValue(MNEMONIC_KEY, key);
    }


    /** The name without its '&amp;' marker. */
    static String stripMnemonic(String name)
    {
        int i = name.indexOf('&');
        if (i < 0 || i + 1 >= name.length())
            return name;
        return name.substring(0, i) + name.substring(i + 1);
    }


    /** The key code of the character after '&amp;', or 0 if none. */
    static int mnemonicOf(String name)
    {
        int i = name.indexOf('&');
        if (i < 0 || i + 1 >= name.length())
            return 0;
        return KeyEvent.getExtendedKeyCodeForChar(name.charAt(i + 1));
    }
}
