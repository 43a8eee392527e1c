package melvotra.gui;

import java.io.Serializable;
import java.util.Collection;

/**
 * Holds the domain of a domain object and reports the object's changes to the domain's events.
 * An object outside a domain reports nothing. The domain is not serialized; the loader sets it
 * again.
 */
public abstract class ADomainObject<D extends Mediator> implements IDomainObject<D>, Serializable
{
  static final long serialVersionUID = 1L;

  private transient D d_domain;

  public D getDomain()
  {
    return d_domain;
  }

  public void setDomain(D domain)
  {
    d_domain = domain;
  }

  /** Holds the domain's events until resumeUpdates(). */
  public void pauseUpdates()
  {
    if (d_domain != null)
      d_domain.pauseUpdates();
  }

  public void resumeUpdates()
  {
    if (d_domain != null)
      d_domain.resumeUpdates();
  }

  /** Reports the given objects as changed, with the kinds of change. */
  public void changedEvt(Collection<?> changed, Object... details)
  {
    if (d_domain != null)
      d_domain.getEvents().changed(changed, details);
  }

  /** Reports an object added to this one. */
  public void addedEvt(Object added)
  {
    if (d_domain != null)
      d_domain.getEvents().added(added);
  }

  /** Reports an object removed from this one. */
  public void removedEvt(Object removed)
  {
    if (d_domain != null)
      d_domain.getEvents().removed(removed);
  }

  public void removedEvt(Collection<?> removed)
  {
    if (d_domain != null)
      d_domain.getEvents().removed(removed);
  }
}
