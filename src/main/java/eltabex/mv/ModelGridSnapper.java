package eltabex.mv;

import java.util.Arrays;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.units.UnitDouble;

/**
 * Snaps a pick ray to the lines of a Grid. Line positions are cached per axis in
 * Geometry.GEOM_LENGTH_UNIT and are read with Arrays.binarySearch, so each axis must be in
 * ascending order.
 */
public class ModelGridSnapper implements Snapper
{

    /** Grid referenced by this snapper */
    private Grid d_grid;
    
    /**
     * These 3 fields are used to cache the location of grid lines, they need
     * to be recomputed anytime that the grid changes.  They are in "double" form
     * so that they can be combined with other vector three space methods easier. 
     */
    private double[] d_xSnaps;
    private double[] d_ySnaps;
    private double[] d_zSnaps;    
    
    
    /**
     * Class constructor
     * @param grid grid that this snapper should snap to
     * 
     * The grid must not be modified while it is referenced by this snapper.  You can
     * call resetData if the grid is modified.
     */
    public ModelGridSnapper(Grid grid)
    {
        d_grid = grid;
        // The caches must be filled before any snap call. Later grid changes are only seen after
        // resetData is called again.
        resetData();
    }
    
    
    
    /**
     * Updates this snapper based on model changes
     */
    public void resetData()
    {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        Point3d minPoint = d_grid.getMinPoint().getValue(lengthUnit);
        Point3d maxPoint = d_grid.getMaxPoint().getValue(lengthUnit);
        
        UnitDouble[] xSnaps = d_grid.getXLinePositions();
        d_xSnaps = new double[xSnaps.length];
        for (int i = 0; i < xSnaps.length; i++)
            d_xSnaps[i] = xSnaps[i].getValue(lengthUnit);
        // The end lines are set to exactly the bounds that getSnapBox and FindPointWithinGrid
        // compare against. A point at maxPoint.x is then found in the array and lands in the last
        // cell. An axis with no lines stays empty.
        if (xSnaps.length > 0)
        {
            // Force the first (x min) and last (x max) snaps onto the boundary
            // indicated by minpoint and maxpoint
            d_xSnaps[0] = minPoint.x;
            d_xSnaps[d_xSnaps.length - 1] = maxPoint.x;
        }
            
        
        UnitDouble[] ySnaps = d_grid.getYLinePositions();
        d_ySnaps = new double[ySnaps.length];
        for (int i = 0; i < ySnaps.length; i++)
            d_ySnaps[i] = ySnaps[i].getValue(lengthUnit);
        if (ySnaps.length > 0)
        {
            d_ySnaps[0] = minPoint.y;
            d_ySnaps[d_ySnaps.length - 1] = maxPoint.y;
        }
        
        UnitDouble[] zSnaps = d_grid.getZLinePositions();
        d_zSnaps = new double[zSnaps.length];
        for (int i = 0; i < zSnaps.length; i++)
            d_zSnaps[i] = zSnaps[i].getValue(lengthUnit);
        if (zSnaps.length > 0)
        {
            d_zSnaps[0] = minPoint.z;
            d_zSnaps[d_zSnaps.length - 1] = maxPoint.z;
        }
            
    }
    
    
    
    /**
     * Retrieves the snapped grid
     * @return snapped grid
     */
    public Grid getGrid()
    {
        return d_grid;
    }
    

    
    /**
     * Retrieves all x snap point which lie within the range given
     * @param start beginning value
     * @param end ending value
     * @return x positions of the grid lines from start up to (but not
     * including) end
     */
    public double[] getXSnaps(double start, double end)
    {
        // A negative result is -(insertion point) - 1, so this gives the index of the first line
        // >= start. With snaps {0,1,2,3}, start 0.5 gives index 1. End 2 is found at index 2, so
        // the result is {1}. A line equal to start is included and one equal to end is not. end
        // must not be below start, or the array size is negative.
        int bsIndex = Arrays.binarySearch(d_xSnaps, start);
        if (bsIndex < 0)
            bsIndex = -(bsIndex + 1);
        int beIndex = Arrays.binarySearch(d_xSnaps, end);
        if (beIndex < 0)
            beIndex = -(beIndex + 1);

        double[] rVal = new double[beIndex - bsIndex];
        System.arraycopy(d_xSnaps, bsIndex, rVal, 0, beIndex - bsIndex);
        
        return rVal;
    }

    
    
