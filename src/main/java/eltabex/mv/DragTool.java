package eltabex.mv;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

/******************************************************************************
Name:		DragTool

Description:	Used to drag view.
******************************************************************************/
public class DragTool
  extends
    CursorTool
{
  // Attributes
  private Point3d				d_dragLast;

  /******************************************************************************
  Constructor.
  ******************************************************************************/
  public DragTool(Component cpt,QuickSaveRestoreLayer qsr,ColorMgr colors,guiStatusMessage sm)
  {
    // Construct base
    super(cpt,qsr,colors,sm);

    // Set cursor
    final Image IMG=new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/DRAG.gif")).getImage();
    // Hotspot is 15 pixels in from the image's top-left corner on both axes.
    final int TIP_OFFSET=15;

    Cursor dragCursor= Toolkit.getDefaultToolkit().createCustomCursor(IMG,new Point(TIP_OFFSET,TIP_OFFSET),"Drag");
    setToolCursor(dragCursor);

  }

  // Never snap
  public boolean shouldSnap()
  {
      // Without snapping, panning follows the raw pointer.
      return false;
  }

  // Cursor never changes
  protected void updateMouseProps()
  { //Never change, since you're dragging.
  }

  // Mouse-down updates
  public void mousePressed(MouseEvent e)
  {
    // Do super-class actions
    super.mousePressed(e);

    // Get position on camera plane
    Camera camera=getView().getCamera();
    // The grab point is unprojected at the screen depth of the camera's focus distance and is set
    // only here, on press.
    double zscreen=camera.calcScreenZValue(camera.getDistance());
    Point2d spos=getView().windowScreenToViewScreen(e.getPoint());
    d_dragLast=getView().screenToWorld(new Point3d(spos.x,spos.y,zscreen));
  }

  // Dragging pans
  public void mouseDragged(MouseEvent e)
  {
    // Update current cursor position
    updateCurrentEvent(e);

    // Get position on camera plane
    Point2d spos=getView().windowScreenToViewScreen(e.getPoint());
    Point3d p=getView().screenToWorld(new Point3d(spos.x,spos.y,getView().getCamera().calcScreenZValue(getView().getCamera().getDistance())));

    // Translate and update
    p=getView().constrainPointToView(d_dragLast,p);
    Vector3d dtrans=new Vector3d();
    // The camera moves by grab point minus current point, so the scene follows the pointer. This
    // relies on mousePressed having set d_dragLast; no drag state is cleared on release.
    dtrans.sub(d_dragLast,p);
    getView().getCamera().translateWorld(dtrans,true);

    // Update
    getView().getSurface().repaint();
  }

  // No-ops
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Hover does not update the current point or the status line while panning.
   */
  public void mouseMoved(MouseEvent me)
  {
  }

  // Always no display
  public String getStatusMessage()
  {
    // A single space clears the status line the same way the base class does on mouse exit.
    return " ";
  }

  // Never drawable
  protected boolean isDrawable()
  {
    // Nothing is drawn for this tool, even mid-drag.
    return false;
  }
}
