package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The sprinklers of a 2006.2 model.
 */
public class SprkList extends Vector<SprkRecord> {
  static final long serialVersionUID = 1L;
}
