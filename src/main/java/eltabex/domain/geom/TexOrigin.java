package eltabex.domain.geom;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.IGeom;

import melvotra.units.UnitPoint3D;
import melvotra.util.theUtil;

/**
   Encapsulates the texture origin idea.

   Texture origins can be defined to be either absolute or relative.
   Relative origins store their location relative to their root object's
   minimum position. Absolute ones store it absolutely.
*/
public class TexOrigin implements Serializable {

	/** A serializable class should define an ID for backward compatibility. */
	static final long serialVersionUID = 1;

	/**
	 * DEF_WORLD and DEF_LOCAL share this one instance, and getLocal and getWorld can hand it out
	 * directly.
	 */
	public static final UnitPoint3D DEF_LOC = new UnitPoint3D(0, 0, 0, SI.METER);
    public static final TexOrigin DEF_WORLD =
        new TexOrigin(DEF_LOC, false);
    public static final TexOrigin DEF_LOCAL =
        new TexOrigin(DEF_LOC, true);
    
    /** location of texture origin, relative to root object or absolute. */
    private final UnitPoint3D d_loc;

    /**
       Whether d_loc is relative to the object's location or not.
       True means d_loc is relative to object, false means d_loc is absolute.
    */
    private final boolean d_relativeToObj;

    /**
       Creates a new TexOrigin object
       @param loc location of origin.
       @param relative whether d_loc is relative to its object or not.
    */
    public TexOrigin(UnitPoint3D loc, boolean relative) {

        d_loc = loc;
        d_relativeToObj = relative;
    }

    /**
       @return a world relative texture origin of 0,0,0.
     */
    public static TexOrigin defaultWorld() {
    	return DEF_WORLD;
    }
    
    /**
       @return an object relative texture origin of 0,0,0.
     */
    public static TexOrigin defaultLocal() {
    	return DEF_LOCAL;
    }
    
    @Override
	public boolean equals(Object obj)
    {
    	if (!(obj instanceof TexOrigin))
    		return false;
    	TexOrigin to = (TexOrigin) obj;
    	return (this.d_relativeToObj == to.d_relativeToObj)
    		&& this.d_loc.equals(to.d_loc);
    }
    
    @Override
	public int hashCode()
    {
    	// Built from the same two fields that equals compares, so equal origins hash alike.
    	return theUtil.hashCode(this.d_relativeToObj)
    		+ this.d_loc.hashCode();
    }
    
    /**
       The return value is this, if this is an absolute
       texture origin. The return value is a new absolute texture origin
       with the position set accordingly, if this is a relative
       texture origin.
    */
    public TexOrigin toWorld(IGeom rootObj) {
    
        // An absolute origin never reads rootObj, so it may be null here. A relative one needs its
        // bounds.
        if (!d_relativeToObj) {
            // absolute

            return this;
        }

        // recalculate loc

        return new TexOrigin(getWorld(rootObj), false);
    }

    /**
	 * @return the stored location of this origin. cannot be null.
	 */
	public UnitPoint3D getLocal()
	{
		return this.d_loc;
	}
	
    /**
       @return position of the origin in world coords.
    */
    public UnitPoint3D getWorld(IGeom rootObj) {
    
        if (d_relativeToObj) {
        	// A new point is built from the bounds minimum before adding. For example, minimum
        	// (2,3,0) plus loc (1,1,1) gives (3,4,1).
        	UnitPoint3D ret = new UnitPoint3D(rootObj.getBounds().getMin());
            ret.add(d_loc);
            return ret;
        } else {
            return d_loc;
        }
    }

    /**
       Returns true if this texture origin is relative to its object, false
       if absolute.
    */
    public boolean isRelativeToObj() {
    
        return d_relativeToObj;
    }
}
