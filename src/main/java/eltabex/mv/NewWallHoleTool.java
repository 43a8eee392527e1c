/*
 * Supplies the hole-specific parts to the shared unaligned-object drawing tool: the task
 * description, the hole edit options, the hole surface filter and the properties panel title. Each
 * hole is created from its name alone, and the base class decides when that happens.
 */
package eltabex.mv;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Hole;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.util.IObjectFilter;

public class NewWallHoleTool extends ANewUnalignedFDSObjectTool<Hole>
{
//------------------------------------------------------------------------------------------------------------------------------

   public NewWallHoleTool(Component component, ColorMgr colorMgr, guiStatusMessage status, FDSObjectDisplayManager drawMgr,
                          ModelView mv)
   {
      super(component, colorMgr, status, drawMgr, mv);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected String getTaskDesc()
   {
      return Intl.__("Add Hole");
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected Hole createUnalignedObject(FDSObjectProps props)
   {
      // The props argument is not read; unlike NewWallTool, no surface or flags are copied onto
      // the hole, so it keeps whatever the Hole constructor sets.
      return new Hole("Wall Hole");
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected int getEditOptions()
   {
      // Selects the hole set of FDSObjectProps options for the properties edited with this tool.
      return FDSObjectProps.HOLE_OPTIONS;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected IObjectFilter<Surface> getSurfFilter()
   {
      return Hole.getSurfaceFilter();
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected String getPropsDescription()
   {
      return Intl.__("New Wall Hole Properties");
   }

//------------------------------------------------------------------------------------------------------------------------------

}
