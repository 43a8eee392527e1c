package melvotra.util;

import melvotra.Intl;

/**
 * A problem met while reading or converting data, and what was done about it. getInfo gives one
 * value per column of a WarningReport, of the types and under the headings the static methods
 * name.
 */
public class Warning {

    private final String d_warning;
    private final String d_actionTaken;

    public Warning(String warning, String actionTaken) {
        d_warning = warning;
        d_actionTaken = actionTaken;
    }

    public String getWarning() {
        return d_warning;
    }

    public String getActionTaken() {
        return d_actionTaken;
    }

    public Object[] getInfo() {
        return new Object[] { d_warning, d_actionTaken };
    }

    public static Class[] getWarningInfoTypes() {
        return new Class[] { String.class, String.class };
    }

    public static String[] getWarningInfoDescriptions() {
        return new String[] { Intl.__("Warning"), Intl.__("Action Taken") };
    }
}
