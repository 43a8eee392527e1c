/*
 * Property view of a single face: name, selection, visibility and color come from the object the
 * face is attached to, while the surface is the face's own.
 */
package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

public abstract class AFDSFaceProps extends AFDSProperties {
	private final IFace d_face;
	
	public AFDSFaceProps(final IFace face) {
		d_face = face;
	}
	
	public IFace getFace() {
		return d_face;
	}
	
	public String getName() {
		return d_face.getAttachedObj().getName();
	}
	
	public boolean isSelected() {
		return d_face.getAttachedObj().isSelected();
	}

	public boolean isVisible() {
		return d_face.getAttachedObj().isVisible();
	}

	public Color getColor() {
		return d_face.getAttachedObj().getColor();
	}
	
	public Surface getSurface() {
		return d_face.getSurface();
	}
}
