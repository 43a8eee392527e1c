/*
 * Supplies the wall-specific parts to the shared unaligned-object drawing tool: it builds each new
 * wall from the current properties and provides the task description, edit options, surface filter
 * and panel title. The base class decides when createUnalignedObject is called; this class only
 * fills in the object.
 */
package eltabex.mv;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Wall;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.util.IObjectFilter;

public class NewWallTool extends ANewUnalignedFDSObjectTool<Wall>
{
//------------------------------------------------------------------------------------------------------------------------------

   public NewWallTool(Component component, ColorMgr colorMgr, guiStatusMessage status, FDSObjectDisplayManager drawMgr,
                      ModelView mv)
   {
      super(component, colorMgr, status, drawMgr, mv);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected String getTaskDesc()
   {
      return Intl.__("Add Wall");
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected Wall createUnalignedObject(FDSObjectProps props)
   {
      // Each call builds a fresh wall from the properties as they are at that moment; the thicken,
      // sawtooth and permits-holes flags are copied as values, so later edits to the properties do
      // not change walls already made.
      Wall  wall = new Wall( "Wall", props.getSurface());
      wall.setIsThickened(props.isThicken());
      wall.setIsSawtoothed(props.isSawtooth());
      wall.setPermitsHole(props.permitsHoles());

      return wall;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected int getEditOptions()
   {
      // Walls use the block set of edit options, not a wall-specific one.
      return FDSObjectProps.BLOCK_OPTIONS;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected IObjectFilter<Surface> getSurfFilter()
   {
      return Wall.getSurfaceFilter();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected String getPropsDescription()
   {
      return Intl.__("New Wall Properties");
   }

//------------------------------------------------------------------------------------------------------------------------------

}
