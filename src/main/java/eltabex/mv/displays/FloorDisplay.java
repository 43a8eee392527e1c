/*
 * Shows a floor's background image in the native renderer through a ModelImageDisplay that is
 * rebuilt whenever the floor's image object changes. The visibility set from outside is kept here
 * and applied to each new image display, so replacing the image does not reset it. Only the image
 * display, or null, is written to native.
 */
package eltabex.mv.displays;

import eltabex.domain.Floor;
import eltabex.domain.texture.BufferModelImage;
import eltabex.domain.texture.FileModelImage;
import eltabex.domain.texture.ModelImage;

import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.IRenderable;

public class FloorDisplay
    extends IRenderable
    implements IObjectDisplay<Floor>
{
    private final Floor d_floor;
    
    /**
     * Null whenever the floor has no background image, and then written to native as null.
     */
    private ModelImageDisplay d_imageDisplay = null;        //image displayed at floor z level
    
    private boolean d_visible;  //determined outside of this class and set in, used
                                //to determine visibility of the image display
    
    public FloorDisplay(Floor floor)
    {
        d_floor = floor;
        d_visible = true;
        
        updateBGImage();
        nativeConstructed(FloorDisplay.class);
    }
    
    @Override
    public void writeNativeData(INativeStream str)
    { str.write(d_imageDisplay); }

    @Override
    public Class resolveNativeClass()
    { return FloorDisplay.class; }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        // The flag is kept even when there is no image, so an image added later starts with this
        // visibility.
        if ( d_imageDisplay != null ) { d_imageDisplay.setVisible(visible); }
    }

    @Override
    public void update()
    { updateBGImage(); markNativeDirty(); }
    
    /**
     * Updates the image displayed at the floor.
     */
    private void updateBGImage()
    {
        ModelImage newBGImage = d_floor.getBgImage();
        
        boolean changed;
        if ( d_imageDisplay != null )
        {
            // Compares by identity: the same image object keeps its existing display, and any
            // other object, even an equal one, gets a new display.
            changed = d_imageDisplay.getObject() != newBGImage;
        }
        else { changed = newBGImage != null; }
        
        //if they differ in the one that is displayed, create a new one
        if ( changed )
        {
            if ( newBGImage != null )
            {
                // Any image that is not a FileModelImage is cast to BufferModelImage, so a
                // ModelImage of another subtype would throw ClassCastException here.
                if ( newBGImage instanceof FileModelImage )
                { d_imageDisplay = new FileModelImageDisplay( (FileModelImage)newBGImage ); }
                else
                { d_imageDisplay = new BufferModelImageDisplay( (BufferModelImage)newBGImage ); }
                
                // The new display takes the stored visibility instead of its own default.
                d_imageDisplay.setVisible(d_visible);
            }
            else { d_imageDisplay = null; }
        }
    }

    @Override
    public Floor getObject()
    { return d_floor; }

    @Override
    public Object getSelectionObject()
    { return d_floor; }
}
