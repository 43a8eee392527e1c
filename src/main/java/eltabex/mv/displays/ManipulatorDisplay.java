/*
 * Serves both as the display of one manipulator and as the display manager for that manipulator's
 * handles, holding one HandleDisplay per handle and adding those displays to the scene. addAll
 * builds the handle displays from the manipulator's current handles, update refreshes all of them,
 * and setView passes the view to existing handle displays and stores it for new ones.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.mv.ModelScene;
import eltabex.mv.manipulators.IHandle;
import eltabex.mv.manipulators.IManipulator;

import melvotra.scene3d.nativebuffered.View;
import melvotra.util.Events;

public class ManipulatorDisplay extends ADisplayManager<IHandle, HandleDisplay> 
                                implements IObjectDisplay<IManipulator> {

    private View d_view;
    private final IManipulator<?> d_manip;

    public ManipulatorDisplay(ModelScene scene, IManipulator<?> manip) {
        // No mediator is passed; the handles come from the manipulator itself in addAll.
        super(null, scene, IHandle.class);
        d_manip = manip;
    }

    public void update() {
        // The key set holds the handles that currently have displays, so handles that have not
        // been added are not updated.
        updateDisplays(getDisplayMap().keySet()); 
    }
    
    public void setView(View view) {
        // The view is stored so that handle displays created later get it, and it is also pushed
        // into the ones that already exist.
        d_view = view;
        for (HandleDisplay disp : getDisplayMap().values()) {
            disp.setView(d_view);
        }
    }
    
    @Override
    public HandleDisplay createDisplay(IHandle handle) {
        return new HandleDisplay(handle, d_view);
    }

    @Override
    public void addToScene(Collection<HandleDisplay> handleDisplays) {
        getScene().addRenderableObjects(handleDisplays);
    }

    @Override
    public void removeFromScene(Collection<HandleDisplay> handleDisplays) {
        getScene().removeRenderableObjects(handleDisplays);
    }

    @Override
    public void updateDisplay(IHandle handle, HandleDisplay display) {
        display.update();
    }

    @Override
    public void processEvents(Events events, EventResult evtResult) {
        // generally the manipulator is not changed responsively to model events,
        // but explicitly by ModelView, so this is unnecessary
    }

    @Override
    public void addAll() {
        addDisplays(d_manip.getHandles());
    }

    public IManipulator getObject() {
        return d_manip;
    }

    public Object getSelectionObject() {
        return d_manip;
    }
    
    public void dispose() {
        // nothing to release
    }
}
