/*
 * Output pin for logic signals. The one-argument constructor names it with the translated OUT
 * label, and equals requires a LogicOutPin on top of the base comparison.
 */
package eltabex.domain.signals;

import eltabex.Intl;

public class LogicOutPin extends AOutPin implements ILogicOutPin {
  static final long serialVersionUID = 1;

  public LogicOutPin(ISignalSource attachedSource) {
  	this(attachedSource, Intl.__("OUT"));
  }
  
  public LogicOutPin(ISignalSource attachedSource, String name) {
  	super(attachedSource, name);
  }
  
  public boolean equals(Object o) { return o instanceof LogicOutPin && super.equals(o); }
  
  public int hashCode() { return super.hashCode() + 7562493; }
}
