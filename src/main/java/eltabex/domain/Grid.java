/*
 * Models a rectangular grid: an axis-aligned box between two corner points, cut along x, y and z
 * into arrays of cell lengths, with display settings and a list of attached vents. Construction
 * and imprint both cache the smallest x or y cell, and line positions are derived on demand by
 * adding cell lengths to the minimum corner. Whole-grid edits go through imprint, which
 * deep-copies another grid's geometry, and ImprintGridTask wraps that in an undoable task. The
 * static generateGridBoundaries methods transform each grid's corners, classify each pair of
 * boxes, split the faces of category 0 pairs and report inside and outside faces per grid.
 */
package eltabex.domain;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.geom.Vent;
import eltabex.geom.BoundsFunctions;
import eltabex.geom.BoundsFunctions.Bounds3D;
import eltabex.geom.BoundsFunctions.Face;
import eltabex.geom.Geometry;
import eltabex.geom.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;

public class Grid extends NamedPyroObject
{
  static final long serialVersionUID = 1L;

  /**
   * Loaded once at class initialization from the system class path, and getIcon hands out this
   * shared instance.
   */
  private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/3dgrid_smooth16.gif"));

  public static final int FACE_MIN_X = 0, FACE_MAX_X = 1, FACE_MIN_Y = 2,
                          FACE_MAX_Y = 3, FACE_MIN_Z = 4, FACE_MAX_Z = 5;

  private UnitPoint3D d_minPoint, d_maxPoint;
  /**
   * These are cell lengths, not positions. The x array needs at least one entry because init and
   * imprint read d_x[0].
   */
  private UnitDouble[] d_x, d_y, d_z;

  /**
   * Vents are held by reference and matched with equals, so attachVent keeps any vent to at most
   * one entry.
   */
  private List<Vent> d_attachedVents;

  /**
   * Cached smallest x or y cell. Only init and imprint refresh it, so writes through the arrays
   * returned by the division getters leave it stale.
   */
  private UnitDouble d_minxyDim;

  private String d_fyi;

  private Color d_color;

  private boolean d_syncTimeStep;

  public Grid(String name)
  {
    // The default grid is a 10 x 10 x 3 m box with 20, 20 and 6 divisions, so each cell is 0.5 m
    // along every axis.
    UnitPoint3D minPt = new UnitPoint3D(0, 0, 0, SI.METER),
                maxPt = new UnitPoint3D(10, 10, 3, SI.METER);

    init(name, minPt, maxPt, makeUniformDivisions(20, minPt.xu(), maxPt.xu()),
         makeUniformDivisions(20, minPt.yu(), maxPt.yu()),
         makeUniformDivisions(6, minPt.zu(), maxPt.zu()));
  }
  public Grid(String name, UnitPoint3D minPt, UnitPoint3D maxPt,
              int xNum, int yNum, int zNum)
  {
    init(name, minPt, maxPt, makeUniformDivisions(xNum, minPt.xu(), maxPt.xu()),
                             makeUniformDivisions(yNum, minPt.yu(), maxPt.yu()),
                             makeUniformDivisions(zNum, minPt.zu(), maxPt.zu()));
  }
  public Grid(String name, UnitPoint3D minPt, UnitPoint3D maxPt,
              UnitDouble[] x, UnitDouble[] y, UnitDouble[] z)
  {
    init(name, minPt, maxPt, x, y, z);
  }

  private void init(String name, UnitPoint3D minPoint, UnitPoint3D maxPoint,
                    UnitDouble[] x, UnitDouble[] y, UnitDouble[] z)
  {
    d_syncTimeStep = true;
    d_minPoint = minPoint;
    d_maxPoint = maxPoint;
    d_x = x; d_y = y; d_z = z;
    d_attachedVents = new ArrayList<Vent>();
    // The rename task from NamedPyroObject is run at once, so the name is set the same way as in a
    // rename.
    taskSetName(name).run();
    // Each cell is read in its own unit, but the minimum is tagged with the unit of the first x
    // cell.
    d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
  }

