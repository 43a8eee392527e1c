/*
 * Object property view whose surface is fixed at construction instead of being read from the
 * object.
 */
package eltabex.domain.geom;

import eltabex.domain.boundcond.surf.Surface;

public abstract class AInteriorFDSObjectProps extends AFDSObjectProps {
	private final Surface d_surf; 
	
	public AInteriorFDSObjectProps(final FDSObject obj, final Surface surf) {
		super(obj);
		d_surf = surf;
	}
	
	public Surface getSurface() {
		return d_surf;
	}
}
