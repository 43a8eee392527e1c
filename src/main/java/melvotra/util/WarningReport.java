package melvotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Warnings gathered for showing in a table: one row per warning, one column per info value.
 */
public class WarningReport<T extends Warning> {

    private final Class<T> d_type;
    private final Class[] d_infoTypes;
    private final String[] d_infoDescriptions;
    private final int d_sortColumn;
    private final List<T> d_warnings = new ArrayList<T>();

    /**
     * @param sortColumn the column the rows are first sorted by
     */
    public WarningReport(Class<T> type, Class[] infoTypes, String[] infoDescriptions, int sortColumn) {
        d_type = type;
        d_infoTypes = infoTypes;
        d_infoDescriptions = infoDescriptions;
        d_sortColumn = sortColumn;
    }

    public void addWarning(T warning) {
        d_warnings.add(d_type.cast(warning));
    }

    public boolean isEmpty() {
        return d_warnings.isEmpty();
    }

    public List<T> getWarnings() {
        return d_warnings;
    }

    public Class[] getInfoTypes() {
        return d_infoTypes;
    }

    public String[] getInfoDescriptions() {
        return d_infoDescriptions;
    }

    public int getSortColumn() {
        return d_sortColumn;
    }
}
