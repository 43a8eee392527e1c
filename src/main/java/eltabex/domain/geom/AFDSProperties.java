/*
 * Two property views are equal when their selection, visibility, sawtooth, thickened and hole
 * flags match and their surfaces and colors are equal, with null only equal to null.
 */
package eltabex.domain.geom;

public abstract class AFDSProperties implements IFDSProperties {
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		
		if (!(o instanceof AFDSProperties)) {
			return false;
		}
		
		final AFDSProperties p = (AFDSProperties)o;
		
		return isSelected() == p.isSelected() &&
			isVisible() == p.isVisible() &&
			isSawtoothed() == p.isSawtoothed() &&
			isThickened() == p.isThickened() &&
			permitsHoles() == p.permitsHoles() &&
			(getSurface() != null ? getSurface().equals(p.getSurface()) : p.getSurface() == null) &&
			(getColor() != null ? getColor().equals(p.getColor()) : p.getColor() == null);
	}
}
