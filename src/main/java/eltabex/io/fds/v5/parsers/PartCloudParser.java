package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.FillGridsWithPartsTask;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Handles namelist part
 *
 * This version creates part clouds first and then particles.
 */
public class PartCloudParser extends AFDS5Parser
{
    public PartCloudParser(FDS5ParsingInfo pi) { super(pi); }

    @Override
    public void getRecordTypes(Set<String> namelist) { namelist.add("PART"); }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields) {}

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        // Exactly one PART parser acts on each record. This one takes non-zero counts and
        // ParticleParser takes zero, so this early return leaves the record to it.
        int count = (Integer)rec.get("NUMBER_INITIAL_DROPLETS", true);
        if (count == 0) return true;

        // This is a BIG record describing a LOT of things.  It is in charge
        // of creating clouds of particles and so we break it up here.

        PartCloud.ConstDropletCount drops = new PartCloud.ConstDropletCount(count);

        PyroMod pm = getContainer();
        String id = (String)rec.get("ID"); // This is hugely important
        if (id == null || pm.getPartList().get(id) != null) { // a null 'id' could happen here...
            addWarning(rec, Intl.__("Particles must have unique ids."), Intl.__("Adding particle to the additional records section."));
            // Returning false sends the record to the additional records section instead of
            // dropping it.
            return false; // Add to additional records
        }

        // For example, an ID of "SPRAY" gives "SPRAY Cloud" when the format is not translated.
        String cloudName = String.format(Intl.__("%s Cloud"), id);
        UnitDouble md = (UnitDouble)rec.get("MASS_PER_VOLUME", true);
        boolean isStatic = (Boolean)rec.get("STATIC", true);

        IParticleDesc d = ParticleParser.parsePartDesc(getParsingInfo(), rec);
        Particle pt = new Particle(id, d);

        // XB gives a single box cloud. Without it, the particles are spread over every grid by a
        // task.
        if (rec.contains("XB")) { // Obstruction style
            UnitPoint3D[] xb = parseXB(rec, "PART", "XB", true);

            PartCloud pc = new PartCloud(cloudName, pt, xb[0], xb[1]);

            // mass per volume
            pc.setDensity(md);

            // Initial droplets
            pc.setInitDrops(drops);

            // static
            pc.setStatic(isStatic);

            // Do this after properties are set for efficiency
            pm.getObstructions().taskAdd(pc).run();
            flagObjectAdded(pc);
        } else {
            // Can specify grid locations on a cell by cell basis here
            // So have to have a task.
            FillGridsWithPartsTask t = new FillGridsWithPartsTask(
                                            getContainer(),                             // PyroMod
                                            getContainer().getGridManager().toCollection(),  // Grids
                                            pt,                                         // Particle
                                            drops,                                      // Initial droplets
                                            md,                                         // Mass per volume
                                            isStatic                                    // Is static
                                            );
        t.run();
        flagObjectsAdded(t.getAddedObjects());
        }

        // The particle is registered after its clouds, and then its measurements are added for it.
        pm.getPartList().taskAdd(pt).run();
        flagObjectAdded(pt);
        getMeasurementMap().addMeasurementsFor(pt);
        return true;
    }
}
