/*
 * Paints x/y data series in a Swing panel as lines and point markers, with axes, tick labels, axis
 * titles, a main title and an optional grid. Each paint scales sizes to the panel width and takes
 * the data bounds from every series, or from a fixed range. It rounds those bounds outward to a
 * tick step of 1, 2 or 5 times a power of ten and builds one affine transform from data units to
 * pixels. Every drawing helper reads those rounded bounds, steps and the transform, so they are
 * only meaningful after updateTransform has run within paint. A series that leaves its colour,
 * line type, weight or marker unset gets one chosen from fixed tables by its id, according to the
 * auto mode.
 */
package melvotra.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;

import melvotra.util.Global;

/**
 * A class to represent a 2D plot.
 */
public class Graph extends JPanel {
    /**
     * Paint switches between these two hints: series are drawn antialiased, while the background,
     * grid, axes and text are drawn without antialiasing.
     */
    private final RenderingHints AA_ON = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    private final RenderingHints AA_OFF = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    /**
     * AUTO asks for the style to be picked from the tables below by series id. Line types 0 to 5
     * and marker types 6 to 14 share one numbering: drawSeries builds strokes for 0 to 4 and stops
     * at NO_LINE, and drawMarkers draws shapes for 6 to 13, drawing nothing for any other value.
     */
    public static final int AUTO = -1;
    public static final int SOLID = 0;
    public static final int DASH = 1;
    public static final int DOT = 2;
    public static final int DASH_DOT = 3;
    public static final int DASH_DOT_DOT = 4;
    public static final int NO_LINE = 5;
    public static final int SQUARE = 6;
    public static final int DIAMOND = 7;
    public static final int TRIANGLE = 8;
    public static final int CIRCLE = 9;
    public static final int SQUARE_OUTLINE = 10;
    public static final int DIAMOND_OUTLINE = 11;
    public static final int TRIANGLE_OUTLINE = 12;
    public static final int CIRCLE_OUTLINE = 13;
    public static final int NO_MARK = 14;

    /**
     * Anchor modes for drawText, telling which point of the text lands on the given coordinate.
     */
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    /**
     * Auto modes, deciding whether series are told apart by colour, by line pattern and weight, or
     * by both together.
     */
    public static final int COLORS = 0;
    public static final int PATTERNS = 1;
    public static final int COLORS_AND_PATTERNS = 2;
    private int d_autoMode = COLORS_AND_PATTERNS;

    /**
     * SOLID, the default, means no grid; any other value draws gray interior grid lines and a
     * frame, and moves tick labels to the plot edges.
     */
    private int d_gridlines = SOLID;

    // relative size of panel
    private float d_size = 0f;

    // 'time series' x axis or normal
    private DateFormat d_axisTimeFormat;

    // extremes of data to make graph
    private boolean d_autoRangeX = true;
    private boolean d_autoRangeY = true;
    /**
     * Requested range. Under auto range calcGlobalBounds overwrites it on each paint with the raw
     * data extent; either way it is widened when min equals max, and it is never rounded to ticks.
     */
    private double d_xmin;
    private double d_xmax;
    private double d_ymin;
    private double d_ymax;

    // Titles
    private String d_title = "";
    private String d_xTitle = "";
    private String d_yTitle = "";

    // current series data
    private Vector series;

    // current transform from data units to plot window units
    private AffineTransform transform;

    // stuff needed for getAutoStyle... may be deleted or rolled into getAuto*
    private int curr = 0;       // the current auto style
    private int currStyle = 0;

    // bounds used to paint
    private double xmin = Double.MAX_VALUE;
    /**
     * Painted bounds, rounded outward to whole multiples of xinc and yinc by updateAxes; the
     * starting extremes are replaced on the first paint.
     */
    private double xmax = -Double.MAX_VALUE;
    private double ymin = Double.MAX_VALUE;
    private double ymax = -Double.MAX_VALUE;
    /**
     * Spacing between ticks and grid lines in data units, recomputed on every paint.
     */
    private double xinc = 0.0;
    private double yinc = 0.0;

