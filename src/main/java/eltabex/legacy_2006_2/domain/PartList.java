package eltabex.legacy_2006_2.domain;

/**
 * The particle types of a 2006.2 model.
 */
public class PartList extends APyroList<PartRecord> {
  static final long serialVersionUID = 1L;

  protected String nameOf(PartRecord p) { return p.getID(); }
}
