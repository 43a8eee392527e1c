/*
 * Places grid-aligned blocks by clicking or dragging. activate creates one preview block. Moving
 * the cursor resizes it to the snapper's box at P1 or, when there is no box, to a cube of the
 * props thickness centred on P1. Its extent along the axis nearest the view direction is then set
 * from the props' min and max view heights. Pressing and dragging button 1 queues clones of the
 * preview, at most one per minimum corner, and releasing commits the whole queue as one task. An
 * observer on the props reshapes the preview when they change.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.util.Rectifier;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.units.UnitPoint3D;

public abstract class AGridAlignedFDSObjectTool<T extends AAlignedFDSObject>
                      extends AFDSObjectCursorTool {
    /**
     * Both fields are set at construction, so the application must already be an EltaBex by then.
     */
    private final EltaBex d_pySim = (EltaBex) Application.getApp();
    private final PyroMod d_pyMod = d_pySim.getMediator();
    /**
     * The preview block. It is null before activate and after deactivate, so the mouse handlers
     * assume the tool is active.
     */
    private T d_block;
    /**
     * Minimum corners of blocks queued during the current press, so a drag that stays in one cell
     * queues it only once. Point3d equality and hashing use coordinate values.
     */
    private final Set<Point3d> d_coordsUsed = new HashSet<Point3d>();
    private final List<T> d_blocksToAdd = new ArrayList<T>();
    /**
     * Tracks whether the preview's display is added, so showBlock and hideBlock never add or
     * remove it twice.
     */
    private boolean d_blockVis = false;
    
    /**
     * To use this class, you must implement the following two methods to create
     * the specific type of FDSObject this class will be creating.
     */
    protected abstract T createAlignedObject(
        Point3d minCoordGeom, Point3d maxCoordGeom, FDSObjectProps props);
    
    protected abstract void updateAlignedObject(
        T objToUpdate, FDSObjectProps props);

    public AGridAlignedFDSObjectTool(
        Component mainComponent, ColorMgr colorScheme,
        guiStatusMessage statusManager,
        FDSObjectDisplayManager drawManager,
        ModelView mv) {
        super(mainComponent, colorScheme, statusManager, drawManager, mv);
        getProps().addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // Props can change while the tool is inactive, when there is no preview to update.
                if (d_block != null) {
                    updateAlignedObject(d_block, getProps());
                    updateBlock();
                    getMV().fitClippingToLayout();
                }
            }
        });
    }
    
    public boolean shouldSnap() { return false; }

    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e, false);
        showBlock();
        updateAlignedObject(d_block, getProps());
        updateBlock();
        getMV().fitClippingToLayout();
        repaintSurface();
    }
    
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e, false);
        hideBlock();
        repaintSurface();
    }
    
    private void showBlock() {
        if (!d_blockVis) {
            getDrawManager().addDisplays(new FDSObject[] { d_block });
            d_blockVis = true;
        }
    }
    
    private void hideBlock() {
        if (d_blockVis) {
            getDrawManager().removeDisplays(new FDSObject[] { d_block });
            d_blockVis = false;
        }
    }
    
    public void activate() {
        d_block = createAlignedObject(
            new Point3d(0, 0, 0), new Point3d(0, 0, 0), getProps());
        super.activate();
    }
    
    public void deactivate() {
        super.deactivate();
        // hideBlock passes d_block to the draw manager, so it must run before the reference is
        // dropped.
        hideBlock();
        d_block = null;
    }
    
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e, false);
        updateBlock();
        repaintSurface();
    }
    
    private void updateBlock() {
	    Point3d minCoordGeom = new Point3d();
	    Point3d maxCoordGeom = new Point3d();
	    getBlockCoordsGeom(minCoordGeom, maxCoordGeom);
	    Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
	    d_block.setMinPoint(new UnitPoint3D(minCoordGeom, lengthUnit));
	    d_block.setMaxPoint(new UnitPoint3D(maxCoordGeom, lengthUnit));
	    getDrawManager().updateDisplays(new FDSObject[] { d_block });
    }
    
    /**
     * Worked case without a snap box: P1 (2, 3, 0), thickness 1, view along z, min view 0 and max
     * view 2.5 give corners (1.5, 2.5, 0) and (2.5, 3.5, 2.5).
     */
    private void getBlockCoordsGeom(Point3d minCoordGeom, Point3d maxCoordGeom) {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        FDSObjectProps props = getProps();
        Snapper snapper = getSnapper();
        Camera cam = getView().getCamera();
        Vector3d viewVec = cam.getViewVector();
        viewVec.normalize();

        boolean doSnapping;
        if (snapper != null) {
            AABox box = snapper.getSnapBox(getP1(), viewVec, getTolWorld());
            if (box != null) {
                minCoordGeom.set(box.getMin());
                maxCoordGeom.set(box.getMax());
                doSnapping = false;
            } else {
                doSnapping = true;
            }
        } else {
            doSnapping = true;
        }

        // doSnapping is true only when there is no snapper or it found no box. The thickness cube
        // around P1 is then used.
        if (doSnapping) {
            double halfThickness = 0.5 * props.getThickness().getValue(lengthUnit);
            minCoordGeom.set(getP1().x - halfThickness,
                        getP1().y - halfThickness,
                        getP1().z - halfThickness);
            maxCoordGeom.set(getP1().x + halfThickness,
                        getP1().y + halfThickness,
                        getP1().z + halfThickness);
        }

        double heightMinView = props.getMinView().getValue(lengthUnit);
        double heightMaxView = props.getMaxView().getValue(lengthUnit);

        int axis = Util.getClosestAxis(cam.getViewVector());

        convertPointFromDepth(minCoordGeom, heightMinView, axis);
        convertPointFromDepth(maxCoordGeom, heightMaxView, axis);
        // Rectify runs after both depths are written, so it also sees the view-axis values.
        Rectifier.rectify(minCoordGeom, maxCoordGeom);
    }

    /**
     * Queues a clone rather than the preview itself, so later moves of the preview leave queued
     * blocks in place. A corner already queued is skipped.
     */
    private void addBlock() {
		Point3d minCoordGeom = d_block.getMinPoint().getPoint3dValue(Geometry.GEOM_LENGTH_UNIT);
		if (!d_coordsUsed.contains(minCoordGeom)) {
			d_coordsUsed.add(minCoordGeom);
			@SuppressWarnings("unchecked")
			T newObj = (T)d_block.clone();
			d_blocksToAdd.add(newObj);
			getDrawManager().addDisplays(new FDSObject[] {newObj});
		} 
    }
    
    public void mousePressed(MouseEvent e) {
        // Other buttons return before the base class sees the press.
        if (e.getButton() != MouseEvent.BUTTON1) return;
        super.mousePressed(e);
        setConsumeEvents(true);

        // The press queues the preview where the last move or drag put it; updateBlock is not
        // called first.
        addBlock();
        
        repaintSurface();
    }
    
    protected abstract String getTaskDesc();

    public void mouseReleased(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        super.mouseReleased(e, false);
        
        // The release position is queued too, unless its corner is already in d_coordsUsed.
        addBlock();
        
        FDSComposite obsGrp = getMV().getNewObstructionGroup();
        // All blocks of one stroke go into a single SelectTask with one taskAddAll, run through
        // the mediator's task manager.
        SelectTask meta = new SelectTask(d_pyMod, d_blocksToAdd);
        meta.addTask(obsGrp.taskAddAll(d_blocksToAdd));
        d_pyMod.getTaskManager().exec(meta, this.getTaskDesc());
        
        // The temporary displays of the queued clones are dropped, and both collections are
        // emptied for the next stroke.
        getDrawManager().removeDisplays(d_blocksToAdd);
        d_blocksToAdd.clear();
        d_coordsUsed.clear();
        repaintSurface();
        setConsumeEvents(false);
    }
    
    public void mouseDragged(MouseEvent e) {
        // Drags with other buttons go to the base handler unchanged and queue nothing.
        if (getPressedButton() != MouseEvent.BUTTON1) {
            super.mouseDragged(e);
            return;
        }
        super.mouseDragged(e, false);
        updateBlock();
        addBlock();
        repaintSurface();
    }

    protected String getStatusMessage() {
        Point3d minCoordGeom = new Point3d();
        Point3d maxCoordGeom = new Point3d();
        getBlockCoordsGeom(minCoordGeom, maxCoordGeom);

        return pointToString(minCoordGeom) +
            " Dim=" +
            pointToString(getDim(minCoordGeom, maxCoordGeom), "[", "x", "]");
    }
    
    /**
     * Returns the props object the model view holds for new aligned obstructions; the
     * constructor's observer is registered on what this returns.
     */
    protected FDSObjectProps getProps() {
        return getMV().getNewAlignedObstructionProps();
    }
    
    protected String getThicknessDescription() { return Intl.__("Size (snapping off)"); }
}
