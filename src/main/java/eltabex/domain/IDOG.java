/*
 * Tells which rotation an object may take about an axis. Each of the three shared instances
 * returns the same answer for every axis: ROT_FREE, ROT_90 or ROT_NONE.
 */
package eltabex.domain;

public interface IDOG
{
  public static final int
    X = 0, Y = 1, Z = 2;

  public static final int
    ROT_NONE = 0, ROT_90 = 1, ROT_FREE = 2;

  public static final IDOG
    FREE = new IDOG()
    {
      public int getAllowedRotation(int axis)
      {
        return ROT_FREE;
      }
    },
    ALIGNED = new IDOG()
    {
      public int getAllowedRotation(int axis)
      {
        return ROT_90;
      }
    },
    NONE = new IDOG()
    {
      public int getAllowedRotation(int axis)
      {
        return ROT_NONE;
      }
    };

  public int getAllowedRotation(int axis);
}
