/*
 * Shows a color as a filled, outlined rectangle on a button face and lets the user change it
 * through a modal chooser opened on click. The chooser dialog is built on the first click, reused
 * after that, and reset to the current color before each showing. Every setColor, whether from the
 * dialog or from a caller, stores the color, marks the button modified, calls each registered
 * Observer with update(null, null) and repaints.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.JButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;

/**
  *  A button that displays the selected color and
  *  has a simple color chooser to change the color.
  */
public class ColorButton extends JButton
          implements Modifiable
{
   /**
    * Starts as the button's background color, read in the constructor.
    */
   private Color           d_color;
   private SimpleColorChooser  d_chooser;
   private boolean         d_modified=false;
   /**
    * A LinkedList, so an observer added twice is notified twice, and deleteObserver removes only
    * one of the copies.
    */
   private final List d_observers; // treated as observable

   public ColorButton()
   {
      d_color = getBackground();
      d_observers = new LinkedList();

      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            // Parented to whichever frame is active at the first click; later clicks reuse this
            // dialog.
            if (d_chooser==null) {
               d_chooser = new SimpleColorChooser(
                     Application.getApp().getActiveFrame(),
                     Intl.__("Surface Color"),
                     d_color);
            }
            d_chooser.setColor(d_color);
            // Only a result of OK applies the choice; any other result leaves the color and the
            // modified flag unchanged.
            if (d_chooser.doModal() == guiDialog.OK) {
               setColor(d_chooser.getColor());
            }
         }
      });
      // The text gives the button a preferred size; paintComponent draws the color rectangle after
      // super.paintComponent has drawn the text.
      setText("MMM");
   }
   /**
    * Marks the button modified and notifies observers even when c equals the current color.
    */
   public void setColor(Color c)
   {
      d_color = c;
      d_modified = true;
      yell();

      repaint(); 
   }
   public Color getColor()
   {
      return d_color;
   }
   public void paintComponent(Graphics g)
   {
      Rectangle r = getVisibleRect();
      super.paintComponent(g);
      final int xOff = 6, yOff = 5;
      // The extra 1 allows for drawRect covering width+1 pixels, which keeps the margins equal: a
      // visible width of 60 gives 47, so the outline runs from x=6 to x=53 and leaves 6 pixels on
      // each side.
      r.width -= 2*xOff+1;
      r.height -= 2*yOff+1;
      Color c;
      // Translucent colors are painted with full alpha so the rectangle shows the plain RGB value.
      if (d_color.getAlpha() == 255) {
         c = d_color;
      }
      else {   
         c = new Color(d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 255); 
      }
      g.setColor(c);
      g.fillRect(xOff, yOff, r.width, r.height);
      g.setColor(Color.black);
      g.drawRect(xOff, yOff, r.width, r.height);
   }
   public boolean isModified()
   {
      return d_modified;
   }
   public void setModified(boolean modified)
   {
      d_modified = modified;
   }
   public void yell()
   {
      for (Iterator iter=d_observers.iterator(); iter.hasNext();) {
         Observer observer = (Observer)iter.next();
         observer.update(null,null);
      }
   }
   public void addObserver(Observer observer)
   {
      d_observers.add(observer);
   }
   public void deleteObserver(Observer observer)
   {
      d_observers.remove(observer);
   }
}
