/*
 * Draws a wall-like object between two plan points. A button 1 press builds a fresh object from
 * the props, with both ends at the press point, bottom and top from the min and max view heights,
 * and the props thickness and colour. Dragging moves only the end point, and Shift toggles the
 * sign of the thickness while the button is held. Release removes the preview and, when the drag
 * is above the tolerance, adds the object itself as a new obstruction.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.AUnalignedFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

public abstract class ANewUnalignedFDSObjectTool<T extends AUnalignedFDSObject>
                      extends AFDSObjectCursorTool {
    /**
     * Set from a button 1 press and cleared on the matching release.
     */
    private T d_wall;
    /**
     * Records whether the thickness is currently negated, so it flips only when the Shift state
     * changes.
     */
    private boolean d_wasShifted;

    /**
     * To use this class, you must implement the following method to create
     * the specific type of FDSObject this class will be creating.
     */
    protected abstract T createUnalignedObject(FDSObjectProps props);

    public ANewUnalignedFDSObjectTool(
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
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        d_wall = createUnalignedObject(props);
        // Only x and y of the press point are used; the height comes from bottom and top.
        d_wall.setStartPoint(new UnitPoint2D(getP0().x, getP0().y, lengthUnit));
        d_wall.setEndPoint(new UnitPoint2D(getP0().x, getP0().y, lengthUnit));
        d_wall.setBottom(props.getMinView());
        d_wall.setTop(props.getMaxView());
        d_wall.setThickness(props.getThickness());
        d_wall.setColor(props.getColor());
        d_wasShifted = false;

        getDrawManager().addDisplays(new FDSObject[] { d_wall });
	    // Applies the negation at once if the base tool reports button 1 held and the Shift state
	    // already differs from the unflipped start.
	    this.updateThickness();
        getMV().fitClippingToLayout();
    }

    protected abstract String getTaskDesc();
    
    public void mouseReleased(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        setConsumeEvents(false);
        super.mouseReleased(e);
        getDrawManager().removeDisplays(new FDSObject[] { d_wall });
		// Below tolerance nothing is added and the object is dropped.
		if (!this.aboveTolerance()) {
			d_wall = null;
			return;
		}

        FDSComposite obsGrp = getMV().getNewObstructionGroup();
        EltaBex app = (EltaBex) Application.getApp();
        PyroMod med = app.getMediator();
        SelectTask meta = new SelectTask(med, d_wall);
        meta.addTask(obsGrp.taskAdd(d_wall));
        med.getTaskManager().exec(meta, getTaskDesc());
        // Cleared so each press builds a new object instead of changing the one just added.
        d_wall = null;
    }
    
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e, false);
        // Shift can go down or up as a key event with the mouse still, so the thickness sign is
        // rechecked here and in keyReleased.
        if (getPressedButton() == MouseEvent.BUTTON1) {
            updateThickness();
        }
        repaintSurface();
    }
    
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e, false);
        if (getPressedButton() == MouseEvent.BUTTON1) {
            updateThickness();
        }
        repaintSurface();
    }
    
    private void updateThickness() {
        // Flips when the Shift state differs from d_wasShifted. A thickness of 0.2 becomes -0.2
        // when Shift goes down and 0.2 again when it comes up, and repeated events with an
        // unchanged state do nothing.
        if (getPressedButton() == MouseEvent.BUTTON1 &&
            ((isShiftPosition() && !d_wasShifted) ||
             (!isShiftPosition() && d_wasShifted))) {
            Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
            UnitDouble originalThickness = d_wall.getThickness();
            d_wall.setThickness(new UnitDouble(-originalThickness.getValue(lengthUnit),
            	lengthUnit));
            d_wasShifted = isShiftPosition();
            updateStatusMessage();
            getDrawManager().updateDisplays(new FDSObject[] { d_wall });
        }
    }
    
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e, false);
        repaintSurface();
    }
    
    public void mouseDragged(MouseEvent e) {
        if (getPressedButton() != MouseEvent.BUTTON1) {
            // Drags with other buttons are passed to the base class as plain moves.
            super.mouseMoved(e);
            return;
        }
        super.mouseMoved(e, false);
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        // The start point stays at the press point; only the end follows P1.
        d_wall.setEndPoint(new UnitPoint2D(getP1().x, getP1().y, lengthUnit));
        getDrawManager().updateDisplays(new FDSObject[] { d_wall });
        repaintSurface();
    }
    
    protected String getStatusMessage() {
        if (getPressedButton() != MouseEvent.BUTTON1) {
            return super.getStatusMessage();
        } else {
            return super.getStatusMessage();
        }
    }
    
    protected FDSObjectProps getProps() {
        return getMV().getNewUnalignedObstructionProps();
    }
}
