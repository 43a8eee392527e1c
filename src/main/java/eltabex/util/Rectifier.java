package eltabex.util;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Utility functions to order the coordinates of two points so that one holds
 * the minima and the other the maxima.
 */
public class Rectifier {

    /**
     * Swaps the input points so that the lesser point contains the smaller
     * values and the greater point contains the larger values.
     * @param fst first point
     * @param sec second point (may be swapped)
     * @return true if any coordinates were swapped
     */
    public static boolean rectify(UnitPoint3D fst, UnitPoint3D sec) {
        // Each axis is ordered on its own, so both points may end up with mixed coordinates. For
        // example, fst (3,1,5) and sec (1,4,2) become (1,1,2) and (3,4,5), and the method returns
        // true. Both arguments are modified.
        boolean r = false;
        UnitDouble tmp;
        // Equal values are left in place, and r stays false only if no axis was out of order.
        if(sec.xu().compareTo(fst.xu()) < 0) {
            tmp = sec.xu(); sec.setX(fst.xu());
            fst.setX(tmp); r = true;
        }
        if(sec.yu().compareTo(fst.yu()) < 0) {
            tmp = sec.yu(); sec.setY(fst.yu());
            fst.setY(tmp); r = true;
        }
        if(sec.zu().compareTo(fst.zu()) < 0) {
            tmp = sec.zu(); sec.setZ(fst.zu());
            fst.setZ(tmp); r = true;
        }
        return r;
    }

    /**
     * Swaps the input points so that the lesser point contains the smaller
     * values and the greater point contains the larger values.
     * @param fst first point
     * @param sec second point (may be swapped)
     * @return true if any coordinates were swapped
     */
    public static boolean rectify(Point3d fst, Point3d sec) {
        double tmp; boolean r = false;
        // A NaN coordinate makes the comparison false, so that axis is never swapped.
        if(sec.x < fst.x) { tmp = sec.x; sec.x = fst.x; fst.x = tmp; r = true; }
        if(sec.y < fst.y) { tmp = sec.y; sec.y = fst.y; fst.y = tmp; r = true; }
        if(sec.z < fst.z) { tmp = sec.z; sec.z = fst.z; fst.z = tmp; r = true; }
        return r;
    }

    /**
     * Swaps the input points so that the lesser point contains the smaller
     * values and the greater point contains the larger values.
     * @param fst first point
     * @param sec second point (may be swapped)
     * @return true if any coordinates were swapped
     */
    public static boolean rectify(Point2d fst, Point2d sec) {
        double tmp; boolean r = false;
        if(sec.x < fst.x) { tmp = sec.x; sec.x = fst.x; fst.x = tmp; r = true; }
        if(sec.y < fst.y) { tmp = sec.y; sec.y = fst.y; fst.y = tmp; r = true; }
        return r;
    }
}
