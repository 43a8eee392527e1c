package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFace;
import eltabex.geom.Geometry;
import eltabex.geom.Util;

import melvotra.rasterization.ARasterization;
import melvotra.rasterization.IFragGenerator;
import melvotra.rasterization.Raster3D;

/**
 * Rasterization of one FDSObject on one grid's raster. It keeps one ObjectRasterization per face,
 * plus one for the interior when the object is solid.
 */
public class FDSObjGridRasterization {
  private final Grid d_grid;
  private final FDSObject d_obj;
  private final FDSObjectRasterization d_parentRast;
  private final Raster3D<FDSObject> d_raster;

  // NOTE: this is null when the object is not solid or has not been rasterized.
  private ObjectRasterization d_interiorRasterization = null;

  // All faces start out not rasterized, so the array is null.  Rasterized faces have a corresponding non-null entry in the array.
  private ObjectRasterization[] d_faceRasterizations = null;

  // Used to turn rasterize updates on/off: should be on by default.
  private boolean d_updatesPaused = false;

  // Begin dirty so rasterize() will actually do something first. This is also to indicate when obj has changed and needs to be re-rasterized.
  private boolean d_rasterDirty = true;

  public FDSObjGridRasterization(FDSObject obj, Grid grid, FDSObjectRasterization parentRast, Raster3D<FDSObject> raster) {
    d_parentRast = parentRast;
    d_grid = grid;
    d_raster = raster;
    d_obj = obj;
  }

  /**
   * Unlike objChanged(), this does not call unrasterize(). It only drops the references, and the
   * next rasterize() builds new ones.
   */
  protected void gridChanged() {
    // must re-rasterize
    d_rasterDirty = true;

    // interior & faces have to be recalculated, so eliminate cached (now invalid) references
    d_faceRasterizations = null;
    d_interiorRasterization = null;
  }

  /**
   * Unrasterize before marking dirty, so the old rasterizations leave the raster before
   * rasterize() adds replacements.
   */
  protected void objChanged() {
    // must unrasterize now: the previous rasterizations no longer match the object
    unrasterize();

    d_rasterDirty = true;
  }

  /**
   * NOTE: FOR NO other class should rasterize or unrasterize methods be exposed.
   */
  protected void rasterize() {
    if (!d_rasterDirty) {
      return;
    }

    // d_rasterDirty stays true here, so rasterizing resumes once the grid is enabled again.
    if (!d_grid.isEnabled()) {
      unrasterize();  // free stored Rasterizations
      fireChanged();
      return;
    }

    Unit units = Geometry.GEOM_LENGTH_UNIT;

    // temporarily turn off updates so we don't have a million change events
    d_updatesPaused = true;

    // One slot per face, indexed like d_obj.getFace(i). A solid passes all faces and the interior
    // to a single rasterizeSolid call. A non-solid rasterizes each face alone as a convex polygon.
    d_faceRasterizations = new ObjectRasterization[d_obj.getNumFaces()];
    if (d_obj.isSolid()) {
      Point3d[][] faceVerts = new Point3d[d_obj.getNumFaces()][];
      for (int i=0; i < d_obj.getNumFaces(); i++) {
        IFace f = d_obj.getFace(i);
        d_faceRasterizations[i] = new ObjectRasterization(f.getFDSFragGenerator());

        // faceVerts[i] must stay aligned with d_faceRasterizations[i].
        faceVerts[i] = Util.convertArray(units, f.getVerts());

      }

      d_interiorRasterization = new ObjectRasterization(d_obj.getInteriorFragGenerator());
      d_raster.rasterizeSolid(d_interiorRasterization, d_faceRasterizations, faceVerts);
    } else {
      // rasterize each of the faces
      for (int i=0; i < d_obj.getNumFaces(); i++) {
        IFace f = d_obj.getFace(i);
        d_faceRasterizations[i] = new ObjectRasterization(f.getFDSFragGenerator());

        Point3d[] verts = Util.convertArray(units, f.getVerts());
        d_raster.rasterizeConvexPolygon(d_faceRasterizations[i], verts);
      }
      d_interiorRasterization = null;
    }

    // re-enable updates
    d_updatesPaused = false;

// NOTE: WE ARE CLEAN after rasterization.
    d_rasterDirty = false;
    // Updates were paused while building, so this one event stands for every cell added above.
    fireChanged();
  }

  /**
   * Does nothing when there is nothing rasterized. Unlike rasterize(), it fires no event
   * afterwards, and it leaves d_rasterDirty unchanged.
   */
  protected void unrasterize() {
    if (d_faceRasterizations == null) {
      return;  // Don't need to worry about firing events or resetting fields.
    }

    // temporarily pause updates:
    d_updatesPaused = true;

    // get rid of all the rasterizations
    for (ObjectRasterization rast : d_faceRasterizations) {
      d_raster.removeRasterization(rast);
    }

    if (d_interiorRasterization != null) {
      d_raster.removeRasterization(d_interiorRasterization);
    }

    d_faceRasterizations = null;
    d_interiorRasterization = null;

    // re-enable updates:
    d_updatesPaused = false;
  }

  public ObjectRasterization getInteriorRasterization() {
    return d_interiorRasterization;
  }

  public ObjectRasterization[] getFaceRasterizations() {
    if (d_faceRasterizations == null) {
      // Gives an empty array rather than null before rasterizing, after a grid change, or after
      // unrasterize().
      return new ObjectRasterization[0];  // return an empty array
    }

    return d_faceRasterizations;
  }

  public Collection<FDSObject> getFrags(boolean merged) {
    ObjectRasterization[] faceRasterizations = getFaceRasterizations();
    ObjectRasterization interiorRasterization = getInteriorRasterization();
    List<ObjectRasterization> rasts = new ArrayList<ObjectRasterization>(Arrays.asList(faceRasterizations));
    if (interiorRasterization != null) {
      rasts.add(interiorRasterization);
    }
    // Returns only this object's fragments on this grid. Merging happens within the raster.
    return Arrays.asList(d_raster.getFrags(rasts, merged));
  }

  /**
   *
   * @return the number of cells in this object's rasterization
   */
  public int getNumCells() {
    int numCells = 0;
    for (ObjectRasterization rast : getFaceRasterizations()) {
      numCells += rast.getCells().size();
    }
    ObjectRasterization interiorRast = getInteriorRasterization();
    if (interiorRast != null) {
      numCells += interiorRast.getCells().size();
    }
    return numCells;
  }

  /**
   * Suppressed while paused, so a bulk build or teardown does not forward one event per cell.
   */
  private void fireChanged() {
    if (d_updatesPaused) {
      return;
    }
    d_parentRast.fireChanged();
  }


  /**
   * Face or interior rasterization that reports every cell change to the owning grid
   * rasterization.
   */
  public class ObjectRasterization extends ARasterization<FDSObject> {
    private final IFDSFragGenerator d_fragGenerator;

    public ObjectRasterization(IFDSFragGenerator fragGenerator) {
      d_fragGenerator = fragGenerator;
    }

    @Override
    public IFragGenerator<? extends FDSObject> getFragGenerator() {
      return d_fragGenerator;
    }

    public IFDSFragGenerator getFDSFragGenerator() {
      return d_fragGenerator;
    }

    @Override
    public void addCell(Point3i cell) {
      super.addCell(cell);
      FDSObjGridRasterization.this.fireChanged();
    }

    @Override
    public void removeCell(Point3i cell) {
      super.removeCell(cell);
      FDSObjGridRasterization.this.fireChanged();
    }

    @Override
    public void clear() {
      super.clear();
      FDSObjGridRasterization.this.fireChanged();
    }
  }
}