    // Styles for automatic scatter graphs
    private Color[] colors = {SystemColor.windowText, Color.blue, Color.red, Color.green, Color.magenta,
        Color.orange, Color.cyan, Color.gray, Color.pink, Color.yellow};
    /**
     * Style tables indexed by series id (10 colours, 5 line styles, 8 markers, 2 weights); the
     * auto getters cycle through them with modulo.
     */
    private int[] styles = {SOLID, DASH, DOT, DASH_DOT, DASH_DOT_DOT};
    private int[] markers = {SQUARE, DIAMOND, TRIANGLE, CIRCLE, SQUARE_OUTLINE, DIAMOND_OUTLINE, TRIANGLE_OUTLINE,
                             CIRCLE_OUTLINE};
    /**
     * Auto line widths in pixels; the heavier one is used only after the lighter one has been used
     * with every colour or pattern combination.
     */
    private int[] weights = {1, 3};

    /** Sets the type of auto style mode. */
    public void setAutoMode(int mode) {
        // No check is made on the value; getAutoColor treats anything but PATTERNS like colours,
        // and the line-style and weight getters treat anything but COLORS and PATTERNS like
        // COLORS_AND_PATTERNS.
        d_autoMode = mode;
    }

    /** Gets the type of auto style mode. */
    public int getAutoMode() { return d_autoMode; }

    /** Set the grid lines mode. */
    public void setGridlines(int grid) {d_gridlines = grid; }

    /** Get the grid lines mode. */
    public int getGridlines() { return d_gridlines; }

    /**
     * Creates an empty Graph.
     */
    public Graph() {
        // The transform stays the identity until the first paint.
        series = new Vector();
        transform = new AffineTransform();
        d_axisTimeFormat = null;
    }

    /** Delete the series data. */
    public void reset() {
        // The stored range is left unchanged, and no repaint is requested here.
        series.clear();
    }

    /**
     * Add a data series to the plot.
     *
     * @param series A Series to add to the plot.
     */
    public void addSeries(Series series) {
        // Series are painted in the order added, so later ones are drawn over earlier ones; auto
        // styles come from each series' own id, not its position.
        this.series.add(series);
    }

    /** Update the scaling (transformation) of the data to the plot window. */
    private void updateTransform() {
        // Bounds must be recomputed first because both the scale and the offset depend on them.
        updateAxes();
        Dimension size = getSize();
        transform.setToIdentity();
        // The rounded range fills 1/1.4 of the width and 1/1.3 of the height, and y is negated so
        // larger values go up. For example, at width 800 with x from 0 to 10 the scale is
        // 800/10/1.4, about 57.14 pixels per unit.
        transform.scale(((double) size.width / (xmax - xmin)) / 1.4, (-(double) size.height / (ymax - ymin)) / 1.3);
        // Puts xmin minus 0.2 of the range at pixel 0 and ymax plus 0.15 of the range at the top;
        // with 0 to 10 on x the panel shows -2 to 12, so x=0 lands near 114 px and x=10 near 686
        // px.
        transform.translate(-(xmin - 0.2 * (xmax - xmin)), -(ymax + 0.15 * (ymax - ymin)));
    }

    /** Sets the x axis range mode, true = auto range. */
    public void setAutoRangeX(boolean auto) {
        // When true, each paint replaces the values given to setRangeX with the data extent,
        // provided at least one series exists.
        d_autoRangeX = auto;
    }

    /** Get the x axis range mode, true = auto range. */
    public boolean getAutoRangeX() { return d_autoRangeX; }

    /** Sets the y axis range mode, true = auto range. */
    public void setAutoRangeY(boolean auto) {
        d_autoRangeY = auto;
    }

    /** Get the y axis range mode, true = auto range. */
    public boolean getAutoRangeY() { return d_autoRangeY; }

    /** Set the x axis range. */
    public void setRangeX(double xmin, double xmax) {
        // The order of the two values is not checked; they take effect when auto range is off, or
        // while no series exist.
        d_xmin = xmin;
        d_xmax = xmax;
    }

    /** Set the y axis range. */
    public void setRangeY(double ymin, double ymax) {
        d_ymin = ymin;
        d_ymax = ymax;
    }

    /** Get the plot's min x axis range. */
    public double getMinX() { return d_xmin; }

    /** Get the plot's max x axis range. */
    public double getMaxX() { return d_xmax; }

    /** Get the plot's min y axis range. */
    public double getMinY() { return d_ymin; }

    /** Get the plot's max y axis range. */
    public double getMaxY() { return d_ymax; }

