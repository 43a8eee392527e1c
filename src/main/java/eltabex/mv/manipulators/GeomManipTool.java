package eltabex.mv.manipulators;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import eltabex.Intl;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.domain.geom.AUnalignedFDSObject;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.domain.geom.IManipulatable;
import eltabex.domain.geom.Vent;
import eltabex.mv.SelectionTool;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

/**
 * Edit tool for a single geometry object. Picks a manipulator by the object's type, and passes
 * mouse events to the selection tool whenever no grip is being dragged.
 */
public class GeomManipTool extends AManipulationTool {

    private final RotateTool       d_rotTool;
    private final TranslateTool    d_transTool;
    private final SelectionTool    d_selectionTool;
    /**
     * Set by the modifier keys in performKeyPressed: SHIFT gives translate, ALT gives rotate, and
     * null means neither.
     */
    private ATransformTool         d_currentXFormTool;


    public GeomManipTool(final Component parentComponent, final QuickSaveRestoreLayer qsr,
                         final ColorMgr gtColorMgr, final guiStatusMessage statusMsg,
                         final ManipulatorManager manipMan, final SelectionTool selectTool,
                         final RotateTool rotTool, final TranslateTool tranTool) {
        super(parentComponent, qsr, gtColorMgr, statusMsg, manipMan);

        d_selectionTool = selectTool;
        d_rotTool = rotTool;
        d_transTool = tranTool;
    }


    protected String getTaskDesc() {
        return Intl.__("Edit Geometry");
    }


    protected boolean showDragGuides() {

        // Drag guides come from the selection tool only while no grip drag is active and the last
        // edit was not cancelled. Otherwise none are shown.
        if (d_selectionTool != null && !isManipulating() && !wasEditingCancelled()) {
            return d_selectionTool.showDragGuides();
        }
        return false;
    }


    /**
     * Do selection things For mouse press
     * @param e
     */
    public void mousePressed(final MouseEvent e) {
        // isManipulating is read after super.mousePressed, so whatever state this press sets there
        // decides whether selection sees it.
        super.mousePressed(e);

        //only perform selection if not currently dragging handle. In order to
        //support the 'last object pressed' functionality and deselection upon
        //click, we need to match tool-specific mouse event capture very closely.
        //this is not an ideal design!
        if (!isManipulating()) {
            d_selectionTool.mousePressed(e);
        }
    }


    // mouse grips coded to operate consistently with selection
    public void mouseReleased(final MouseEvent e) {

        // we need to replicate the mouse-press behavior of selectionTool here
        if (!isManipulating() && !wasEditingCancelled()
            && !wasEditingStarted()) { // prevents changing selection from
                                       // manipulation end / cancel
            d_selectionTool.mouseReleased(e);
        }
        // The editing flags above are read before super.mouseReleased runs, so they still describe
        // the gesture being ended.
        super.mouseReleased(e);
    }


    public <T extends IManipulatable> IManipulator<T> createManipulator(
                                                                        final Collection<? extends T> objs,
                                                                        final Class<T> ignored) {
        // Only an exactly one-object selection gets a manipulator. An empty or multiple selection
        // returns null, and the manager then shows nothing.
        if (objs.size() != 1) {
            return null;
        }

        // The first matching instanceof wins, so this order decides the manipulator for an object
        // that matches more than one of these types.
        final IManipulatable obj = objs.iterator().next();
        if (obj instanceof AAlignedFDSObject) {
            return (IManipulator<T>)(new AlignedFDSObjectManipulator(
                                                                     (AAlignedFDSObject)obj));
        }
        if (obj instanceof AUnalignedFDSObject) {
            return (IManipulator<T>)(new UnalignedFDSObjectlManipulator(
                                                                        (AUnalignedFDSObject)obj));
        }
        if (obj instanceof Vent) {
            return (IManipulator<T>)(new VentManipulator((Vent)obj));
        }
        if (obj instanceof FDSConvexPoly) {
            return (IManipulator<T>)(new FDSConvexPolyManipulator(
                                                                  (FDSConvexPoly)obj));
        }

        // Returns null for any other type, so that object gets no manipulator.
        return null;
    }

    /**
     * Do keyboard handling. This allows us to switch between alternate
     * manipulation tools: SHIFT selects translation, ALT selects rotation.
     */
    protected void performKeyPressed(final KeyEvent e) {
        super.performKeyPressed(e);
        // The transform tool is left as it is while a drag is in progress. A key pressed mid-drag
        // never swaps tools under the user.
        if (isManipulating()) {
            return;
        }

        // key events that happen in another window or dialog are not seen
        // here, so switching isn't guaranteed on&off in every case
        if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
                d_currentXFormTool = d_transTool;
        } else if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK) {
            d_currentXFormTool = d_rotTool;
        } else { // no tool at all
            d_currentXFormTool = null;
        }
    }
}
