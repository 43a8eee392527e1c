package eltabex.mv;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;

/**
 * Performs mouse navigation (translate, orbit) logic when dragging.
 * The selection tool becomes a secondary tool under this system used
 * for click selection. Snapping is never used.
 */
public class SmokeViewNavigationTool extends CursorTool
{
  private final SelectionTool d_selectionTool;
	final private Cursor d_navCursor;
	private Point d_lastMouseLocation;
  
	private double d_rotX=0;	
	private double d_rotZ=0;	
  
	public SmokeViewNavigationTool(
  Component cmpt,
  QuickSaveRestoreLayer pipeLayer,
  ColorMgr cmgr,
  guiStatusMessage sbar,
  SelectionTool selectionTool)
	{
		super(cmpt, pipeLayer, cmgr, sbar);
		
		Image img;
		img = new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/DRAG.gif")).getImage();
		// The cursor hotspot is at pixel (15, 15) of the image.
		d_navCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(15, 15), "Drag");
    
    // delegate all click operations to this selection tool
    d_selectionTool = selectionTool;
	}
  
  @Override
  public boolean shouldSnap()
  {
    return false;
  }
  
  /**
   * This tool is never drawn.
   *
   * @return False always.
   */
  @Override
  protected boolean isDrawable()
  {
    return false;
  }
  
  /**
   * No snapping around with the mouse in this navigation mode.
   */
  @Override
  protected void updateMouseProps()
  {
    // don't snap
  }
  
  /**
   * No mouse moved actions--this tool only reacts to dragging.
   *
   * @param evt Mouse event.
   */
  @Override
  public void mouseMoved(MouseEvent evt)
  { 
  }
  
  /**
   * Handles a mouse pressed event.
   *
   * @param evt Mouse event.
   */
  @Override
  public void mousePressed(MouseEvent evt)
  {
    super.mousePressed(evt);
    d_lastMouseLocation = evt.getPoint();
  }
  
  /**
   * Handles specialized dragging event.
   *
   * @param evt Mouse event.
   */
  @Override
  public void mouseDragged(MouseEvent evt)
  {
    // Updates the current event because the base class drag handling is not called here.
    updateCurrentEvent(evt);
    getAttachedComponent().setCursor(d_navCursor);
    
    // These are deltas since the last press or drag event. The stored location is advanced at the
    // end of each drag, so each event applies only its own increment.
    int i_dx = evt.getX() - d_lastMouseLocation.x;
    int i_dy = evt.getY() - d_lastMouseLocation.y;
    
    int translate_mask = InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
    boolean translate_up = (evt.getModifiersEx() & translate_mask) == translate_mask;
    
    int translate_mask2 = InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
    boolean translate_up2 = (evt.getModifiersEx() & translate_mask2) == translate_mask2;
    
    // This always equals translate_up2, so Ctrl+left-drag moves along z and x together.
    // Alt+left-drag moves along y only.
    boolean translate_up3 = translate_up2;
    
    boolean translate_rbtn = translate_up || translate_up2 || translate_up3;
    
    int rotate_mask = InputEvent.BUTTON1_DOWN_MASK;
    // A plain left-drag orbits only when no translate combination is held.
    boolean rotate_up = !translate_rbtn && (evt.getModifiersEx() & rotate_mask) == rotate_mask;
    
    Camera cam = getView().getCamera();
    
    if (translate_rbtn)
    {
      double y_factor = 0.1;
      double z_factor = 0.1;
      double x_factor = 0.1;
      double posy;
      double posz;
      double posx;
      
      // Example: a 10 px downward and 20 px rightward drag gives posy = posz = -1.0 and posx =
      // 2.0. That is a y step of -1.0, a z step of +1.0 and an x step of +2.0.
      posy = -y_factor * i_dy;
      posz = -z_factor * i_dy;
      posx = x_factor * i_dx;
      
      if (translate_up)
        cam.translateEye(0, posz, 0, true);
      
      if (translate_up2)
        cam.translateEye(0, 0,-posy, true);
      
      if (translate_up3)
        cam.translateEye(posx, 0, 0, true);
    }
    
    if (rotate_up)
    {
      double x_factor = 1.0;
      double y_factor = -1.0;
      double dx = x_factor * i_dx;
      double dy = y_factor * i_dy;
      
      Matrix3d mRHR = cam.getLocalTransformRHR();
      // The camera's local -Z axis is taken into world space. A horizontal drag orbits about it,
      // and a vertical drag orbits about world X. The vertical delta is negated so the orbit
      // direction follows the drag direction.
      Vector3d vk = new Vector3d(0, 0, -1);
      mRHR.transform(vk);
      
      cam.orbit(dx, vk.x, vk.y, vk.z);
      cam.orbit(dy, 1, 0, 0);
    }
    
    repaintSurface();
    d_lastMouseLocation = evt.getPoint();
  }
  
  private void updateToolSettings(CursorTool tool)
  {
    if (tool != null)
    {
      tool.setGuidesVisible(areGuidesVisible());
      tool.setPointerVisible(isPointerVisible());
      tool.setSnapper(getSnapper());
      tool.setSnappingEnabled(shouldSnap());
      tool.setView(getView());
    }
  }
  
  @Override
  public void setView(View view)
  {
    super.setView(view);
    // The selection tool is kept on the same view and settings because clicks are delegated to it.
    updateToolSettings(d_selectionTool);
  }
  
  /**
   * Handles a mouse released event.
   *
   * @param evt Mouse event.
   */
  @Override
  public void mouseReleased(MouseEvent evt)
  {
    updateCurrentEvent(evt);
    restoreSystemCursor();
  }
  
  /**
   * Delegates a click selection on to the selection tool.
   *
   * @param evt Mouse event.
   */
  @Override
  public void mouseClicked(MouseEvent evt)
  {
    super.mouseClicked(evt);
    // A click is sent as a press followed by a release. The selection tool records its initial
    // point before the release runs its pick.
    d_selectionTool.mousePressed(evt);
    d_selectionTool.mouseReleased(evt);
  }
}
