package melvotra.gui;

import java.util.Observer;

/**
 * Editor interface for editing instances of <code>T</code>. An editor
 * can be used to construct &amp; initialize <code>T</code> and to access
 * the underlying <code>guiPanel</code> so it can be 
 * displayed. It also tracks modification of data in the panel since
 * initialization.
 * <p>
 * Note: <code>Observer/Observable</code> is used to notify any
 * observers of state changes.
 */
public interface IEditor<T> {

  /**
   * Initialize the editor so it can be modified
   * @param t the original instance of <code>T</code> to work with
   */
  void init(T t);

  /**
   * Access state of modification;
   */
  boolean isModified();
  
  /**
   * Copy values appropriate from editor into provided
   * instance of <code>T</code>
   * @return copy of t with modifications
   */
  T commit(T t);
  
  /**
   * Access editor panel that manges the user interface
   * to edit <T>
   */
  guiPanel getEditorPanel();
  
  /** @see java.util.Observable#addObserver(Observer) */
  public void addObserver(Observer o);
  /** @see java.util.Observable#deleteObserver(Observer) */
  public void removeObserver(Observer o);

}
