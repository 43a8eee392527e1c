/*
 * Property view that answers each query by delegating to the wrapped object.
 */
package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

public abstract class AFDSObjectProps extends AFDSProperties {
	private final FDSObject d_obj;
	
	public AFDSObjectProps(final FDSObject obj) {
		d_obj = obj;
	}
	
	public String getName() {
		return d_obj.getName();
	}
	
	public boolean isSelected() {
		return d_obj.isSelected();
	}

	public boolean isVisible() {
		return d_obj.isVisible();
	}

	public Color getColor() {
		return d_obj.getColor();
	}
	
	public Surface getSurface() {
		return d_obj.getSurface();
	}
}
