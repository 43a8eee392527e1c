/*
 * Declares read access to an object's name, selection and visibility, plus its appearance: color,
 * surface, thickening, hole permission, sawtooth and texture origin.
 */
package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

public interface IFDSProperties
{
    public String getName();
    
    public boolean isSelected();
    public boolean isVisible();
    
    // appearence
    public Color getColor();
    public Surface getSurface();
    public boolean isThickened();
    public boolean permitsHoles();
    public boolean isSawtoothed();
    public TexOrigin getTextureOrigin();
    
    public boolean equals(Object o);
}
