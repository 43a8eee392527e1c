/*
 * Keeps one FloorDisplay for each Floor and adds the displays to the scene as renderable objects.
 * updateDisplay shows a floor's background image only when the show-background-images action is
 * selected and either the camera is perspective or the floor is the current one. Newly added
 * floors are updated at once.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.mv.ModelScene;
import eltabex.mv.ModelView;

import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.util.EventChannel;
import melvotra.util.Events;

/**
 * Manages FloorDisplays.
 */
public class FloorDisplayManager
    extends ADisplayManager<Floor, FloorDisplay>
{
    /**
     * When null, updateDisplay does nothing, so floors keep the visibility set in the FloorDisplay
     * constructor.
     */
    private final ModelView d_mv;   //may be null
    
    public FloorDisplayManager(PyroMod mod, ModelScene scene, ModelView mv)
    {
        super(mod, scene, Floor.class);
        d_mv = mv;
    }
    
    @Override
    public FloorDisplay createDisplay(Floor obj)
    { return new FloorDisplay(obj); }

    @Override
    public void addToScene(Collection<FloorDisplay> objs)
    { getScene().addRenderableObjects(objs); }

    @Override
    public void removeFromScene(Collection<FloorDisplay> objs)
    { getScene().removeRenderableObjects(objs); }

    @Override
    public void updateDisplay(Floor obj, FloorDisplay disp)
    {
        if ( d_mv != null )
        {
            boolean bgImageOn = d_mv.getShowBGImagesAction().isSelected();
            boolean inPerspective = getScene().getCamera() instanceof PerspectiveCamera;
            
            // For example, with background images on and an orthographic camera, only the current
            // floor's image is visible; switching to a perspective camera shows every floor's
            // image.
            disp.setVisible( bgImageOn && ( inPerspective || obj == d_mv.getCurrentFloor() ) );
            disp.update();
        }
    }

    @Override
    public void addAll()
    { addDisplays( getMediator().getFloorManager().toCollection() ); }

    @Override
    public void processEvents(Events evts, EventResult ret)
    {
        // Within each channel, additions are handled first, then changes, then removals.
        for ( EventChannel chan : evts.getAffectedChannels(Floor.class) )
        {
            addDisplays( chan.getAddedObjs() );
            updateDisplays( chan.getChangedObjs() );
            removeDisplays( chan.getRemovedObjs() );
        }
    }
    
    @Override public void addDisplays(Collection<? extends Floor> objs)
    { super.addDisplays(objs); updateDisplays(objs); }
}
