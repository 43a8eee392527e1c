/*
 * Labels a warning and its recourse with the record it was met in, and gives them as a
 * three-column row whose column types and headers the static methods supply in the same order as
 * getInfo.
 */
package eltabex.io.fds;

import eltabex.Intl;

import melvotra.util.Warning;

/**
 * A problem met while reading an FDS record, with the record it was met in.
 */
public class FDSParseWarning extends Warning {
    private final String d_record;

    public FDSParseWarning(FDSParseRecord record, String warning, String recourse) {
        super(warning, recourse);
        String id = record.getString("ID");
        // The label is the record type, plus ": " and the ID when the record has one, e.g. "OBST:
        // wall1".
        d_record = id == null ? record.getType() : record.getType() + ": " + id;
    }

    @Override
    public Object[] getInfo() {
        return new Object[] { d_record, getWarning(), getActionTaken() };
    }

    public static Class[] getWarningInfoTypes() {
        return new Class[] { String.class, String.class, String.class };
    }

    public static String[] getWarningInfoDescriptions() {
        return new String[] { Intl.__("Record"), Intl.__("Warning"), Intl.__("Action Taken") };
    }
}
