package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The boundary file outputs of a 2006.2 model.
 */
public class BNDFList extends Vector<BNDFRecord> {
  static final long serialVersionUID = 1L;
}
