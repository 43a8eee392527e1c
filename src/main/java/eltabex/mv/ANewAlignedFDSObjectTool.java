/*
 * Draws one axis-aligned box by dragging. A single block, made when the tool is built, serves as
 * the preview. A button 1 press applies the current props and shows the preview. Each drag sets
 * its corners from P0 and P1, with its extent along the nearest view axis taken from the min and
 * max view heights. The release hides it and, when the drag is above the tolerance, commits a
 * clone as a new obstruction.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.util.Rectifier;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.units.UnitPoint3D;

public abstract class ANewAlignedFDSObjectTool<T extends AAlignedFDSObject>
                      extends AFDSObjectCursorTool {
    /**
     * This initializer runs before any subclass field initializers or constructor body, so
     * createAlignedBlock cannot rely on subclass fields.
     */
    private final T d_block = createAlignedBlock();
    
    /**
     * To use this class, you must implement the following two methods to create
     * the specific type of FDSObject this class will be creating.
     */
    protected abstract T createAlignedBlock();
    
    protected abstract void updateAlignedBlock(
        T block, FDSObjectProps props);

    public ANewAlignedFDSObjectTool(
        Component mainComponent, ColorMgr colorScheme,
        guiStatusMessage statusManager,
        FDSObjectDisplayManager drawManager,
        ModelView mv) {
        super(mainComponent, colorScheme, statusManager, drawManager, mv);
    }

    public void mousePressed(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        setConsumeEvents(true);
        super.mousePressed(e);

        FDSObjectProps props = getProps();
        // Props are applied again on each press, so edits made between strokes reach the next box.
        updateAlignedBlock(d_block, props);
        getDrawManager().addDisplays(new FDSObject[] { d_block });
        updateBlock();
        getMV().fitClippingToLayout();
    }
    
    protected abstract String getTaskDesc();

    public void mouseReleased(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        setConsumeEvents(false);
        super.mouseReleased(e);
        // The preview is hidden before the tolerance check, so a too-small drag ends with nothing
        // shown or added.
        getDrawManager().removeDisplays(new FDSObject[] { d_block });
		if (!aboveTolerance()) {
			return;
		}
        
        // A clone is committed so that d_block can stay as the reusable preview.
        @SuppressWarnings("unchecked")
        T cleanClone = (T)d_block.clone();
        EltaBex app = (EltaBex) Application.getApp();
        PyroMod med = app.getMediator();

        FDSComposite obsGrp = getMV().getNewObstructionGroup();
        SelectTask meta = new SelectTask(med, cleanClone);
        meta.addTask(obsGrp.taskAdd(cleanClone));
        med.getTaskManager().exec(meta, this.getTaskDesc());
        
        // The preview is reset to a zero-size box at the origin until the next press sizes it
        // again.
        d_block.setMinPoint(new UnitPoint3D(0,0,0, SI.METER));
        d_block.setMaxPoint(new UnitPoint3D(0,0,0, SI.METER));
    }
    
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e, false);
        repaintSurface();
    }
    
    public void mouseDragged(MouseEvent e) {
        if (getPressedButton() != MouseEvent.BUTTON1) {
            super.mouseDragged(e);
            return;
        }
        super.mouseDragged(e, false);
        updateBlock();
        repaintSurface();
    }
    
    private void updateBlock() {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        // Cloned because rectifying and setting depths change the points in place, which would
        // otherwise alter the base tool's P0 and P1.
        Point3d minPt = (Point3d) getP0().clone();
        Point3d maxPt = (Point3d) getP1().clone();
        Rectifier.rectify(minPt, maxPt);

        FDSObjectProps props = getProps();
        double heightMinView = props.getMinView().getValue(lengthUnit);
        double heightMaxView = props.getMaxView().getValue(lengthUnit);

        Camera cam = getView().getCamera();
        int axis = Util.getClosestAxis(cam.getViewVector());

        // With the view along z, min view 0 and max view 3, corners (1, 2, 0) and (3, 4, 0) become
        // (1, 2, 0) and (3, 4, 3).
        convertPointFromDepth(minPt, heightMinView, axis);
        convertPointFromDepth(maxPt, heightMaxView, axis);
        
        Rectifier.rectify(minPt, maxPt);
        d_block.setMinPoint(new UnitPoint3D(minPt, lengthUnit));
        d_block.setMaxPoint(new UnitPoint3D(maxPt, lengthUnit));
        
        getDrawManager().updateDisplays(new FDSObject[] { d_block });
    }
}
