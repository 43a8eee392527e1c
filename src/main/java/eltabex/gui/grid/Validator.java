package eltabex.gui.grid;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.geom.Geometry;

import melvotra.units.UnitDouble;

/**
 * Checks if a grid is valid, invalid or questionable.
 */
public class Validator {
    public static final int VALID = 0;

    public static final int INVALID = 1;

    public static final int QUESTIONABLE = 2;

    public static final int OVERLAP_NONE = 0x0;

    /**
     * Any code other than NONE and the three touch codes. getValidity relies on INTERSECT not
     * being 1, 2 or 3.
     */
    public static final int OVERLAP_INTERSECT = 0x7;

    /**
     * The three touch codes must stay 1, 2 and 3. getValidity loops d from 1 to 3 and passes d
     * straight to isTouchValid as a face code.
     */
    public static final int OVERLAP_TOUCH_X_FACE = 0x1;

    public static final int OVERLAP_TOUCH_Y_FACE = 0x2;

    public static final int OVERLAP_TOUCH_Z_FACE = 0x3;

    /**
     * Returns a list of validity status.
     * 
     * @param grids grids to be tested
     * @return list of integers indicating the validity status; one integer
     * for each grid
     */
    public static List<Integer> getValidity(final List<? extends Grid> grids) {
        // All corners and line positions are read in this one length unit, so TOLERANCE below is
        // in that unit too.
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;

        final int NUM_GRIDS = grids.size();
        final Integer[] validity = new Integer[NUM_GRIDS];
        // Every grid starts VALID, and its status changes only when a pair it belongs to overlaps.
        // An empty input gives an empty list.
        Arrays.fill(validity, VALID);
        final Grid[] gridsArr = grids.toArray(new Grid[grids.size()]);

        for (int g = 0; g < gridsArr.length; g++) {
            // Get vertex positions of the current grid
            final Grid currGrid = gridsArr[g];

            final Point3d gridMinPoint = currGrid.getMinPoint().getPoint3dValue(unit);
            final Point3d gridMaxPoint = currGrid.getMaxPoint().getPoint3dValue(unit);

            // Only pairs with g2 > g are tested, so each pair is seen once.
            for (int g2 = (g + 1); g2 < gridsArr.length; g2++) {
                // A grid already marked INVALID or QUESTIONABLE is skipped as the second member of
                // a pair.
                if (validity[g2] == VALID) {
                    // Get vertex positions of another grid
                    final Grid nextGrid = gridsArr[g2];            
                    final Point3d nextGridMinPoint = nextGrid.getMinPoint().getPoint3dValue(unit);
                    final Point3d nextGridMaxPoint = nextGrid.getMaxPoint().getPoint3dValue(unit);

                    // Get overlap between the BBOX of current and next grids
                    final double TOLERANCE = 0.000001;

                    final int overlap = getOverlap(
                            gridMinPoint, gridMaxPoint, 
                            nextGridMinPoint, nextGridMaxPoint, 
                            TOLERANCE);

                    if (overlap != OVERLAP_NONE) {
                        if (overlap == OVERLAP_INTERSECT) {
                            boolean valid = true;

                            // On a full intersection the pair is QUESTIONABLE when the cell lines
                            // match on all three face planes, else INVALID. Here d runs through
                            // the touch codes 1..3.
                            for (int d = 1; d <= 3; d++) {
                                valid &= isTouchValid(currGrid, nextGrid, d, TOLERANCE);

                                // No need to continue if invalid
                                if (!valid) {
                                    break;
                                }
                            }
                            
                            if (valid) {
                                validity[g] = validity[g2] = QUESTIONABLE;
                            } else {
                                validity[g] = validity[g2] = INVALID;
                            }
                            // The scan for grid g stops at its first intersection or invalid
                            // touch, so later pairs for g are not examined.
                            break;
                        } else {
                            // For face contact only the two in-plane axes of the shared face are
                            // checked for matching cells.
                            if (!isTouchValid(currGrid, nextGrid, overlap, TOLERANCE)) {
                                validity[g] = validity[g2] = INVALID;
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        return Arrays.asList(validity);
    }

    /**
     * 
     * Compares two doubles using a given tolerance, and returns -1 if a < b,
     * 0 if a == b or a is within a given tolerance of b, or 1 if a > b.
     * 
     */
    private static int compare(final double a, final double b, final double tol) {
        // The a == b test also covers two equal infinities, whose difference is NaN and would fail
        // the tolerance test.
        if ((a == b) || (Math.abs(a - b) < tol)) {
            return 0;
        } else {
            return Double.compare(a, b);
        }
    }
    
    /**
     * Finds if the 2 bounding boxes defined by the respective two corners
     * intersect, share a planar face, line, or point, using some tolerance
     * comparison. Returns one of the following values:
     * <ol>
     *  <li>OVERLAP_INTERSECT</li>
     *  <li>OVERLAP_TOUCH_X_FACE</li>
     *  <li>OVERLAP_TOUCH_Y_FACE</li>
     *  <li>OVERLAP_TOUCH_Z_FACE</li>
     *  <li>OVERLAP_NONE</li>
     * </ol>
     */
    protected static int getOverlap(
            final Point3d p1Min, final Point3d p1Max, 
            final Point3d p2Min, final Point3d p2Max, 
            final double tol) {
        boolean xUp, xUpEqual, xLow, xLowEqual;
        boolean yUp, yUpEqual, yLow, yLowEqual;
        boolean zUp, zUpEqual, zLow, zLowEqual;
        
        // On each axis, Up means box 1's max lies above box 2's min by more than tol, and Low
        // means box 1's min lies below box 2's max. Both together is a strict overlap on that
        // axis. The Equal flags mark boxes meeting at one coordinate within tol.
        xUp = compare(p1Max.x, p2Min.x, tol) > 0;
        xUpEqual = compare(p1Max.x, p2Min.x, tol) == 0;
        xLow = compare(p1Min.x, p2Max.x, tol) < 0;
        xLowEqual = compare(p1Min.x, p2Max.x, tol) == 0;

        yUp = compare(p1Max.y, p2Min.y, tol) > 0;
        yUpEqual = compare(p1Max.y, p2Min.y, tol) == 0;
        yLow = compare(p1Min.y, p2Max.y, tol) < 0;
        yLowEqual = compare(p1Min.y, p2Max.y, tol) == 0;

        zUp = compare(p1Max.z, p2Min.z, tol) > 0;
        zUpEqual = compare(p1Max.z, p2Min.z, tol) == 0;
        zLow = compare(p1Min.z, p2Max.z, tol) < 0;
        zLowEqual = compare(p1Min.z, p2Max.z, tol) == 0;

        final boolean xOverlap = xUp && xLow;
        final boolean yOverlap = yUp && yLow;
        final boolean zOverlap = zUp && zLow;

        // Axes are tried in x, y, z order, and the first axis with a touching coordinate decides.
        // Contact along an edge or at a point therefore yields NONE, because the other axes do not
        // strictly overlap. Example: [0,1]^3 against [1,2]x[0,1]x[0,1] gives TOUCH_X_FACE, and
        // against [1,2]x[1,2]x[0,1] gives NONE.
        if (xOverlap && yOverlap && zOverlap) {
            return OVERLAP_INTERSECT;
        } else if (xUpEqual || xLowEqual) {
            return (yOverlap && zOverlap) ? OVERLAP_TOUCH_X_FACE : OVERLAP_NONE;
        } else if (yUpEqual || yLowEqual) {
            return (xOverlap && zOverlap) ? OVERLAP_TOUCH_Y_FACE : OVERLAP_NONE;
        } else if (zUpEqual || zLowEqual) {
            return (xOverlap && yOverlap) ? OVERLAP_TOUCH_Z_FACE : OVERLAP_NONE;
        }

        return OVERLAP_NONE;
    }

    // Helper method to convert UnitDoubles to Doubles
    private static Double[] toDoubles(final UnitDouble[] values, final Unit unit) {
        // Each value is unboxed into the given unit. A null array throws NullPointerException.
        final Double[] doubles = new Double[values.length];

        for (int i = 0; i < values.length; i++) {
            doubles[i] = values[i].getValue(unit);
        }

        return doubles;
    }

    /**
     * Determines whether two grids are valid by testing if every overlapping
     * grid cell is completely filled. Useful for quickly checking touching
     * grids that satisfy the separating axis test. 
     */
    protected static boolean isTouchValid(
            final Grid g1, final Grid g2, 
            final int axisRelationship, final double tol) {
        UnitDouble[] x1Positions = null, x2Positions = null, 
                y1Positions = null, y2Positions = null;

        switch (axisRelationship) {
        case OVERLAP_TOUCH_X_FACE:
            x1Positions = g1.getYLinePositions();
            y1Positions = g1.getZLinePositions();
            
            x2Positions = g2.getYLinePositions();
            y2Positions = g2.getZLinePositions();
            
            break;
        case OVERLAP_TOUCH_Y_FACE:
            x1Positions = g1.getXLinePositions();
            y1Positions = g1.getZLinePositions();
            
            x2Positions = g2.getXLinePositions();
            y2Positions = g2.getZLinePositions();
            
            break;
        case OVERLAP_TOUCH_Z_FACE:
            x1Positions = g1.getXLinePositions();
            y1Positions = g1.getYLinePositions();
            
            x2Positions = g2.getXLinePositions();
            y2Positions = g2.getYLinePositions();
            
            break;
        default:
            break;
        }

        // Convert UnitDouble positions to Doubles
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;

        final Double[] xLines1 = toDoubles(x1Positions, unit);
        final Double[] yLines1 = toDoubles(y1Positions, unit);

        final Double[] xLines2 = toDoubles(x2Positions, unit);
        final Double[] yLines2 = toDoubles(y2Positions, unit);

        return isTouchValid(xLines1, yLines1, xLines2, yLines2, tol);
    }

    /**
     * Determines if two pairs of grid line X and Y positions represent valid
     * touching grids.
     */
    protected static boolean isTouchValid(
            final Double[] xLines1, final Double[] yLines1, 
            final Double[] xLines2, final Double[] yLines2, 
            final double tol) {
        
        // Lines closer than tol count as the same line.
        final Comparator<Double> comparator = new TolComparator(tol);

        // The check runs in both directions, since each grid's cells must be whole on the other.
        return areCellsFilled(xLines1, yLines1, xLines2, yLines2, comparator) && 
                areCellsFilled(xLines2, yLines2, xLines1, yLines1, comparator);
    }

    /**
     * Returns true if every overlapping cell is completely fill. 
     */
    protected static boolean areCellsFilled(
            final Double[] xLines1, final Double[] yLines1, 
            final Double[] xLines2, final Double[] yLines2, 
            final Comparator<Double> comparator) {
        // Verify that all cells on G1 contained within G2's extents are
        // completely filled, i.e., each cell is bounded by four gridlines on G1
        for (int xIx = 0; xIx < xLines1.length - 1; xIx++) {
            // An array with fewer than two lines has no cells and passes.
            for (int yIx = 0; yIx < yLines1.length - 1; yIx++) {
                if (!isCellFilled(xLines1[xIx], yLines1[yIx], xLines1[xIx + 1], 
                        yLines1[yIx + 1], xLines2, yLines2, comparator)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns false if a cell is partially filled on another grid.
     */
    protected static boolean isCellFilled(
            final double xMin, final double yMin, 
            final double xMax, final double yMax, 
            final Double[] xLines, final Double[] yLines, 
            final Comparator<Double> comparator) {
        final double xLimit = (double) xLines.length - 1;
        final double yLimit = (double) yLines.length - 1;

        // If entire cell falls within one cell of other grids, then it is
        // valid, a priori
        int xMinEx = findCellBoundary(xMin, xLines, -1, comparator);
        // Min edges round down to the line at or below, and max edges round up to the line at or
        // above. An exact match within tol returns that line's index. Indices run from -1 (below
        // all lines) to length (above all). Example with lines {0, 1, 2}: xMin 0.5 gives 0 and
        // xMax 1.5 gives 2.
        int xMaxEx = findCellBoundary(xMax, xLines, 1, comparator);
        int yMinEx = findCellBoundary(yMin, yLines, -1, comparator);
        int yMaxEx = findCellBoundary(yMax, yLines, 1, comparator);
        
        // Example: a cell from 0.2 to 0.8 against lines {0, 1} gives indices 0 and 1, a difference
        // of one.
        if ((xMaxEx - xMinEx == 1) && (yMaxEx - yMinEx == 1)) {
            return true;
        }

        // If the cell falls completely outside the range of another grid, or 
        // if one of its edges falls on a boundary, then it could be valid
        if ((xMinEx < 0 && xMaxEx <= 0) || 
                (xMinEx >= xLimit && xMaxEx > xLimit) ||
                (yMinEx < 0 && yMaxEx <= 0) || 
                (yMinEx >= yLimit && yMaxEx > yLimit)) {
            return true;
        }

        // If the cell only falls partially within another grid, then it is
        // a priori invalid
        if ((xMinEx < 0 && xMaxEx > 0) || 
                (xMinEx < xLimit && xMaxEx > xLimit) ||
                (yMinEx < 0 && yMaxEx > 0) || 
                (yMinEx < yLimit && yMaxEx > yLimit)) {
            return false;
        }

        // If the cell falls across entirely more than one cell of another grid,
        // check for planar tiling--i.e. that the sum of adjacent boxes equals 
        // the area of the hypothesized cell
        double cellArea = (xMax - xMin) * (yMax - yMin);
        // The other-grid cells from the min index up to the max index cover the cell, so their
        // total area equals the cell area only when their outer lines match the cell edges.
        // Example: cell x 0..2, y 0..1 against x lines {0, 1, 2} sums 1 + 1 = 2 and is valid.
        // Against {0, 1, 3} it sums 1 + 2 = 3 and is invalid. Areas are compared with the same
        // tolerance as lengths.
        double areaSum = 0, overlapSum = 0;

        int inX = xMinEx, exX = xMaxEx;
        int inY = yMinEx, exY = yMaxEx;

        for (int x = inX; x < exX; x++) {
            final double boxXMin = xLines[x];
            final double boxXMax = xLines[x + 1];

            for (int y = inY; y < exY; y++) {
                final double boxYMin = yLines[y];
                final double boxYMax = yLines[y + 1];

                // Update total area
                areaSum += (boxXMax - boxXMin) * (boxYMax - boxYMin);
      
                // Update total overlap
                overlapSum += getOverlapArea(
                        xMin, yMin, xMax, yMax, 
                        boxXMin, boxYMin, boxXMax, boxYMax);
            }
        }

        // Invalid if total overlapping area and area summed do not equal the
        // cell area
        return comparator.compare(cellArea, areaSum) == 0 &&
                comparator.compare(cellArea, overlapSum) == 0;
    }

    /**
     * Helper to compute the area of a box between two points given an
     * overlapping box between two points.
     */
    private static double getOverlapArea(
            final double min1X, final double min1Y, 
            final double max1X, final double max1Y, 
            final double min2X, final double min2Y, 
            final double max2X, final double max2Y) {
        // There is no clamping at zero, so the result is meaningful only for boxes that intersect,
        // as in isCellFilled. Disjoint boxes give a negative width.
        final double minX = Math.max(min1X, min2X);
        final double maxX = Math.min(max1X, max2X);

        final double minY = Math.max(min1Y, min2Y);
        final double maxY = Math.min(max1Y, max2Y);

        return (maxX - minX) * (maxY - minY);
    }

    /**
     * Finds the lowest or highest (depending on the direction) cell index 
     * in a list of lines. If the array contains an exact match to the
     * given double, then that index is returned. Otherwise, the index of the
     * lower or higher cell boundary is returned, depending on the direction.
     */
    private static int findCellBoundary(
            final double val, final Double[] list, int direction, 
            final Comparator<Double> comparator) {
        // list must be sorted ascending under the comparator. A miss returns -(insertion point) -
        // 1, so -exactIx - 1 is the first line above val and -exactIx - 2 the last line below.
        // Example: {0, 1, 2} with 0.5 returns -2, giving 0 downward and 1 upward.
        int exactIx = Arrays.binarySearch(list, val, comparator);

        if (exactIx >= 0) {
            return exactIx;
        } else {
            return (direction < 0 ? (-exactIx - 2) : (-exactIx - 1));
        }
    }

    /**
     * Returns whether a value is equal to an integer.
     */
    private static boolean isIntegral(final double val) {
        return (val - Math.floor(val) == 0);
    }

      /*** Helper classes ***/
    // Comparator class utilizing a comparison function
    private static class TolComparator implements Comparator<Double> {
        private final double tol;

        public TolComparator(final double tol) {
            this.tol = tol;
        }

        /**
         * Both arguments are unboxed, so null elements or keys throw NullPointerException.
         */
        public int compare(final Double a, final Double b) {
            return Validator.compare(a, b, tol);
        }
    }
}
