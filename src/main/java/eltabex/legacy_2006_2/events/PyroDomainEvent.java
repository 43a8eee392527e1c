package eltabex.legacy_2006_2.events;

import java.util.EventObject;

/**
 * Change of a 2006.2 domain object: the changed type and a change code.
 */
public class PyroDomainEvent extends EventObject {
  static final long serialVersionUID = 1L;
  private final Class<?> d_type;
  private final int d_code;

  public PyroDomainEvent(Object source, Class<?> type, int code) {
    super(source);
    d_type = type;
    d_code = code;
  }
}
