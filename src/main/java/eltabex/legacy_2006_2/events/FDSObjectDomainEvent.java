/*
 * Domain event typed by the source's runtime class, so a null source throws.
 */
package eltabex.legacy_2006_2.events;

/**
 * Change of a 2006.2 scene object.
 */
public class FDSObjectDomainEvent extends PyroDomainEvent {
  static final long serialVersionUID = 1L;

  public FDSObjectDomainEvent(Object source, int code) {
    super(source, source.getClass(), code);
  }
}
