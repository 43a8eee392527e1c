package melvotra.gui;

/**
 * An error shown to the user by Application.error().
 */
public interface guiError
{
  public String getMessage();
}
