package eltabex.domain;

import melvotra.util.Task;

/**
 * A model object known by a name.
 */
public interface INamed extends IPyroObject
{
  public String getName();

  /**
   * @return a task that renames the object
   */
  public Task taskSetName(String name);
}
