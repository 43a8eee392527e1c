package melvotra.gui;

/**
 * A component that tracks whether the user has changed it.
 */
public interface Modifiable {
  public boolean isModified();
  public void setModified(boolean f);
}
