package eltabex.io.fds;

import java.util.Collection;
import java.util.Set;

/**
 * Turns the records of the types it names into model objects.
 */
public interface IFDSRecordParser {
    /** Adds the record types this parser handles. */
    public void getRecordTypes(Set<String> recTypeAccumulator);

    /**
     * Processes all records of this parser's types; records it doesn't take go to
     * additionalRecs, which are kept in the model as text.
     */
    public void process(Collection<FDSParseRecord> recs, Collection<FDSParseRecord> additionalRecs)
            throws FDSRecordFormatException;

    /**
     * Adds the fields of the record type that this parser can't take into the model; a record
     * holding any of them is kept as text.
     */
    public void getUnsupportedFields(String recordType, Set<String> fieldAccumulator);
}
