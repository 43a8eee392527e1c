/*
 * Mirrors geometry through planes, one per non-null offset, by building a single 4×4 matrix in the
 * constructor and applying it to each object through the TransformTask base. getXFormForIteration
 * returns null, so every object gets the same stored matrix.
 */
package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitDouble;
import melvotra.util.Task;

public class MirrorTask extends TransformTask
{
  private final Matrix4d d_xform = new Matrix4d() ;
  
  public MirrorTask(
    PyroMod         mediator, 
    Collection<? extends IGeom>   l, 
    int             trgtIdx,
    int             srcIdx,
    UnitDouble      xOffset, 
    UnitDouble      yOffset, 
    UnitDouble      zOffset)
  {
    super(mediator, l, trgtIdx, srcIdx) ;
    
    // Starts from identity and multiplies in one mirrorMat per given axis, z then y then x; a null
    // offset skips that axis. Each plane's normal is the unit axis, and the offset, negated and in
    // geometry length units, is passed as the fourth coefficient.
    d_xform.setIdentity() ;
    if( zOffset != null)
      d_xform.mul(Util.mirrorMat(0d, 0d, 
                                 1d, 
                                 -zOffset.getValue(Geometry.GEOM_LENGTH_UNIT))) ; 
    if( yOffset != null)
      d_xform.mul(Util.mirrorMat(0d, 
                                 1d, 0d,
                                 -yOffset.getValue(Geometry.GEOM_LENGTH_UNIT))) ; 
    if( xOffset != null)
      d_xform.mul(Util.mirrorMat(1d, 0d, 0d, 
                                 -xOffset.getValue(Geometry.GEOM_LENGTH_UNIT))) ;
  }
  
  protected Object getXFormForIteration(int iter) 
  {
    return null ;
  }

  protected Task taskTransformObject(IGeom o, Object xform) 
  {
    // The per-iteration transform is always null here, as getXFormForIteration returns it.
    assert(xform == null) ;
    return o.taskTransform(d_xform) ;
  }
}
