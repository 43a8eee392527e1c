package eltabex.mv.displays;

import java.awt.Color;

import javax.vecmath.Point3d;

import eltabex.mv.manipulators.IHandle;
import eltabex.mv.manipulators.IHandleGrip;

import melvotra.scene3d.nativebuffered.GenericActor;
import melvotra.scene3d.nativebuffered.View;

/**
 * Draws one manipulator handle: a point at its location and, in full display mode, its grips with
 * a line from the handle to each. Grips are placed at their pixel distance in the current view.
 */
public class HandleDisplay extends GenericActor implements IObjectDisplay<IHandle> {

    private static final Color ACTIVE_GRIP_COLOR = Color.YELLOW;

    private final IHandle<?> d_handle;
    private View d_view;

    public HandleDisplay(IHandle<?> handle, View view) {
        d_handle = handle;
        d_view = view;
        update();
    }

    public void setView(View view) {
        d_view = view;
        update();
    }

    public void update() {
        final Point3d loc = d_handle.getLocation();
        resetData();
        addPoint(loc);
        for (IHandleGrip<?> grip : d_handle.getGrips()) {
            // A view not laid out yet gives no length; the grip then keeps its distance.
            final double dist = d_view != null && d_view.getCamera() != null
                    ? d_view.screenToWorld(grip.getPixelDistFromHandle(), loc) : 0;
            if (dist > 0) {
                grip.setDistFromHandle(dist);
            }
            if (d_handle.getDisplayMode() == IHandle.DISPLAY_FULL) {
                final Point3d gripLoc = grip.getLocation();
                if (grip.isActive()) {
                    addLine(loc, gripLoc, ACTIVE_GRIP_COLOR);
                    addPoint(gripLoc, ACTIVE_GRIP_COLOR);
                } else {
                    addLine(loc, gripLoc);
                    addPoint(gripLoc);
                }
            }
        }
        finalizeData();
    }

    public IHandle getObject() {
        return d_handle;
    }

    public Object getSelectionObject() {
        return d_handle;
    }
}
