package melvotra.gui;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The Metal theme of the application's windows.
 */
public class guiTheme extends DefaultMetalTheme
{
  public String getName()
  {
    return "melvotra";
  }
}
