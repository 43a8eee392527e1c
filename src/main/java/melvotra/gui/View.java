package melvotra.gui;

/**
 * A view of a Document, shown in a guiFrame.
 */
public interface View
{
  /** Called by the document when it changes. */
  public void update(Document doc);

  /** @return false to keep the view (and its frame) open */
  public boolean close();
}