    /**
     * Retrieves all y snap point which lie within the range given
     * @param start beginning value
     * @param end ending value
     * @return y positions of the grid lines from start up to (but not
     * including) end
     */
    public double[] getYSnaps(double start, double end)
    {
        // Same insertion-point rule as getXSnaps, applied to the y lines.
        int bsIndex = Arrays.binarySearch(d_ySnaps, start);
        if (bsIndex < 0)
            bsIndex = -(bsIndex + 1);
        int beIndex = Arrays.binarySearch(d_ySnaps, end);
        if (beIndex < 0)
            beIndex = -(beIndex + 1);

        double[] rVal = new double[beIndex - bsIndex];
        System.arraycopy(d_ySnaps, bsIndex, rVal, 0, beIndex - bsIndex);
        
        return rVal;
    }
    
    
    
    /**
     * Retrieves all z snap point which lie within the range given
     * @param start beginning value
     * @param end ending value
     * @return z positions of the grid lines from start up to (but not
     * including) end
     */
    public double[] getZSnaps(double start, double end)
    {
        // Same insertion-point rule as getXSnaps, applied to the z lines.
        int bsIndex = Arrays.binarySearch(d_zSnaps, start);
        if (bsIndex < 0)
            bsIndex = -(bsIndex + 1);
        int beIndex = Arrays.binarySearch(d_zSnaps, end);
        if (beIndex < 0)
            beIndex = -(beIndex + 1);

        double[] rVal = new double[beIndex - bsIndex];
        System.arraycopy(d_zSnaps, bsIndex, rVal, 0, beIndex - bsIndex);
        
        return rVal;
    }
    
    
    
    /**
     * This is the key method -- it snaps a ray to the model's grid and returns
     * the point that the line snaps to
     * @param point point on the line to snap
     * @param direction direction of the line to snap
     * @param tolerance distance from end points or planes of intersection at which
     * a different snap is invoked
     * @return point in 3 space in model coordinates that represents the chosen snap
     * location.  Returns null if no snap is found
     */
    public Point3d getSnapPoint(Point3d point, Vector3d direction, double tolerance)
    {
        // Null means the ray's closest point to the grid center is more than tolerance outside the
        // bounds.
        Point3d snapPoint = FindPointWithinGrid(point, direction, tolerance);
        if (snapPoint == null)
            return null;
        
        // snapPoint is already inside the bounds, so getSnapBox returns null here only when an
        // axis has fewer than two lines.
        AABox snapBox = getSnapBox(snapPoint);
        if (snapBox == null)
            return null;
        
        // get a simple snap point that is the best of the 8 points in the corners of
        // the snapBox, and which is closest to the snap point
        Point3d simpleSnapPoint = new Point3d();
        double diff1, diff2;
        // On each axis, pick the nearer face of the cell. A tie goes to the min face: box x 2..4
        // with snapPoint.x 3 gives 2.
        diff1 = snapBox.getMaxX() - snapPoint.x;
        diff2 = snapPoint.x - snapBox.getMinX();
        if (diff1 < diff2)
            simpleSnapPoint.x = snapBox.getMaxX();
        else
            simpleSnapPoint.x = snapBox.getMinX();
        
        diff1 = snapBox.getMaxY() - snapPoint.y;
        diff2 = snapPoint.y - snapBox.getMinY();
        if (diff1 < diff2)
            simpleSnapPoint.y = snapBox.getMaxY();
        else
            simpleSnapPoint.y = snapBox.getMinY();
        
        diff1 = snapBox.getMaxZ() - snapPoint.z;
        diff2 = snapPoint.z - snapBox.getMinZ();
        if (diff1 < diff2)
            simpleSnapPoint.z = snapBox.getMaxZ();
        else
            simpleSnapPoint.z = snapBox.getMinZ();

        
        // 0, 1 and 2 are the x, y and z axes
        switch (Util.getClosestAxis(direction))
        {
            case 0:
                // The coordinate along the closest view axis keeps snapPoint's value. Only the two
                // in-plane coordinates may snap.
                return getXPlaneSnapPoint(snapPoint, simpleSnapPoint, tolerance);
            case 1:
                return getYPlaneSnapPoint(snapPoint, simpleSnapPoint, tolerance);
            case 2:
                return getZPlaneSnapPoint(snapPoint, simpleSnapPoint, tolerance);
            default:
                assert (false);
                return null;
        }
    }
    
    
    
    /**
     * Computes the closest snap point to a line intersecting the snapBox which lies
     * along the plane x = snapBox.x based on the snap points passed in. 
     * @param snapPoint centroid of box of potential snap points that a line
     * intersects
     * @param simpleSnapPoint closest snap point to the line (a point in the set
     * of snap points that described snapBox)
     * @return nearest snap point to the line that lies along this plane or null
     * if neither in-plane coordinate of the snap point is within tolerance.
     */
    public Point3d getXPlaneSnapPoint(Point3d snapPoint, Point3d simpleSnapPoint,
            double tolerance)
    {
        Point2d pt = getPlaneSnapPoint(snapPoint.y, snapPoint.z,
                simpleSnapPoint.y, simpleSnapPoint.z, tolerance);
        return pt == null ? null : new Point3d(snapPoint.x, pt.x, pt.y);
    }



