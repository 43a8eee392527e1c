package melvotra.gui;

import java.awt.Color;

/**
 * A set of real values with limits and display attributes such as labeling, color, mark &amp; line type, etc.
 *
 */
public class Series {

  /** The x and y data values for the series */
  private double[] d_x, d_y;
  /** Text name of series used for labeling a legend */
  private String   d_name;
  /** Color to plot this series with */
  private Color    d_color;
  /** The type of mark to use */
  private int      d_markType;
  /** The type of line to use */
  private int      d_lineType;
  /** Thickness (in points) of the mark/line */
  private int      d_weight;
  /** Unique internal id */
  private int      d_id;

  /** Minimum x/y values given the arrays */
  private double d_minX, d_maxX, d_minY, d_maxY;

  /** The maximum index assigned to any series */
  private static int s_maxId = 0;


  /**
  * Construct a series of points with the given attributes. The arrays <code>x, y</code>
  * should be of equal length and are copied by the class internally.
  * @param x an array of floating point x values
  * @param y an array of floating point y values
  * @param name the text name to associate with the series
  * @param color the color for any lines drawn
  * @param markType the type of mark used to draw the points (see the constants <code>DISCRETE_MARK_...</code>
  *        for the allowable options)
  * @param lineType the type of line used to connect the marks (see the constants <code>LINE_TYPE_...</code>
  *        for the allowable options)
  * @param weight the width for any plotted marks or lines
  */
  public Series(double[] x, double[] y, String name, Color color, int markType,
                        int lineType, int weight) {

    // NOTE: Deep copy required!
    d_x = new double[x.length];
    // The arrays are copied, so later writes by the caller do not change the series or its bounds.
    // Unequal lengths are accepted as given.
    d_y = new double[y.length];
    System.arraycopy(x, 0, d_x, 0, x.length);
    System.arraycopy(y, 0, d_y, 0, y.length);
    // Bounds are computed once here, from the copies.
    updateBounds();

    d_name = name;
    d_color = color;
    d_markType = markType;
    d_lineType = lineType;
    d_weight = weight;

    // Ids come from one static counter: the first series gets 0, the next 1, and so on.
    d_id = s_maxId++;
  }

  /**
   * Recalculate the extreme values in x/y
   */
  private void updateBounds() {
    d_minX = min(d_x);
    d_maxX = max(d_x);
    d_minY = min(d_y);
    d_maxY = max(d_y);
  }

  /**
   * Access property
   */
  public double getMinX() {
    return d_minX;
  }

  /**
   * Access property
   */
  public double getMaxX() {
    return d_maxX;
  }

  /**
   * Access property
   */
  public double getMinY() {
    return d_minY;
  }

  /**
   * Access property
   */
  public double getMaxY() {
    return d_maxY;
  }

  /**
   * Access x values used to create the line
   */
  public double[] getX() {
    // Returns the stored array itself. Changing its values does not update the bounds.
    return d_x;
  }

  /**
   * Access y values used to create the line
   */
  public double[] getY() {
    return d_y;
  }

  /** Returns the name of the series as specifed at creation */
  public String getName() {
    return d_name;
  }

  /** Returns the line color as specifed at creation */
  public Color getColor() {
    return d_color;

  }
  /** Returns the mark type as specifed at creation;
* see the constants <code>DISCRETE_MARK_...</code> for the allowable options
*/
  public int getMarkType() {
    return d_markType;
  }

  /** Returns the line type as specifed at creation;
* see the constants <code>LINE_TYPE_...</code> for the allowable options
*/

  public int getLineType() {
    return d_lineType;
  }

  /** Returns the line thickness in points as specifed at creation */
  public int getWeight() {
    return d_weight;
  }

  /** Returns a unique id assigned to the series globally */
  public int getId() {
    return d_id;
  }

  /**
   * Return the minimum value in <code>a[]</code>
   */
  private static double min( double[] a ) {
    // An empty array returns Double.MAX_VALUE, so min exceeds max. NaN values never pass the
    // comparison and are skipped.
    double min = Double.MAX_VALUE;
    for ( int i = 0; i < a.length; i++ )
      if ( a[i] < min )
        min = a[i];
    return min;
  }

  /**
   * Return the maximum value in <code>a[]</code>
   */
  private static double max( double[] a ) {
    // The starting value is the most negative finite double. An empty array returns it unchanged.
    double max = -Double.MAX_VALUE;
    for ( int i = 0; i < a.length; i++ )
      if ( a[i] > max )
        max = a[i];
    return max;
  }
}
