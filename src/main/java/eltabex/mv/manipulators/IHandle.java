package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.Keyable;

/**
 * A manipulator handle represents a location of interest in a manipulator.
 * These handles have grips.
 */
public interface IHandle<T extends IManipulatable> extends Keyable {

    /**
     * Values for setDisplayMode and getDisplayMode.
     */
    public static final int DISPLAY_SIMPLE = 0;
    public static final int DISPLAY_FULL   = 1;

    /**
     * Every handle belongs to exactly one manipulator.
     */
    public IManipulator<T> getAttachedManipulator();

    /**
     * @return The location of the handle
     */
    public Point3d getLocation();

    /**
     * @return the grips attached to this handle.
     */
    public Collection<IHandleGrip<T>> getGrips();

    /**
     * Methods that allows the handle's location to be modified.
     * @param globalDelta
     * @param location The new desired grip location.
     * @return true if modification is possible, false otherwise
     */
    public boolean modifyHandleLocation(Vector3d globalDelta, Point3d location);

    /**
     * Returns one of the DISPLAY_* constants.
     */
    public int getDisplayMode();

    public void setDisplayMode(int mode);


    /**
     * Normals of the faces meeting at this handle.
     */
    public abstract Collection<Vector3d> getAttachedFaceNormals();

    /**
     * Redeclared because the manager keeps handles in sets and uses them as map keys.
     */
    public boolean equals(Object o);
}