    /** Calculate the overall bounds of the graph */
    private void calcGlobalBounds() {
        // Starts from inverted extremes so that the first series replaces them; with no series,
        // xMin stays above xMax, and the test below keeps the stored range.
        double xMax, xMin, yMax, yMin;
        xMin = Double.MAX_VALUE;
        xMax = -Double.MAX_VALUE;
        yMin = Double.MAX_VALUE;
        yMax = -Double.MAX_VALUE;

        // The cast holds because addSeries is the only method shown that adds to the vector.
        for (Series series : (Vector<Series>) this.series) {
            if (series.getMinX() < xMin) xMin = series.getMinX();
            if (series.getMaxX() > xMax) xMax = series.getMaxX();
            if (series.getMinY() < yMin) yMin = series.getMinY();
            if (series.getMaxY() > yMax) yMax = series.getMaxY();
        }

        // Auto range overwrites the stored range with the data extent on every paint with data;
        // without a series the stored range stays. getMinX and the other getters then return that
        // unrounded extent, not the painted axis bounds.
        if (d_autoRangeX && xMin <= xMax) {
            d_xmin = xMin;
            d_xmax = xMax;
        }
        if (d_autoRangeY && yMin <= yMax) {
            d_ymin = yMin;
            d_ymax = yMax;
        }

        // A zero-width range is widened by 0.1 on each side even when auto range is off. For
        // example, a single point at x=5 gives 4.9 to 5.1, so the tick logic never divides by a
        // zero range.
        if (d_xmin == d_xmax) {
            d_xmin -= 0.1;
            d_xmax += 0.1;
        }
        if (d_ymin == d_ymax) {
            d_ymin -= 0.1;
            d_ymax += 0.1;
        }
    }

    /** Adjust the axes to fit the data. */
    private void updateAxes() {

        // Select the bounds, widening them by 0.1 on each side
        // if xmin = xmax or ymin = ymax
        calcGlobalBounds();

        // Set major grid line increments to be on factor of 10
        // the difference in the min and max
        double diff = d_xmax - d_xmin;
        // Fallback width, matching the 0.1-per-side widening above.
        if (diff == 0.0) {
            diff = 0.2;
        }
        // Takes the largest power of ten not above the range: floor of log10, then raised back to
        // a power of ten.
        xinc = Math.log(diff) / Math.log(10.0);
        xinc = Math.floor(xinc);
        xinc = Math.pow(10.0, xinc);
        // Actually 1/2 increment first
        if (diff / xinc < 2.0) {
            xinc /= 5.0;
        } else if (diff / xinc < 5.0) {
            xinc /= 2.0;
        }

        // Set axis range to round figures and
        // fit range to an integer number of major grids
        xmin = Math.floor(d_xmin / xinc) * xinc;
        xmax = Math.ceil(d_xmax / xinc) * xinc;

        // same for y axis
        diff = d_ymax - d_ymin;
        if (diff == 0.0) {
            diff = 0.2;
        }
        yinc = Math.log(diff) / Math.log(10.0);
        yinc = Math.floor(yinc);
        yinc = Math.pow(10.0, yinc);
        if (diff / yinc < 2.0) {
            yinc /= 5.0;
        } else if (diff / yinc < 5.0) {
            yinc /= 2.0;
        }

        ymin = Math.floor(d_ymin / yinc) * yinc;
        ymax = Math.ceil(d_ymax / yinc) * yinc;
    }

    /**
     * A non-null format makes x tick labels dates, reading each tick value as milliseconds for
     * java.util.Date; null restores numeric labels.
     */
    public void setAxisTimeFormat(DateFormat axisTimeFormat) {
        d_axisTimeFormat = axisTimeFormat;
    }

