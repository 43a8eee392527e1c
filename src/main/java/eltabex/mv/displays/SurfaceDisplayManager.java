/*
 * Keeps one SurfaceDisplay per model surface and keeps them current from surface events;
 * GridDisplayManager looks up the default surface's display here for grid boundaries. No display
 * is ever placed in a scene.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;

import melvotra.util.EventChannel;
import melvotra.util.Events;

public class SurfaceDisplayManager extends ADisplayManager<Surface, SurfaceDisplay> {

    public SurfaceDisplayManager(PyroMod mediator) {
        // No scene is passed, and the add and remove scene hooks do nothing, so displays exist
        // only in this manager's map.
        super(mediator, null, Surface.class);
    }
    
    @Override
    public SurfaceDisplay createDisplay(Surface surface) {
        return new SurfaceDisplay(surface);
    }

    @Override
    public void addToScene(Collection<SurfaceDisplay> spts) {
        // no-op: nothing to add to scene
    }
    
    @Override
    public void removeFromScene(Collection<SurfaceDisplay> objs) {
        // no-op: nothing to remove from scene
    }
    
    @Override
    public void updateDisplay(Surface surface, SurfaceDisplay surfDisp) {
        surfDisp.update();
    }
    
    @Override
    public void addAll() {
        addDisplays(getMediator().getSurfaceMgr().toCollection());
    }
    
    public void processEvents(Events events, EventResult evtResult) {
        // Refresh displays when surface properties change.
        for (EventChannel chan : events.getAffectedChannels(Surface.class)) {
            evtResult.eventProcessed();
            // Surface events are recorded as processed but do not ask for a redraw by themselves.
            evtResult.noRedrawOnEvent();
            
            // In each channel, additions are handled before general changes and removals come
            // last.
            addDisplays(chan.getAddedObjs());
            updateDisplays(chan.getChangedObjs(EventChannel.EVT_GENERAL));
            removeDisplays(chan.getRemovedObjs());
        }    
    }
}
