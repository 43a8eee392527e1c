package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The slice outputs of a 2006.2 model.
 */
public class SlcfList extends Vector<SlcfRecord> {
  static final long serialVersionUID = 1L;
}
