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
    // Unlike the hole tool's literal name, this name is localised.
    AlignedBlock block = new AlignedBlock(null);
    block.taskSetName(Intl.__("Obstruction")).run();
    return block;
  }

  protected void updateAlignedBlock(AlignedBlock block, FDSObjectProps props)
  {
    // Copies every property the edit options expose onto the block being drawn.
    block.setSurface( props.getSurface() );
    block.setColor( props.getColor() );
    block.setIsSawtoothed(props.isSawtooth());
    block.setIsThickened(props.isThicken());
    block.setPermitsHole(props.permitsHoles());
  }

  protected int getEditOptions()
  {
    // Bits 2, 3 and 5 match the hole tool. Bit 6 adds the used-surface menu, and bits 4, 7 and 8
    // also appear in the room tool.
    final int OPTS =
              (1<<2) | (1<<4) | (1<<7) | (1<<8)
                     // import / export
            | (1<<3) | (1<<5)
                     // used 'surface' menu
            | (1<<6)
            ;

    return OPTS;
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
