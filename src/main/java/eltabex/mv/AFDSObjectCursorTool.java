/*
 * Base for cursor tools that place FDS objects in a ModelView. It hands the view's save/restore
 * layer to CursorTool and keeps the model view and display manager for subclasses. It also offers
 * helpers that find the axis nearest the camera's view direction and move a point to a given depth
 * along that axis. Subclasses supply the props, edit options, descriptions and surface filter that
 * editProperties passes to the properties dialog, together with the view's camera.
 */
package eltabex.mv;

import java.awt.Component;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiDialog;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.PropertyEditor;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.util.IObjectFilter;

public abstract class AFDSObjectCursorTool
                      extends CursorTool
                      implements PropertyEditor {
    private final ModelView d_mv;
    private final FDSObjectDisplayManager d_drawManager;

    public AFDSObjectCursorTool(
            Component mainComponent,
            ColorMgr colorScheme,
            guiStatusMessage statusManager,
            FDSObjectDisplayManager drawManager,
            ModelView mv) {
        // mv is dereferenced here, before any field is set, so it must not be null.
        super(mainComponent, mv.getSaveRestoreLayer(), colorScheme,
              statusManager);
        d_mv = mv;
        d_drawManager = drawManager;
    }
    
    @Override
	protected boolean useQuickRepaint() { return true; }
    
    public ModelView getMV() {
        return d_mv;
    }
    
    public FDSObjectDisplayManager getDrawManager() {
        return d_drawManager;
    }
    
    /**
     * Returns the axis (X, Y, or Z) closest to the camera's view direction.
     */
    protected int getClosestViewAxis() {
        Camera cam = getView().getCamera();
        return Util.getClosestAxis(cam.getViewVector());
    }


    /**
     * Axis 0, 1 and 2 replace x, y and z with depth, and any other value leaves pt unchanged. For
     * example, (1, 2, 3) with depth 5 on axis 2 becomes (1, 2, 5).
     */
    protected static void convertPointFromDepth(Point3d pt, double depth, int axis) {
        switch (axis) {
            case 0: pt.set(depth, pt.y, pt.z); break;
            case 1: pt.set(pt.x, depth, pt.z); break;
            case 2: pt.set(pt.x, pt.y, depth); break;
        }
    }

    protected abstract int getEditOptions();

    protected abstract FDSObjectProps getProps();

    protected abstract String getPropsDescription();
    
    /**
     * Defaults to null; the grid-aligned tool overrides it.
     */
    protected String getThicknessDescription() { return null; }
    
    protected abstract IObjectFilter<Surface> getSurfFilter();

    public void editProperties() {
        int editOptions = getEditOptions();
        // The cast assumes the running application is an EltaBex.
        EltaBex app = (EltaBex) Application.getApp();
        PyroMod mediator = app.getMediator();
        FDSObjectProps props = getProps();

        FDSObjectToolPropertiesDlg dlg;
        dlg = new FDSObjectToolPropertiesDlg(
                this.getPropsDescription(),
                app.getMainFrame(), mediator, props,
                editOptions,
                this.getThicknessDescription(),
                this.getSurfFilter(), this.getView().getCamera());

        int rval = dlg.doModal();

        // The edited props are saved only when doModal returns OK; any other result discards them.
        if (rval == guiDialog.OK) {
            dlg.saveProps();
        }
    }
}
