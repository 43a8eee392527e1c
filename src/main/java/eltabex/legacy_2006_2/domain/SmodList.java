package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The smoke detectors of a 2006.2 model.
 */
public class SmodList extends Vector<SmodRecord> {
  static final long serialVersionUID = 1L;
}
