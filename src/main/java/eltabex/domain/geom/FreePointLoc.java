package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/** Represents a unique point location which may be positioned anywhere in space.
 * FreePointLocs can be oriented at arbitrary angles in space by rotating
 * around a specified axis.
 *
 */
public class FreePointLoc implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable while the fields keep a compatible shape.
     */
    static final long serialVersionUID = 1l;

    public final UnitPoint3D d_location; // location of point

    public final Vector3d d_orientation; // orientation of the point specified by a direction along an axis (default: (0, 0, -1))
    public final UnitDouble d_rotation; // rotation of the point angle from axis (default: 0.0)

    /** Creates a new FreePointLoc object, defaults to (0, 0, 0). */
    public FreePointLoc()
    {
        this(new UnitPoint3D(0,0,0, SI.METER));
    }

    /** Creates a new FreePointLoc object setting the location of the new object
     *  to the specified value.
     * @param location
     */
    public FreePointLoc(UnitPoint3D location)
    {
        // The default orientation points along negative z, with zero rotation added by the next
        // constructor.
        this(location, new Vector3d(0,0,-1));
    }

    /**
     * Creates a new FreePointLoc object setting the location and orientation of the new object
     * to the specified values. Assigns no rotation on orientation axis;
     * @param location
     * @param orientation
     */
    public FreePointLoc(UnitPoint3D location, Vector3d orientation)
    {
        this(location, orientation, new UnitDouble(0.0, NonSI.DEGREE_ANGLE));
    }

    /**
     * Creates a new FreePointLoc object setting the location, orientation and rotation
     * of the new object to the specified values
     * @param location
     * @param orientation
     * @param rotation
     */
    public FreePointLoc(UnitPoint3D location, Vector3d orientation, UnitDouble rotation)
    {
        // The references are stored as given, so a caller that later changes its Vector3d also
        // changes this point's orientation.
        d_location = location;
        d_orientation = orientation;
        d_rotation = rotation;
    }

    /**
     * Returns true if the obj argument exactly equals the FreePointLoc.
     * @param o
     * @return boolean
     */
    @Override
	public boolean equals(Object o)
    {
        if(!(o instanceof FreePointLoc))
            return false;

        FreePointLoc p2dl = (FreePointLoc)o;
        // Orientation is compared component by component, so (0,0,-2) and (0,0,-1) are unequal
        // even though they point the same way.
        return d_location.equals(p2dl.d_location) &&
        	d_orientation.equals(p2dl.d_orientation) &&
            d_rotation.equals(p2dl.d_rotation);
    }

    @Override
	public int hashCode()
    {
        // Built from the same three fields as equals, so equal points hash alike.
        return 16851725 + d_location.hashCode()
        	+ d_orientation.hashCode()
            + d_rotation.hashCode();
    }

    /**
     * Only the location widens the box. Orientation and rotation have no extent.
     */
    public void getBounds(AABox result, Unit unit)
    {
        result.add(d_location.getValue(unit));
    }

    public UnitAABox getBounds()
    {
        AABox box = new AABox();
        // The same unit is used to read the location and to wrap the box, so the stored numbers
        // and their unit agree.
        getBounds(box, Geometry.GEOM_LENGTH_UNIT);
        return new UnitAABox(box, Geometry.GEOM_LENGTH_UNIT);
    }

    /** Returns a new FreePointLoc transformed by matrix. The orientation
     * of the result is normalized.
     *
     * @param matrix
     * @return FreePointLoc
     */
    public FreePointLoc transform(Matrix4d matrix)
    {
        // Location and orientation both pass through the matrix. The rotation angle is cloned
        // unchanged, so the result shares no UnitDouble with this point.
        UnitPoint3D loc = Geometry.xform(matrix, d_location);
        Vector3d ort = Geometry.xform(matrix, d_orientation);
        // Scaling in the matrix would otherwise change the orientation's length.
        ort.normalize();

        return new FreePointLoc(loc, ort, (UnitDouble)d_rotation.clone());
    }
}
