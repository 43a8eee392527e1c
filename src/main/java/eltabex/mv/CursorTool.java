package eltabex.mv;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.geom.Geometry;

import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolAdapter;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.INativelyMirrored;
import melvotra.io.nativexfer.NativelyMirroredHelper;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.units.UnitDouble;

/******************************************************************************
Name:		CursorTool

Description:	Used for cursor activities.
******************************************************************************/
public class CursorTool
    extends
        ToolAdapter
    implements
        Tool,
        INativelyMirrored
{
    // SECTION: Attributes ----------------------------------------------------
    // 	State
    private boolean				d_active = false;
    /**
     * mousePressed records only the first button of a press sequence, so a second button pressed
     * mid-drag does not replace it. Release resets it to 0 whichever button is let go.
     */
    private int				d_pressedButton = 0;			// 0 for none, otherwise MouseEvent.BUTTON* value
    private boolean				d_snappingEnabled = true,
						d_dragging,
						d_shiftPosition,
						d_snapToToggle,
						d_mouseIn;
    /**
     * d_systemCursor is whatever the component showed when this tool was built;
     * restoreSystemCursor puts exactly that back. d_toolCursor is only stored here and reaches the
     * screen through showToolCursor.
     */
    private Cursor				d_systemCursor,
    						d_invisibleCursor,
						d_toolCursor;

    // 	Data
    private final ColorMgr			d_colors;
    /**
     * These are final and set once in the constructor. d_statusMessage and d_qsr may be null and
     * are checked before use; d_attachedComponent and d_colors are not checked.
     */
    private final Component			d_attachedComponent;
    private final QuickSaveRestoreLayer		d_qsr;
    private final guiStatusMessage		d_statusMessage;
    /**
     * d_view has no null check in the mouse, wheel, snap and repaint paths, so setView must be
     * called before the tool receives events.
     */
    private View				d_view;
    private Snapper				d_snapper;

    // Cursor snapping
    private Point2d				d_p0SnappedScreen,		// On-screen coordinates, snapped
    						d_p1SnappedScreen,
    						d_p1NonSnappedScreen;
    /**
     * The world points are filled in place with set(), so the objects returned by getP0 and getP1
     * stay the same and change under any caller that keeps them.
     */
    private Point3d				d_p0SnappedWorld,		// World coordinates
						d_p1SnappedWorld,
						d_p1NonSnappedWorld;
    // Properties
    private boolean				d_pointerVisible = true,
    						d_guidesVisible = true;
    private static final int			CURSOR_SIZE = 4;

    // Reusable components
    private static NumberFormat			d_numFormat =NumberFormat.getNumberInstance();

    // Flag for tolerance calcs
    protected final double PIXEL_TOL = 2.0;

    // Snap tolerance calcs
    protected final double SNAP_PIXEL_TOL = 10.0;


    // Consume key events
    private boolean d_consumeEvents;

    // Native linkage helper
    private NativelyMirroredHelper d_nativeHelper=new NativelyMirroredHelper(this);

    // SECTION: Construction/Destruction  -------------------------------------
    /**************************************************************************
    Constructor. Inits variables to default values.
    
    @param attachedComponent Reference to component that tool should be created for.
    @param qsr Reference to quick save and restore layer.
    @param colors Reference to color manager.
    @param statusMessage Reference to the application's status message.
    **************************************************************************/
    @SuppressWarnings("hiding")
    public CursorTool(Component attachedComponent,QuickSaveRestoreLayer qsr,
        ColorMgr colors,guiStatusMessage statusMessage)
    {
        // Create mirror
        d_nativeHelper.createPeer();

        // Init
        d_colors=colors;
        // The fields must all be assigned before nativeConstructed at the end of the constructor,
        // because writeNativeData reads every point and d_colors.
        d_attachedComponent=attachedComponent;
        d_qsr=qsr;
        d_statusMessage=statusMessage;

        d_dragging = false;
        d_shiftPosition = false;
	d_snapToToggle = false;

        // Screen points start at (-1,-1) and world points at the origin until the first mouse
        // event. They are never null, so writeNativeData can read them straight away.
        d_p0SnappedScreen = new Point2d(-1.0,-1.0);
        d_p0SnappedWorld = new Point3d();

        d_p1SnappedScreen = new Point2d(-1.0,-1.0);
        d_p1NonSnappedScreen =new Point2d(-1.0,-1.0);
        d_p1SnappedWorld = new Point3d();
        d_p1NonSnappedWorld = new Point3d();

	d_consumeEvents = false;

        // Invisible cursor
        final ImageIcon ICON=
            new ImageIcon(ClassLoader.getSystemResource(
                "eltabex/icons/blank16.gif"));
        // A blank image with hotspot (0,0) is used to hide the pointer while still receiving mouse
        // events.
        final Image IMG=ICON.getImage();
        
        d_invisibleCursor=Toolkit.getDefaultToolkit().createCustomCursor(IMG,
            new Point(0,0),"Blank");
        // Captured before updateMouseProps so that the default override can install it as the tool
        // cursor.
        d_systemCursor=getAttachedComponent().getCursor();
        // The tool cursor starts as the system cursor. Subclasses that override updateMouseProps
        // as a no-op keep it until they call setToolCursor.
        d_toolCursor=d_systemCursor;

        // Update
        updateMouseProps();

        // Set message
        updateStatusMessage(" ");

        // Create mirror
        nativeConstructed(CursorTool.class);
     }

    /**************************************************************************
    <br>FOR IMMEDIATE REPAINT ONLY</br>

    Returns whether tool can use quick repaint.
    
    @return True if tool can use quick repaint.
    **************************************************************************/
    protected boolean useQuickRepaint()
    {
        // While this returns false, repaintSurface never schedules the colour restore on d_qsr.
        // Subclasses opt in by overriding.
        return false;
    }

    /**************************************************************************
    Sets whether key events should be consumed. Default is false.
    **************************************************************************/
    public void setConsumeEvents(boolean consumeEvents)
    {
      // Consuming a key event does not stop this tool from tracking Shift and Space; only later
      // listeners lose the event.
      d_consumeEvents=consumeEvents;
    }

    /**************************************************************************
    Sets mouse properties to match visibility property settings
    **************************************************************************/
    protected void updateMouseProps()
    {
	// This only changes the stored tool cursor. The component shows it at the next showToolCursor,
	// for example on activate or mouse entered.
	if(d_pointerVisible)
            setToolCursor(d_systemCursor);
	else
            setToolCursor(d_invisibleCursor);
    }

    /**************************************************************************
    Sets pointer visibility.
    
    @param pointerVisible Whether pointer is visible.
    **************************************************************************/
    public void setPointerVisible(boolean pointerVisible)
    {
        d_pointerVisible=pointerVisible;
        // Called from here and from the constructor. During construction an override runs before
        // the subclass constructor body, so it must not rely on subclass instance fields.
        updateMouseProps();
    }

    /**************************************************************************
    Returns whether pointer is visible.
    
    @return True if pointer is visible.
    **************************************************************************/
    public boolean isPointerVisible()
    {
        return d_pointerVisible;
    }

    /**************************************************************************
    Sets guides visibility.
    
    @param guidesVisible Whether guides are to be visible.
    **************************************************************************/
    public void setGuidesVisible(boolean guidesVisible)
    {
        d_guidesVisible=guidesVisible;
	// Marks the native copy stale without repainting; the change shows on the next repaint.
	markNativeDirty();
    }

    /**************************************************************************
    Returns whether guides are visible.
    
    @return True if guides are visible.
    **************************************************************************/
    public boolean areGuidesVisible()
    {
        return d_guidesVisible;
    }

    /**************************************************************************
    Sets reference to view tool is attached to.
    
    @param view Reference to view tool is attached to.
    **************************************************************************/
    public void setView(View view)
    {
        // Called from the constructor before any view exists? No, only stored here. The view is
        // not replaced in the native stream; only screen and world points derived from it are
        // written.
        d_view=view;
    }

    /**************************************************************************
    Returns reference to view tool is attached to.
    
    @return Reference to view tool is attached to.
    **************************************************************************/
    public View getView()
    {
        return d_view;
    }

    /**************************************************************************
    Returns reference to attached component.
    
    @return Reference to attached component.
    **************************************************************************/
    public Component getAttachedComponent()
    {
        return d_attachedComponent;
    }

    /**************************************************************************
    Returns reference to color manager.
    
    @return Reference to color manager.
    **************************************************************************/
    public ColorMgr getColors()
    {
        return d_colors;
    }

    /**************************************************************************
    Sets cursor for tool.
    
    @param cursor New tool cursor.
    **************************************************************************/
    protected void setToolCursor(Cursor cursor)
    {
        // Only stores the cursor. Call showToolCursor for the change to take effect on the
        // component.
        d_toolCursor=cursor;
    }

    /**************************************************************************
    Returns cursor for tool.
    
    @return Cursor for tool.
    **************************************************************************/
    protected Cursor getToolCursor()
    {
        return d_toolCursor;
    }

    /**************************************************************************
    Function that converts a point to a string for reporting to a status bar.

    @param p The point to be reported.
    @return String version of point.
    **************************************************************************/
    protected String pointToString(Point3d p)
    {
        return pointToString(p, "(", ", ", ")");
    }

    /**************************************************************************
    Function that converts a point to a string for reporting to a status bar.

    @param p The point to be reported.
    @param prefix Beginning delimiter in string.
    @param middlefix Middle delimiter in string.
    @param postfix Ending delimiter in string.
    @return String version of point.
    **************************************************************************/
    protected String pointToString(Point3d p, String prefix, String middlefix, String postfix)
    {
        // Diplay in user length units
        Unit displayUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
        // Points are kept in Geometry.GEOM_LENGTH_UNIT and converted to the user's current length
        // unit on every call. A change of unit system therefore shows at the next status update.
        double x=UnitDouble.convert(p.x, Geometry.GEOM_LENGTH_UNIT, displayUnit);
        double y=UnitDouble.convert(p.y, Geometry.GEOM_LENGTH_UNIT, displayUnit);
        double z=UnitDouble.convert(p.z, Geometry.GEOM_LENGTH_UNIT, displayUnit);

        // The static default-locale NumberFormat decides grouping and decimal separators and
        // rounds to its default of three fraction digits, e.g. 1.23456 shows as 1.235.
        return prefix
	    + d_numFormat.format(x)
	    + middlefix
            + d_numFormat.format(y)
	    + middlefix
            + d_numFormat.format(z)
	    + postfix;
    }

    /**************************************************************************
    Gets reference to pressed button (indicated by MouseEvent button value).
    
    @return Reference to pressed button (indicated by MouseEvent button value).
    **************************************************************************/
    public int getPressedButton()
    {
        // 0 while no button is held; otherwise the MouseEvent.BUTTON* value of the first button
        // pressed.
        return d_pressedButton;
    }

    /**************************************************************************
    Creates position of snapped cursor indicated by current mouse position.

    @param e Mouse event with mouse position to create cursor position for.
    @param worldPos The position of the cursor.
    @param nonSnapWorldPos The position of the cursor, non-snapped.
    @return Cursor position.
    **************************************************************************/
    private Point2d createSnappedMousePos(MouseEvent e, Point3d worldPos, Point3d nonSnapWorldPos)
    {
        // Get point at which cursor *would* be drawn non-snapped
        Point2d vSP=d_view.windowScreenToViewScreen(e.getPoint());
        // The mouse is unprojected at screen depth 0.0. The result is copied into the caller's
        // point rather than stored by reference.
        nonSnapWorldPos.set(d_view.screenToWorld(new Point3d(vSP.x,vSP.y,0.0)));

        // Snap point
        Point3d snapPoint=snapPoint(nonSnapWorldPos);
        // A null from snapPoint means no snap applies (snapping off, no snapper, or no snap point
        // returned). The raw point is then used unchanged.
        if(snapPoint==null)
            snapPoint=nonSnapWorldPos;

        // Return
	worldPos.set(snapPoint);
        // Re-projecting the snapped world point makes the drawn cursor jump to the snap target
        // instead of staying under the mouse.
        Point3d pscreen=d_view.worldToScreen(worldPos);
        return new Point2d(pscreen.x,pscreen.y);
    }

    /**************************************************************************
    Updates tool to reflect a mouse pressed action.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    @SuppressWarnings("hiding")
    public void mousePressed(MouseEvent e)
    {
        // Record button
        d_dragging = true;
        // Keeps the first button if another is pressed before release.
        if(d_pressedButton==0)
            d_pressedButton=e.getButton();

	// Update
        d_p0SnappedScreen = createSnappedMousePos(e,d_p0SnappedWorld,new Point3d());

	// Flag update
	markNativeDirty();
    }

    /**
     * Set only at the end of activate and deactivate. The synthetic enter and move events in
     * activate therefore run while this still returns false.
     */
    public boolean isActive()
    {
      return d_active;
    }

    /**************************************************************************
    Activates tool. If the mouse is within the component area, mouse entered
    and mouse moved events are generated.
    **************************************************************************/
    public void activate()
    {
        // Set cursor
	showToolCursor();

        // Establish location
        Point gmp=d_attachedComponent.getMousePosition();
        if(gmp!=null)
        {
            // Synthetic event: id, time, modifiers and click count are all 0. Only the position is
            // meaningful, which is all updateCurrentEvent reads. Entered runs before moved so
            // d_mouseIn is set when the first status message is built.
            MouseEvent me=new MouseEvent(d_attachedComponent,0,0,0,gmp.x,gmp.y,0,false);
            mouseEntered(me);
            mouseMoved(me);
        }

        // Flag active
        d_active=true;
    }

    /**************************************************************************
    Deactivates tool. If the mouse is within the component area, a mouse
    exited event is generated.
    **************************************************************************/
    public void deactivate()
    {
        // Revert to system cursor
        restoreSystemCursor();

        // Mouse exited?
        Point gmp=d_attachedComponent.getMousePosition();
        // getMousePosition is null when the pointer is outside the component; no exit event is
        // sent then.
        if(gmp!=null)
            mouseExited(new MouseEvent(d_attachedComponent,0,0,0,gmp.x,gmp.y,0,false));

        // Flag inactive
        d_active=false;
    }

    /**************************************************************************
    Repaints tool.
    
    @param doIt Whether repainting should be done.
    **************************************************************************/
    private void repaintMV(boolean doIt)
    {
        // Passing false lets a caller apply several updates and repaint once.
        if(doIt)
          repaintSurface();
    }

    /**************************************************************************
    Repaints surface associated with tool to render any changes. If
    useQuickRepaint returns true and the quick save/restore layer is non-null,
    a color restore is scheduled before the surface is repainted.
    **************************************************************************/
    public void repaintSurface()
    {
      // Quick repaint if configured
      if(useQuickRepaint() && d_qsr!=null)
        d_qsr.scheduleColorRestore();

      // Repaint surface
      d_view.getSurface().repaint();
    }

    /**************************************************************************
    Updates tool to reflect a mouse released action, repainting the MV.

    @param e MouseEvent associated with action.
    **************************************************************************/
    public void mouseReleased(MouseEvent e)
    {
      // The single-argument mouse and key handlers are the listener entry points and always
      // repaint.
      mouseReleased(e,true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse released action.
    
    @param e MouseEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseReleased(MouseEvent e,boolean doIt)
    {
	// No longer dragging
	d_dragging = false;

        // Clear button
        d_pressedButton=0;

	// Update status and actual event points
	updateCurrentEvent(e);
        // d_dragging is cleared first, so this message shows only the current point, without the
        // "to ... Dim=" part.
        updateStatusMessage();

	// Set to render new current point
	markNativeDirty();
        // The native copy is marked dirty even when doIt is false, so a later repaint still draws
        // the released point.
        repaintMV(doIt);
    }

    /**************************************************************************
    Updates tool to reflect a mouse dragged action.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    public void mouseDragged(MouseEvent e)
    {
        mouseDragged(e,true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse dragged action.
    
    @param e MouseEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseDragged(MouseEvent e,boolean doIt)
    {
	// Update status and actual cursor position
	updateCurrentEvent(e);
	// Because mousePressed set d_dragging, the message here shows start point, end point and
	// dimensions.
	updateStatusMessage();

        // Repaint
        repaintMV(doIt);
    }

    /**************************************************************************
    Updates tool to reflect a mouse moved action.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    public void mouseMoved(MouseEvent e)
    {
        mouseMoved(e,true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse moved action.
    
    @param e MouseEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseMoved(MouseEvent e,boolean doIt)
    {
	// Update status and actual cursor position
	updateCurrentEvent(e);
	updateStatusMessage();

        // Repaint
        repaintMV(doIt);
    }

    /**************************************************************************
    Updates tool to reflect a mouse wheel move action, repainting the MV.

    @param e MouseWheelEvent associated with action.
    **************************************************************************/
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        mouseWheelMoved(e, true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse wheel move action.

    @param e MouseWheelEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseWheelMoved(MouseWheelEvent e, boolean doIt)
    {
        // Zoom factor is 1/2^(rotation*100/width). For example, one notch with rotation 1 on an
        // 800-pixel surface gives 1/2^0.125, about 0.917, and -1 gives about 1.091. The factor per
        // notch therefore depends on surface width; a zero width makes the exponent infinite or
        // NaN.

        // Calculate desired zoom factor from the number of clicks, scaled by surface width
        double zoomFactor=1.0 / Math.pow(2.0, e.getWheelRotation()*100.0/d_view.getSurface().getWidth());

        // Zoom about mouse point if enabled
        if(enableZoomAboutPoint())
        {
          // Get where mouse is, corrected from window to view screen coordinates
          Point2d viewPos=d_view.windowScreenToViewScreen(e.getPoint());
          // The pointer is converted to view-screen coordinates so that the point under the mouse
          // is the zoom centre.
          getView().zoomAboutPoint( zoomFactor, viewPos );
        }
        else
          getView().zoom(zoomFactor);

        // Repaint
        repaintMV(doIt);
    }

    /**************************************************************************
    Whether zoom about point be enabled.
    
    @return True if zoom about point should be enabled.
    **************************************************************************/
    protected boolean enableZoomAboutPoint()
    {
        // Subclasses return false to zoom about the view centre instead.
        return true;
    }

    /**************************************************************************
    Method which updates the current event (mouse movement) parts of the tool.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    protected void updateCurrentEvent(MouseEvent e)
    {
	// Compute actual position
        d_p1NonSnappedScreen = getView().windowScreenToViewScreen(new Point2d(e.getX(),e.getY()));
        // Fills d_p1SnappedWorld and d_p1NonSnappedWorld in place and replaces d_p1SnappedScreen
        // with a new object.
        d_p1SnappedScreen=createSnappedMousePos(e,
            d_p1SnappedWorld,d_p1NonSnappedWorld);

	// Flag update
	markNativeDirty();
    }


    /**************************************************************************
    Updates status message based on drawing state.
    **************************************************************************/
    protected void updateStatusMessage()
    {
        // If status message present, update it
        if(d_statusMessage!=null)
            d_statusMessage.setMessage(getStatusMessage());
    }

    /**************************************************************************
    Updates status message to some provided string.
    
    @param message New status message.
    **************************************************************************/
    protected void updateStatusMessage(String message)
    {
        // If status message present, update it
        if(d_statusMessage!=null)
            d_statusMessage.setMessage(message);
    }

    /**************************************************************************
    Gets dimensions between two points.
    
    @param p0 First point.
    @param p1 Second point.
    @return Dimensions between two points.
    **************************************************************************/
    protected Point3d getDim(Point3d p0,Point3d p1)
    {
        // Gives the per-axis extent regardless of drag direction, e.g. (1,2,3) to (4,0,3) gives
        // (3,2,0).
        return new Point3d(Math.abs(p1.x-p0.x),Math.abs(p1.y-p0.y),
            Math.abs(p1.z-p0.z));
    }

    /**************************************************************************
    Helper function to make user message listing coordinates based on drawing
    state. Typical use would be to clone this function to return message,
    then append additional comments in the status method.

    @param p0 Beginning point.
    @param p1 Ending point.
    @return The message.
    **************************************************************************/
    protected String makeCoordMessage(Point3d p0,Point3d p1)
    {
        // Example output while dragging: "(1, 2, 0) to (4, 0, 0) Dim=[3x2x0]"; otherwise only "(4,
        // 0, 0)".
        String message=pointToString(p1);
        if(d_dragging)
	    message=pointToString(p0)+" to "+message+" Dim="+
		pointToString(getDim(p0,p1),"[","x","]");
        return message;
    }

    /**************************************************************************
    Gets tool status message.
    
    @return Tool status message.
    **************************************************************************/
    protected String getStatusMessage()
    {
        // Reports snapped points, so the numbers match the drawn cursor rather than the raw mouse
        // position.
        return makeCoordMessage(d_p0SnappedWorld,d_p1SnappedWorld);
    }

    /**************************************************************************
    Updates tool to reflect a mouse entered.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    public void mouseEntered(MouseEvent e)
    {
        mouseEntered(e,true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse entered action.
    
    @param e MouseEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseEntered(MouseEvent e,boolean doIt)
    {
	// Set mouse in state
	d_mouseIn = true;

	// Update actual cursor position
	updateCurrentEvent(e);

        // Set cursor
	showToolCursor();

	// Flag update
	markNativeDirty();
        // d_mouseIn is set before the native data is marked dirty, so isDrawable is true on the
        // next write.
        repaintMV(doIt);
    }

    /**************************************************************************
    Updates tool to reflect a mouse exited action.
    
    @param e MouseEvent associated with action.
    **************************************************************************/
    public void mouseExited(MouseEvent e)
    {
        mouseExited(e,true);
    }

    /**************************************************************************
    Updates tool to reflect a mouse exited action.
    
    @param e MouseEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void mouseExited(MouseEvent e,boolean doIt)
    {
	// Set mouse in state
	d_mouseIn = false;

	// Update status message
	updateStatusMessage(" ");

        // Set cursor
	restoreSystemCursor();

	// Flag update
	markNativeDirty();
        // The last point is kept, but isDrawable now returns false unless a drag is in progress.
        repaintMV(doIt);
    }

    // SECTION: Other methods -------------------------------------------------
    /**************************************************************************
    Determines if position change is large enough. Default behavior is to
    check if either change is surpassed.
    
    @return True if change is large enough.
    **************************************************************************/
    protected boolean aboveTolerance()
    {
      // The default passes if either axis moved at least PIXEL_TOL.
      return aboveTolerance(false);
    }

    /**************************************************************************
    Determines if position change is large enough.
    
    @param requireBoth Whether to require both change be surpassed for change
    to be large enough.
    @return True if change is large enough.
    **************************************************************************/
    protected boolean aboveTolerance(boolean requireBoth)
    {
        // Compares the snapped screen positions of the press and the current point. Before any
        // press, the start is (-1,-1).
        double xDiff=Math.abs(d_p0SnappedScreen.x-d_p1SnappedScreen.x);
        double yDiff=Math.abs(d_p0SnappedScreen.y-d_p1SnappedScreen.y);

        // Both comparisons are inclusive. For example, a press at (10,10) and current point
        // (11,13) give differences 1 and 3: the either-axis test passes and the both-axis test
        // fails.
        return (requireBoth && xDiff >= PIXEL_TOL && yDiff >= PIXEL_TOL)
	    || (!requireBoth && (xDiff >= PIXEL_TOL || yDiff >= PIXEL_TOL));
    }

    /**************************************************************************
    Sets cursor position.
    
    @param x X-coordinate of new cursor position.
    @param y Y-coordinate of new cursor position.
    **************************************************************************/
    public void setCursorPos(double x,double y)
    {
      // Only the snapped screen point changes; world points and the status message are left as
      // they were.
      d_p1SnappedScreen=new Point2d(x,y);
      markNativeDirty();
    }

    /**************************************************************************
    Sets current snapper. Pass null to turn off snapping.
    
    @param snapper Reference to new snapper.
    **************************************************************************/
    public void setSnapper(Snapper snapper)
    {
      // Passing null disables snapping through canSnap without changing shouldSnap.
      d_snapper=snapper;
    }

    /**************************************************************************
    Returns current snapper.
    
    @return Reference to current snapper.
    **************************************************************************/
    public Snapper getSnapper()
    {
      return d_snapper;
    }

    /**************************************************************************
    Gets snap point coincident with current non-snap point.

    @param p The current point, unsnapped.
    @return The snap point.
    **************************************************************************/
    protected Point3d snapPoint(Point3d p)
    {
      // Snap if can
      Point3d rval=null;
      if(canSnap())
      {
        Vector3d viewVector=d_view.getCamera().getViewVector();
        // The 10-pixel snap radius is converted to world units at the current view scale, so it
        // stays the same size on screen at any zoom.
        rval=d_snapper.getSnapPoint(p,viewVector,getTolWorld());
      }

      // Done
      return rval;
    }

    /**************************************************************************
    Returns whether cursor can be snapped.
    
    @return True if cursor can be snapped.
    **************************************************************************/
    protected boolean canSnap()
    {
      // Both conditions are required; d_snapper is dereferenced in snapPoint only after this
      // check.
      return shouldSnap() && d_snapper!=null;
    }

    /**************************************************************************
    Returns world tolerance for snap points.
    
    @return World tolerance for snap points.
    **************************************************************************/
    public double getTolWorld()
    {
      // Depends on the current zoom, so it must be recomputed per query rather than cached.
      return d_view.screenToWorld(SNAP_PIXEL_TOL);
    }

    /**************************************************************************
    Returns initial snapped screen position of cursor.
    
    @return Initial snapped screen position of cursor.
    **************************************************************************/
    public Point2d getInitialSnappedPos()
    {
      // A new object is made on each press, unlike the world points, which are updated in place.
      return d_p0SnappedScreen;
    }

    /**************************************************************************
    Returns current snapped screen position of cursor.
    
    @return Current snapped screen position of cursor.
    **************************************************************************/
    public Point2d getCurrentSnappedPos()
    {
      return d_p1SnappedScreen;
    }

    /**************************************************************************
    Returns starting snapped point.
    
    @return Starting snapped point.
    **************************************************************************/
    public Point3d getP0()
    {
        return d_p0SnappedWorld;
    }

    /**************************************************************************
    Returns ending snapped point.
    
    @return Ending snapped point.
    **************************************************************************/
    public Point3d getP1()
    {
        return d_p1SnappedWorld;
    }

    /**************************************************************************
    Returns whether tool is dragging.
    
    @return True if tool is dragging.
    **************************************************************************/
    public boolean isDragging()
    {
        return d_dragging;
    }

    /**************************************************************************
    Updates tool to reflect a key pressed action, repainting the MV.

    @param e KeyEvent associated with action.
    **************************************************************************/
    public void keyPressed(KeyEvent e)
    {
        keyPressed(e, true);
    }

    /**************************************************************************
    Updates tool to reflect a key pressed action.

    @param e KeyEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void keyPressed(KeyEvent e, boolean doIt)
    {
	// Consume event if configured
	if(d_consumeEvents)
	  e.consume();

        // Only Shift and Space change state. Key repeat resends pressed events while a key is
        // held, which just sets the same flag again.
        if(e.getKeyCode()==KeyEvent.VK_SHIFT)
        {
            d_shiftPosition = true;
            repaintMV(doIt);
        }
	else if(e.getKeyCode()==KeyEvent.VK_SPACE)
        {
            // While Space is held, shouldSnap inverts the snapping setting.
            d_snapToToggle = true;
            repaintMV(doIt);
        }
	
        // Runs for every key, so any key press refreshes the status line.
        updateStatusMessage();
    }

    /**************************************************************************
    Updates tool to reflect a key typed action.
    
    @param e KeyEvent associated with action.
    **************************************************************************/
    public void keyTyped(KeyEvent e)
    {
	// Consume event if configured
	if(d_consumeEvents)
	  e.consume();
    }

    /**************************************************************************
    Updates tool to reflect a key released action, repainting the MV.

    @param e KeyEvent associated with action.
    **************************************************************************/
    public void keyReleased(KeyEvent e)
    {
        keyReleased(e, true);
    }

    /**************************************************************************
    Updates tool to reflect a key released action.

    @param e KeyEvent associated with action.
    @param doIt Whether to repaint.
    **************************************************************************/
    public void keyReleased(KeyEvent e, boolean doIt)
    {
	// Consume event if configured
	if(d_consumeEvents)
	  e.consume();

        // Mirrors keyPressed. If the release is delivered to another component, the flag stays
        // set.
        if(e.getKeyCode()==KeyEvent.VK_SHIFT)
        {
            d_shiftPosition = false;
            repaintMV(doIt);
        }
	else if(e.getKeyCode()==KeyEvent.VK_SPACE)
        {
            d_snapToToggle = false;
            repaintMV(doIt);
        }
	
        updateStatusMessage();
    }

    /**************************************************************************
    Sets whether snapping is enabled. If so, enables use of snap assistance.
    
    @param snappingEnabled Whether snapping is enabled.
    **************************************************************************/
    public void setSnappingEnabled(boolean snappingEnabled)
    {
        d_snappingEnabled=snappingEnabled;
    }

    /**************************************************************************
    Gets whether the cursor should snap. Gets the XOR of:
    
    <ul>
    <li>Whether snapping is enabled.</li>
    <li>Whether the snap toggle (space key) is pressed.</li>
    </ul>
    
    @return Whether the cursor should snap.
    **************************************************************************/
    public boolean shouldSnap()
    {
        // enabled=true with Space up snaps; with Space held it does not. enabled=false with Space
        // held does snap.
        return (d_snappingEnabled ^ d_snapToToggle);
    }

    /**************************************************************************
    Returns whether shift position is enabled. Tool does nothing with this;
    clients must implement desired feature.
    
    @return True if shift position is enabled.
    **************************************************************************/
    public boolean isShiftPosition()
    {
        return d_shiftPosition;
    }

    /**************************************************************************
    Returns whether mouse is inside area that this tool handles.
    
    @return True if mouse is inside area that this tool handles.
    **************************************************************************/
    public boolean isMouseIn()
    {
        return d_mouseIn;
    }

    /**********************************************************************
    Activates tool cursor.
    **********************************************************************/
    protected void showToolCursor()
    {
        // Update
        d_attachedComponent.setCursor(d_toolCursor);
    }

    /**********************************************************************
    Restores system cursor.
    **********************************************************************/
    protected void restoreSystemCursor()
    {
        // Reinstates the cursor captured at construction, not whatever the component showed at
        // activation.
        d_attachedComponent.setCursor(d_systemCursor);
    }

    // MEMBER: isDrawable() ---------------------------------------------------
    /**************************************************************************
    Returns whether tool has anything to draw.

    @return Flag whether tool has something to draw.
    **************************************************************************/
    protected boolean isDrawable()
    {
      // While a drag is in progress the tool draws even after the pointer has left the component.
      return (d_p1SnappedScreen!=null && (d_dragging || d_mouseIn));
    }

// INativelyMirrored interface --------------------------------------------
  /****************************************************************************
  Transfers state information between this class and its native counterpart.

  @param stream The stream to write to.
  ****************************************************************************/
  public void writeNativeData(INativeStream stream)
  {
    // Points
    stream.writeBoolean(isDrawable());
    // Write order is the layout the native peer reads. It is: drawable flag, three screen pairs
    // (press, raw current, snapped current), two world triples (raw, snapped), three colours of
    // four floats each, then guides, drag guides and dragging. Any change must be made on both
    // sides.
    stream.writeDoubles(d_p0SnappedScreen.x,d_p0SnappedScreen.y);
    stream.writeDoubles(d_p1NonSnappedScreen.x,d_p1NonSnappedScreen.y);
    stream.writeDoubles(d_p1SnappedScreen.x,d_p1SnappedScreen.y);
    stream.writeDoubles(d_p1NonSnappedWorld.x,d_p1NonSnappedWorld.y,
        d_p1NonSnappedWorld.z);
    stream.writeDoubles(d_p1SnappedWorld.x,d_p1SnappedWorld.y,
        d_p1SnappedWorld.z);

    // Colors
    stream.writeFloats(d_colors.getColor(
        EltaBexColors.TOOL_GUIDES_COLOR)
        .getComponents(new float[4]));
    stream.writeFloats(d_colors.getColor(
        EltaBexColors.TOOL_COLOR)
        .getComponents(new float[4]));
    stream.writeFloats(d_colors.getColor(
        EltaBexColors.SNAP_POINT_COLOR)
        .getComponents(new float[4]));

    // Params
    stream.writeBooleans(areGuidesVisible(),showDragGuides(),isDragging());
  }

  /**************************************************************************
  Whether to show drag guides. Default False.

  @return True if drag guides should be shown.
  **************************************************************************/
  protected boolean showDragGuides()
  {
      // Written to the native stream as the second trailing flag.
      return false;
  }

  /****************************************************************************
  Identifies the class of the native counterpart of this class.

  @return The native counterpart.
  ****************************************************************************/
    public Class resolveNativeClass(){
	// Subclasses that do not override this share CursorTool's native class and therefore the
	// stream layout above.
	return CursorTool.class;
    }

  /****************************************************************************
  Marks native representation clean.
  ****************************************************************************/
    public void markNativeClean(){
	d_nativeHelper.markNativeClean();
    }

  /****************************************************************************
  Marks native representation out-of-date.
  ****************************************************************************/
    public void markNativeDirty(){
	d_nativeHelper.markNativeDirty();
    }

  /****************************************************************************
  Should be called by subclasses after creating their peers.

  @param nativeClass The native class to which these data correspond.
  ****************************************************************************/
    protected void nativeConstructed(Class nativeClass){
	// The base constructor calls this last, after all fields used by writeNativeData are set.
	d_nativeHelper.nativeConstructed(nativeClass);
    }

  /****************************************************************************
  Sets the unique id for this object to use to access the native code peer.

  @param key UID.
  ****************************************************************************/
    public void setKey(Integer key){
	d_nativeHelper.setKey(key);
    }

  /****************************************************************************
  Gets the unique ID for this object to use to access the native code peer.

  @return The UID.
  ****************************************************************************/
    public Integer getKey(){
	return d_nativeHelper.getKey();
    }
}
