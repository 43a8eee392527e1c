/*
 * Checks that Intl.__ translates text by the current default locale and returns text it does not
 * know unchanged.
 */
package melvotra;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class IntlTest {

    /**
     * Captured before each test runs; restoreLocale puts it back so a changed default does not
     * leak into later tests.
     */
    private final Locale d_locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(d_locale);
    }

    @Test
    public void looksUpSpanish() {
        Locale.setDefault(new Locale("es"));
        assertEquals("Cancelar", Intl.__("Cancel"));
        assertEquals("No such text", Intl.__("No such text"));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Cancel", Intl.__("Cancel"));
    }
}
