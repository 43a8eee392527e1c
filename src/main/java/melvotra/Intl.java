package melvotra;

import melvotra.util.IntlPackage;

/**
 * Handle Internationalization (Intl).
 *
 */

public class Intl {
    /**
     * The base name is shared with the MelvotraIntl_es and _ja bundle classes, and the
     * English text is the key.
     */
    private static final IntlPackage thunderheadIntl = new IntlPackage("melvotra.MelvotraIntl");

    public static String __(String archiveString) {
        return thunderheadIntl.getText(archiveString);
    }


}
