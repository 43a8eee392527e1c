package eltabex.mv;

import java.awt.Color;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.gui.Modifiable;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderable;

/**
 * Grid snapper.
 */
public class SnapToGrid extends IRenderable
    implements Snapper, Modifiable
{
  private double d_spacing;
  private Color d_lineColor;
  private Color d_pointColor;
  private boolean d_linesVisible;
  private boolean d_pointsVisible;
  private boolean d_modified;
  private Camera d_baseCamera;
  
  /**
   * Creates a SnapToGrid object, whose spacing is defined accordingly
   *
   * @param GridSpacing : Grid Spacing
   */
  public SnapToGrid(double GridSpacing)
  {
    d_spacing = GridSpacing;
    d_modified = false;
    
    d_lineColor = Color.BLACK;
    d_pointColor = Color.WHITE;
    
    d_pointsVisible = true;
    d_linesVisible = true;
    
    nativeConstructed(SnapToGrid.class);
  }

  /**
   * Write current state of object to native.
   */
  @Override
  public void writeNativeData(INativeStream stream)
  {
    // The native reader expects this order: spacing, line RGBA, point RGBA, line and point
    // visibility, then the base camera.
    stream.writeDouble(d_spacing);
    stream.writeFloats(d_lineColor.getComponents(new float[4]));
    stream.writeFloats(d_pointColor.getComponents(new float[4]));
    stream.writeBooleans(d_linesVisible, d_pointsVisible);
    stream.write(d_baseCamera);
  }

  /**
   * Returns the class to use to stream object to native engine.
   *
   * @return Class to use to represent on the native engine side.
   */
  @Override
  public Class resolveNativeClass()
  {
    return SnapToGrid.class;
  }
  
  /**
   * Marks the grid as modified; the origin values themselves are not stored.
   */
  public void setOrigin(double x, double y, double z)
  {
    // The coordinates are ignored. Only the modified flag is set, and the object is marked dirty.
    setModified(true);
  } 
  
  /**
   * Redefines the spacing of the grid
   *
   * @param GridSpacing : New Grid Spacing
   */
  public void setSpacing(double GridSpacing)
  {
    // Spacing must be non-zero, because every snap computation divides by it. A spacing change
    // also sets the modified flag, while color and visibility changes only mark the object dirty.
    d_spacing = GridSpacing;
    setModified(true);
  }
    
  /**
   * Gets the spacing of the grid
   *
   * @return distance between grid points
   */
  public double getSpacing()
  {
    return d_spacing;
  }  
  
  public void setLineColor(Color c)
  {
    d_lineColor = c;
    markNativeDirty();
  }
  
  public void setPointColor(Color c)
  {
    d_pointColor = c;
    markNativeDirty();
  }
  
  public void setLinesVisible(boolean flag)
  {
    d_linesVisible = flag;
    markNativeDirty();
  }
  
  public void setPointsVisible(boolean flag)
  {
    d_pointsVisible = flag;
    markNativeDirty();
  }
  
  /**
   * Specifies a base camera. Camera's transformation is multiplied by
   * composed model transformation.
   *
   * @param cam Camera to use as base.
   */
  public void setBaseCamera(Camera cam)
  {
    d_baseCamera = cam;
    markNativeDirty();
  }
  
  public double[] getXSnaps(double x0, double x1)
  {
    // This returns the grid values from x0 (inclusive) up to x1 (exclusive), and requires x0 <=
    // x1. Example with spacing 1: (0.3, 3.0) gives [1, 2]. (0.2, 0.8) gives an empty array.
    double bx0 = Math.ceil(x0 / d_spacing) * d_spacing;
    double bx1 = Math.floor(x1 / d_spacing) * d_spacing;
    
    // exclude the upper bound when it lies exactly on a grid line
    if (x1 == bx1)
      bx1 -= d_spacing;
    
    double sab = bx1 - bx0;
    int nsteps = (int) Math.round(sab / d_spacing) + 1;
    double[] obuf = new double[nsteps];
    
    double xs = bx0;
    for (int i=0;i<nsteps;i++)
    {
      obuf[i] = xs;
      xs += d_spacing;
    }

    return obuf;
  }

  /**
   * The grid is uniform, so Y and Z use the same spacing as X.
   */
  public double[] getYSnaps(double y0, double y1)
  {
    return getXSnaps(y0, y1);
  }

  public double[] getZSnaps(double z0, double z1)
  {
    return getXSnaps(z0, z1);
  }
      
  @Override
  public Point3d getSnapPoint(Point3d P, Vector3d V, double Lim)
  {    
    // Snaps within the grid plane perpendicular to the axis closest to the view vector. The
    // coordinate along that axis is kept.
    int plane = Util.getClosestAxis(V);
    switch (plane)
    {
    case 0:
      return this.getXPlaneSnapPoint(P, Lim);
    case 1:
      return this.getYPlaneSnapPoint(P, Lim);          
    case 2:
      return this.getZPlaneSnapPoint(P, Lim);          
    }
    
    // Reached only if the closest axis is not 0, 1 or 2.
    assert(false);
    return null;
  } 
  
  public Point3d getXPlaneSnapPoint(Point3d P, double Lim)
  {    
    Point2d p2 = getPlaneSnapPoint(P.y, P.z, Lim);
    
    if (p2 == null)
      return null;
    
    return new Point3d(P.x, p2.x, p2.y);
  }
  
  public Point3d getYPlaneSnapPoint(Point3d P, double Lim)
  {    
    Point2d p2 = getPlaneSnapPoint(P.x, P.z, Lim);
    
    if (p2 == null)
      return null;
    
    return new Point3d(p2.x, P.y, p2.y);
  }

  public Point3d getZPlaneSnapPoint(Point3d P, double Lim)
  {    
    Point2d p2 = getPlaneSnapPoint(P.x, P.y, Lim);    
    
    if (p2 == null)
      return null;
    
    return new Point3d(p2.x, p2.y, P.z);   
  }
  
  /**
   * Each coordinate snaps on its own. A coordinate farther than lim from its nearest line is kept.
   * Null is returned only when neither coordinate snaps. Example with spacing 0.5 and lim 0.1:
   * (1.08, 0.7) gives (1.0, 0.7).
   */
  private Point2d getPlaneSnapPoint(double x, double y, double lim)
  {    
    double x1 = Math.round(x / d_spacing) * d_spacing;
    double y1 = Math.round(y / d_spacing) * d_spacing;      
    
    boolean tx = Math.abs(x - x1) <= lim;
    boolean ty = Math.abs(y - y1) <= lim;      
    
    if (!tx && !ty)
      return null;

    if (!tx)
      x1 = x;

    if (!ty)
      y1 = y;      
    
    return new Point2d(x1, y1);
  }
  
  @Override
  public AABox getSnapBox(Point3d P, Vector3d M, double Lim)
  { 
    // Returns the grid cell that contains P. M and Lim are not used. Example with spacing 0.5: P.x
    // = 1.2 gives x from 1.0 to 1.5.
    double iSpacing = 1.0 / d_spacing;  
    
    double midx = P.x * iSpacing; 
    double midy = P.y * iSpacing; 
    double midz = P.z * iSpacing; 
    
    double x0 = Math.floor(midx) * d_spacing; 
    double y0 = Math.floor(midy) * d_spacing; 
    double z0 = Math.floor(midz) * d_spacing; 
    
    double x1 = Math.ceil(midx) * d_spacing;
    double y1 = Math.ceil(midy) * d_spacing;
    double z1 = Math.ceil(midz) * d_spacing;
     
    // When P lies exactly on a grid line, floor and ceil agree. The box is then widened by one
    // spacing. Example with spacing 0.5: P.x = 1.0 gives x from 1.0 to 1.5.
    if (x0 == x1)
          x1 += d_spacing;
    
    if (y0 == y1)
          y1 += d_spacing;
    
    if (z0 == z1)
          z1 += d_spacing;    
    
    return new AABox(x0, y0, z0, x1, y1, z1);
  }
   
  /**
   * Asks whether there are modifications since the last save
   * @return a flag saying if it is modified or not
   */
  @Override
  public boolean isModified()
  {
    return d_modified;
  }
  
  /** 
   * Set modified/not modified
   * @param m : Class modified or not
   */
  @Override
  public void setModified(boolean m)
  {
    d_modified = m;
    // Only setting the flag to true marks the object dirty. Clearing it after a save sends
    // nothing.
    if (m) this.markNativeDirty();
  }
  
}