    /** Draws individual data series on the graph. */
    private void drawSeries(Graphics2D g, Series series) {
        // Each point is transformed once into pixel space. A segment is left out only when both of
        // its ends lie beyond the same edge; other segments are drawn and trimmed by the clip.
        GeneralPath path = new GeneralPath();
        double[] x = series.getX();
        double[] y = series.getY();
        // x and y are packed as pairs so one call transforms every point; y must be at least as
        // long as x, or indexing fails.
        double[] res = new double[2 * x.length];
        for (int i = 0; i < x.length; i++) {
            res[2 * i] = x[i];
            res[2 * i + 1] = y[i];
        }
        transform.transform(res, 0, res, 0, x.length);

        // An empty series draws nothing and sets no colour. A single point yields an empty path,
        // so only its marker appears.
        if (x.length == 0) return;

        Stroke oldStroke = g.getStroke();

        // The colour is set before the NO_LINE check because drawMarkers, called next by paint,
        // draws with whatever paint is left here.
        Color traceColor = series.getColor();
        if (traceColor == null) {
            traceColor = getAutoColor(series);
        }
        g.setPaint(traceColor);

        // Dash lengths are in pixels, because the graphics transform is not changed here, and they
        // do not scale with d_size.
        float dash[] = {16.0f, 4.0f};
        float dot[] = {4.0f, 4.0f};
        float dashDot[] = {15.0f, 4.0f, 4.0f, 4.0f};
        float dashDotDot[] = {16.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f};

        int lineType = series.getLineType();
        if (lineType == NO_LINE)
            return;

        if (lineType == Graph.AUTO) lineType = getAutoLineStyle(series);
        
        int weight = series.getWeight();
        // A weight of -1 means auto, the same value as AUTO.
        if (weight == -1) weight = getAutoWeight(series);

        BasicStroke bs = null;

        switch (lineType) {
            case SOLID:
                bs = new BasicStroke(weight);
                break;
            case DASH:
                bs = new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
                break;
            case DOT:
                bs = new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dot, 0.0f);
                break;
            case DASH_DOT:
                bs = new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashDot, 0.0f);
                break;
            case DASH_DOT_DOT:
                bs = new BasicStroke(weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashDotDot, 0.0f);
                break;
        }

        // Clip the area so that lines don't run off of axis
        g.setStroke(bs);

        // Because y is flipped, (xmin, ymax) maps to the top-left pixel and (xmax, ymin) to the
        // bottom-right, so the clip width and height come out positive. clipRect intersects with
        // the current clip, which is restored afterwards.
        Point2D p1 = new Point2D.Double(xmin, ymax);
        Point2D p2 = new Point2D.Double(xmax, ymin);
        transform.transform(p1, p1);
        transform.transform(p2, p2);
        Shape oldClip = g.getClip();
        g.clipRect((int) p1.getX(), (int) p1.getY(), (int) (p2.getX() - p1.getX()), (int) (p2.getY() - p1.getY()));
        // end clipping area stuff

        // draw lines between plot points
        boolean moved = false;

        // Clearing moved after a skipped segment makes the next visible segment start a new
        // subpath instead of joining across the gap. For example, with xmin 0 and points at x =
        // -5, -3, 1, the first segment is skipped and the second is drawn from -3 to 1, then
        // clipped.
        for (int i = 0; i < x.length - 1; i++) {
            if ((x[i] < xmin && x[i + 1] < xmin) || (x[i] > xmax && x[i + 1] > xmax) || (y[i] < ymin && y[i + 1] < ymin)
                || (y[i] > ymax && y[i + 1] > ymax)) {
                moved = false;
                continue;
            } else {
                if (!moved) {
                    path.moveTo((float) res[2 * i], (float) res[2 * i + 1]);
                    moved = true;
                }
                path.lineTo((float) res[2 * (i + 1)], (float) res[2 * (i + 1) + 1]);
            }
        }

        g.draw(path);
        g.setClip(oldClip);
        g.setStroke(oldStroke);
    }

    /**
     * Draws a marker only for points inside the painted bounds, edges included. It relies on the
     * paint left by drawSeries and on the 1-pixel stroke restored there, and it looks up the mark
     * type again for each point.
     */
    private void drawMarkers(Graphics2D g, Series series) {
        double[] x = series.getX();
        double[] y = series.getY();
        double[] res = new double[2];
        for (int i = 0; i < x.length; i++) {
            if ((x[i] < xmin) || (x[i] > xmax) || (y[i] < ymin) || (y[i] > ymax)) {
                continue;
            } else {
                res[0] = x[i];
                res[1] = y[i];
                transform.transform(res, 0, res, 0, 1);
                int markStyle = series.getMarkType();
                if (markStyle == AUTO) markStyle = getAutoMarkStyle(series);
                switch (markStyle) {
                    case SQUARE:
                        drawSquare(g, (float) res[0], (float) res[1], 1); break;
                    case DIAMOND:
                        drawDiamond(g, (float) res[0], (float) res[1], 1); break;
                    case TRIANGLE:
                        drawTriangle(g, (float) res[0], (float) res[1], 1); break;
                    case CIRCLE:
                        drawCircle(g, (float) res[0], (float) res[1], 1); break;
                    case SQUARE_OUTLINE:
                        drawSquare(g, (float) res[0], (float) res[1], 0); break;
                    case DIAMOND_OUTLINE:
                        drawDiamond(g, (float) res[0], (float) res[1], 0); break;
                    case TRIANGLE_OUTLINE:
                        drawTriangle(g, (float) res[0], (float) res[1], 0); break;
                    case CIRCLE_OUTLINE:
                        drawCircle(g, (float) res[0], (float) res[1], 0); break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each marker shape scales with d_size, which is 1.0 at 800 pixels wide; fill 0 draws an
     * outline and any other value fills. Here the side is 6*d_size, centred on the point.
     */
    private void drawSquare(Graphics2D g, float x, float y, int fill) {
        Rectangle2D.Float rect = new Rectangle2D.Float(x - 3.0f * d_size, y - 3.0f * d_size, 6.0f * d_size, 6.0f * d_size);
        if (fill == 0)
            g.draw(rect);
        else
            g.fill(rect);
    }

    /**
     * Diamond with a half-diagonal of 4*d_size, with corners above, right of, below and left of
     * the point.
     */
    private void drawDiamond(Graphics2D g, float x, float y, int fill) {
        GeneralPath path = new GeneralPath();
        path.moveTo(x, y - 4.0f * d_size);
        path.lineTo(x + 4.0f * d_size, y);
        path.lineTo(x, y + 4.0f * d_size);
        path.lineTo(x - 4.0f * d_size, y);
        path.closePath();
        if (fill == 0)
            g.draw(path);
        else
            g.fill(path);
    }

    /**
     * Pixel y grows downward, so the apex at y - 4*d_size points up, and the base sits 2*d_size
     * below the point.
     */
    private void drawTriangle(Graphics2D g, float x, float y, int fill) {
        GeneralPath path = new GeneralPath();
        path.moveTo(x - 4.0f * d_size, y + 2.0f * d_size);
        path.lineTo(x + 4.0f * d_size, y + 2.0f * d_size);
        path.lineTo(x, y - 4.0f * d_size);
        path.closePath();
        if (fill == 0)
            g.draw(path);
        else
            g.fill(path);
    }

    /**
     * A full 360-degree arc of diameter 7*d_size centred on the point.
     */
    private void drawCircle(Graphics2D g, float x, float y, int fill) {
        Arc2D.Float circle = new Arc2D.Float(x - 3.5f * d_size, y - 3.5f * d_size, 7.0f * d_size, 7.0f * d_size, 0, 360, Arc2D.OPEN);
        if (fill == 0)
            g.draw(circle);
        else
            g.fill(circle);
    }

    /** Draws the grid lines to the graph. */
    private void drawGridlines(Graphics2D g2d) {
        // Only interior lines are drawn (j runs from 1 to n-1); the plot edges come from the frame
        // drawn in paint. For example, with x from 0 to 4 and step 0.5, n is 8 and lines fall at
        // 0.5 through 3.5.
        GeneralPath path = new GeneralPath();

        for (int j = 1, n = (int) ((xmax - xmin) / xinc); j < n; j++) {
            path.moveTo((float) (xmin + (double) j * xinc), (float) ymin);
            path.lineTo((float) (xmin + (double) j * xinc), (float) ymax);
        }
        // The path is built in data units and transformed as a whole before drawing.
        path.transform(transform);
        g2d.draw(path);
        path.reset();
        for (int j = 1, n = (int) ((ymax - ymin) / yinc); j < n; j++) {
            path.moveTo((float) xmin, (float) (ymin + (double) j * yinc));
            path.lineTo((float) xmax, (float) (ymin + (double) j * yinc));
        }
        path.transform(transform);
        g2d.draw(path);
    }

    /** Draws the axes to the graph. */
    private void drawAxes(Graphics2D g) {
        // set up axes
        Point2D.Double xAxisExt1 = new Point2D.Double(xmin, 0.0);
        // The x axis lies at y=0 when zero is inside the range, otherwise at the nearest edge:
        // ymax if every value is negative, ymin if every value is positive. The y axis is placed
        // the same way.
        Point2D.Double xAxisExt2 = new Point2D.Double(xmax, 0.0);
        Point2D.Double yAxisExt1;
        Point2D.Double yAxisExt2;

        if (ymax < 0.0) {
            xAxisExt1.setLocation(xmin, ymax);
            xAxisExt2.setLocation(xmax, ymax);
        } else if (ymin > 0.0) {
            xAxisExt1.setLocation(xmin, ymin);
            xAxisExt2.setLocation(xmax, ymin);
        }

        yAxisExt1 = new Point2D.Double(0.0, ymin);
        yAxisExt2 = new Point2D.Double(0.0, ymax);

        if (xmax < 0.0) {
            yAxisExt1.setLocation(xmax, ymin);
            yAxisExt2.setLocation(xmax, ymax);
        } else if (xmin > 0.0) {
            yAxisExt1.setLocation(xmin, ymin);
            yAxisExt2.setLocation(xmin, ymax);
        }

        Point2D.Double txe1 = new Point2D.Double();
        Point2D.Double txe2 = new Point2D.Double();
        Point2D.Double tye1 = new Point2D.Double();
        Point2D.Double tye2 = new Point2D.Double();

        // Transformed copies are what gets drawn; the data-unit lines are kept to place the ticks.
        transform.transform(xAxisExt1, txe1);
        transform.transform(xAxisExt2, txe2);
        transform.transform(yAxisExt1, tye1);
        transform.transform(yAxisExt2, tye2);

        Line2D.Double xAxisLine = new Line2D.Double(xAxisExt1, xAxisExt2);
        Line2D.Double yAxisLine = new Line2D.Double(yAxisExt1, yAxisExt2);

        Line2D.Double txl = new Line2D.Double(txe1, txe2);
        Line2D.Double tyl = new Line2D.Double(tye1, tye2);

        // draw all axes
        g.draw(txl);
        g.draw(tyl);

        // draw tick marks
        double start = xmin;

        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
        f.applyPattern("0.00E00");

        // draw axis increments
        Point2D.Double axisIncr = new Point2D.Double();
        GeneralPath xAxisIncrs = new GeneralPath();
        GeneralPath yAxisIncrs = new GeneralPath();

        // Ticks run from xmin to xmax inclusive, one per step, each 8*d_size long across the axis;
        // the line spans exactly xmax - xmin.
        for (int j = 0, n = (int) ((xAxisLine.x2 - xAxisLine.x1) / xinc); j <= n; j++) {
            axisIncr.x = start + (double) j * xinc;
            axisIncr.y = xAxisLine.y1;
            transform.transform(axisIncr, axisIncr);
            xAxisIncrs.moveTo((float) axisIncr.x, (float) (axisIncr.y - 4.0f * d_size));
            xAxisIncrs.lineTo((float) axisIncr.x, (float) (axisIncr.y + 4.0f * d_size));
        }
        g.draw(xAxisIncrs);

        // Y ticks step upward from ymin along the y axis in the same way.
        for (int j = 0, n = (int) ((yAxisLine.y2 - yAxisLine.y1) / yinc); j <= n; j++) {
            axisIncr.x = yAxisLine.x1;
            axisIncr.y = ymin + (double) j * yinc;
            transform.transform(axisIncr, axisIncr);
            yAxisIncrs.moveTo((float) (axisIncr.x - 4.0f * d_size), (float) (axisIncr.y));
            yAxisIncrs.lineTo((float) (axisIncr.x + 4.0f * d_size), (float) (axisIncr.y));
        }
        g.draw(yAxisIncrs);

        // axis label position
        Point2D.Double axisLabel = new Point2D.Double();
        axisLabel.x = (xmin + xmax) / 2.0;
        axisLabel.y = xAxisLine.y1;

        if (d_gridlines != SOLID) axisLabel.y = ymin;

        axisLabel.y = (ymin + ymax) / 2.0;
        axisLabel.x = xmin;
        transform.transform(axisLabel, axisLabel);
    }

    /** Draws the ticks and their labels to the graph. */
    private void drawLabels(Graphics2D g) {
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
        f.applyPattern("0.00E00");

        // draw tick labels
        Point2D.Double xyAxisInc = new Point2D.Double();
        // By default x labels hang below y=0: TOP anchoring puts the top of the text 8*d_size
        // under the axis.
        int orientation = TOP;
        float offset;
        double yAxisAlign = 0;
        int n = (int) ((xmax - xmin) / xinc);

        // distance of the x tick labels from the axis
        offset = 8.0f * d_size;
        // When every y value is at most zero the labels sit above the top edge, using BOTTOM
        // anchoring and a negative offset; when every value is positive, or the grid is on, they
        // sit along the bottom edge. This branch wins over the grid setting.
        if (ymax <= 0.0) {
            yAxisAlign = ymax;
            orientation = BOTTOM;
            offset = -offset;
        } else if (ymin > 0.0 || d_gridlines != SOLID) {
            yAxisAlign = ymin;
        }

        // Time labels use a smaller font (10 versus 14, times d_size), and the fractional part of
        // each millisecond value is dropped.
        if (d_axisTimeFormat != null) {
            // x axis is a time series
            Font labelFont;
            labelFont = new Font("SansSerif", Font.PLAIN, (int) (10.0f * d_size));
            g.setFont(labelFont);

            for (int j = 0; j <= n; j++) {
                xyAxisInc.x = xmin + (double) j * xinc;
                xyAxisInc.y = yAxisAlign;
                transform.transform(xyAxisInc, xyAxisInc);
                Date date = new Date((long) (xmin + (double) j * xinc));
                drawText(g, d_axisTimeFormat.format(date), (float) xyAxisInc.x, (float) xyAxisInc.y + offset, orientation);
            }
        } else {
            Font labelFont;
            labelFont = new Font("SansSerif", Font.PLAIN, (int) (14.0f * d_size));
            g.setFont(labelFont);

            for (int j = 0; j <= n; j++) {
                xyAxisInc.x = xmin + (double) j * xinc;
                xyAxisInc.y = yAxisAlign;
                transform.transform(xyAxisInc, xyAxisInc);
                drawText(g, Global.formatGraph(xmin + (double) j * xinc), (float) xyAxisInc.x, (float) xyAxisInc.y + offset, orientation);
            }
        }

        // Y labels are right-anchored 10*d_size left of the axis; when every x value is negative
        // the axis is at the right edge, and labels go to its right with LEFT anchoring.
        n = (int) ((ymax - ymin) / yinc);
        orientation = RIGHT;
        offset = -10.0f * d_size;
        double xAxisAlign = 0;

        if (xmax < 0.0) {
            xAxisAlign = xmax;
            orientation = LEFT;
            offset = -offset;
        } else if (xmin > 0.0 || d_gridlines != SOLID) {
            xAxisAlign = xmin;
        }
        for (int j = 0; j <= n; j++) {
            xyAxisInc.x = xAxisAlign;
            xyAxisInc.y = ymin + (double) j * yinc;
            transform.transform(xyAxisInc, xyAxisInc);
            drawText(g, Global.formatGraph(ymin + (double) j * yinc), (float) xyAxisInc.x + offset, (float) xyAxisInc.y, orientation);
        }

        // The x title is centred under the plot, 25*d_size below the ymin row, wherever the x axis
        // itself lies.
        xyAxisInc.x = (xmin + xmax) / 2.0;

        xyAxisInc.y = ymin;
        transform.transform(xyAxisInc, xyAxisInc);
        g.setFont(new Font("SansSerif", Font.PLAIN, (int) (18.0f * d_size)));
        drawText(g, d_xTitle, (float) xyAxisInc.x, (float)xyAxisInc.y + 25.0f * d_size, TOP);

        xyAxisInc.y = (ymin + ymax) / 2.0;
        xyAxisInc.x = xmin;
        transform.transform(xyAxisInc, xyAxisInc);
        // Rotating by -90 degrees about the left-middle of the plot makes the text run upward, and
        // the rotated -y direction points left on screen, so the title sits 75*d_size left of the
        // plot edge and is vertically centred. Restoring the saved transform keeps the later title
        // drawing unrotated.
        AffineTransform temp = g.getTransform();
        AffineTransform desiredTransform = (AffineTransform) temp.clone();
        desiredTransform.rotate(-Math.PI / 2.0, xyAxisInc.x, xyAxisInc.y);
        g.setTransform(desiredTransform);
        offset = -75.0f * d_size;
        drawText(g, d_yTitle, (float) xyAxisInc.x, (float) (xyAxisInc.y + offset), BOTTOM);
        g.setTransform(temp);
    }

    /** Draws a String of text to the graph. */
    private void drawText(Graphics2D g, String text, float x, float y, int orientation) {
        // Uses the current font, so callers set it first. TOP centres the text horizontally with
        // its top at y; LEFT starts at x; RIGHT ends at x; both of these centre vertically using
        // half the ascent. BOTTOM centres the text with its baseline at y.
        FontMetrics fm = g.getFontMetrics();
        int ascent = fm.getAscent();
        int width = fm.stringWidth(text);

        switch (orientation) {
            case TOP: // top
                x = (int) (x - 0.5 * width);
                y += ascent;
                break;
            case LEFT: // left middle
                y += (int) (0.5 * ascent);
                break;
            case RIGHT: // right middle
                x -= width;
                y += (int) (0.5 * ascent);
                break;
            case BOTTOM: // bottom middle
                x -= (int) (0.5 * width);
                break;
        }
        g.drawString(text, x, y);
    }

    @Override
    public void paint(Graphics g) {
        // Marker sizes, fonts and offsets scale with width relative to 800 pixels, so a 400-pixel
        // panel halves them. The transform must be rebuilt before any helper runs.
        d_size = getWidth() / 800.0f;
        updateTransform();
        Graphics2D g2d = (Graphics2D) g; // cast to 2D
        g2d.addRenderingHints(AA_OFF);  // turn anti-aliasing off

        // super.paint is not called, so the background is cleared here and Swing does not paint
        // the border or children.
        g2d.setColor(SystemColor.window);
        g2d.fill(new Rectangle(getSize()));

        // Plot frame in data units, drawn only when the grid is on.
        Rectangle2D.Double rect = new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);

        g2d.setColor(SystemColor.windowText);
        Point2D.Double top = new Point2D.Double(xmin, ymin);
        transform.transform(top, top);

        top.x = xmax;
        top.y = ymax;
        transform.transform(top, top);

        // With the grid on, interior lines are gray and the frame around the rounded bounds is
        // black.
        if (d_gridlines != SOLID) {
            g2d.setPaint(Color.gray);
            drawGridlines(g2d);
            g2d.setPaint(Color.black);
            g2d.draw(transform.createTransformedShape(rect));
        }

        // Draw axes
        g2d.setStroke(new BasicStroke(2.0f));
        drawAxes(g2d);

        // draw series
        g2d.addRenderingHints(AA_ON); // turn anti-aliasing on
        // Blue is only a default; drawSeries replaces it for every non-empty series.
        g2d.setPaint(Color.blue);
        g2d.setStroke(new BasicStroke(1.0f));

        // Each series draws its line and then its markers, so markers lie over their own line and
        // later series cover earlier ones.
        for (Series series : (Vector<Series>) this.series) {
            drawSeries(g2d, series);
            drawMarkers(g2d, series);
        }

        // draw axis labels
        g2d.addRenderingHints(AA_OFF); // turn anti-aliasing off
        g2d.setPaint(Color.black);
        drawLabels(g2d);

        // draw title
        g2d.setFont((new Font("SansSerif", Font.PLAIN, (int) (24.0f * d_size))).deriveFont(Font.BOLD));
        // The title is centred across the panel, with its top 10*d_size below the top edge.
        drawText(g2d, d_title, (float)(((double) this.getSize().width) / 2.0), 10.0f * d_size, TOP);
    }

    public void setTitle(String title) {
        d_title = title;
    }

    public void setXTitle(String xTitle) {
        d_xTitle = xTitle;
    }

    public void setYTitle(String yTitle) {
        d_yTitle = yTitle;
    }

    private void getAutoStyle(int i, Color color, int lineType, int lineWeight, int markStyle) {
        markStyle = markers[i % markers.length];
        color = colors[i % colors.length];
        lineType = styles[(i / colors.length) % styles.length];
        lineWeight = weights[(i / colors.length / styles.length) % weights.length];
    }

    /**
     * Cycles through the 8 markers by id regardless of the auto mode.
     */
    private int getAutoMarkStyle(Series series) {
        return markers[series.getId() % markers.length];
    }

    /**
     * In PATTERNS mode every series gets the first colour and is told apart by pattern; otherwise
     * the 10 colours cycle by id.
     */
    private Color getAutoColor(Series series) {
        if (d_autoMode == PATTERNS) {
            return colors[0];            
        }        
        return colors[series.getId() % colors.length];
    }

    /**
     * COLORS keeps every line solid; PATTERNS cycles the 5 styles by id; the combined mode moves
     * to the next style once every 10 ids. For example, id 13 gets colours[3] (green) and style
     * 13/10 = 1, which is DASH.
     */
    private int getAutoLineStyle(Series series) {
        if (d_autoMode == COLORS) {
            return SOLID;
        } else if (d_autoMode == PATTERNS) {
            return styles[series.getId() % styles.length];
        } else {
            return styles[series.getId() / colors.length % styles.length];
        }
    }

    /**
     * The weight switches once all combinations are used up: in COLORS mode ids 0 to 9 get 1 and
     * 10 to 19 get 3; in PATTERNS mode ids 0 to 4 get 1 and 5 to 9 get 3; in the combined mode ids
     * 0 to 49 get 1 and 50 to 99 get 3. Each pattern then repeats.
     */
    private  int getAutoWeight(Series series) {
        if (d_autoMode == COLORS) {
            return weights[series.getId() / colors.length % weights.length];
        } else if (d_autoMode == PATTERNS) {
            return weights[series.getId() / styles.length % weights.length];
        } else {
            return weights[series.getId() / colors.length / styles.length % weights.length];
        }
    }
}
