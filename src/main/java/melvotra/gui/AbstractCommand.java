package melvotra.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A Command with a name and an icon. The icon path is looked up beside this class, so
 * "graphics/X.gif" and "/melvotra/gui/graphics/X.gif" name the same image.
 */
public abstract class AbstractCommand implements Command
{
  private final String d_name;
  private final Icon d_icon;
  protected boolean d_breakCommandChain;


  public AbstractCommand(String name, String iconPath)
  {
    d_name = name;
    d_icon = loadIcon(iconPath);
  }


  static Icon loadIcon(String iconPath)
  {
    if (iconPath == null || iconPath.length() == 0)
      return null;
    URL url = AbstractCommand.class.getResource(iconPath);
    return (url == null) ? null : new ImageIcon(url);
  }


  public String name()
  {
    return d_name;
  }


  public Icon icon()
  {
    return d_icon;
  }


  public boolean isEnabled()
  {
    return true;
  }


  public void updateStatus()
  {
  }


  /**
   * Subclasses call this first; it clears the break flag of the last run.
   */
  public void execute()
  {
    d_breakCommandChain = false;
  }


  public boolean breakCommandChain()
  {
    return d_breakCommandChain;
  }
}
