package eltabex.legacy_2006_2.domain.rasterization;

/**
 * Priorities of rasterized cells.
 */
public class FDSRasterization {
  /**
   * One bit per flag, so holes (4) win over solids (2), which win over cells that permit holes (1).
   */
  public static int getCellPriority(boolean hole, boolean solid, boolean permitsHole) {
    return (hole ? 4 : 0) | (solid ? 2 : 0) | (permitsHole ? 1 : 0);
  }
}
