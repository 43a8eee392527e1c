package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.Keyable;

/**
 * An 'IHandleGrip' provides grip facilities to a handle being dragged by the
 * mouse. A grip handles *a single point* corresponding to the location of a
 * single *handle*, and has access to its attached handle.
 */
public interface IHandleGrip<T extends IManipulatable> extends Keyable {

    /**
     * The handle whose location this grip drives.
     */
    public IHandle<T> getAttachedHandle();

    /**
     * @return The location of the grip
     */
    public Point3d getLocation();

    /**
     * @return The list of directions to which the user is allowed to move this grip.
     */
    public Collection<Vector3d> getConstrainingDirections();

    /**
     * Sets and gets the distance from its handle. This is used to ensure
     * properties are preserved when a grip is moved, e.g. that axial grips keep
     * their length when their contaning Manipulator is moved
     */
    public double getDistFromHandle();

    /**
     * Called after a non-cancelled manipulation so the grip keeps its length relative to the moved
     * handle.
     */
    public void setDistFromHandle(double distFromHandle);

    /**
     * @return the distance in pixels projected onto the view plane from the handle.
     */
    public double getPixelDistFromHandle();

    /**
     * Constrains the given point to the locations this grip allows.
     */
    public Point3d constrainPoint(Vector3d globalDelta, Point3d point);

    /**
     * Methods that allows the handle's location to be modified. 
     * @param globalDelta
     * @param point The new desired grip location. NOTE: if possible must map onto a point
     * on a currently visible 3d plane drawn by its attached handle.
     * @return true if modification is possible, false otherwise
     */
    public boolean modifyHandleLocation(Vector3d globalDelta, Point3d point);

    /**
     * Methods that allows the grip's location to be modified.
     * @param globalDelta
     * @param location The new desired grip location.
     * @return true if modification is possible, false otherwise
     */
    public boolean modifyGripLocation(Vector3d globalDelta, Point3d location);
    
    /**
     * Active state of the grip.
     */
    public void setActive(boolean active);

    public boolean isActive();

    /**
     * Tells whether dragging this grip changes the attached objects, as opposed to changing only
     * the manipulator.
     */
    public boolean modifiesObjects();
}
