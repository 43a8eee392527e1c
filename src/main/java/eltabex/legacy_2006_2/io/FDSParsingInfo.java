package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.melvotra.util.Warning;

/**
 * State of reading one FDS 4 input file into a legacy model: the file, the model, the debug
 * level and the warnings found.
 */
public class FDSParsingInfo {
  private final PyroMod d_container;
  private final String d_file;
  private final Material d_defaultMaterial = new Material("INERT", new Color(255, 204, 102));
  private final List<Warning> d_warnings = new ArrayList<Warning>();

  public FDSParsingInfo(PyroMod container, String file) {
    d_container = container;
    d_file = file;
  }

  public PyroMod getContainer() { return d_container; }
  public String getCurrentParsingFile() { return d_file; }
  public Material getDefaultMaterial() { return d_defaultMaterial; }

  /**
   * 1: a record in error is skipped with a warning rather than ending the read.
   */
  public int getDebugLevel() { return 1; }

  public void addWarning(FDSInputRecord rec, String warning, String action) {
    d_warnings.add(new Warning(rec != null ? rec.getType() + ": " + warning : warning, action));
  }

  /**
   * Gives each record to the SURF/RAMP and THCP processors; records neither takes, but TAIL, are
   * kept as text in the model. Warnings are printed.
   */
  public void parse() throws IOException, FDSRecordFormatException {
    String text = new String(Files.readAllBytes(Paths.get(d_file)), StandardCharsets.ISO_8859_1);
    AFDSRecordProcessor[] procs = { new SurfProcessor(this), new ThcpProcessor(this) };
    StringBuilder unprocessed = new StringBuilder();
    for (FDSInputRecord rec : FDSInputRecord.parse(text)) {
      // The FDS 5 file the model is written to ends with its own TAIL.
      if (rec.getType().equals("TAIL")) { continue; }
      boolean taken = false;
      for (AFDSRecordProcessor proc : procs) {
        try {
          taken = proc.process(rec);
        } catch (FDSRecordFormatException e) {
          addWarning(rec, e.getMessage(), "Record skipped");
          taken = true;
        }
        if (taken) { break; }
      }
      if (!taken) { unprocessed.append(rec.getText()).append('\n'); }
    }
    for (AFDSRecordProcessor proc : procs) { proc.done(); }
    d_container.ser.d_unprocessedRecords = unprocessed.toString();
    for (Warning w : d_warnings) {
      System.err.println(w.getWarning() + " -> " + w.getActionTaken());
    }
  }
}
