/*
 * Supplies the hole-specific hooks that the generic aligned-object drawing tool in its superclass
 * calls: the undo label, a newly named AlignedHole, its option set, property source and surface
 * filter, and the settings copied onto each drawn hole.
 */
package eltabex.mv;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedHole;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.util.IObjectFilter;

/**
 * Tool for creating holes
 *
 */
public class NewHoleTool extends ANewAlignedFDSObjectTool<AlignedHole>
{
  public NewHoleTool(Component c, ColorMgr cdb, guiStatusMessage status,
                     FDSObjectDisplayManager dr, ModelView mv)
  {
    super(c, cdb, status, dr, mv);
  }

  protected String getTaskDesc() { return Intl.__("Add Hole"); }

  protected AlignedHole createAlignedBlock()
  {
    AlignedHole block = new AlignedHole();
    // The rename task is run at once, so the name is set before the hole is handed back rather
    // than recorded as a separate step.
    block.taskSetName("Hole").run();
    return block;
  }

  protected void updateAlignedBlock(AlignedHole block, FDSObjectProps props)
  {
    // Only the color is carried over; the hole takes no surface or flag settings from the
    // properties here.
    block.setColor( props.getColor() );
  }

  protected int getEditOptions()
  {
    return FDSObjectProps.DRAWN_HOLE_OPTIONS;
  }

  protected FDSObjectProps getProps()
  {
    ModelView mv = getMV();
    return mv.getNewFloorProps();
  }

  protected IObjectFilter<Surface> getSurfFilter()
  {
    return AlignedHole.getSurfaceFilter();
  }

  protected String getPropsDescription()
  {
    return Intl.__("New Hole Properties");
  }
}
