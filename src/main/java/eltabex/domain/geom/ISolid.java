/*
 * Declares getter/setter pairs for three flags: hole permission, sawtooth and thickening.
 */
package eltabex.domain.geom;

public interface ISolid
{
	boolean permitsHole();
	boolean isSawtoothed();
	boolean isThickened();

	void setPermitsHole(boolean holes);
	void setIsSawtoothed(boolean toothed);
	void setIsThickened(boolean thick);
}
