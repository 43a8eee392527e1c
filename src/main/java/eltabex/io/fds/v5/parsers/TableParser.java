/*
 * Reads TABL records, each adding one row of numbers under its ID to the shared parsing info, so
 * records with the same ID build up one table.
 */
package eltabex.io.fds.v5.parsers;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Each TABL record supplies one row of the table named by its ID, handed to addTableRow.
 */
public class TableParser extends AFDS5Parser {

    public TableParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    public void getRecordTypes(Set<String> types) {
        types.add("TABL");
    }

    public void getUnsupportedFields(String recordType, Set<String> fields) {
    }

    public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        String id = record.getString("ID");
        // Both ID and TABLE_DATA are required; a missing one fails the record with a format error
        // rather than skipping it.
        if (id == null) throw new FDSRecordFormatException(record, Intl.__("Table does not have ID."));

        List<Double> row = record.getList("TABLE_DATA", false);
        if (row == null) throw new FDSRecordFormatException(record, Intl.__("Table row has no TABLE_DATA."));

        getParsingInfo().addTableRow(id, row);
        return true;
    }
}
