package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.util.AUndoableTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;
import melvotra.util.theUtil;

/**  Species injection component within a {@link Surface Surface Object}.<br>
 *   To mimic the following PDF grammar:
 *    <code>InjectedSpecies*(BgMassFraction)?</code>
 *
 */
public class SpecInjList implements IDirectDependent, Serializable {
	
	static final long serialVersionUID = 1L;
	
	/** Constants define what type of injections the injection list represents */
	public static final int MASS_FLUX = 0;
	public static final int MASS_FRACTION = 1;
	
	/** Injection type of this list */
	public final int injType;
	
	/** Background injection, null for no background injection */
	public final TimeBasedValue d_bgInjection; 

	/** Map of ExSpec -> SpeciesInjection */
	private final Map <ExSpec, SpeciesInjection> d_injections;

	/** Defaults to mass flux type, no injections and no background injection */
	public SpecInjList() {
		this(MASS_FLUX, null, new ArrayList<SpeciesInjection>(0));
	}
	
	/**
	 * @param iType Injection type
	 * @param bgInj Background injection, null for no background injection
	 * @param injections List of injections, empty for empty list
	 */
	public SpecInjList(int iType, TimeBasedValue bgInj, List<SpeciesInjection> injections) {
		injType = iType;
		d_bgInjection = bgInj;
		// Map.put keeps one injection per species, so when two injections share a species, the
		// later one in the list wins.
		d_injections = new theHashMap <ExSpec, SpeciesInjection> (injections.size(), new PtrHasher());
		for (final SpeciesInjection inj : injections) {
			d_injections.put(inj.species, inj);
		}
	}

	/** Notice: this is in-depth equality: contents are compared with equals */
	public boolean equals(Object o) {
		if (o instanceof SpecInjList == false) {
			return false;
		}
		final SpecInjList inj = (SpecInjList)o;
		return injType == inj.injType
		&& theUtil.equal(d_bgInjection, inj.d_bgInjection)
		&& d_injections.equals(inj.d_injections);
	}
	
	public Collection<SpeciesInjection> getInjections() {
		// This is a view of the map, so changes made by the replace task show through to callers
		// holding it.
		return d_injections.values();
	}

	
	///////////////////////////////////////////////////
	//// IDirectDep methods: /////////////////////////
	/////////////////////////////////////////////////
	
	public void takeDepSnapshot(DepSnapshot snapshot) {
		// The injected species are this list's dependencies. The background injection is not
		// reported.
		snapshot.add(this, d_injections.keySet());
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T dep, Set<T> candidates) {
		// Only ExSpec candidates are kept, because run() casts the replacement to ExSpec.
		Util.removeAllNotOfType(candidates, ExSpec.class, false);
	}

	/** Swaps the injection for "old" with one for replacement */
	public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement) {
		// Null means "old" is not injected here, so there is nothing to replace.
		if (!d_injections.containsKey(old)) {
			return null;
		}
		return new AUndoableTask() {
			private SpeciesInjection d_inj;
			private boolean d_replAdded;
			public void undo() {
				
				// Remove replacement if it was added by run():
				if (d_replAdded) {
					// The replacement must be removed before the original is put back. If the
					// replacement is "old" itself, run() stored the copy under the same key, and
					// doing this step second would delete the restored original.
					d_injections.remove(replacement);
				}				
				// Put back original injection:
				d_injections.put(d_inj.species, d_inj);
			}
			public void run() {
				d_inj = d_injections.remove(old);
				// If the replacement already has its own injection, that one is kept and the old
				// values are dropped. A null replacement simply removes the injection.
				if (replacement != null && !d_injections.containsKey(replacement)) {
					// The new species takes over the old injection's value and function unchanged.
					final SpeciesInjection copy = new SpeciesInjection((ExSpec) replacement, d_inj.val, d_inj.func);
					d_injections.put((ExSpec)replacement, copy);
					d_replAdded = true;
				} else {
					d_replAdded = false;
				}
			}
		};
	}
	
}
