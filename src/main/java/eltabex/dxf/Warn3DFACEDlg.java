/*
 * Shows a warning that 3DFACE and POLYLINE import is experimental and that large models may crash
 * the program through memory use. The dialog also has a checkbox, which the caller reads through
 * getNoWarnAgain after the dialog closes to decide whether to show the warning again.
 */
package eltabex.dxf;

import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;

public class Warn3DFACEDlg extends guiDialog
{
   private final guiCheckBox d_noWarn;
   
   public Warn3DFACEDlg( JFrame parent )
   {
      super( parent, Intl.__("Beta Feature Warning"), 9 );
      
      guiLabel line1 = new guiLabel();
      guiLabel line2 = new guiLabel();
      guiLabel line3 = new guiLabel();
      guiLabel line4 = new guiLabel();
      guiLabel line5 = new guiLabel();
      guiLabel line6 = new guiLabel();
      
      line1.setText( Intl.__("3DFACE and POLYLINE entities will be imported.  This feature has been") );
      line2.setText( Intl.__("included for your convenience, but it is still experimental.") );
      line3.setText( Intl.__("Due to high memory requirements, large models may cause") );
      line4.setText( Intl.__("EltaBex to crash during or after import.") );
      line5.setText( Intl.__("WarningString5") );
      
      d_noWarn = new guiCheckBox( Intl.__("Do not show this warning again") );
      
      // Each message line gets its own row in a single column with a bottom inset of 6. The extra
      // y++ skips a row before the last label and the checkbox, and the checkbox has a top inset
      // of 6 instead.
      Container contentPane = getDialogPane();
      contentPane.setLayout( new GridBagLayout() );
      int y = 0;
      GridBagUtil.add( contentPane, line1, 0, y++, 1, 1,
                       0, 0, 6, 0 );
      GridBagUtil.add( contentPane, line2, 0, y++, 1, 1,
                       0, 0, 6, 0 );
      GridBagUtil.add( contentPane, line3, 0, y++, 1, 1,
                       0, 0, 6, 0 );
      GridBagUtil.add( contentPane, line4, 0, y++, 1, 1,
                       0, 0, 6, 0 );
      y++;
      GridBagUtil.add( contentPane, line6, 0, y++, 1, 1,
                       0, 0, 6, 0 );
      GridBagUtil.add( contentPane, d_noWarn, 0, y++, 1, 1,
                       6, 0, 0, 0 );
   }
   
   /**
    * Reports the checkbox's state at the moment of the call, so read it once the user has closed
    * the dialog.
    */
   public boolean getNoWarnAgain()
   {
      return d_noWarn.isSelected();
   }
}