  public String getFYI()
  {
    return d_fyi == null ? "" : d_fyi;
  }
  public void setFYI(String fyi)
  {
    d_fyi = fyi;
    changedEvt();
  }

  /**
   * Get grid volume
   */
  public UnitDouble getVolume()
  {
    return Util.calcVolume(d_minPoint, d_maxPoint);
  }

  public boolean syncTimeStep()
  {
    return d_syncTimeStep;
  }
  public void setSyncTimeStep(boolean syncTimeStep)
  {
    d_syncTimeStep = syncTimeStep;
    changedEvt();
  }

  public void setColor(Color color)
  {
    d_color = color;
    changedEvt();
  }
  public Color getColor()
  {
    return d_color;
  }

  /**
   * Linear scan for the smallest entry. An empty array yields Double.MAX_VALUE.
   */
  private double getMinSpace(UnitDouble[] arr)
  {
    double minVal = Double.MAX_VALUE;
    for(int i=0; i<arr.length; ++i)
    {
      minVal = Math.min(minVal, arr[i].getValue(arr[i].getUnit()));
    }

    return minVal;
  }

  public Object clone()
  {
    // super.clone copies field references, so imprint then replaces them with copies. Without it,
    // the clone would share the division arrays and the vent list with this grid.
    Grid newGrid = (Grid)super.clone();
    newGrid.imprint(this);
    return newGrid;
  }

  public Task taskImprint(Grid grid)
  {
    return new ImprintGridTask(this, grid);
  }
  public void imprint(Grid grid)
  {
    assert this != grid;

    // The field writes below, including the rename, run between pauseUpdates and resumeUpdates,
    // and one changedEvt follows at the end.
    pauseUpdates(false);

    d_fyi = grid.d_fyi;
    taskSetName(grid.getName()).run();
    // Corners and each cell are cloned, so later edits to the source grid do not reach this one.
    d_minPoint = (UnitPoint3D)grid.d_minPoint.clone();
    d_maxPoint = (UnitPoint3D)grid.d_maxPoint.clone();

    d_x = new UnitDouble[grid.d_x.length];
    for(int i=0; i<grid.d_x.length; ++i)
    {
      d_x[i] = (UnitDouble)grid.d_x[i].clone();
    }
    d_y = new UnitDouble[grid.d_y.length];
    for(int i=0; i<grid.d_y.length; ++i)
    {
      d_y[i] = (UnitDouble)grid.d_y[i].clone();
    }
    d_z = new UnitDouble[grid.d_z.length];
    for(int i=0; i<grid.d_z.length; ++i)
    {
      d_z[i] = (UnitDouble)grid.d_z[i].clone();
    }
    // The list is copied, but the Vent objects stay shared with the source. A null list is carried
    // over as null.
    if(grid.d_attachedVents != null)
    {
      d_attachedVents = new ArrayList<Vent>(grid.d_attachedVents.size());
      for(Vent vent : grid.d_attachedVents)
      {
        d_attachedVents.add(vent);
      }
    }
    else
    {
      d_attachedVents = null;
    }
    // Recomputed from the copied cells rather than copied, so the cache matches the new d_x and
    // d_y.
    d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
    d_color = grid.d_color;
    d_syncTimeStep = grid.d_syncTimeStep;
    resumeUpdates();
    changedEvt();
  }

  /**
   * Get minimum x, y division size
   */
  public UnitDouble getMinXYDim()
  {
    return d_minxyDim;
  }

