package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes every edit it hears of (document changes, actions, notices of other Comms) on to its
 * observers, with the source of the edit as the argument.
 */
public class Comm extends Observable
  implements DocumentListener,ActionListener,Observer
{
  /**
   * Tells the observers that src changed.
   */
  public void touch(Object src)
  {
    setChanged();
    notifyObservers(src);
  }

  public void insertUpdate(DocumentEvent e)
  {
    touch(e.getDocument());
  }

  public void removeUpdate(DocumentEvent e)
  {
    touch(e.getDocument());
  }

  public void changedUpdate(DocumentEvent e)
  {
    touch(e.getDocument());
  }

  public void actionPerformed(ActionEvent e)
  {
    touch(e.getSource());
  }

  public void update(Observable o, Object arg)
  {
    touch(arg);
  }
}
