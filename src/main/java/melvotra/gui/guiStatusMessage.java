package melvotra.gui;

import java.util.ArrayList;

/**
 * A status text shared between the tools that set it and the status bars that show it.
 */
public class guiStatusMessage
{
  private String d_message = "";
  private final ArrayList<guiStatusMessageListener> d_listeners =
    new ArrayList<guiStatusMessageListener>();


  public void setMessage(String msg)
  {
    String old = d_message;
    d_message = msg;
    for (guiStatusMessageListener l : new ArrayList<guiStatusMessageListener>(d_listeners))
      l.statusMessageChanged(old, msg);
  }


  public void addStatusListener(guiStatusMessageListener l)
  {
    d_listeners.add(l);
  }


  public void removeStatusListener(guiStatusMessageListener l)
  {
    d_listeners.remove(l);
  }
}
