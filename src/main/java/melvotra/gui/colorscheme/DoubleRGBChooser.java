/*
 * Provides a JColorChooser panel with three numeric fields for red, green and blue, each ranging
 * from 0 to 1. updateChooser copies the selection model's color into the fields. A key release in
 * a field pushes a new opaque color built from all three fields into the model, but only if the
 * field that fired validates. d_pauseUpdate is set during that push so the model's callback into
 * updateChooser does not rewrite the fields while the user is typing.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.util.DoubleVR;

/**
  *  A simple RGB color chooser, with double values from 0-1,
  *  with caption but not image icons.
  */
public class DoubleRGBChooser extends AbstractColorChooserPanel
{
   private guiDoubleField    d_red, d_green, d_blue;
   /**
    * True only while keyReleased is setting the model's color.
    */
   private boolean         d_pauseUpdate = false;

   public void updateChooser()
   {
      if (!d_pauseUpdate) {
         Color c = getColorFromModel();
         // Components are returned in the range 0.0-1.0
         float[] rgb = c.getRGBColorComponents(null);
         d_red.setValue(rgb[0]);
         d_green.setValue(rgb[1]);
         d_blue.setValue(rgb[2]);
      }
   }
   protected void buildChooser()
   {
      setLayout(new GridBagLayout());
      guiLabel rLabel = new guiLabel(Intl.__("Red")+":");
      guiLabel gLabel = new guiLabel(Intl.__("Green")+":");
      guiLabel bLabel = new guiLabel(Intl.__("Blue")+":");
      // One range is shared by all three fields, with both ends included.
      DoubleVR rvr = DoubleVR.between(0.0, 1.0, true, true);
      d_red = new guiDoubleField(rvr);
      d_green = new guiDoubleField(rvr);
      d_blue = new guiDoubleField(rvr);
      GridBagUtil.add(this, rLabel, 0, 0, 1, 1, 12, 12, 5, 11);
      GridBagUtil.add(this, gLabel, 0, 1, 1, 1, 0, 12, 5, 11);
      GridBagUtil.add(this, bLabel, 0, 2, 1, 1, 0, 12, 11, 11);
      GridBagUtil.add(this, d_red, 1, 0, 1, 1, 12, 0, 5, 11);
      GridBagUtil.add(this, d_green, 1, 1, 1, 1, 0, 0, 5, 11);
      GridBagUtil.add(this, d_blue, 1, 2, 1, 1, 0, 0, 11, 11);
      GridBagUtil.addGlue(this);

      KeyAdapter l = new KeyAdapter() {
         public void keyReleased(KeyEvent e)
         {
            guiDoubleField fld = (guiDoubleField)e.getSource();
            // Only the field that fired is validated; the other two are read as they stand.
            if (fld.validateData(false, false)) {
               d_pauseUpdate = true;
               getColorSelectionModel().setSelectedColor(
                     new Color( getValue(d_red), getValue(d_green), getValue(d_blue)));
               d_pauseUpdate = false;
            }
         }
      };
      d_red.addKeyListener(l);
      d_green.addKeyListener(l);
      d_blue.addKeyListener(l);
   }
   private final static float getValue(guiDoubleField fld)
   {
      // The field's double value is narrowed to the float the Color constructor takes.
      return (float)fld.getValue().doubleValue();
   }
   public String getDisplayName()
   {
      return "RGB";
   }
   public Icon getSmallDisplayIcon()
   {
      return null;
   }
   public Icon getLargeDisplayIcon()
   {
      return null;
   }
}
