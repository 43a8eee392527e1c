package melvotra.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up translations in the resource bundles of one base name for the default locale. The
 * English text is the key; text the bundle lacks, and any text when no bundle serves the locale,
 * comes back as it is.
 */
public class IntlPackage {

    private final String d_baseName;
    private Locale d_locale;
    private ResourceBundle d_bundle;

    public IntlPackage(String baseName) {
        d_baseName = baseName;
    }

    public synchronized String getText(String text) {
        Locale locale = Locale.getDefault();
        if (!locale.equals(d_locale)) {
            d_locale = locale;
            try {
                d_bundle = ResourceBundle.getBundle(d_baseName, locale);
            } catch (MissingResourceException e) {
                d_bundle = null;
            }
        }
        if (d_bundle == null) return text;
        try {
            return d_bundle.getString(text);
        } catch (MissingResourceException e) {
            return text;
        }
    }
}
