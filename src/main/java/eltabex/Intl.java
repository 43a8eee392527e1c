package eltabex;

import melvotra.util.IntlPackage;

/**
 * Handle Internationalization (Intl) of the program's own text.
 */
public class Intl {
    /**
     * The base name is shared with the EltaBexIntl_es and _ja bundle classes, and the English
     * text is the key.
     */
    private static final IntlPackage eltabexIntl = new IntlPackage("eltabex.EltaBexIntl");

    public static String __(String archiveString) {
        return eltabexIntl.getText(archiveString);
    }
}