  public boolean equals(Object o)
  {
    // Compares cell counts and values, then name, color, time-step flag, corners and vents in
    // order. The FYI text is not compared.
    if(!(o instanceof Grid))
    {
      return false;
    }
    Grid otherGrid = (Grid)o;
    if(d_x.length != otherGrid.d_x.length ||
       d_y.length != otherGrid.d_y.length ||
       d_z.length != otherGrid.d_z.length)
    {
      return false;
    }
    for(int i=0; i<d_x.length; ++i)
    {
      if(!d_x[i].equals(otherGrid.d_x[i]))
      {
        return false;
      }
    }
    for(int i=0; i<d_y.length; ++i)
    {
      if(!d_y[i].equals(otherGrid.d_y[i]))
      {
        return false;
      }
    }
    for(int i=0; i<d_z.length; ++i)
    {
      if(!d_z[i].equals(otherGrid.d_z[i]))
      {
        return false;
      }
    }
    // getName is dereferenced on this grid unguarded, so a grid with a null name throws here.
    return getName().equals(otherGrid.getName()) &&
      (d_color == null ? otherGrid.d_color == null : d_color.equals(otherGrid.d_color)) &&
      d_syncTimeStep == otherGrid.d_syncTimeStep &&
      (d_minPoint == null ? otherGrid.d_minPoint == null : d_minPoint.equals(otherGrid.d_minPoint)) &&
      (d_maxPoint == null ? otherGrid.d_maxPoint == null : d_maxPoint.equals(otherGrid.d_maxPoint)) &&
      (d_attachedVents == null ? otherGrid.d_attachedVents == null : d_attachedVents.equals(otherGrid.d_attachedVents));
  }

  /**
   * Gives num equal lengths of (max - min) / num, always in meters whatever the units of min and
   * max. For example, min 0, max 10 and num 20 give twenty entries of 0.5 m. Every slot holds the
   * same UnitDouble instance. A num of zero returns an empty array, which makes init fail on
   * d_x[0] when used for x. A negative num throws NegativeArraySizeException.
   */
  public static UnitDouble[] makeUniformDivisions(int num, UnitDouble min, UnitDouble max)
  {
    UnitDouble[] divs = new UnitDouble[num];
    BaseUnit unit = SI.METER;
    double unitDiv = (max.getValue(unit) - min.getValue(unit)) / num;
    Arrays.fill(divs, new UnitDouble(unitDiv, unit));
    return divs;
  }

  public UnitPoint3D getMinPoint()
  {
    return d_minPoint;
  }
  public UnitPoint3D getMaxPoint()
  {
    return d_maxPoint;
  }

  /**
   * Returns the internal array, not a copy, so writes through it bypass changedEvt and the cached
   * minimum cell.
   */
  public UnitDouble[] getXDivisions()
  {
    return d_x;
  }
  public UnitDouble[] getYDivisions()
  {
    return d_y;
  }
  public UnitDouble[] getZDivisions()
  {
    return d_z;
  }

  /**
   * Turns n cell lengths into n + 1 line positions as running sums from min. For example, min 0
   * with cells 0.5, 0.5 and 1.0 gives 0, 0.5, 1.0 and 2.0. The first entry is the min object
   * itself, and each later one is a clone of the previous entry plus the next cell.
   */
  private UnitDouble[] convertDivisionsToPositions(UnitDouble min, UnitDouble max, UnitDouble[] divisions)
  {
    UnitDouble[] axisPositions = new UnitDouble[divisions.length + 1];

    axisPositions[0] = min;

    for(int i=1; i<axisPositions.length; ++i)
    {
      axisPositions[i] = (UnitDouble)axisPositions[i-1].clone();
      axisPositions[i] = axisPositions[i].add(divisions[i-1]);
    }

    return axisPositions;
  }
  public UnitDouble[] getXLinePositions()
  {
    return convertDivisionsToPositions(d_minPoint.xu(), d_maxPoint.xu(), d_x);
  }
  public UnitDouble[] getYLinePositions()
  {
    return convertDivisionsToPositions(d_minPoint.yu(), d_maxPoint.yu(), d_y);
  }
  public UnitDouble[] getZLinePositions()
  {
    return convertDivisionsToPositions(d_minPoint.zu(), d_maxPoint.zu(), d_z);
  }

  public Icon getIcon()
  {
    return ICON;
  }

  /**
   * Linear search with vent.equals. It returns -1 when no entry matches.
   */
  public int ventIndex(Vent vent)
  {
    for(int i=0; i<d_attachedVents.size(); ++i)
    {
      if(vent.equals(d_attachedVents.get(i)))
      {
        return i;
      }
    }

    return -1;
  }

