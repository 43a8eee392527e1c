package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * The thermocouples and flow measurements (THCP) of a 2006.2 model, unique by label.
 */
public class ThcpList extends APyroList<ThcpRecord> {
  static final long serialVersionUID = 1L;

  protected String nameOf(ThcpRecord t) { return t.getLabel(); }

  public boolean canMakeUnique(ThcpRecord t) { return t.getLabel() != null; }

  /**
   * Appends _1, _2, ... to the label while another record has it.
   */
  public Task taskMakeUnique(final ThcpRecord t) {
    return new Task() {
      public void run() {
        String old = t.d_label;
        String label = old;
        for (int i = 1; get(label) != null && get(label) != t; i++) { label = old + "_" + i; }
        t.d_label = label;
      }
    };
  }
}
