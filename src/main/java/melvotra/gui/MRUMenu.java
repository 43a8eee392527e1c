package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import melvotra.io.MRUFileList;

/**
 * A menu that maintains a list of file names from a provided
 * instance of a MRUFileList 
 * 
 * @see MRUFileList
 * @see guiMenu
 */
@SuppressWarnings("serial")
public class MRUMenu extends guiMenu {
  
  /** The current file list object */
  private MRUFileList d_mru;
  
  /** Notifications & checking for item selection */
  private MRUListener d_listener;
  
  /**
   * Builds the items at once so the menu matches the list before any use or change.
   */
  public MRUMenu(String name, MRUFileList mru, MRUListener listener) {
    super(name);
    d_mru  = mru;
    d_listener = listener;
    update();
  }
  
  /**
   * Mark file as used and update the menu
   */
  public void usedFile(String filename) {
    d_mru.usedFile(filename);
    update();
  }

  /**
   * Remove file from the list and update the menu
   */
  public void removeFile(String filename) {
    d_mru.removeFile(filename);
    update();
  }
  
  /**
   * Update the menu lists
   */
  private void update() {
    // The menu is rebuilt from scratch on every change, so each item's index always matches its
    // position in the current list.
    removeAll();
    String[] list = d_mru.getFileList();
    for (int i=0; i<list.length; i++) {
      JMenuItem item = new JMenuItem(list[i]);
      item.addActionListener(new ItemListener(list[i], i));
      add(item);
    }
    // An empty list leaves the menu disabled rather than open with no items.
    setEnabled(list.length > 0);
  }
  
  /**
   * Notify the client if an item has been picked. Ask
   * the client listener to verify the file. If not verified
   * it is removed from the list and the menu is updated.
   */
  private class ItemListener implements ActionListener {
    
    private String d_name;
    protected int  d_index;
    
    public ItemListener(String name, int index) {
      d_name  = name;
      d_index = index;
    }

    public void actionPerformed(ActionEvent e) {
      // With no client listener, picking an item neither marks nor removes the file.
      if (d_listener != null) {
        if (d_listener.itemSelected(d_index, d_name)) {
          usedFile(d_name); // Okay, so mark the file as used
        }
        else {
          removeFile(d_name); // Bad! Remove it from the list
        }
      }
    }
    
  }

}
