package eltabex.domain.signals;

import eltabex.domain.NamedPyroObject;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Base class for output pins.
 */
public abstract class AOutPin extends NamedPyroObject implements IOutPin {
  static final long serialVersionUID = 1;

  private ISignalSource d_attachedSource;

  /**
   * @param attachedSource The source this pin belongs to.
   */
  public AOutPin(ISignalSource attachedSource, String name) {
  	super(name);
  	d_attachedSource = attachedSource;
  }
  
  public Object clone() {
  	AOutPin cloned = (AOutPin) super.clone();
  	// A clone has no source until clone(ISignalSource) or setSource sets one.
  	cloned.d_attachedSource = null; //The caller should reset this.
  	return cloned;
  }
  
  public boolean equals(Object o) {
  	if (o == this) return true;
  	if (!(o instanceof AOutPin)) return false;
  	AOutPin ap = (AOutPin) o;
  	// Equal only with the same name and the same source; this pin's source must be non-null.
  	return super.equals(o) && d_attachedSource.equals(ap.d_attachedSource);
  }
  
  /**
   * Built from the same name and source that equals compares; throws if the source is null.
   */
  public int hashCode() { return getName().hashCode() - 2088795266 +
  		d_attachedSource.hashCode(); }
  
  public ISignalSource getAttachedSource() { return d_attachedSource; }
  
  public Object clone(ISignalSource attachedSource) {
  	AOutPin cloned = (AOutPin) clone();
  	cloned.d_attachedSource = attachedSource;
  	return cloned;
  }
  
	/** Name changes are not undoable; returns an empty task. */
  public Task taskSetName(String name) { return new EmptyTask(); }
  
  /**
   * Unlike most setters, this raises no change event.
   */
  public void setSource(ISignalSource source) { d_attachedSource = source; }
}
