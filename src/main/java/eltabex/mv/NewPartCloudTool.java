/*
 * Supplies the particle-cloud hooks of the generic aligned-object drawing tool: the undo label, a
 * new PartCloud, the cloud option set, the property source and surface filter, and the transfer of
 * particle settings onto each drawn region.
 */
package eltabex.mv;

import java.awt.Component;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.PartCloud;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.util.IObjectFilter;

/**
 * Tool for creating part cloud regions
 *
 */
public class NewPartCloudTool extends ANewAlignedFDSObjectTool<PartCloud>
{
  public NewPartCloudTool(Component c, ColorMgr cdb, guiStatusMessage status,
                          FDSObjectDisplayManager dr, ModelView mv)
  {
    super(c, cdb, status, dr, mv);
  }

  protected String getTaskDesc() { return Intl.__("Add Particle Cloud"); }

  protected PartCloud createAlignedBlock()
  {
    // Unlike the hole and obstruction tools, no name is set here; the cloud is returned as
    // constructed.
    return new PartCloud();
  }

  protected void updateAlignedBlock(PartCloud cloud, FDSObjectProps props)
  {
    // Particle type, density, static flag and initial drop count all come from the property set
    // that getProps returns; no color or surface is applied.
    cloud.setParticle( props.getParticle() );
    cloud.setDensity( props.getDensity() );
    cloud.setStatic( props.getIsStatic() );
    cloud.setInitDrops( props.getDropCount() );
  }

  protected int getEditOptions()
  {
    return FDSObjectProps.PART_CLOUD_OPTIONS;
  }

  protected FDSObjectProps getProps()
  {
    ModelView mv = getMV();
    return mv.getNewFloorProps();
  }

  protected IObjectFilter<Surface> getSurfFilter()
  {
    return PartCloud.getSurfaceFilter();
  }

  protected String getPropsDescription()
  {
    return Intl.__("New Particle Cloud Properties");
  }
}
