package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Convenience functions for creating GUIs with a GridBagLayout
 * layout manager.
 * <p>
 * The following functions are provided:
 * <p><ul>
 * <li> add: 3 variants, the 2nd and 3rd let you fully configure a constraint
 *      (scaling, alignment, etc) while the first variant sets defaults that
 *      work in most cases
 * <li> addGlue: fills remaining free form space of the form with glue
 * <li> addVerticalGlue: fills remaining free form space of a column
 *      with glue
 * </ul>
 * @see         java.awt.GridBagConstraints
 * @see         java.awt.GridBagLayout
 */
public class GridBagUtil {

  // **********************************
  //  Explicit Constraint Settings
  // **********************************
  public static void add( Container ctr, Component comp, 
                          int x, int y, int n, int m,
                          int t, int l, int b, int r )
  {
    // Stretches the component across its cell width, but weight 0.0 gives the cell none of the
    // container's extra space.
    GridBagConstraints cnstr = new GridBagConstraints();
    cnstr.fill       = GridBagConstraints.HORIZONTAL;
    cnstr.weightx    = 0.0;
    cnstr.weighty    = 0.0;
    cnstr.anchor     = GridBagConstraints.NORTHWEST;
    cnstr.gridx      = x;
    cnstr.gridy      = y;
    cnstr.gridwidth  = n;
    cnstr.gridheight = m;
    cnstr.insets     = new Insets( t, l, b, r );
    ctr.add( comp, cnstr );
  }
  
  // **********************************
  //  Explicit Constraint Settings
  // **********************************
  public static void add( Container ctr, Component comp, 
                          int x, int y, int n, int m,
                          int t, int l, int b, int r,
                          int fill, double wx, double wy )
  {
    // Same as the first variant, except that the caller sets fill and weights. The anchor stays
    // NORTHWEST.
    GridBagConstraints cnstr = new GridBagConstraints();
    cnstr.fill       = fill;
    cnstr.weightx    = wx;
    cnstr.weighty    = wy;
    cnstr.anchor     = GridBagConstraints.NORTHWEST;
    cnstr.gridx      = x;
    cnstr.gridy      = y;
    cnstr.gridwidth  = n;
    cnstr.gridheight = m;
    cnstr.insets     = new Insets( t, l, b, r );
    ctr.add( comp, cnstr );
  }

  // **********************************
  //  Explicit Constraint Settings
  // **********************************
  public static void add( Container ctr, Component comp, 
                          int x, int y, int n, int m,
                          int t, int l, int b, int r,
                          int fill, double wx, double wy, int anchor )
  {
    GridBagConstraints cnstr = new GridBagConstraints();
    cnstr.fill       = fill;
    cnstr.weightx    = wx;
    cnstr.weighty    = wy;
    cnstr.anchor     = anchor;
    cnstr.gridx      = x;
    cnstr.gridy      = y;
    cnstr.gridwidth  = n;
    cnstr.gridheight = m;
    cnstr.insets     = new Insets( t, l, b, r );
    ctr.add( comp, cnstr );
  }
  
  public static void addGlue( Container cnt ) {
    GridBagConstraints cnstr = new GridBagConstraints();
    // Only the glue cell has weight 1.0 against the 0.0 set by the first add variant, so it takes
    // all leftover space. This keeps the form packed to the top left.
    cnstr.weightx  = cnstr.weighty = 1.0;
    // Row and column 99 place the glue after any cell with a lower index, provided the form uses
    // fewer cells.
    cnstr.gridx    = 99;
    cnstr.gridy    = 99;
    cnt.add( Box.createGlue(), cnstr );
  }
  
  public static void addVerticalGlue( Container cnt ) {
    GridBagConstraints cnstr = new GridBagConstraints();
    cnstr.anchor  = GridBagConstraints.SOUTH;
    cnstr.fill     = GridBagConstraints.VERTICAL;
    // Only vertical weight is given, so leftover height goes to the bottom of the column and
    // widths are unchanged.
    cnstr.weighty = 1.0;
    cnstr.gridy    = 99;
    cnt.add( Box.createGlue(), cnstr );
  }
}
