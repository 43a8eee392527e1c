package melvotra.gui;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * A tree whose selected nodes can be dragged onto a node (into it) or between nodes (into their
 * parent at that index); the IDnDTreeModel decides what may go where and does the move.
 */
public abstract class AbstractDnDTree extends JTree
{
  public AbstractDnDTree(IDnDTreeModel model)
  {
    super(model);
    setDragEnabled(true);
    setDropMode(DropMode.ON_OR_INSERT);
    setTransferHandler(new MoveHandler());
  }


  /**
   * The path of the row under the point across the whole width of the tree, null below or above
   * every row.
   */
  public TreePath getExtendedPathForLocation(int x, int y)
  {
    int row = getClosestRowForLocation(x, y);
    java.awt.Rectangle r = row < 0 ? null : getRowBounds(row);
    if (r == null || y < r.y || y >= r.y + r.height)
      return null;
    return getPathForRow(row);
  }


  private IDnDTreeModel dndModel()
  {
    return (IDnDTreeModel)getModel();
  }


  /**
   * Moves nodes within this tree only; the dragged paths are kept here, not in the transfer.
   */
  private class MoveHandler extends TransferHandler
  {
    private List<TreePath> d_paths;

    public int getSourceActions(JComponent c)
    {
      return MOVE;
    }

    protected Transferable createTransferable(JComponent c)
    {
      TreePath[] sel = getSelectionPaths();
      if (sel == null)
        return null;
      d_paths = Arrays.asList(sel);
      dndModel().setDragging(true);
      return new StringSelection("");
    }

    protected void exportDone(JComponent source, Transferable data, int action)
    {
      d_paths = null;
      dndModel().setDragging(false);
    }

    public boolean canImport(TransferSupport support)
    {
      if (!support.isDrop() || d_paths == null)
        return false;
      JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
      return loc.getPath() != null
        && dndModel().canDrop(d_paths, loc.getPath().getLastPathComponent());
    }

    public boolean importData(TransferSupport support)
    {
      if (!canImport(support))
        return false;
      JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
      Object space = loc.getPath().getLastPathComponent();
      if (loc.getChildIndex() < 0)
        dndModel().drop(d_paths, space);
      else
        dndModel().drop(d_paths, space, loc.getChildIndex());
      return true;
    }
  }
}
