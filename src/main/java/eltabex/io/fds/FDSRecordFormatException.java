/*
 * Carries the FDSParseRecord that could not be read together with a message; the one-argument
 * constructor builds a localized message from the record's type, so callers can report both.
 */
package eltabex.io.fds;

import eltabex.Intl;

/**
 * A record that can't be read as the FDS format requires.
 */
public class FDSRecordFormatException extends Exception {
    static final long serialVersionUID = 1L;

    private final FDSParseRecord d_record;

    public FDSRecordFormatException(FDSParseRecord record) {
        this(record, String.format(Intl.__("Invalid %s record."), record.getType()));
    }

    public FDSRecordFormatException(FDSParseRecord record, String message) {
        super(message);
        d_record = record;
    }

    public FDSParseRecord getRecord() {
        return d_record;
    }
}
