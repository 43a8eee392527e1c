package eltabex.legacy_2006_2.io;

import eltabex.legacy_2006_2.PyroMod;

/**
 * Reads the records of some FDS 4 types into the legacy model.
 */
abstract class AFDSRecordProcessor {
  private final FDSParsingInfo d_info;

  protected AFDSRecordProcessor(FDSParsingInfo info) { d_info = info; }

  protected FDSParsingInfo getParsingInfo() { return d_info; }
  protected PyroMod getContainer() { return d_info.getContainer(); }

  protected void addWarning(FDSInputRecord rec, String warning, String action) {
    d_info.addWarning(rec, warning, action);
  }

  protected Object getResource(String id, Class<?> type) {
    return getContainer().getResource(id, type);
  }

  /**
   * Notes that objects of type changed. Only the legacy model is filled, which no view shows.
   */
  protected void flagPyroTypeAffected(Class<?> type) {
  }

  /**
   * True when the record was taken.
   */
  public abstract boolean process(FDSInputRecord rec) throws FDSRecordFormatException;

  public abstract void done() throws FDSRecordFormatException;
}
