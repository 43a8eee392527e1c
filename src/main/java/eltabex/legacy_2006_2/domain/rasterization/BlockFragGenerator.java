package eltabex.legacy_2006_2.domain.rasterization;

import eltabex.legacy_2006_2.domain.AFDSFaceProps;

/**
 * Rasterizes a face as blocks with the given priority.
 */
public class BlockFragGenerator implements IFDSFragGenerator {
  private final AFDSFaceProps d_props;
  private final int d_priority;

  public BlockFragGenerator(AFDSFaceProps props, int priority) {
    d_props = props;
    d_priority = priority;
  }
}
