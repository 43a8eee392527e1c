package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The isosurface outputs of a 2006.2 model.
 */
public class IsofList extends Vector<IsofRecord> {
  static final long serialVersionUID = 1L;
}
