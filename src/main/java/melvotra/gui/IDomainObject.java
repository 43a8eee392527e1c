package melvotra.gui;

/**
 * An object that belongs to a domain (the document it lives in).
 */
public interface IDomainObject<D>
{
  public D getDomain();

  public void setDomain(D domain);
}
