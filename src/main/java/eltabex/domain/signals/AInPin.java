package eltabex.domain.signals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * Base class for input pins. Note that each input pin can be directly connected
 * to multiple sources (although subclasses may limit this to one).
 */
public abstract class AInPin extends APyroObject implements IInPin {
  static final long serialVersionUID = 1;
	
  private ISignalSink d_attachedSink;
	public AInPin(ISignalSink attachedSink) { d_attachedSink = attachedSink; }
	
	public Object clone() {
		AInPin cloned = (AInPin) super.clone();
		// A clone has no sink until clone(ISignalSink) or setSink sets one.
		cloned.d_attachedSink = null; //The caller should reset this.
		return cloned;
	}
	
	public Object clone(ISignalSink attachedSink) {
		AInPin cloned = (AInPin) clone();
		cloned.d_attachedSink = attachedSink;
		return cloned;
	}
	
	public void setSink(ISignalSink attachedSink) { d_attachedSink = attachedSink; }
	
	public boolean equals(Object o) {
		if (!(o instanceof AInPin)) return false;
		AInPin ip = (AInPin)o;
		//Note that the order of the connections doesn't matter.
		HashSet<IOutPin> s1 = new HashSet<IOutPin>(this.getConnections());
		HashSet<IOutPin> s2 = new HashSet<IOutPin>(ip.getConnections());
		return s1.equals(s2);
	}
	
	public int hashCode() { return 215294 + getConnections().hashCode(); }
	
	/** Applies match checking. */
	public boolean canConnect(IOutPin pin) {
		// Rejects out pins whose source is this pin's own sink (by identity), so an object cannot
		// feed itself.
		return pin.getAttachedSource() != this.getAttachedSink() && isCompatible(pin);
	}
	
	/** Does nothing here; subclasses store the connection. */
	@Override
	public void connect(IOutPin pin) { }
	
	@Override
	public boolean disconnect(IOutPin pin) { return true; }
	
	/** Creates a new set each time this is called. */
	public Set<ISignalSource> getConnectedSources() {
		// A source with several out pins wired here appears only once.
		Set<ISignalSource> result = new HashSet<ISignalSource>();
		for (IOutPin op : getConnections())
			result.add(op.getAttachedSource());
		return result;
	}
	
	public ISignalSink getAttachedSink() { return d_attachedSink; }
	
	public void takeDepSnapshot(DepSnapshot ds) {
		// One entry per connection, so a source wired through several pins is added several times.
		for (IOutPin op : getConnections())
			ds.add(this, op.getAttachedSource());
	}
	
	/**
	* See IDependent. Keeps only signal sources that offer a compatible pin of the same name
	* for every pin currently connected from the replaced source.
	*/
	@SuppressWarnings("unchecked")
	public <T extends IPyroObject>  void removeInvalidReplacements(T repl, Set<T> possible) {
		eltabex.util.Util.removeAllNotOfType(possible, ISignalSource.class, false);
		// If repl has no pins wired here, the loop below is empty and every candidate is kept.
		List<IOutPin> conns = getConnectedPins((ISignalSource)repl);
		Iterator it = possible.iterator();
		nextRepl:
		while (it.hasNext()) {
			ISignalSource ss = (ISignalSource)it.next();
			// Null candidates are skipped and stay in the set.
			if (ss == null) continue nextRepl;
			nextPin:
			for (IOutPin op : conns) {
				IOutPin repl2 = Util.getPin(ss, op.getName());
				if (repl2 != null && isCompatible(repl2)) continue nextPin;
				// Any pin name missing on the candidate, or found but incompatible, removes it.
				it.remove();
				continue nextRepl;
			}
		}
	}

	/**
	 * Given a source, return all out pins of that source connected to this pin.
	 */
  private List<IOutPin> getConnectedPins(ISignalSource repl) {
		Set<? extends IOutPin> conn = getConnections();
		List<IOutPin> result = new ArrayList<IOutPin>(conn.size());
		for (IOutPin orig : conn)
			if (orig.getAttachedSource() == repl)
				result.add(orig);
		return result;
	}
  
  public Task taskReplaceDep(final IPyroObject orig, final IPyroObject repl) {
    return new AUndoableTask() {
      private List<IOutPin> d_disconnectedPins;
      private List<IOutPin> d_connectedPins;
      
      public void undo() {
        AInPin.this.pauseUpdates();
        // Null when run had no replacement, so undo only reconnects the original pins.
        if (this.d_connectedPins != null)
          for(IOutPin op : this.d_connectedPins)
            AInPin.this.disconnect(op);
        // New pins are removed first so that one-input pins have room to take the originals back.
        for(IOutPin op : this.d_disconnectedPins)
          AInPin.this.connect(op);
        AInPin.this.resumeUpdates();
      }
      
      public void run() {
        // Recomputed on every run, so a redo picks up the current connections.
        this.d_disconnectedPins = AInPin.this.getConnectedPins((ISignalSource)orig);
        AInPin.this.pauseUpdates();
        for(IOutPin op : this.d_disconnectedPins)
          AInPin.this.disconnect(op);
        if (repl == null)
          this.d_connectedPins = null;
        else {
          this.d_connectedPins = new ArrayList<IOutPin>(this.d_disconnectedPins.size());
          for(IOutPin op : this.d_disconnectedPins) {
            IOutPin newPin = Util.getPin((ISignalSource)repl, op.getName());
            // Relies on repl having passed removeInvalidReplacements, so each name exists on it.
            assert newPin != null;
            AInPin.this.connect(newPin);
            this.d_connectedPins.add(newPin);
          }
        }
        AInPin.this.resumeUpdates();
      }
    };
  }
}
