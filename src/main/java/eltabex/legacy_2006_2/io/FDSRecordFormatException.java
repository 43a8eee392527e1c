/*
 * Checked exception for unreadable records; the record constructors append the record's raw text
 * in parentheses, so rec must not be null.
 */
package eltabex.legacy_2006_2.io;

/**
 * An FDS record that cannot be read.
 */
public class FDSRecordFormatException extends Exception {
  static final long serialVersionUID = 1L;

  public FDSRecordFormatException(String msg) { super(msg); }

  public FDSRecordFormatException(FDSInputRecord rec) {
    this(rec, "Invalid record.");
  }

  public FDSRecordFormatException(FDSInputRecord rec, String msg) {
    super(msg + " (" + rec.getText() + ")");
  }
}
