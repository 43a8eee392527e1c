package eltabex.legacy_2006_2.domain;

/**
 * The reactions of a 2006.2 model.
 */
public class ReactionList extends APyroList<Reaction> {
  static final long serialVersionUID = 1L;

  protected String nameOf(Reaction r) { return r.getName(); }
}
