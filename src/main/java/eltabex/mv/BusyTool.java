package eltabex.mv;

import java.awt.Component;
import java.awt.Cursor;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

/******************************************************************************
Name:	BusyTool

Description: used to show "busy" cursors
******************************************************************************/
public class BusyTool
    extends
        CursorTool
{
    /**
     * One wait cursor shared by every instance. It is set after the base constructor has run,
     * because the base constructor calls updateMouseProps, which this class overrides with a
     * no-op.
     */
    private final static Cursor CURSOR=Cursor.getPredefinedCursor(
        Cursor.WAIT_CURSOR);

    /**************************************************************************
    Constructor.
    **************************************************************************/
    public BusyTool(Component attachedComponent,QuickSaveRestoreLayer qsr,
        ColorMgr colors,guiStatusMessage statusMessage)
    {
        // Construct base
        super(attachedComponent,qsr,colors,statusMessage);
        // Must follow super(). Until this call the tool cursor is the component's cursor captured
        // by the base constructor.
        setToolCursor(CURSOR);
    }

    // Make sure cannot change guides
    /**************************************************************************
    Ignored; guides are never visible.
    
    @param guidesVisible Whether guides are to be visible.
    **************************************************************************/
    public void setGuidesVisible(boolean guidesVisible)
    {
    }
    
    /**************************************************************************
    Returns whether guides are visible.
    
    @return Always false.
    **************************************************************************/
    public boolean areGuidesVisible()
    {
        // This value is also written to the native stream by writeNativeData, so guides are never
        // drawn while this tool is active.
        return false;
    }
    
    // Never snap
    /**************************************************************************
    Gets whether the cursor should snap.
    
    @return Always false.
    **************************************************************************/
    public boolean shouldSnap()
    {
        // With false, canSnap fails and snapPoint returns null, so the cursor point follows the
        // raw mouse position.
        return false;
    }

    /**************************************************************************
    Cursor never changes.
    **************************************************************************/
    protected void updateMouseProps()
    {
    }
}
