/*
 * Lays out a one-row status bar of panes in a GridBagLayout, with a vertical separator between
 * neighbouring panes, so panes and separators alternate across the grid columns. A negative width
 * makes a pane stretch with a weight equal to its magnitude. A non-negative width fixes the pane's
 * preferred width, with its height set to the pane height. Text is set by pane index, and an
 * attached guiStatusMessage shows its changes in pane 0.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class guiStatusBar extends JPanel implements guiStatusMessageListener
{

  // DATA -----------------------------------------------------------------------

  public static Border BEVEL_BORDER =
    BorderFactory.createBevelBorder(BevelBorder.LOWERED);
  public static final Border EMPTY_BORDER =
    BorderFactory.createEmptyBorder(3,3,3,3);
  /**
   * Example: a pane height of 16 gives separators round(17.6) = 18 pixels tall.
   */
  public static final double SEPARATOR_HEIGHT_SCALE = 1.1;
  private ArrayList<JComponent> d_labels;
  private int d_paneHeight;
  /**
   * Next free grid column, advanced by both panes and separators.
   */
  private int d_nextX;
  private Border d_border = EMPTY_BORDER;
  private guiStatusMessage d_message;


  // CTOR/DTOR ------------------------------------------------------------------


  /**
   * Creates a status bar with variable width and one panel.
   */
  public guiStatusBar()
  {
    super(new GridBagLayout());
    init(new double[]{-1});
  }


  /**
   * Creates a status bar with variable width and one panel.
   * @param labelText Ignored.
   */
  public guiStatusBar(String[] labelText)
  {
    super(new GridBagLayout());
    init(new double[]{-1});
  }


  /**
   * Creates a status bar with panels sized by width array.
   * @param width Each successive value corresponds to the widths of created
   * panels. Negative values designate width to be variable.
   */
  public guiStatusBar(double[] width)
  {
    super(new GridBagLayout());
    init(width);
  }


  private void init(double[] width)
  {
    d_labels = new ArrayList<JComponent>();
    d_nextX = 0;
    JLabel lab = new JLabel(" ");
    // Height of a label holding one space, used for the height of fixed-width panes and of
    // separators.
    d_paneHeight = lab.getPreferredSize().height;
    for (int i=0; i < width.length; i++) {
      addPane(lab, width[i]);
      // Each pane gets a fresh label, since a Swing component can have only one parent.
      lab = new JLabel(" ");
    }
  }


  // METHODS --------------------------------------------------------------------


  public int addPane(JComponent lab, double width)
  {
    int index = d_labels.size();
    // Example: a second pane first puts a separator in column 1, so the pane lands in column 2 but
    // is returned as index 1.
    if (index > 0)
      addSeparator();
    d_labels.add(lab);
    Border b = lab.getBorder();
    lab.setBorder(BorderFactory.createCompoundBorder(d_border, b));
    int fillx = GridBagConstraints.VERTICAL;
    double xweight = 0;
    // Example: width -2 fills both ways with weight 2; width 120 sets a preferred size of 120 by
    // the pane height, fills only vertically and takes no extra width.
    if (width < 0) {
      fillx = GridBagConstraints.BOTH;
      xweight = -width;
    }
    else
      lab.setPreferredSize(new Dimension((int)width, d_paneHeight));
    GridBagUtil.add(this, lab, d_nextX++, 0, 1, 1,
                    0,0,0,0, fillx, xweight, 1);
    return index;
  }


  protected void addSeparator()
  {
    JSeparator sep = new JSeparator(SwingConstants.VERTICAL) {
        public Dimension getPreferredSize() {
          return new Dimension(super.getPreferredSize().width,
                               (int)Math.round(d_paneHeight*SEPARATOR_HEIGHT_SCALE));
        }};
    GridBagUtil.add(this, sep, d_nextX++, 0, 1, 1,
                    0,0,0,0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.SOUTH);
  }


  public void setLabelBorder(Border b)
  {
    d_border = b;
    // Replaces each existing pane's border with b alone; panes added afterwards get b wrapped
    // around their own border.
    for (JComponent lbl : d_labels)
      lbl.setBorder(d_border);
  }


  public void setStatusMessage(guiStatusMessage msg)
  {
    // Detaches from the previous source first, so only one source drives the bar; null just
    // detaches.
    if (d_message != null)
      d_message.removeStatusListener(this);
    d_message = msg;
    if (d_message != null)
      d_message.addStatusListener(this);
  }


  public void setMessage(String msg) { setMessage(0, msg); }


  public void setMessage(int pane_index, String msg)
  {
    // A single space keeps the label one text line high, as in init.
    if (msg == null || msg.equals(""))
      msg = " ";
    JComponent comp = d_labels.get(pane_index);
    if (comp instanceof JLabel)
      ((JLabel)comp).setText(msg);
    else
      comp.setName(msg);
  }


  public void clearMessages()
  {
    for (int i = 0; i < d_labels.size(); i++)
      setMessage(i, "");
  }


  /** Implements guiStatusMessageListener */
  public void statusMessageChanged(String oldMsg, String newMsg)
  {
    // Always writes to pane 0; the old text is not used.
    setMessage(newMsg);
  }


}
