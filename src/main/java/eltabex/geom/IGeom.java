package eltabex.geom;

import java.io.Serializable;
import java.util.Collection;

import melvotra.geometry.AABox;

/**
 * A sub-type of geometry.
 */
public interface IGeom extends Serializable, Cloneable 
{
	/**
	 * Explode this geometry into primitive types.
	 */
	public void explode(Collection<IPrimitive> primitives);
	
	/**
	 * Expand the current bounding box to include this entity.
	 */
	public void getBoundingBox(AABox box);
}
