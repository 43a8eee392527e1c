/*
 * Shows a dialog with two sections built from two maps, supported entities first and then
 * unsupported ones. Each section has a heading and one row of labels for each key.
 */
package eltabex.dxf;

import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JDialog;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class StatsDlg extends guiDialog
                      implements Runnable
{
   public StatsDlg( JDialog parent, Map supported, Map unsupported )
   {
      super( parent, Intl.__("DXF File Info"), 1 );
      getDialogPane().setLayout( new GridBagLayout() );
      int y = 0;
      y = addMap( supported, y, Intl.__("Supported Entities:"), 0 );
      addMap( unsupported, y, Intl.__("Unsupported Entities:"), 6 );
   }
   
   /**
    * Places the heading at row y, then one row per key: the key followed by a colon, indented 18,
    * in column 0, and the value's text in column 1. Returns the next free row so the second
    * section starts below the first.
    */
   private int addMap( Map map, int y, String label, int topPad )
   {
      guiPanel p = getDialogPane();
      GridBagUtil.add( p, new guiLabel( label ), 0, y, 2, 1,
                       topPad, 0, 6, 0 );
      y++;

      for( Iterator it = map.keySet().iterator(); it.hasNext(); )
      {
         Object o = it.next();
         GridBagUtil.add( p, new guiLabel( o.toString() + ":" ), 0, y, 1, 1,
                          0, 18, 6, 12 );
         GridBagUtil.add( p, new guiLabel( map.get(o).toString() ), 1, y, 1, 1,
                          0, 0, 6, 0 );
         y++;
      }
      
      return y;
   }
   
   public void run()
   {
      doModal();
   }

}
