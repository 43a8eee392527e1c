package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.Plot3d;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Handles namelist dump's plot 3d
 *
 * Database entries:
 *  Plot3d (exactly one object of this type)
 *      - measurementlist
 *          - Eg, MeasurementHRR
 */
public class Plot3dParser extends AFDS5Parser
{
    public Plot3dParser(FDS5ParsingInfo pi) { super(pi); }

    @Override
    public void getRecordTypes(Set<String> namelist) { namelist.add("DUMP"); }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields) {}

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        FDSArray qids = rec.getArray("PLOT3D_QUANTITY", true);
        // A DUMP record without PLOT3D_QUANTITY is consumed but changes nothing.
        if (qids == null) return true; // Only care about 3d plots

        FDSArray mids = rec.getArray("PLOT3D_SPEC_ID", true);
        FDSArray pids = rec.getArray("PLOT3D_PART_ID", true);

        // At most 5 quantities are read.  The part ID and SPEC ID indicate
        // whether the quantity is a particle or SPEC property.

        List<Measurement> mList = new ArrayList<Measurement>(5);

        // Only the first five quantities are read, and any beyond that are skipped without a
        // warning.
        for (int i = 0; i < Math.min(qids.getTotalLength(), 5); i++) {
            String q = (String)qids.get(i);
            if (q != null) {
                String sid = mids != null ? (String)mids.get(i) : null;
                String pid = pids != null ? (String)pids.get(i) : null;

                // The SPEC ID match is tried before the particle ID. A quantity with no
                // measurement found is dropped without a warning.
                Measurement mm = getMeasurementMap().getMeasurement(q, sid);
                if (mm == null) mm = getMeasurementMap().getMeasurement(q, pid);
                if (mm != null && !mm.canOutput(Measurement.PLOT3D)) { // 3D output
                    addWarning(rec, String.format(Intl.__("Quantity %s is invalid for output."), q), Intl.__("Quantity ignored"));
                } else if (mm != null) {
                    mList.add(mm);
                }
            }
        }

        // There is only one Plot3d in the container, so every DUMP that has quantities passes its
        // list to that same object.
        Plot3d p3d = getContainer().getPlot3d();

        p3d.setMeasurements(mList);

        flagObjectAdded(p3d);
        return true;
    }
}
