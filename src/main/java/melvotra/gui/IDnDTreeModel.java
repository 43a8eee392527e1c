package melvotra.gui;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes can be moved by drag and drop in an AbstractDnDTree. The lists hold the
 * TreePaths of the dragged nodes.
 */
public interface IDnDTreeModel extends TreeModel
{
  /** @return true if the dragged paths may be dropped into space */
  public boolean canDrop(List paths, Object space);

  /** Moves the dragged paths into space, at child index offs. */
  public void drop(List paths, Object space, int offs);

  /** Moves the dragged paths into space. */
  public void drop(List paths, Object space);

  public void setDragging(boolean isd);

  public boolean isDragging();
}
