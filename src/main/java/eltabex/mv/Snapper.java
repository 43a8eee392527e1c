package eltabex.mv;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;

/**
 * Defines snapping behavior.
 */
public interface Snapper
{
  /**
   * Returns the location of a snap point that is nearest to the given 3D
   * position according to the provided limit and maybe even the view vector.
   * Vector is meant for interactive snapping systems. For example, snap-to-point
   * systems might use the view vector to determine the plane relative to the
   * camera screen to search for CPs.
   *
   * @param P Position.
   * @param V View vector.
   * @param Lim Limit distance.
   *
   * @return Snap point. Null if no snappable thing was found.
   */
  public Point3d getSnapPoint(Point3d P, Vector3d V, double Lim);
  
  /**
   * Gets a box encompassing all possible snap locations for the specified scene
   * position and view vector. Quick and dirty.
   *
   * @param P Position.
   * @param V View vector.
   * @param Lim Search distance limit.
   *
   * @return Box. Never null.
   */
  public AABox getSnapBox(Point3d P, Vector3d V, double Lim);
}
