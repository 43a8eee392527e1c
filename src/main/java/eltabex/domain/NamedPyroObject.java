/*
 * Base for named domain objects. Equality compares names only, and renaming goes through a task
 * whose setName fires changedEvt only when the name really differs.
 */
package eltabex.domain;

import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;

public class NamedPyroObject extends APyroObject implements INamed
{
  static final long serialVersionUID = 1L;

  private String d_name;

  public NamedPyroObject()
  {
    this(null);
  }
  public NamedPyroObject(String name)
  {
    d_name = name;
  }

  public boolean equals(Object o)
  {
    // A null name on this object throws, while a null name on the other object just gives false.
    return (o instanceof NamedPyroObject) &&
      d_name.equals(((NamedPyroObject)o).d_name);
  }

  public String getName()
  {
    return d_name;
  }

  public Task taskSetName(String name)
  {
    return new ASetNameTask(name)
    {
      protected String getName()
      {
        return d_name;
      }
      protected void setName(String name)
      {
        // A null argument throws here.
        if(!name.equals(d_name))
        {
          d_name = name;
          changedEvt();
        }
      }
    };
  }
}
