package melvotra.gui;

/**
 * Something that provides commands to the Application.
 */
public interface Editor
{
  public Command[] getCommands();
}
