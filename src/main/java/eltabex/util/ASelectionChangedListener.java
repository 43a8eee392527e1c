package eltabex.util;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;

import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;

/**
 * Simple listener for working with a set of lightweight PyroObjects in
 * response to object-addition, object-removal and selection-state-change
 * events.
 *
 */
public abstract class ASelectionChangedListener<T extends IPyroObject>
        implements IEventObserver {

    /**
     * Only events on channels for this type are looked at, so subclasses see changes to T objects
     * and no others.
     */
    private final Class<T> clazz;

    public ASelectionChangedListener(Class<T> clazz) { this.clazz = clazz; }

    protected abstract void updateSelection(Collection<T> objs);

    /**
     * Subclasses receive the whole current deep selection of type T, not the change itself. It is
     * fetched again for each qualifying channel, so one batch of events can call updateSelection
     * more than once.
     */
    public void update(Events evts) {
        for(EventChannel chan : evts.getAffectedChannels(clazz)) {
            // update if objects were added or removed, or selection state changed
            if(!chan.getAddedObjs().isEmpty() ||
               !chan.getRemovedObjs().isEmpty() ||
               chan.containsChange(PyroMod.EVT_SEL)) {
                updateSelection(EltaBex.getApp().getMediator()
                                                .getDeeplySelectedObjs(clazz));
            }
        }
    }
}
