package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.DoubleVR;

/**
 * Presents a modal dialog that wraps a JColorChooser and adds an alpha field, so translucent
 * colors can be picked. Three of the chooser's panels go into a tab pane of the dialog's own: the
 * added RGB fields, the palette and the sliders, with the chooser's preview below them. setColor
 * loads the RGB part into the chooser and the alpha into the field; getColor joins the chooser's
 * RGB with the field's alpha. Callers set a color, call doModal, then read getColor if the result
 * is OK.
 */
public class SimpleColorChooser extends guiDialog
{
   private JColorChooser   d_chooser;
   private final guiDoubleField d_alphaFld;

   public SimpleColorChooser(JFrame parent, String title, Color c)
   {
      super(parent, title, 9);

      d_chooser = new JColorChooser(c);
      d_chooser.addChooserPanel(new DoubleRGBChooser());
      AbstractColorChooserPanel[] panels = d_chooser.getChooserPanels();
      JTabbedPane tabPane = new JTabbedPane();
      // Tabs pick panels by position in getChooserPanels(); the count and order of the default
      // panels decide which panel each tab shows. The added panel comes last; the default ones are
      // Swatches, HSV, HSL, RGB and CMYK, so the RGB sliders are at 3.
      tabPane.add("RGB", panels[panels.length - 1]); // RGB
      tabPane.add(Intl.__("Palette"), panels[0]);
      tabPane.add(Intl.__("Sliders"), panels[3]);
      // The alpha field defaults to 1.0, fully opaque, and accepts 0 to 1 inclusive.
      d_alphaFld = new guiDoubleField(1.0, DoubleVR.between(0.0, 1.0, true, true));
      guiPanel alpha = new guiPanel(new GridBagLayout());
      GridBagUtil.add(alpha, new guiLabel(Intl.__("Alpha")+":"), 0, 0, 1, 1, 0, 0, 0, 6, 
            GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST);
      GridBagUtil.add(alpha, d_alphaFld, 1, 0, 1, 1, 0, 0, 0, 0, 
            GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST);
      getDialogPane().setLayout(new GridBagLayout());
      int row = 0;
      // The pre-increment starts the rows at 1, so the alpha row, the tabs and the preview take
      // rows 1 to 3.
      GridBagUtil.add(getDialogPane(), alpha, 0, ++row, 1, 1, 0, 6, 11, 0, 
            GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST);
      GridBagUtil.add(getDialogPane(), tabPane, 0, ++row, 2, 1, 0, 0, 11, 0);
      GridBagUtil.add(getDialogPane(), d_chooser.getPreviewPanel(), 0, ++row, 1, 1, 0, 0, 
            0, 0, GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.CENTER);
   }
   public int doModal()
   {
      return super.doModal();
   }

   public Color getColor()
   {
      // Any alpha the chooser holds is discarded; only its RGB components are used.
      Color c = d_chooser.getColor();
      float[] rgb = new float[3];
      c.getRGBColorComponents(rgb);
      // For example, chooser red (255,0,0) with an alpha field of 0.5 gives Color(1,0,0,0.5),
      // whose alpha is 128.
      return new Color(rgb[0], rgb[1], rgb[2], (float)d_alphaFld.getValue().doubleValue());
   }
   public void setColor(Color c)
   {
      d_chooser.setColor(c);
      float[] rgba = new float[4];
      // For an sRGB color this fills red, green, blue and then alpha, each from 0 to 1; an alpha
      // of 128 puts about 0.502 in the field.
      c.getComponents(rgba);
      d_alphaFld.setValue(rgba[3]);
   }

}
