package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * The heat detectors of a 2006.2 model.
 */
public class HeatDetectorList extends Vector<HeatDetector> {
  static final long serialVersionUID = 1L;
}
