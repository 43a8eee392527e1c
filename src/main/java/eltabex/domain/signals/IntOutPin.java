package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Output pin carrying an integer value, such as a count of active logic inputs.
 */
public class IntOutPin extends AOutPin {
  static final long serialVersionUID = 1;

  public IntOutPin(ISignalSource attachedSource) {
  	this(attachedSource, Intl.__("OUT"));
  }

  public IntOutPin(ISignalSource attachedSource, String name) {
  	super(attachedSource, name);
  }

  public boolean equals(Object o) { return o instanceof IntOutPin && super.equals(o); }

  public int hashCode() { return super.hashCode() + 4409317; }
}
