/*
 * Draws a rectangular room as four walls with a left-button drag. Pressing builds four preview
 * walls and registers them for display; each drag, and each key press or release while the left
 * button is held, recomputes the corners, reshapes the walls and records whether the rectangle is
 * non-degenerate. Releasing removes the previews and, if the drag is above tolerance and the last
 * bounds were valid, runs a task that groups clones of the walls into a new composite in the
 * new-obstruction group and selects it.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Wall;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.util.Rectifier;

import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.units.UnitPoint2D;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

/**
 * Stamps out walls and room enclosures.
 *
 */
public class NewRoomTool extends AFDSObjectCursorTool
{
   /**
    * Preview walls indexed bottom, right, top, left; mousePressed fills them and updateRoom
    * reshapes them in place, so updateRoom relies on a prior press.
    */
   private Wall[] d_drawingWalls;
   /**
    * Result of the most recent updateRoom; release commits the room only when this is true.
    */
   private boolean d_validBounds;

   public NewRoomTool(Component c, ColorMgr cdb, guiStatusMessage status,
                      FDSObjectDisplayManager dr, ModelView mv)
   {
      super(c, cdb, status, dr, mv);
      d_drawingWalls = new Wall[4];
      d_validBounds = false;
   }

   /**
    * Computes the room boundaries and returns true if valid.
    * The four x,y coordinates are returned in the correct ordering when they return true.
    *
    * @param bottomLeft
    * @param bottomRight
    * @param topRight
    * @param topLeft
    * @return
    */
   private boolean getRoomCoordsGeom(Point2D.Double bottomLeft, Point2D.Double bottomRight,
                                     Point2D.Double topRight, Point2D.Double topLeft)
   {
      Unit p = Geometry.GEOM_LENGTH_UNIT;
      // Cloned so that rectifying the corners does not alter the tool's own stored drag points.
      Point3d p0 = (Point3d) this.getP0().clone();
      Point3d p1 = (Point3d) this.getP1().clone();
      Rectifier.rectify( p0, p1 );

      // Without shift the dragged rectangle is the room's interior, so it grows outward by the
      // wall thickness on each side: p0 (0,0), p1 (4,3) and t 0.2 give (-0.2,-0.2) and (4.2,3.2).
      // With shift the corners are used as dragged, matching the "(exterior)" status text.
      if (!this.isShiftPosition())
      {
         double t = this.getProps().getThickness().getValue(p);
         p0.set(p0.x - t, p0.y - t, 0);
         p1.set(p1.x + t, p1.y + t, 0);
      }

      // A zero-width or zero-height rectangle is rejected, and the four output points are left
      // untouched.
      if (p0.x == p1.x || p0.y == p1.y) return false;

      // bottom left
      bottomLeft.setLocation(p0.x, p0.y);

      // bottom right
      bottomRight.setLocation(p1.x, p0.y);

      // top right
      topRight.setLocation(p1.x, p1.y);

      // top left
      topLeft.setLocation(p0.x, p1.y);

      return true;
   }

   /**
    * @see AFDSObjectCursorTool#mouseMoved(MouseEvent)
    */
   public void mouseMoved(MouseEvent event)
   {
      super.mouseMoved(event, false);
      this.repaintSurface();
   }

   /**
    * @see AFDSObjectCursorTool#mouseDragged(MouseEvent)
    */
   public void mouseDragged(MouseEvent event)
   {
      // Drags with other buttons get the superclass behaviour and leave the room preview alone.
      if (this.getPressedButton() != MouseEvent.BUTTON1)
      {
         super.mouseDragged(event);
         return;
      }

      super.mouseDragged(event, false);
      d_validBounds = this.updateRoom();
      this.repaintSurface();
   }

   public void keyPressed(KeyEvent k)
   {
      super.keyPressed(k, false);
      // Recomputing on key changes lets a modifier such as shift switch between interior and
      // exterior sizing mid-drag without moving the mouse.
      if (this.getPressedButton() != MouseEvent.BUTTON1) return;
      d_validBounds = this.updateRoom();
      this.repaintSurface();
   }

   /**
    * @see CursorTool#keyReleased(KeyEvent)
    */
    public void keyReleased(KeyEvent k)
    {
       super.keyReleased(k, false);
       if (this.getPressedButton() != MouseEvent.BUTTON1) return;
       d_validBounds = this.updateRoom();
       this.repaintSurface();
    }

    private boolean updateRoom()
    {
       Unit p = Geometry.GEOM_LENGTH_UNIT;
       Point2D.Double bottomLeft = new Point2D.Double();
       Point2D.Double bottomRight = new Point2D.Double();
       Point2D.Double topRight = new Point2D.Double();
       Point2D.Double topLeft = new Point2D.Double();

       // On a degenerate rectangle the walls keep their previous shape, but the false result marks
       // the bounds invalid so release will not commit them.
       if (!getRoomCoordsGeom(bottomLeft, bottomRight, topRight, topLeft))
          return false;

       // Each wall ends where the next begins, closing the loop; the indices must match the order
       // set up in mousePressed.
       d_drawingWalls[0].setStartPoint( new UnitPoint2D(bottomLeft.x, bottomLeft.y, p));
       d_drawingWalls[0].setEndPoint( new UnitPoint2D(bottomRight.x, bottomRight.y, p));

       d_drawingWalls[1].setStartPoint( new UnitPoint2D(bottomRight.x, bottomRight.y, p));
       d_drawingWalls[1].setEndPoint( new UnitPoint2D(topRight.x, topRight.y, p));

       d_drawingWalls[2].setStartPoint( new UnitPoint2D(topRight.x, topRight.y, p));
       d_drawingWalls[2].setEndPoint( new UnitPoint2D(topLeft.x, topLeft.y, p));

       d_drawingWalls[3].setStartPoint( new UnitPoint2D(topLeft.x, topLeft.y, p));
       d_drawingWalls[3].setEndPoint( new UnitPoint2D(bottomLeft.x, bottomLeft.y, p));

       this.getDrawManager().updateDisplays(d_drawingWalls);

       return true;
    }

