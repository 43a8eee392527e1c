package melvotra.gui;

import javax.swing.JMenu;

/**
 * A menu whose name may mark its mnemonic with '&amp;' (see guiAction).
 */
public class guiMenu extends JMenu
{
    public guiMenu(String name)
    {
        super(guiAction.stripMnemonic(name));
        int key = guiAction.mnemonicOf(name);
        if (key != 0)
            setMnemonic(key);
    }
}
