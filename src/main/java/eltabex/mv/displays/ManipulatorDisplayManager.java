/*
 * Keeps one ManipulatorDisplay per manipulator and forwards view changes, scene membership,
 * updates and events to them. Adding a display to the scene makes it create and add its handle
 * displays, and removing it calls its removeAll, so the renderables that reach the scene are the
 * handle displays.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.mv.ModelScene;
import eltabex.mv.manipulators.IManipulator;

import melvotra.scene3d.nativebuffered.View;
import melvotra.util.Events;

/**
 * Unlike most DisplayManagers, this one does not add renderables directly 
 * to the scene.  Rather it delegates to individual ManipulatorDisplays.  
 * The ModelView installs ManipulatorDisplays dynamically, as the active 
 * Manipulator changes.
 * 
 */
public class ManipulatorDisplayManager extends ADisplayManager<IManipulator, ManipulatorDisplay> {

    private View d_view;

    public ManipulatorDisplayManager(ModelScene scene) {
        super(null, scene, IManipulator.class);
    }
    
    public void setView(View view) {
        // Stores the view for manipulator displays created later and pushes it to each existing
        // one, which in turn passes it to its handles.
        d_view = view;
        for (ManipulatorDisplay disp : getDisplayMap().values()) {
            disp.setView(d_view);
        }
    }
    
    @Override
    public ManipulatorDisplay createDisplay(IManipulator manip) {
        ManipulatorDisplay mDisp = new ManipulatorDisplay(getScene(), manip);
        // The view is set before the display is returned, so handle displays created later by
        // addToScene receive it.
        mDisp.setView(d_view);
        return mDisp;
    }

    @Override
    public void addToScene(Collection<ManipulatorDisplay> manipDisplays) {
        for (ManipulatorDisplay disp : manipDisplays) {
            // Adding a manipulator display to the scene means building its handle displays from
            // the manipulator's current handles.
            disp.addAll();
        }
    }

    @Override
    public void removeFromScene(Collection<ManipulatorDisplay> manipDisplays) {
        for (ManipulatorDisplay disp : manipDisplays) {
            disp.removeAll();
        }
    }

    @Override
    public void updateDisplay(IManipulator manip, ManipulatorDisplay display) {
        display.update();
    }

    @Override
    public void processEvents(Events events, EventResult evtResult) {
        // Passes the same events and result object to each manipulator display in turn.
        for (ManipulatorDisplay disp : getDisplayMap().values()) {
            disp.processEvents(events, evtResult);
        }
    }

    @Override
    public void addAll() {
        // Only manipulators already in the map have their handles added again; no new manipulator
        // displays are created here.
        for (ManipulatorDisplay disp : getDisplayMap().values()) {
            disp.addAll();
        }
    }
}
