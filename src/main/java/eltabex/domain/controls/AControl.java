package eltabex.domain.controls;

import java.io.Serializable;

import eltabex.domain.APyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.signals.IOutPin;

/**
 * Any pyrogenic signal modification and control is provided by concrete subclasses of this class.
 */
public abstract class AControl extends APyroObject implements IControl, Serializable {

	static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		// At this level every control equals every other control. Subclasses narrow equality with
		// their own type check and fields, and hashCode stays consistent with that.
		return obj instanceof AControl;
	}
	
	@Override
	public int hashCode() {
		return 161036367;
	}
	
	/** {@inheritDoc} */
	@Override public void takeDepSnapshot(DepSnapshot snapshot) {
		snapshot.take(getInputPin());
	}
	
	/**
	 * By default, controls are not no-ops
	 * 
	 * @return true if this control is redundant and can be deleted
	 */
	@Override public boolean isNoop() {
		return false;
	}
	
	@Override public boolean isIncomplete() {		//True if all connected sources are incomplete or nonexistent
		// No connections at all gives true. Any source that is not a control, or any control
		// source that is complete, returns false at once.
		for (IOutPin out : getInputPin().getConnections()) {
			if (out.getAttachedSource() instanceof IControl) {
				if (!((IControl)out.getAttachedSource()).isIncomplete())
					return false;
			}
			else return false;
		}
		return true;
	}
}
