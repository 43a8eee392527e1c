package eltabex.io.fds.v5.parsers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.FDS5Const;

/**
 * Records are all PROP records.  A little ledger to keep them together.
 *
 * A record spec is provided here since we always need it and there's one single canonical default
 * that we need to pull out from time to time.
 */
public class PropParser extends AFDS5Parser
{
    /**
     * Built once and shared. Every caller of getDefaultProp gets this same record instance.
     */
    private static final FDSParseRecord s_defPropRec = new FDSParseRecord(FDS5Const.getRecordSpecs().get("PROP"), true);

    private final Map<String, FDSParseRecord> d_propMap = new HashMap<String, FDSParseRecord>();

    public PropParser(FDS5ParsingInfo pi) { super(pi); }

    @Override
    public void getRecordTypes(Set<String> namelist) { namelist.add("PROP"); }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields) {}

    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String id = (String)rec.get("ID");
        // A blank or all-whitespace ID counts as missing, and returning false sends the record to
        // the additional records section.
        if (id == null || id.trim().equals("")) {
            addWarning(rec, String.format(Intl.__("%s has no ID."), "PROP"), String.format(Intl.__("Adding %s to additional records section."), "PROP"));
            return false;
        } else {
            // The first PROP with a given ID wins. Later duplicates are still consumed, so they
            // are dropped rather than kept as additional records.
            if (d_propMap.containsKey(id)) {
                addWarning(rec, String.format(Intl.__("Duplicate %1$s ID found: %2$s"), "PROP", id), String.format(Intl.__("Ignoring %s."), "PROP"));
            } else {
                d_propMap.put(id, rec);
            }
            return true;
        }
    }

    /**
     * Returns the map itself, not a copy, so callers see later additions.
     */
    public Map<String, FDSParseRecord> getProps() { return d_propMap; }

    public FDSParseRecord getProp(String id) { return d_propMap.get(id); }

    public static FDSParseRecord getDefaultProp() { return s_defPropRec; }
}
