/*
 * Selects the layered surfaces that use any of the given materials, and deselects those materials.
 * run pauses model updates and takes a reverse dependency snapshot. For each material it deselects
 * it and gathers the surface layers that depend on it into one set. It then scans every surface in
 * the surface manager and selects each one whose layer list holds at least one gathered layer.
 * Updates resume only after all selection changes are made.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;

import melvotra.util.AOneTimeTask;
import melvotra.util.FilteredCollection;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class ReferenceSurfTask extends AOneTimeTask {
	
	private final PyroMod d_mediator;
	private final Collection<Material> d_selMats;
	public ReferenceSurfTask(PyroMod mediator, Collection<Material> selMats) {
		d_mediator = mediator;
		d_selMats = selMats;
	}
	
	public int getEst() { return 1; }

	private static void getMaterialSurfaces(
		Material mat,
		DepSnapshot depSnap, 
		Set<SurfLayer> set
	) {
		// The snapshot lists every dependent of the material; the filter keeps only SurfLayer
		// instances, and adding them to a set means a layer reached from several materials is
		// stored once.
		Set deps = depSnap.getDependents(mat);
		for (Iterator<SurfLayer> it = new FilteredCollection<SurfLayer>(deps, SurfLayer.class).iterator(); it.hasNext();) {
			SurfLayer surfLayer = it.next();
			set.add(surfLayer);
		}
	}

	public void run() {
		d_mediator.pauseUpdates();
		DepSnapshot depSnap = d_mediator.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);
		// One set is shared by all materials, so each surface is tested against the union of their
		// layers in a single pass.
		Set<SurfLayer> surfaceLayers = new theHashSet<SurfLayer>(new PtrHasher());
		
		for (Iterator<Material> it = d_selMats.iterator(); it.hasNext();) {
			Material mat = it.next();
			// Deselecting each material as it is processed moves the selection from the materials
			// to the surfaces found below.
			d_mediator.getSelectionModel().deselect(mat);
			getMaterialSurfaces(mat, depSnap, surfaceLayers);
		}
		
		for (Iterator<Surface> it = d_mediator.getSurfaceMgr().iterator(); it.hasNext(); ) {
			Surface surf = it.next();
			// Only LayeredSurfDesc carries a layer list, so surfaces with any other description
			// cannot match and are skipped.
			if (!(surf.getSurfDesc() instanceof LayeredSurfDesc)) {
				continue;
			}
			LayeredSurfDesc layerSurfDesc = (LayeredSurfDesc)surf.getSurfDesc();
			for (Iterator<SurfLayer> surfIt = surfaceLayers.iterator(); surfIt.hasNext();) { 
				SurfLayer surfLayer = surfIt.next();
				if (layerSurfDesc.d_surfComp.d_layers.contains(surfLayer)) {
					/* if a surface contains atleast one of the selected surface 
					 * layers then select it and continue to the next surface.
					 */
					d_mediator.getSelectionModel().select(surf);
					break;
				}
			}
		}
	
		d_mediator.resumeUpdates();
	}

}
