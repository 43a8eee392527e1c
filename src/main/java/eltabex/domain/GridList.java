/*
 * Keeps grids in a list where the name is the unique key: add refuses a grid whose name is already
 * present, and lookup and existence checks compare names exactly. Renaming and making a name
 * unique are returned as tasks built on the grid's own rename task.
 */
package eltabex.domain;

import java.io.Serializable;

import eltabex.domain.managers.ADepPyroList;
import eltabex.domain.managers.IUniquePyroManager;
import eltabex.domain.managers.Util;
import eltabex.domain.tasks.AMakeUniqueNameTask;

import melvotra.util.Task;

public class GridList extends ADepPyroList<Grid> implements Serializable, IUniquePyroManager<Grid>
{
  static final long serialVersionUID = 1L;

  protected boolean add(Grid grid, int index)
  {
    // A name clash returns false without calling the superclass add.
    if(get(grid.getName()) != null) return false;

    return super.add(grid, index);
  }

  public Grid get(String name)
  {
    // Linear scan that returns the first exact, case-sensitive match, or null.
    for(Grid grid : toCollection())
    {
      if(grid.getName().equals(name)) return grid;
    }

    return null;
  }

  public Task taskRename(Grid grid, String name)
  {
    return grid.taskSetName(name);
  }

  public boolean canMakeUnique(Grid grid)
  {
    return true;
  }

  public Task taskMakeUnique(Grid grid)
  {
    return new AMakeUniqueNameTask<Grid>(getDomain(), grid)
    {
      protected Task taskMakeUnique(Grid grid)
      {
        return grid.taskSetName(Util.getUniqueName(GridList.this, grid.getName()));
      }
    };
  }

  public String describeObject(Grid grid)
  {
    return grid.getName();
  }

  public Grid getExisting(Grid grid)
  {
    return get(grid.getName());
  }

  public String getUniqueName(String name)
  {
    return Util.getUniqueName(this, name);
  }
}
