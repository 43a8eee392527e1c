package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.managers.ADepPyroUniqueMap;

import melvotra.util.Sets;

/**  Serves as a map of {@link Surface Surface Objects}, and stores a list of predefined
 *    {@link Surface Surface Objects}.<br>
 * 
 */
public class SurfaceManager extends ADepPyroUniqueMap<Surface> {

	static final long serialVersionUID = 1L;

	
	/// Unmodifiable Predefined map storage systems ///////////////
	
	/** Names of the predefined surfaces */
	private static final Set<String> s_predefNames = Sets.fromArrayHS(new String[]{
		Surface.INERT, Surface.ADIABATIC, Surface.OPEN, Surface.MIRROR
	});
	
	
	
	/** Returns true if the name of the specified surface is identical to one of
	 *  the predefined surface names.
	 *  	
	 *    @param surf Surface to check
	 *    
	 *    @return true if the name of the specified surface is identical to one of
	 *             the predefined surfaces
	 */
	public static boolean isPredefined(Surface surf) {		
		return s_predefNames.contains(surf.getName());
	}
	
	//// Other methods /////////////////////////////

	
	/** Initializes predefined surfaces */
	public SurfaceManager() {
		super(true);
		// The four predefined surfaces are added on every construction.
		initPreDefs();
	}
	
	/** Adds predefined elements */
	private void initPreDefs() {		
		add(new Surface(Surface.INERT,     new Color(255,204,102), null, new SurfDescStatic.Inert()   ));  // Sand color
		add(new Surface(Surface.ADIABATIC, new Color(0.8f,0.8f,0.8f), null, new SurfDescStatic.Adiabatic()));
		add(new Surface(Surface.OPEN,      new Color(0f,1,1),      null, new SurfDescStatic.Open()    ));
		// OPEN and MIRROR use the same cyan colour.
		add(new Surface(Surface.MIRROR,    new Color(0f,1,1),      null, new SurfDescStatic.Mirror() ));
	}
	
	/** Removes all predefined surfaces */
	public void removePredefinedMats() {
		final List<Surface> toRem = new ArrayList<Surface>(4);
		for (final String name : s_predefNames) {
			// The cast selects the get(Object) overload for the name lookup.
			toRem.add(get((Object) name));
		}
		// The task runs at once and is not returned, so callers have nothing to undo this with.
		taskRemoveAll(toRem, null).run();
	}
	
}