    /**
     * Computes the closest snap point to a line intersecting the snapBox which lies
     * along the plane y = snapBox.y based on the snap points passed in. 
     * @param snapPoint centroid of box of potential snap points that a line
     * intersects
     * @param simpleSnapPoint closest snap point to the line (a point in the set
     * of snap points that described snapBox)
     * @return nearest snap point to the line that lies along this plane or null
     * if neither in-plane coordinate of the snap point is within tolerance.
     */
    public Point3d getYPlaneSnapPoint(Point3d snapPoint, Point3d simpleSnapPoint,
            double tolerance)
    {
        Point2d pt = getPlaneSnapPoint(snapPoint.x, snapPoint.z,
                simpleSnapPoint.x, simpleSnapPoint.z, tolerance);
        return pt == null ? null : new Point3d(pt.x, snapPoint.y, pt.y);
    }
    
    
    
    /**
     * Computes the closest snap point to a line intersecting the snapBox which lies
     * along the plane z = snapBox.z based on the snap points passed in. 
     * @param snapPoint centroid of box of potential snap points that a line
     * intersects
     * @param simpleSnapPoint closest snap point to the line (a point in the set
     * of snap points that described snapBox)
     * @return nearest snap point to the line that lies along this plane or null
     * if neither in-plane coordinate of the snap point is within tolerance.
     */
    public Point3d getZPlaneSnapPoint(Point3d snapPoint, Point3d simpleSnapPoint,
            double tolerance)
    {
        Point2d pt = getPlaneSnapPoint(snapPoint.x, snapPoint.y,
                simpleSnapPoint.x, simpleSnapPoint.y, tolerance);
        return pt == null ? null : new Point3d(pt.x, pt.y, snapPoint.z);
    }
    
    
    
    /**
     * Helper for get*SnapPoint
     * @return null if there is no point snappable on this plane
     */
    private Point2d getPlaneSnapPoint(double x1, double x2,
            double simpleX1, double simpleX2, double tolerance)
    {
        // The tolerance is inclusive here but strict in FindPointWithinGrid. Example with
        // tolerance 0.1: x1 2.95 against 3.0 snaps to 3.0, and x2 1.5 against 1.0 stays 1.5,
        // giving (3.0, 1.5).
        boolean x1Snaps = Math.abs(x1 - simpleX1) <= tolerance;
        boolean x2Snaps = Math.abs(x2 - simpleX2) <= tolerance;
        
        if (!x1Snaps && !x2Snaps)
            return null;
        
        // A coordinate that does not snap keeps its original value
        if (!x1Snaps)
            simpleX1 = x1;
        if (!x2Snaps)
            simpleX2 = x2;
        
        
        return new Point2d(simpleX1, simpleX2);
    }
    
    

    /**
     * Find the snap box that contains a point
     * @param point point to find containing box for
     * @return snap box containing specified point, or null if the box is outside
     * of the grid.  
     */
    private AABox getSnapBox(Point3d point)
    {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        Point3d minPoint = d_grid.getMinPoint().getValue(lengthUnit);
        Point3d maxPoint = d_grid.getMaxPoint().getValue(lengthUnit);

        // The bounds are inclusive, so a point exactly on minPoint or maxPoint still gets a cell.
        if (point.x < minPoint.x || point.x > maxPoint.x ||
                point.y < minPoint.y || point.y > maxPoint.y ||
                point.z < minPoint.z || point.z > maxPoint.z)
            return null;
        
        // An axis with zero or one line has no cell
        if (d_xSnaps.length <= 1 || d_ySnaps.length <= 1 || d_zSnaps.length <= 1)
            return null;
        
        int snapBoxIndex;
        
        // The index of the first line >= the coordinate is the cell's upper line. With snaps
        // {0,1,2}, x 1.5 gives index 2 and cell 1..2. x 1 is found at index 1, giving cell 0..1.
        snapBoxIndex = Arrays.binarySearch(d_xSnaps, point.x);
        if (snapBoxIndex < 0)
            snapBoxIndex = -(snapBoxIndex + 1); 
        int snapMinX = snapBoxIndex;

        snapBoxIndex = Arrays.binarySearch(d_ySnaps, point.y);
        if (snapBoxIndex < 0)
            snapBoxIndex = -(snapBoxIndex + 1); 
        int snapMinY = snapBoxIndex;

        snapBoxIndex = Arrays.binarySearch(d_zSnaps, point.z);
        if (snapBoxIndex < 0)
            snapBoxIndex = -(snapBoxIndex + 1); 
        int snapMinZ = snapBoxIndex;
        
        // If no grid line precedes the index (the point lies on the first
        // grid line), use the cell between the first and second grid lines
        if (snapMinX == 0)
            snapMinX = 1;
        if (snapMinY == 0)
            snapMinY = 1;
        if (snapMinZ == 0)
            snapMinZ = 1;
        
        return new AABox(
                d_xSnaps[snapMinX - 1],
                d_ySnaps[snapMinY - 1],
                d_zSnaps[snapMinZ - 1],
                d_xSnaps[snapMinX],
                d_ySnaps[snapMinY],
                d_zSnaps[snapMinZ]);
    }
    


