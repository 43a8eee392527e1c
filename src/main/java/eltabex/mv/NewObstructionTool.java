/*
 * Fills in the obstruction-specific hooks of the generic aligned-object drawing tool: the undo
 * label, a newly named AlignedBlock, its option set, property source and surface filter, and the
 * copying of the current new-object properties onto each drawn block.
 */
package eltabex.mv;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedBlock;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.util.IObjectFilter;

/**
 * Tool for creating obstructions
 *
 */
public class NewObstructionTool extends ANewAlignedFDSObjectTool<AlignedBlock>
{
  public NewObstructionTool(Component c, ColorMgr cdb, guiStatusMessage status,
                            FDSObjectDisplayManager dr, ModelView mv)
  {
    super(c, cdb, status, dr, mv);
  }

  protected String getTaskDesc() { return Intl.__("Add Block"); }

  protected AlignedBlock createAlignedBlock()
  {
    // The block is built with a null argument and then given a localized name by running its
    // rename task immediately, before the superclass uses it.
    AlignedBlock block = new AlignedBlock(null);
    block.taskSetName(Intl.__("Obstruction")).run();
    return block;
  }

  protected void updateAlignedBlock(AlignedBlock block, FDSObjectProps props)
  {
    // All five settings come from the same property set that getProps returns, so the block
    // receives whatever was last entered there.
    block.setSurface( props.getSurface() );
    block.setColor( props.getColor() );
    block.setIsSawtoothed(props.isSawtooth());
    block.setIsThickened(props.isThicken());
    block.setPermitsHole(props.permitsHoles());
  }

  protected int getEditOptions()
  {
    return FDSObjectProps.DRAWN_BLOCK_OPTIONS;
  }

  protected FDSObjectProps getProps()
  {
    ModelView mv = getMV();
    return mv.getNewFloorProps();
  }

  protected IObjectFilter<Surface> getSurfFilter()
  {
    return AlignedBlock.getSurfaceFilter();
  }

  protected String getPropsDescription()
  {
    return Intl.__("New Obstruction Properties");
  }
}