  public boolean attachVent(Vent vent)
  {
    // A vent equal to one already attached is refused with false, and the list is unchanged.
    if(ventIndex(vent) >= 0) return false;

    d_attachedVents.add(vent);
    return true;
  }

  public boolean detachVent(Vent vent)
  {
    int index = ventIndex(vent);
    if(index < 0) return false;

    d_attachedVents.remove(index);
    return true;
  }

  /**
   * The name doubles as the unique identifier, so a rename changes it.
   */
  public String getUniqueID()
  {
    return getName();
  }
  public Object getUniqueTypeKey()
  {
    return "Grid";
  }

  /**
   * Supplies the matrix applied to a grid's two corner points before its bounds are built.
   */
  public static interface IGridXformer
  {
    public Matrix4d getXform(Grid grid);
  }
  public static class GridClipResult
  {
    public final Vector<Face> d_facesOutside = new Vector<Face>(), d_facesInside = new Vector<Face>();
    public boolean d_allWithinAnotherGrid = false;
  }
  public static Map<Grid, GridClipResult> generateGridBoundaries(Collection<? extends Grid> inpGrids,
                                                                 boolean includeWithinGridBoundaries)
  {
    // One identity matrix is shared by every grid, so corners are used untransformed.
    final Matrix4d xform = new Matrix4d();
    xform.setIdentity();
    IGridXformer unityXform = new IGridXformer()
    {
      public Matrix4d getXform(Grid grid)
      {
        return xform;
      }
    };

    Map<Grid, GridClipResult> rv = new theHashMap<Grid, GridClipResult>(inpGrids.size(), 1, new PtrHasher());

    generateGridBoundaries(inpGrids, rv, unityXform, includeWithinGridBoundaries);

    return rv;
  }
  public static Map<Grid, GridClipResult> generateGridBoundaries(Collection<? extends Grid> inpGrids,
                                                                 IGridXformer xformer,
                                                                 boolean includeWithinGridBoundaries)
  {
    Map<Grid, GridClipResult> rv = new theHashMap<Grid, GridClipResult>(inpGrids.size(), 1, new PtrHasher());
    generateGridBoundaries(inpGrids, rv, xformer, includeWithinGridBoundaries);
    return rv;
  }
  /**
   * Fills rv with a fresh result per grid and returns the transformed bounds in the order of
   * inpGrids.toArray. A grid flagged as wholly inside another gets no faces at all unless
   * includeWithinGridBoundaries is set.
   */
  public static Bounds3D[] generateGridBoundaries(Collection<? extends Grid> inpGrids,
                                                  Map<Grid, GridClipResult> rv,
                                                  IGridXformer xformer,
                                                  boolean includeWithinGridBoundaries)
  {
    Grid[] grids = inpGrids.toArray(new Grid[inpGrids.size()]);

    for(Grid grid : grids)
    {
      // Every grid gets its result up front, so the rv.get calls below find an entry for each
      // input grid.
      rv.put(grid, new GridClipResult());
    }

    Unit unit = Geometry.GEOM_LENGTH_UNIT;
    Bounds3D[] bounds = new Bounds3D[grids.length];
    Vector<Face>[] faces = new Vector[grids.length];
    for(int i=0; i<grids.length; ++i)
    {
      Grid grid = grids[i];
      Matrix4d gridXform = xformer.getXform(grid);
      Point3d mn = grid.getMinPoint().getPoint3dValue(unit),
        mx = grid.getMaxPoint().getPoint3dValue(unit);
      // Both corners are transformed separately, and the bounds are rebuilt from the transformed
      // points.
      gridXform.transform(mn);
      gridXform.transform(mx);

      bounds[i] = new Bounds3D(mn.x, mx.x, mn.y,
        mx.y, mn.z, mx.z);

      // Each grid starts with its six box faces as its working list, and a split replaces this
      // vector.
      faces[i] = new Vector<Face>(6);
      for(int j=0; j<6; ++j)
      {
        faces[i].add(bounds[i].d_faces[j]);
      }
    }

    // Holds one category per unordered pair, in the order (0,1), (0,2), ..., (1,2), ..., so n
    // grids give n(n-1)/2 entries.
    Vector<Integer> boundsCategories = new Vector<Integer>();

    //Get grid interaction information (store in "boundsCategories"),
    //and figure out if any of the grids are completely within any
    //other grid.
    for(int i=0; i<bounds.length; ++i)
    {
      Bounds3D boundsItem = bounds[i];
      for(int j=i+1; j<bounds.length; ++j)
      {
        int category = BoundsFunctions.categorizeBoundaries(boundsItem, bounds[j]);
        boundsCategories.add(category);

        if(category == 2)// bnds1 inside bnds0
        {
          // All containment flags are set before any splitting, so the second pass skips contained
          // grids no matter where they appear in the order.
          rv.get(grids[j]).d_allWithinAnotherGrid = true;
        }
        else if(category == 3)// bnds0 inside bnds1
        {
          rv.get(grids[i]).d_allWithinAnotherGrid = true;
        }
      }
    }
    // Reads boundsCategories in the same pair order as the first pass, so it must advance once per
    // pair, skipped ones included.
    int catIndex = 0;

    //Split up grid boundaries that intersect
    for(int i=0; i<bounds.length; ++i)
    {
      GridClipResult cr0 = rv.get(grids[i]);
      if(cr0.d_allWithinAnotherGrid && !includeWithinGridBoundaries)
      {
        //Skip this grid's pair categories to keep the index aligned
        catIndex += bounds.length - i - 1;
        continue;
      }
      Bounds3D bnds0 = bounds[i];
      // The loop header advances catIndex, so the continue statements still keep it aligned. With
      // three grids, entries 0, 1 and 2 hold pairs (0,1), (0,2) and (1,2). If grid 0 is skipped,
      // catIndex jumps by 2 to reach (1,2).
      for(int j=i+1; j<bounds.length; ++j, ++catIndex)
      {
        GridClipResult cr1 = rv.get(grids[j]);
        if(cr1.d_allWithinAnotherGrid && !includeWithinGridBoundaries) continue;
        Bounds3D bnds1 = bounds[j];

        int category = boundsCategories.get(catIndex);
        // Only category 0 pairs are split, and any other category leaves both face lists as they
        // are.
        if(category != 0) continue;

        Vector<Face> bnds0OutsideFaces = faces[i],
          bnds1OutsideFaces = faces[j];

        // The current lists go in as input and fresh vectors receive the result, so a grid paired
        // with several others is split pair by pair, each time from its already split faces.
        faces[i] = new Vector<Face>();
        faces[j] = new Vector<Face>();

        BoundsFunctions.divideBoundaries(cr0.d_facesInside, cr1.d_facesInside,
          faces[i],
          faces[j],
          bnds0OutsideFaces,
          bnds1OutsideFaces,
          bnds0, bnds1);
      }
    }
    for(int i=0; i<faces.length; ++i)
    {
      GridClipResult cr = rv.get(grids[i]);
      if(cr.d_allWithinAnotherGrid && !includeWithinGridBoundaries) continue;
      // The faces left after every split become the grid's outside faces.
      cr.d_facesOutside.addAll(faces[i]);
    }

    return bounds;
  }

  /**
   * Makes replacing a grid's contents undoable: the constructor snapshots the target into a holder
   * grid, run imprints the new data, and undo imprints the snapshot back.
   */
  private static class ImprintGridTask implements Task
  {
    private final Grid d_target, d_holder, d_newData;

    public ImprintGridTask(Grid target, Grid newData)
    {
      d_target = target;
      d_newData = newData;

      // The snapshot is taken when the task is built, not when it runs. newData is kept by
      // reference, so changes made to it before run are applied.
      d_holder = new Grid(target.getName());
      d_holder.imprint(target);
    }

    public boolean canUndo()
    {
      return true;
    }

    public void undo()
    {
      d_target.imprint(d_holder);
    }

    public void run()
    {
      d_target.imprint(d_newData);
    }

    public int getEst()
    {
      return 0;
    }
  }
}
