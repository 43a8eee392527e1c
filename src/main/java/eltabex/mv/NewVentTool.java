/*
 * Lets the user drag out a new vent in the model view with the left mouse button. A press sets the
 * surface and colour of the single preview vent held in d_vent from the new-vent properties and
 * adds it to the display manager. Each left-button drag or event update then recomputes its
 * corners in updateVent from the dragged points, the properties' location used as depth, and the
 * closest view axis. The release removes the preview and, if the drag passes the tolerance check,
 * adds a clone of it to the new-obstruction group through a task run by the mediator's task
 * manager.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Vent;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.util.Rectifier;

import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

public class NewVentTool extends AFDSObjectCursorTool
{
//------------------------------------------------------------------------------------------------------------------------------

   public NewVentTool(Component component, ColorMgr colorMgr, guiStatusMessage status, FDSObjectDisplayManager drawMgr,
                      ModelView mv)
   {
      super(component, colorMgr, status, drawMgr, mv);
      // One preview vent is built per tool, with no surface yet; each press gives it a surface and
      // colour before it is shown, and the model receives clones of it rather than the preview
      // itself.
      d_vent = new Vent("Vent", null);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected int getEditOptions()
   {
      return FDSObjectProps.VENT_OPTIONS;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected IObjectFilter<Surface> getSurfFilter()
   {
      return Vent.getSurfaceFilter();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected FDSObjectProps getProps()
   {
      return getMV().getNewVentProps();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected String getPropsDescription()
   {
      return Intl.__("New Vent Properties");
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mousePressed(MouseEvent me)
   {
      // Other buttons return at once, so neither the base class nor the preview sees their
      // presses.
      if (me.getButton() != MouseEvent.BUTTON1) {
         return;
      }

      // Keep this event for us.

      setConsumeEvents(true);

      super.mousePressed(me);

      // Initialize a new d_vent

      FDSObjectProps  props = getProps();

      // Surface and colour are read again on every press, so property changes made between drags
      // appear on the next vent.
      d_vent.setSurface(props.getSurface());
      d_vent.setColor(props.getColor());

      // Add the d_vent to be displayed.

      getDrawManager().addDisplays(new FDSObject[] {d_vent});

      // Update the d_vent.

      updateVent();

      // If this d_vent causes the containing model to expand, re-fit the clipping planes.

      getMV().fitClippingToLayout();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mouseReleased(MouseEvent me)
   {
      // Mirrors mousePressed: only the left button ends a vent, and event consumption is switched
      // back off before the base class sees the release.
      if (me.getButton() != MouseEvent.BUTTON1) {
         return;
      }

      setConsumeEvents(false);

      super.mouseReleased(me);

      // Remove the "live" d_vent display.

      getDrawManager().removeDisplays(new FDSObject[] { d_vent });

      // A drag too small to pass the tolerance check ends here, after the preview has already been
      // removed, so nothing is added to the model.
      if (!aboveTolerance(true)) {
         return;
      }

      // Add a copy of the preview vent to the model.

      Vent  newVent = (Vent)d_vent.clone();

      // The add task is nested inside a SelectTask built for the new vent, and the combined task
      // is executed once under the description "Add Vent".
      PyroMod               pyroMod = ((EltaBex)Application.getApp()).getMediator();
      FDSComposite  parentGrp = getMV().getNewObstructionGroup();
      SelectTask            task    = new SelectTask(pyroMod, newVent);

      task.addTask(parentGrp.taskAdd(newVent));
      pyroMod.getTaskManager().exec(task, Intl.__("Add Vent"));
   }

//------------------------------------------------------------------------------------------------------------------------------
   @Override
   public void mouseMoved(MouseEvent me)
   {
      // Moving with no button only passes the event on and repaints; the preview is not touched.
      super.mouseMoved(me, false);
      repaintSurface();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mouseDragged(MouseEvent me)
   {
      // Drags with any other pressed button go to the base class unchanged; only a left-button
      // drag reshapes the preview.
      if (getPressedButton() != MouseEvent.BUTTON1) {
         super.mouseDragged(me);
         return;
      }

      super.mouseDragged(me, false);
      updateVent();

      repaintSurface();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected void updateCurrentEvent(MouseEvent me)
   {
      // Keeps the preview in step whenever the base class refreshes the current event during a
      // left-button press, not only on drag events.
      super.updateCurrentEvent(me);

      if (getPressedButton() == MouseEvent.BUTTON1) {
         updateVent();
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   private void updateVent()
   {
      Unit           unit = Geometry.GEOM_LENGTH_UNIT;
      // The corners are cloned so that rectifying and converting them below leaves the points held
      // by the base class unchanged.
      Point3d        p0   = (Point3d)getP0().clone();
      Point3d        p1   = (Point3d)getP1().clone();

      // Ensure that P0 <= P1.

      Rectifier.rectify(p0, p1);

      // Depth comes from the new-vent properties' location, read in the geometry length unit, and
      // is applied along whichever view axis is closest.
      double   depth    = getProps().getLocation().getValue(unit);
      int      viewAxis = getClosestViewAxis();

      convertPointFromDepth(p0, depth, viewAxis);
      convertPointFromDepth(p1, depth, viewAxis);

      // Both corners are wrapped in the same geometry length unit the depth was read in, so the
      // vent's extent and depth agree.
      d_vent.setActualGeometry(new UnitPoint3D(p0, unit), new UnitPoint3D(p1, unit));

      // Update the vent's display.

      getDrawManager().updateDisplays(new FDSObject[] { d_vent });
   }

//------------------------------------------------------------------------------------------------------------------------------

   private Vent   d_vent;

//------------------------------------------------------------------------------------------------------------------------------

}
