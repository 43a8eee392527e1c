/*
 * Turns a RAMP record into one ramp point. ID, T and F are all required, and the record is
 * rejected naming the first missing one. The triple is passed to the shared parsing info through
 * addRampValue.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

public class RampParser extends AFDS5Parser {

    public RampParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    public void getRecordTypes(Set<String> types) {
        types.add("RAMP");
    }

    public void getUnsupportedFields(String recordType, Set<String> fields) {
    }

    /**
     * The checks run in the order ID, T, F, so a record missing several of them reports only the
     * first. Returning true marks the record as handled. ReactionParser, by contrast, returns
     * false for records it leaves to the additional-records section.
     */
    public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        String id = record.getString("ID");
        if (id == null) throw new FDSRecordFormatException(record, Intl.__("Ramp does not have ID."));

        Double T = record.getDouble("T");
        if (T == null) throw new FDSRecordFormatException(record, Intl.__("Ramp does not have a T."));

        Double F = record.getDouble("F");
        if (F == null) throw new FDSRecordFormatException(record, Intl.__("Ramp does not have an F."));

        getParsingInfo().addRampValue(id, T, F);
        return true;
    }
}
