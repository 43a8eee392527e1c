package melvotra.gui;

/**
 * Told by a guiStatusMessage when its text changes.
 */
public interface guiStatusMessageListener
{
  public void statusMessageChanged(String oldMsg, String newMsg);
}
