/*
 * Builds the manipulator for a set of selected objects; ManipulatorManager calls this whenever it
 * regenerates its manipulators.
 */
package eltabex.mv.manipulators;

import java.util.Collection;

import eltabex.domain.geom.IManipulatable;

public interface IManipulationTool {

    /**
     * A null result means no manipulator; GeomManipTool, for example, returns null unless exactly
     * one object is given.
     */
    public <T extends IManipulatable> IManipulator<T> createManipulator(Collection<? extends T> objs, Class<T> manipulatedObjType);

}
