package eltabex.domain.geom;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.Geometry;

import melvotra.units.UnitPoint3D;

public interface IFace extends Cloneable
{
    /**
     * Public here, unlike Object.clone, so faces can be copied through the interface.
     */
    public Object clone();
    
    public String getName();
    
    // geometry
    /** Sets the Geometry object g to a description of this IFace.
     * The Geometry object must be preallocated by the caller. */
    public void getGeometry(Geometry g);
    
    // surface
    public Surface getSurface();
    public void setSurface(Surface surf);
    
    /**
     * The object this face belongs to.
     */
    public FDSObject getAttachedObj();
    
    /**
     * Corner points, each carrying its own unit.
     */
    public UnitPoint3D[] getVerts();
    
	public abstract IFDSFragGenerator getFDSFragGenerator();
}
