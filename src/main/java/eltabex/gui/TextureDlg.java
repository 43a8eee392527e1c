/*
 * Shows a dialog for choosing one texture from a TextureDB, or no texture, and for setting its
 * width and height. The constructor builds one toggle button for each valid texture in name order,
 * after a first button for no texture, and puts them all in one ButtonGroup. d_btMap maps each
 * button's Texture back to the button, with null standing for the no-texture button. A button
 * click or an import sets d_choice, and updateView then selects the matching button, repaints the
 * image and tiled previews (which read d_choice as they paint) and loads the details panel.
 * getTexture returns a new TextureInfo built from d_choice that carries the width and height typed
 * in the details panel.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.ExampleFileFilter;
import melvotra.units.UnitDouble;

public class TextureDlg extends guiDialog {
  /**
   * Shared icon, loaded once when the class is initialised, drawn centered on chooser buttons that
   * have no texture or are disabled.
   */
  public static final BufferedImage NO_TEX_IMG = loadImg("eltabex/icons/no16.gif");
  
  /**
   * Reads an image from the system class path; on an IOException it prints the trace and returns
   * null instead of throwing.
   */
  private static BufferedImage loadImg(String fname) {
    try {
      return ImageIO.read(ClassLoader.getSystemResource(fname));
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Preview tab that repeats the chosen texture's image across the panel from its top-left corner,
   * or centers a no-texture message when d_choice is null.
   */
  private class TiledPanel extends guiPanel {
    /**
     * last and img cache the image of the texture painted last, so getImage is called again only
     * when the chosen texture changes.
     */
    private Texture last;
    private BufferedImage img;
    
    public TiledPanel() {
      last = null;
      img = null;
    }
    
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      Rectangle bds = getBounds();

      if (d_choice != null) {
        String texID = d_choice.getTexID();
        Texture tex = d_texDB.getTexture(texID);
        if (last != tex || img == null) {
          last = tex;
          img = tex.getImage();
        }
        BufferedImage src = img;
        int w = src.getWidth();
        int h = src.getHeight();
        // Ceiling division, so a partial tile covers the leftover edge: a 250-pixel-wide panel
        // with 100-pixel tiles gives (250+99)/100 = 3 columns.
        int nHoriz = (bds.width + w - 1)/w;
        int nVert = (bds.height + h - 1)/h;
  
        Border border = getBorder();
        if (border != null) {
          Insets ins = border.getBorderInsets(this);
          int h_nInsets = nHoriz;
          int v_nInsets = nVert;
          for (int sx=0; sx<h_nInsets; sx++) {
            for (int sy=0; sy<v_nInsets; sy++) {
              g2.drawImage(src, null, sx*w, sy*h);
            }
          }
        } else {
          for (int sx=0; sx<nHoriz; sx++) {
            for (int sy=0; sy<nVert; sy++) {
              g2.drawImage(src, null, sx*w, sy*h);
            }
          }
        }
      } else {
        FontMetrics fm = g2.getFontMetrics();
        String str = __("No Texture");
        Rectangle2D bounds = fm.getStringBounds(str, g2);

        // Centers the text by taking half the string's size off the panel's midpoint, e.g. a
        // 300-wide panel and an 80-wide string give x = 150 - 40 = 110.
        int dispx = bds.width/2 - (int)(bounds.getWidth()/2);
        int dispy = bds.height/2 - (int)(bounds.getHeight()/2);
        
        g2.setColor(Color.BLACK);
        g2.drawString(str, dispx, dispy);
      }
    }
  }
  
  /**
   * Preview tab that draws the chosen texture's image once, shrunk to fit and centered, or the
   * no-texture message when d_choice is null.
   */
  private class ImagePanel extends guiPanel {
    private Texture last;
    private BufferedImage img;
    
    public ImagePanel() {
      last = null;
      img = null;
    }
    
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      Rectangle bds = getBounds();

      if (d_choice != null) {
        String texID = d_choice.getTexID();
        Texture tex = d_texDB.getTexture(texID);
        if (last != tex || img == null) {
          last = tex;
          img = tex.getImage();
        }

        BufferedImage src = img;
        int w = src.getWidth();
        int h = src.getHeight();
        
        // shrink to fit, never enlarge, and center in the panel
        double wX = Math.min(1, ((double)getWidth())/w);
        double wY = Math.min(1, ((double)getHeight())/h);
        // Example: a 400x500 image in a 200x300 panel gives wX = min(1, 0.5) = 0.5 and wY = min(1,
        // 0.6) = 0.6, so scale is 0.5 and the drawn size is 200x250; an image smaller than the
        // panel keeps scale 1.
        double scale = Math.min(wX, wY);
        double sw = scale * w;
        double sh = scale * h;
        // wX and wY are reused as centering offsets; in the example above they are 0 and
        // (300-250)/2 = 25. Math.max keeps them from going negative.
        wX = Math.max(0, (getWidth() - sw)/2);
        wY = Math.max(0, (getHeight() - sh)/2);
        // Translate comes before scale, so the offsets are in panel pixels and the image is drawn
        // shrunk from that point.
        AffineTransform tx = new AffineTransform();
        tx.translate(wX, wY);
        tx.scale(scale, scale);
        g2.drawImage(src, tx, this);
      } else {
        FontMetrics fm = g2.getFontMetrics();
        String str = __("No Texture");
        Rectangle2D bounds = fm.getStringBounds(str, g2);

        int dispx = bds.width/2 - (int)(bounds.getWidth()/2);
        int dispy = bds.height/2 - (int)(bounds.getHeight()/2);
        
        g2.setColor(Color.BLACK);
        g2.drawString(str, dispx, dispy);
      }
    }
  }
  
  /**
   * Details tab showing the chosen texture's name and its editable width and height in the length
   * unit given at construction, with a button that stores these sizes as the texture's defaults in
   * the database.
   */
  private class DimPanel
    extends guiPanel
    implements ActionListener
  {
    /**
     * Name of the texture the fields belong to; initBoring clears it, and the save button then
     * does nothing.
     */
    private String d_curTexName; // may be null
    
    private final guiDoubleField d_wid, d_ht;
    private final guiLabel d_uLabWid, d_uLabHt, d_title;
    private final Unit d_uLen;
    
    public DimPanel(Unit uLen) {
      d_curTexName = null;
      d_uLen = uLen;
      d_wid = new guiDoubleField();
      // Setting the minimum size to the preferred size keeps GridBagLayout from shrinking the
      // field when the dialog is narrow.
      d_wid.setMinimumSize(d_wid.getPreferredSize());
      d_ht = new guiDoubleField();
      d_ht.setMinimumSize(d_ht.getPreferredSize());
      d_uLabWid = new guiLabel();
      d_uLabHt = new guiLabel();
      d_title = new guiLabel();
      d_title.setFont(new Font("Sans Serif", Font.BOLD, 11));
      
      JButton bt = new JButton(__("Save Defaults") + "...");
      bt.addActionListener(this);
      
      guiLabel labName = new guiLabel(__("Name") + ":");
      guiLabel labWid = new guiLabel(__("Width") + ":");
      guiLabel labHt = new guiLabel(__("Height") + ":");
      
      setLayout(new GridBagLayout());
      // Rows: 0 name, 1 width, 2 height, 3 glue that takes all spare space so the save button
      // stays at the bottom, 4 save button.
      int r=0;
      int nsp = GridBagConstraints.WEST;
      int hsp = GridBagConstraints.HORIZONTAL;
      GridBagUtil.add(this, labName, 0, r, 1,1, 12,12,12,12, 0, 0.0,0.0, nsp);
      GridBagUtil.add(this, d_title, 1, r, 2,1, 12,0,12,12, hsp, 0.0,0.0, nsp);
      r++;
      GridBagUtil.add(this, labWid, 0, r, 1,1, 0,12,6,12, 0, 0.0,0.0, nsp);
      GridBagUtil.add(this, d_wid, 1, r, 1,1, 0,0,6,6, 0, 0.0,0.0, nsp);
      GridBagUtil.add(this, d_uLabWid, 2, r, 1,1, 0,0,6,0, 0, 0.0,0.0, nsp);
      r++;
      GridBagUtil.add(this, labHt, 0, r, 1,1, 0,12,12,12, 0, 0.0,0.0, nsp);
      GridBagUtil.add(this, d_ht, 1, r, 1,1, 0,0,12,6, 0, 0.0,0.0, nsp);
      GridBagUtil.add(this, d_uLabHt, 2, r, 1,1, 0,0,12,0, 0, 0.0,0.0, nsp);
      Component glue = Box.createGlue();
      GridBagUtil.add(this, glue, 0, ++r, 3, 1, 0,0,0,0, GridBagConstraints.BOTH, 1.0,1.0);
      GridBagUtil.add(this, bt, 0, ++r, 3,1, 12,12,12,12, 0, 0.0,0.0, GridBagConstraints.CENTER);
    }
    
    /**
     * Empty state used when no texture is chosen: the panel is disabled, both sizes are set to
     * zero and d_curTexName is cleared.
     */
    public void initBoring() {
      setEnabled(false);
      d_curTexName = null;
      
      d_title.setText(__("no texture"));
      
      d_wid.setValue(0.0);
      d_ht.setValue(0.0);
      d_uLabWid.setText(d_uLen.toString());
      d_uLabHt.setText(d_uLen.toString());
    }
    
    /**
     * Loads a texture's name and sizes, converting each size into d_uLen so both fields show one
     * unit, whatever unit the TextureInfo holds.
     */
    public void init(TextureInfo tc) {
      setEnabled(true);
      String name = tc.getTexID();
      d_curTexName = name;
      d_title.setText(name);
      UnitDouble uDWid = tc.getWidth();
      UnitDouble uDHt = tc.getHeight();
      Unit uWid = uDWid.getUnit();
      Unit uHt = uDHt.getUnit();
      
      d_wid.setValue(uDWid.getValue(d_uLen));
      d_ht.setValue(uDHt.getValue(d_uLen));
      d_uLabWid.setText(d_uLen.toString());
      d_uLabHt.setText(d_uLen.toString());
    }
    
    /**
     * Reads the field as typed and pairs it with d_uLen, so the result is in the dialog's unit,
     * not in the texture's own unit.
     */
    public UnitDouble getUDWid() {
      return new UnitDouble(d_wid.getValue().doubleValue(), d_uLen);
      // doesn't preserve tc.getWidth().getUnit() yet
    }
    
    public UnitDouble getUDHt() {
      return new UnitDouble(d_ht.getValue().doubleValue(), d_uLen);
      // doesn't preserve tc.getHeight().getUnit() yet
    }
    
    /**
     * Save Defaults handler: after confirmation it builds a new TextureInfo from the database's
     * default, sets the typed width and height on it and stores it as the new default; d_choice is
     * left unchanged.
     */
    public void actionPerformed(ActionEvent ev) {
      final String msg = __("Use current settings as default\n" +
        "for this texture?");
      final String title = __("Set Defaults");
      int choice = JOptionPane.showConfirmDialog(TextureDlg.this, msg,
          title, JOptionPane.YES_NO_OPTION);
      // Nothing is saved if the user declines or if the panel is showing no texture.
      if (choice != JOptionPane.YES_OPTION || d_curTexName == null) { return; }
      if (!validateData()) { return; }
      TextureInfo tc = d_texDB.getDefaultInfo(d_curTexName);
      // The change is made on a new TextureInfo built from the default, and the result is stored
      // only through setDefaultInfo.
      tc = new TextureInfo(tc);
      tc.setWidth(getUDWid());
      tc.setHeight(getUDHt());
      d_texDB.setDefaultInfo(d_curTexName, tc);
    }
  }

  /**
   * Toggle button whose face is a thumbnail of its texture, stretched to the button's inner area,
   * or the no-texture icon when it has no texture or is disabled.
   */
  private class ChooserButton extends JToggleButton {
    private TextureInfo ti;
    private BufferedImage img;
    
    public ChooserButton(TextureInfo ti) {
      this.ti = ti;
      img = null;
    }
    
    /**
     * Drops the texture and the thumbnail so that the button paints the no-texture icon on every
     * later repaint.
     */
    public void makeInvalid() {
      ti = null;
      img = null;
      repaint();
    }
    
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      Rectangle bds = getVisibleRect();
      
      // SIDE and TOP are the pixel margins inside the button's edge, plus one extra pixel; with
      // the 50x40 preferred size the inner area is 50-13 = 37 by 40-11 = 29 pixels.
      final int SIDE = 6, TOP = 5;
      bds.width -= 2 * SIDE + 1;
      bds.height -= 2 * TOP + 1;
      if (bds.isEmpty()) { return; }
      
      if (ti != null && isEnabled()) {
        Texture tex = d_texDB.getTexture(ti.getTexID());
        
        // The thumbnail is built on the first paint, scaled separately on each axis to fill the
        // inner area (so the aspect ratio is not kept), and reused on later paints.
        if (img == null) {
          BufferedImage src = tex.getImage();
          double wX = bds.getWidth()/((double)src.getWidth());
          double wY = bds.getHeight()/((double)src.getHeight());
          
          AffineTransform tx = AffineTransform.getScaleInstance(wX, wY);
          int w = bds.width;
          int h = bds.height;
          
          img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
          Graphics2D imgGr = img.createGraphics();
          imgGr.drawImage(src, tx, null);
          imgGr.dispose();
        }
        
        g2.drawImage(img, SIDE, TOP, this);
      } else {
        // Centers the icon in the inner area: the margin, plus half the area's size, minus half
        // the icon's size.
        g2.drawImage(NO_TEX_IMG, null, SIDE + bds.width/2 - NO_TEX_IMG.getWidth()/2, TOP + bds.height/2 - NO_TEX_IMG.getHeight()/2);
      }
    }
  }

  /**
   * Imports one or more image files into the texture database, adds a chooser button for each, and
   * selects the first chosen file.
   */
  private class ImportAction
    extends guiAction
  {
    public ImportAction() { super(__("Import") + "..."); }
    
    public void actionPerformed(ActionEvent e) {
      EltaBex app = EltaBex.getApp();
      JFileChooser ch = new JFileChooser();
      
      final ExampleFileFilter allFF =
        new ExampleFileFilter(
          new String[] { "bmp", "gif", "jpg", "jpeg", "png" }, "All Supported Formats");
      final ExampleFileFilter bmpFF =
        new ExampleFileFilter(new String[] { "bmp" }, "Windows Bitmap");
      final ExampleFileFilter gifFF =
        new ExampleFileFilter(new String[] { "gif" }, "Graphics Interchange Format");
      final ExampleFileFilter jpgFF =
        new ExampleFileFilter(new String[] { "jpg", "jpeg" }, "JPEG File Interchange Format");
      final ExampleFileFilter pngFF =
        new ExampleFileFilter(new String[] { "png" }, "Portable Network Graphics");
      
      ch.addChoosableFileFilter(allFF);
      ch.addChoosableFileFilter(bmpFF);
      ch.addChoosableFileFilter(gifFF);
      ch.addChoosableFileFilter(jpgFF);
      ch.addChoosableFileFilter(pngFF);
      ch.setFileFilter(allFF);
      
      // The chooser opens in the directory the application keeps under this key.
      final String keyPSMFile = "File.lastDir.PSMFile";
      File lastDir = app.getLastDir(keyPSMFile);
      ch.setCurrentDirectory(lastDir);
      ch.setMultiSelectionEnabled(true);
      int ret = ch.showOpenDialog(TextureDlg.this);
      if (ret == JFileChooser.APPROVE_OPTION) {
        File[] files = ch.getSelectedFiles();
        Exception err = null;
        TextureInfo first = null; // the first file's info when it is imported now
        try {
          for (int f=0; f<files.length; f++) {
            // A file whose name is already a texture name is skipped with a warning, so no
            // duplicate is added.
            if (d_texDB.names().contains(files[f].getName())) {
              JOptionPane.showMessageDialog(TextureDlg.this,
                __("Ignoring existing texture") + ": \"" + files[f].getName() + "\"",
                __("Duplicate Texture"), JOptionPane.WARNING_MESSAGE);
              continue;
            }
            // An exception from addToDB ends the loop; files already imported keep their buttons,
            // and the files after it are not tried.
            TextureInfo ti = d_texDB.addToDB(files[f]);
            // first is set only when the first selected file is imported now; if that file is
            // skipped or fails, first stays null.
            if (f == 0) first = ti;
            addButton(ti);
          }
        } catch (Exception ex) {
          err = ex;
          ex.printStackTrace();
          JOptionPane.showMessageDialog(TextureDlg.this, err.getMessage(),
              __("Error importing texture"), JOptionPane.ERROR_MESSAGE);
        }
        
        // Selects the first chosen file's default info, whether it was imported now (it is kept
        // as a JPEG of another name when it was none) or already existed; pack() then resizes the
        // dialog for the new buttons.
        if (files.length>0) {
          // When the first file was skipped, its info is looked up by file name, which is the same
          // name the duplicate check compared.
          d_choice = first != null ? first : d_texDB.getDefaultInfo(files[0].getName());
          handleViewResize();
          updateView();
        }
      }
    }
  }
  
  /**
   * Click handler that ties a chooser button to its TextureInfo, makes that info the current
   * choice and refreshes the view.
   */
  private class ChooserListener implements ActionListener {
    private TextureInfo ti; // may be null
    private ChooserButton bt;
    
    public ChooserListener(TextureInfo ti, ChooserButton bt) {
      this.ti = ti;
      this.bt = bt;
    }

    public void actionPerformed(ActionEvent ev) {
      d_choice = ti;
      updateView();
    }
  }
  
  /**
   * Current selection, shared by both previews, the details panel and getTexture; null means no
   * texture.
   */
  private TextureInfo d_choice; // may be null
  private final TextureDB d_texDB;
  private final guiPanel d_preview;
  private final guiPanel d_tiled;
  private final guiPanel d_buttons;
  private final DimPanel d_dim;
  private final JScrollPane d_jsp;
  private final ButtonGroup d_bg;
  /**
   * Number of buttons added so far, including the no-texture button; addButton uses it to place
   * the next button in a four-column grid.
   */
  private int d_texcount; // used to determine button location
  /**
   * Keys are the Texture objects returned by d_texDB.getTexture, plus null for the no-texture
   * button, so every lookup also goes through getTexture.
   */
  private final Map<Texture, JToggleButton> d_btMap;
  
  /**
   * Builds the chooser with ti preselected: the button list and import button on the left, and the
   * Image, Tiled and Details tabs on the right.
   */
  public TextureDlg(JDialog owner, TextureDB texDB, TextureInfo ti) {
    super(owner, __("Textures"), 9);
    super.setResizable(true);
    d_choice = ti;
    d_texDB = texDB;
    d_texcount = 0;
    d_btMap = new HashMap<Texture, JToggleButton>();
    d_preview = new ImagePanel();
    d_preview.setPreferredSize(new Dimension(200, 300));
    d_tiled = new TiledPanel();
    d_tiled.setPreferredSize(new Dimension(200, 300));
    
    UnitSystem sys = EltaBex.getApp().getUnitSystem();
    Unit lenU = sys.getLengthUnit();
    d_dim = new DimPanel(lenU);
    
    JTabbedPane tabbed = new JTabbedPane();
    tabbed.setTabPlacement(JTabbedPane.BOTTOM);
    tabbed.add(__("Image"), d_preview);
    tabbed.add(__("Tiled"), d_tiled);
    tabbed.add(__("Details"), d_dim);
    
    {
      d_buttons = new guiPanel(new GridBagLayout());
      d_bg = new ButtonGroup();
      GridBagUtil.add(d_buttons, Box.createGlue(),
          0,0, 1,1, 6,6, 0,0);
      // Iterating a separate, sorted set puts the buttons in alphabetical order and means
      // d_texDB.remove does not change the set being looped over.
      SortedSet<String> tNames = new TreeSet<String>(d_texDB.names());
      // The no-texture button is added first, so it takes grid cell (1,1).
      addButton(null); // null option
      for (String name: tNames) {
        // A texture that is not valid is removed from the database instead of getting a button.
        if (d_texDB.getTexture(name).isValid()) {
          // Each button gets a new TextureInfo built from the database default, not the default
          // object itself.
          addButton(new TextureInfo(d_texDB.getDefaultInfo(name)));
        }
        else {
          d_texDB.remove(name);
        }
      }
      GridBagUtil.addGlue(d_buttons);
      d_jsp = new JScrollPane(d_buttons);
    }
    
    JButton impBt = new JButton(new ImportAction());
    Container cont = getDialogPane();
    cont.setLayout(new GridBagLayout());
    
    int nfill = GridBagConstraints.NONE;
    int bfill = GridBagConstraints.BOTH;
    GridBagUtil.add(cont, d_jsp, 0, 0, 1,1, 0,0,0,12, bfill, 0.0,1.0);
    GridBagUtil.add(cont, impBt, 0, 1, 1,1, 12,0,0,12, nfill, 0.0,0.0);
    GridBagUtil.add(cont, tabbed, 1, 0, 1,2, 0,0,0,0, bfill, 1.0,1.0);
    // pack sizes the dialog to fit the buttons and tabs, and then updateView selects the first
    // choice and loads the details.
    handleViewResize();
    updateView();
  }
  
  /**
   * Warns the user, disables that texture's button, clears the choice and returns false when the
   * chosen texture is no longer valid; having no choice counts as valid.
   */
  public boolean validateData() {
    super.validateData();
    TextureInfo ti = getTexture();
    if (ti == null) { return true; }
    String name = ti.getTexID();
    Texture tex = d_texDB.getTexture(name);
    if (!tex.isValid()) {
      guiDialog.showInvalidEntryMessage(this,
          __("Requested texture not available."));
      JToggleButton tt = d_btMap.get(d_texDB.getTexture(name));
      tt.setEnabled(false);
      d_choice = null;
      updateView();
      return false;
    }
    return true;
  }
  
  private void updateJSPMinSize() {
    Dimension d = d_jsp.getPreferredSize();
    // The scroll pane's minimum size is its preferred size, but at least 150 pixels wide, so the
    // layout can't squeeze the button list below that.
    d.width = Math.max(d.width, 150);
    d_jsp.setMinimumSize(d);
  }

  private void handleViewResize() {
    updateJSPMinSize();
    pack();
  }
  
  /**
   * Brings the widgets in line with d_choice: it selects that texture's button or the no-texture
   * button, repaints both previews, then fills or empties the details panel.
   */
  private void updateView() {
    if (d_choice == null) {
      d_btMap.get(null).setSelected(true);
    }
    else {
      Texture tex = d_texDB.getTexture(d_choice.getTexID());
      // A missing or invalid texture falls back to no texture; its button, when one exists, is
      // disabled so it can't be picked again.
      if (tex == null || !tex.isValid()) {
        JToggleButton bt = d_btMap.get(tex);
        if (tex != null) { bt.setEnabled(false); }
        d_choice = null;
        bt = d_btMap.get(null);
        bt.setSelected(true);
      }
      else {
        JToggleButton bt = d_btMap.get(tex);
        bt.setSelected(true);
      }
    }
    d_preview.repaint();
    d_tiled.repaint();
    if (d_choice != null) {
      d_dim.init(d_choice);
    }
    else {
      d_dim.initBoring();
    }
  }
  
  /**
   * The result keeps d_choice's other fields but takes its width and height from the details
   * fields, in the dialog's length unit.
   */
  public TextureInfo getTexture() { // always constructs new obj, may be null
    if (d_choice != null) {
      // this returns the dialog values, NOT texture defaults
      TextureInfo dup = new TextureInfo(d_choice);
      dup.setWidth(d_dim.getUDWid());
      dup.setHeight(d_dim.getUDHt());
      return dup;
    }
    else {
      return null;
    }
  }
  
  /**
   * Creates a chooser button for ti, with null meaning no texture, puts it in the button group so
   * only one is selected at a time, places it in the grid and records it in d_btMap.
   */
  private void addButton(TextureInfo ti) {
    ChooserButton bt = new ChooserButton(ti);
    d_bg.add(bt);
    String name;
    if (ti != null) {
      name = ti.getTexID();
    }
    else {
      name = __("no texture");
    }
    
    bt.setFocusPainted(false);
    bt.setPreferredSize(new Dimension(50, 40));
    bt.setToolTipText(name);
    bt.addActionListener(new ChooserListener(ti, bt));
    int NUM_COLS = 4;
    // The cell comes from the running count, offset by one past the glue at (0,0): the sixth
    // button (count 5) goes to column 5%4+1 = 2, row 5/4+1 = 2.
    int x = d_texcount % NUM_COLS;
    int y = d_texcount / NUM_COLS;
    GridBagUtil.add(d_buttons, bt, x + 1, y + 1, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0);
    // revalidate lets the layout place buttons that are added after construction, such as imported
    // ones.
    d_buttons.revalidate();
    if (ti == null) {
      d_btMap.put(null, bt);
    } else {
      d_btMap.put(d_texDB.getTexture(ti.getTexID()), bt);
    }
    // The count goes up only after the button is placed, so the next button takes the following
    // cell.
    d_texcount++;
  }
}
