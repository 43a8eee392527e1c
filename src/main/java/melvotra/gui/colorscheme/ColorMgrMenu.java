/*
 * Lists the manager's schemes as radio items in a menu and marks the current scheme as selected.
 * The menu listens to the manager and is rebuilt from scratch on every color-changed event.
 * Picking an item makes that scheme current, which fires an event and so rebuilds the menu.
 */
package melvotra.gui.colorscheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import melvotra.gui.guiMenu;

public class ColorMgrMenu extends guiMenu
      implements ColorChangedListener
{
   private ColorMgr        d_mgr;
   private ButtonGroup     d_menuItemGroup;

   public ColorMgrMenu(String menuText, ColorMgr mgr)
   {
      super(menuText);
      d_mgr = mgr;
      mgr.addColorChangedListener(this);
      d_menuItemGroup = new ButtonGroup();
      update();
   }
   private void update()
   {
      removeAll();
      // A new group is needed because the old items were removed and should not stay linked.
      d_menuItemGroup = new ButtonGroup();
      String[] names = d_mgr.getAvailableSchemes();
      // Needs the manager to already have a current scheme, since getName is called on it.
      String selected = d_mgr.getCurrentColorScheme().getName();
      // Sorting gives a stable alphabetical order, since the manager returns names in hash order.
      Arrays.sort(names);
      for (int i=0; i<names.length; ++i) {
         JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(names[i]);
         menuItem.addActionListener(new ItemListener(names[i]));
         d_menuItemGroup.add(menuItem);
         add(menuItem);
         if (names[i].equals(selected)) {
            menuItem.setSelected(true);
         }
      }
   }
   public void colorChanged(ColorChangedEvent evt)
   {
      update();
   }
   
   private class ItemListener implements ActionListener
   {
      private String    d_name;
      public ItemListener(String name)
      {
         d_name = name;
      }
      public void actionPerformed(ActionEvent evt)
      {
         d_mgr.setCurrentColorScheme(d_name);
      }
   }
}