    protected String getStatusMessage()
    {
       if (!this.isDragging()) return super.getStatusMessage();

       String shiftStatus = this.isShiftPosition() ? " (exterior)" : " (interior)";
       return "Drawing Room:" + super.getStatusMessage() + shiftStatus;
    }

    public void mousePressed(MouseEvent event)
    {
       // Other buttons are ignored, so no preview walls are created for them.
       if (event.getButton() != MouseEvent.BUTTON1) return;

       // Event consumption is switched on before the superclass handles the press and switched off
       // again in mouseReleased.
       this.setConsumeEvents(true);
       super.mousePressed(event);

       // create the 4 walls necessary to showcase the room
       Unit p = Geometry.GEOM_LENGTH_UNIT;
       Point2D.Double bottomLeft = new Point2D.Double();
       Point2D.Double bottomRight = new Point2D.Double();
       Point2D.Double topRight = new Point2D.Double();
       Point2D.Double topLeft = new Point2D.Double();
       // The validity result is ignored here; if the corners are degenerate the points stay at
       // (0,0) and the walls start there until the first update reshapes them.
       this.getRoomCoordsGeom(bottomLeft, bottomRight, topRight, topLeft);

       d_drawingWalls[0] = this.createWall(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y,
                                                 p, "Bottom Wall (Min Y)");

       d_drawingWalls[1] = this.createWall(bottomRight.x, bottomRight.y, topRight.x, topRight.y,
                                                 p, "Right Wall (Max X)");

       d_drawingWalls[2] = this.createWall(topRight.x, topRight.y, topLeft.x, topLeft.y,
                                                 p, "Top Wall (Max Y)");

       d_drawingWalls[3] = this.createWall(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y,
                                                 p, "Left Wall (Min X)");

       this.getDrawManager().addDisplays(d_drawingWalls);
       this.getMV().fitClippingToLayout();
    }

    private Wall createWall(double x1, double y1, double x2, double y2, Unit units, String name)
    {
       // All four walls share one property set, so they differ only in end points and name.
       FDSObjectProps props = this.getProps();

       Wall w = new Wall( new UnitPoint2D(x1, y1, units), new UnitPoint2D(x2, y2, units),
                              props.getMinView(), props.getMaxView(), props.getThickness(), name,
                              props.getSurface());

       w.setColor( props.getColor() );
       w.setIsThickened(props.isThicken());
       w.setIsSawtoothed(props.isSawtooth());
       w.setPermitsHole(props.permitsHoles());

       return w;
    }

    public void mouseReleased(MouseEvent event)
    {
       // Non-left releases are ignored, so the previews stay registered until the left button
       // itself is released.
       if (event.getButton() != MouseEvent.BUTTON1) return;
       this.setConsumeEvents(false);

       super.mouseReleased(event);
       this.getDrawManager().removeDisplays(d_drawingWalls);

       // only add room if list was valid
       if (this.aboveTolerance() && d_validBounds)
       {
          // Clones are committed so the model holds wall objects distinct from the preview
          // instances given to the display manager.
          Wall[] walls = new Wall[d_drawingWalls.length];

          for(int i = 0; i < d_drawingWalls.length; i++)
             walls[i] = (Wall)d_drawingWalls[i].clone();

          PyroMod med = ((EltaBex)Application.getApp()).getMediator();
          Task t = this.taskAddRoom(this.getMV().getNewObstructionGroup(), walls);
          med.getTaskManager().exec(t, Intl.__("Add Room"));
       }
    }

    /**
     * Creates a task for adding a room.
     *
     * @param group
     * @param walls
     * @return
     */
    public Task taskAddRoom(FDSComposite group, Wall[] walls)
    {
       // Walls are added immediately to the new, still unattached composite; only attaching it to
       // the group, wrapped in a selection task, is returned for the caller to execute.
       FDSComposite room = new FDSComposite("Room");

       for (Wall wall : walls)
          room.taskAdd( wall ).run();

       PyroMod med = ((EltaBex)Application.getApp()).getMediator();
       SelectTask task = new SelectTask(med, room);
       task.addTask( group.taskAdd( room ) );
       return task;
    }

  @Override
  protected int getEditOptions()
  {
    return FDSObjectProps.BLOCK_OPTIONS;
  }

  @Override
  protected IObjectFilter<Surface> getSurfFilter()
  {
    return Wall.getSurfaceFilter();
  }

  @Override
  protected FDSObjectProps getProps()
  {
    ModelView mv = this.getMV();
    // Room walls take their settings from the aligned-obstruction property set; both createWall
    // and the thickness offset read it.
    return mv.getNewAlignedObstructionProps();
  }

  @Override
  protected String getThicknessDescription()
  {
    return Intl.__("Wall Thickness");
  }

  @Override
  protected String getPropsDescription()
  {
    return Intl.__("New Room Properties");
  }
}
