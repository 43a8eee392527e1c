/*
 * Writes a PART record for a particle cloud, holding its initial droplet count, mass per volume,
 * static flag, XB extent and particle description. The record ID comes from the name map supplied
 * through the base class, so IDs stay unique among PART names.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.PartCloud;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

public class PartCloudRenderer extends AFDS5UniqueRenderer
{
    public PartCloudRenderer(FDSNameMap nameMap)
    {
        super(nameMap);
    }


    public void getPyroTypes(Set<Class<? extends IPyroObject>> addHere)
    {
        addHere.add(PartCloud.class);
    }


    protected boolean render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        PartCloud cloud = (PartCloud) pyroObj;

        // A cloud without a particle writes nothing and returns false.
        if(cloud.getParticle() == null) {
            return false;
        }

        FDSRenderRecord partRec = FDS5Const.newRenderRecord("PART");

        // mapToName returns the stored ID when this cloud was already named. Otherwise it takes
        // the cloud name and, if that name is already used for a PART, appends a counter starting
        // at 2, so a second "cloud" becomes "cloud2".
        partRec.setValue("ID", getNameMap().mapToName("PART", cloud, cloud.getName()));
        
        // The droplet count is computed by the cloud's initial-drops setting from the cloud
        // itself.
        partRec.setValue("NUMBER_INITIAL_DROPLETS", 
                         Integer.valueOf(cloud.getInitDrops().getNumDrops(cloud)), false);
        
        partRec.setValue("MASS_PER_VOLUME", cloud.getDensity(), false);
        
        partRec.setValue("STATIC", Boolean.valueOf(cloud.isStatic()), false);

        renderXB(partRec, "XB", cloud.getMinPoint(), cloud.getMaxPoint());

        // The particle description's keys are added to this same PART record before it is written.
        ParticleRenderer.renderPartDesc(partRec, cloud.getParticle().getDescription());
        
        FDS5Renderer.writeRecords(outFile, renderProps, partRec);

        return true; 
    }
}
