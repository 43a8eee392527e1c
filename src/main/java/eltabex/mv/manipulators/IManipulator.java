package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Map;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.Keyable;
import melvotra.util.Task;

public interface IManipulator<T extends IManipulatable> extends Keyable {

    /**
     * Default spacing between a grip and its handle, used when creating grips.
     */
    public static final double DEFAULT_GRIP_DISTANCE = 1.0;

    /**
     * Returns a map from each original object to its temporary copy. The manager displays the
     * copies during the drag.
     */
    public Map<T, T> startManipulating(IHandleGrip<T> grip);


    /*
     * Prepare for finishing manipulation. When this method is
     * called, the temporary object must still be in a display manager.  If
     * manipulation is not cancelled, then grip lengths should be adjusted.
     */
    public void prepareForManipulationFinish(boolean commitChanges);

    /**
     * If commitChanges is false, the task should leave the originals unchanged.
     */
    public Task taskFinishManipulating(boolean commitChanges);

    /**
     * @return Returns the set of objects attached to this manipulator.
     */
    public Collection<T> getAttachedObjects();

    /**
     * Returns the representative objects used to create this manipulator.  Changes to these objects
     * may result in an update to the manipulator via regeneration.  If there are no such objects
     * (i.e. if this manipulator is global), then no representative objects should be returned.
     * @return Returns an unordered collection with no duplicates of representative objects.
     */
    public Collection<T> getRepresentativeObjects();

    /**
     * Same mapping as returned by startManipulating.
     */
    public Map<T, T> getOriginalToTempMap();

    /**
     * The manager takes snap points and pick targets from these handles and their grips.
     */
    public Collection<? extends IHandle<T>> getHandles();

    public Class<T> getObjectType();

}
