package melvotra.gui;

/**
 * Told by an MRUMenu when one of its files is picked.
 */
public interface MRUListener {
  /**
   * @return true if the file was good, false to have it removed from the list
   */
  public boolean itemSelected(int itemNo, String filename);
}
