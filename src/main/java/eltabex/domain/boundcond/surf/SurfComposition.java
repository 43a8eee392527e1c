package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theLinkedHashMap;
import melvotra.util.theUtil;

/**  Composition describes the interior composition of a {@link Surface surface}.<br>
 *   To mimic the following PDF grammar:
 *   <code>InteriorTempDouble FyiString? BurnDouble<br>
 *   LayerSpec+<br>
 *   BackingBoundaryEnumeration<br>
 *   ComponentSpec*<br>
 *    LayerSpec : ThicknessDouble (MaterialName MassFractionDouble)*</code>
 *
 */
public class SurfComposition implements Serializable, IDependent {
	
	static final long serialVersionUID = 1L;
	
	/**
	 * An interior temperature <code>null</code> means it will be the same as the BG temp.
	 */
 	public final UnitDouble d_initInnerTemp;
 	
 	/** Temp rampup function: */
 	public final TimeFunction d_tempRamp;
	
	/** Interior layers, which are divided among different Components.
	 *  List will be unmodifiable; individual layers are instances of {@link SurfLayer}
 	 */
	public final List<SurfLayer> d_layers;

	/** The {@link Backing}, settable as part of the composition */
	public final Backing d_backing; 

	/** Creates an "empty" composition which is the following:
	 *    <ul><li>No initial temperature</li>
	 *        <li>{@link TimeFunction#newDefault()}</li>
	 *        <li>No layers</li>
	 *        <li>{@link Backing#newDefault()}</li>
	 *    </ul>
	 */
	public SurfComposition() {
		// The arguments are backing then layers, which is not the order the fields are declared
		// in.
		this(null, 
			 TimeFunction.newDefault(),
			 Backing.newDefault(),
			 new ArrayList<SurfLayer>(0));
	}
	
	public SurfComposition(UnitDouble initInnerTemp,
						   TimeFunction tempRamp,
						   Backing backing,
						   List<SurfLayer> layers) {
		d_initInnerTemp = initInnerTemp;
		d_tempRamp = tempRamp;
		d_backing = backing;
		// The wrapper blocks changes made through d_layers, but it is a view. A caller that later
		// changes the list it passed in still changes this composition.
		d_layers = Collections.unmodifiableList(layers);
	}

	public boolean equals(Object o) {
		if (o instanceof SurfComposition == false) {
			return false;
		}
		final SurfComposition comp = (SurfComposition)o;
		// The backing and temperature ramp are dereferenced, so both must be non-null. The inner
		// temperature may be null.
		return d_backing.equals(comp.d_backing)
			&& theUtil.equal(d_initInnerTemp, comp.d_initInnerTemp)			
			&& d_tempRamp.equals(comp.d_tempRamp)
			&& d_layers.equals(comp.d_layers);
	}
	
	
	//// IDependent methods /////////////////////////
	
	public void takeDepSnapshot(DepSnapshot snapshot) {
		// The composition reports no dependencies of its own. Each layer reports the materials it
		// uses.
		snapshot.take(d_layers);
	}
	
	
	//// Layers class ///////////////////////////////////////////////////////////
	
	
	/** A layer within a surface.  Consists of some thickness and components of this thickness.
	 *  Is constructed from the following PDF grammar:
     *   <code>Thickness MatName WeightFrac MatName WeightFrac ... (any number)
     *  </code>
	 *  
	 */
	public static class SurfLayer implements IDirectDependent, Serializable {
		
		static final long serialVersionUID = 1L;
		
		/** Thickness of the layer, can't be null */
		public final UnitDouble d_thickness; 
		
		/** Components: a Map of {@link Material Material} to
		 *  {@link SurfComponent <code>SurfComponent</code>}<br>
		 */
		private final Map <Material, SurfComponent> d_components;
		
		public SurfLayer(UnitDouble thickness, Collection<SurfComponent> comps) {
			d_thickness = thickness;
			// The linked map keeps components in the order given. A later component with the same
			// material replaces the earlier one.
			d_components = new theLinkedHashMap <Material, SurfComponent> (new PtrHasher());
			for (final SurfComponent comp : comps) {
				d_components.put(comp.d_material, comp);
			}
		}
		
		public boolean equals(Object o) {
			if (o instanceof SurfLayer == false) {
				return false;
			}
			final SurfLayer s = (SurfLayer)o;
			// The thickness must be non-null here.
			return d_thickness.equals(s.d_thickness)
				&& d_components.equals(s.d_components);
		}
		
		public Collection<SurfComponent> getComponents() {
			return d_components.values();			
		}

		/** List of layer dependencies: {@link Material Material} */
		public void takeDepSnapshot(DepSnapshot snapshot) {
			snapshot.add(this, d_components.keySet());
		}
		
		public <T extends IPyroObject> void removeInvalidReplacements(T dep, Set<T> candidates) {
			// Only Material candidates are kept, because run() casts the replacement to Material.
			Util.removeAllNotOfType(candidates, Material.class, true);
		}	
		
		/** Updates materials list, and combines the mass fraction from "old" with that of new */
		public Task taskReplaceDep(final IPyroObject old, final IPyroObject repl) {
			// Null means "old" is not a component of this layer.
			if (!d_components.containsKey(old)) {
				return null;
			}
			return new AUndoableTask() {
				private Map<Material, SurfComponent> d_oldComp;
				public void undo() {
					d_components.clear();
					d_components.putAll(d_oldComp);
					d_oldComp = null;
				}
				
				public void run() {
					// A full copy is taken before anything changes, so undo restores the exact
					// previous entries, including any component the replacement already had.
					d_oldComp = new theLinkedHashMap <Material, SurfComponent> (new PtrHasher(), d_components);
					final SurfComponent compToRemove = d_components.remove(old);
					// If the replacement is already a component, the two fractions are merged so
					// the layer total is unchanged. For example, old 0.3 plus existing 0.5 gives
					// the replacement 0.8.
					SurfComponent found = d_components.get(repl);
					if (found == null) {
						// When the replacement is not yet present, it takes over the old fraction
						// as is.
						final SurfComponent newComp = new SurfComponent(compToRemove.d_massFraction, (Material)repl);
						d_components.put((Material)repl, newComp);
					} else {
						final SurfComponent newComp = new SurfComponent(compToRemove.d_massFraction + found.d_massFraction, (Material)repl);
						d_components.put((Material)repl, newComp);
					}
				}
			};
		}	
		
		/** Instances of components in layers
		 *  Is constructed from the following PDF grammar:
	     *   <code>MaterialName MassFractionDouble
	     *  </code>
		 * 
		 */
		public static class SurfComponent implements Serializable {
			
			static final long serialVersionUID = 1L;
			
			/** Material of this component, can't be null */
			public final Material d_material;
			
			/** Mass fraction double value */
			public final double d_massFraction;
			
			public SurfComponent(double mf, Material m) {
				d_massFraction = mf;
				d_material = m;
			}
			
			public boolean equals(Object o) {
				if (o instanceof SurfComponent == false) {
					return false;
				}
				final SurfComponent s = (SurfComponent)o;
				// Mass fractions are compared exactly. The material must be non-null.
				return d_massFraction == s.d_massFraction && d_material.equals(s.d_material); 
			}
					
		}
	}
	
	
}