    /**
     * Finds the point on a line closest to the grid center and brings it
     * inside the grid bounds
     * @param point point on line
     * @param direction direction of line
     * @param tolerance maximum distance outside the grid bounds at which a
     * coordinate is still moved onto the boundary
     * @return the point on the line closest to the grid center, with any
     * coordinate within tolerance outside the bounds moved onto the boundary.
     * Returns null if a coordinate is further than tolerance outside the bounds,
     * or lies outside along an axis with at most one grid line.
     */
    private Point3d FindPointWithinGrid(Point3d point, Vector3d direction,
            double tolerance)
    {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        Point3d minPoint = d_grid.getMinPoint().getValue(lengthUnit);
        Point3d maxPoint = d_grid.getMaxPoint().getValue(lengthUnit);
        
        Point3d testPoint = new Point3d(point);
        Vector3d testDirection = new Vector3d(direction);
        // The direction is normalized so that d below is a distance along the line and v is the
        // true offset.
        testDirection.normalize();
        
        Vector3d v = new Vector3d();
        double x, y, z;
        x = (minPoint.x + maxPoint.x) * 0.5;
        y = (minPoint.y + maxPoint.y) * 0.5;
        z = (minPoint.z + maxPoint.z) * 0.5;
        testPoint = new Point3d(x, y, z);
        
        // Compute the point on the line closest to the grid center
        v.sub(testPoint, point);
        // Projection of the center onto the line: with point (0,0,0), direction (1,0,0) and center
        // (5,2,0), d is 5 and the result is (5,0,0).
        double d = v.dot(testDirection);
        v.scale(d, testDirection);
        
        testPoint = new Point3d();
        testPoint.add(v, point);
        
        // Each component of testPoint that lies outside of the range minPoint to
        // maxPoint is moved onto the nearer boundary if it is within tolerance
        if (testPoint.x < minPoint.x || testPoint.x > maxPoint.x)
        {
            // An axis with zero or one line has no cell, so an out-of-range coordinate on it
            // cannot be placed and the method gives up.
            if (d_xSnaps.length <= 1)
                return null;

            // The min boundary is tested first. Only a strict distance below tolerance moves the
            // coordinate onto the boundary.
            if (Math.abs(minPoint.x - testPoint.x) < tolerance)
                testPoint.x = minPoint.x;
            else if (Math.abs(testPoint.x - maxPoint.x) < tolerance)
                testPoint.x = maxPoint.x;
            else
                return null;
        }

        if (testPoint.y < minPoint.y || testPoint.y > maxPoint.y)
        {
            if (d_ySnaps.length <= 1)
                return null;

            if (Math.abs(minPoint.y - testPoint.y) < tolerance)
                testPoint.y = minPoint.y;
            else if (Math.abs(testPoint.y - maxPoint.y) < tolerance)
                testPoint.y = maxPoint.y;
            else
                return null;
        }
        
        if (testPoint.z < minPoint.z || testPoint.z > maxPoint.z)
        {
            if (d_zSnaps.length <= 1)
                return null;
            
            if (Math.abs(minPoint.z - testPoint.z) < tolerance)
                testPoint.z = minPoint.z;
            else if (Math.abs(testPoint.z - maxPoint.z) < tolerance)
                testPoint.z = maxPoint.z;
            else
                return null;
        }
        
        return testPoint;
    }

    
    
    /**
     * Finds the snap box around the point of the line closest to the grid
     * @return snap box, or null if the line cannot be brought within the grid
     */
    public AABox getSnapBox(Point3d point, Vector3d direction, double tolerance)
    {
        // Same two steps as getSnapPoint: move the ray's closest point into the grid, then find
        // its cell.
        Point3d snapPoint = FindPointWithinGrid(point, direction, tolerance);
        if (snapPoint == null)
            return null;
        else
            return getSnapBox(snapPoint);
    }
}
