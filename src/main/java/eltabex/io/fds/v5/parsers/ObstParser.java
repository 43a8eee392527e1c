/*
 * Turns each OBST record into an AlignedBlock and adds it to the model. process names the block
 * and reads its two XB corner points. It then gives each of the six face slots a Surface through
 * getSurfs and applies colour, visibility, THICKEN, PERMIT_HOLE, SAWTOOTH and the texture origin.
 * Last, it hands any DEVC_ID or CTRL_ID input, together with the PinConnParser supplied at
 * construction, to markSingleInputForRetrieval before adding the object.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedBlock;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

/**
 * Parses namelist OBST records and creates AlignedBlock objects
 */
public class ObstParser extends AFDSObjParser
{
    /**
     * Given at construction and passed on to markSingleInputForRetrieval, so this block's control
     * inputs are queued on the same PinConnParser instance that the caller supplied.
     */
    private final PinConnParser d_pinConns;

    public ObstParser(FDS5ParsingInfo info, PinConnParser pinParser) {
      super(info);
      d_pinConns = pinParser;
    }

    @Override
    public void getRecordTypes(Set<String> namelist) {
        namelist.add("OBST");
    }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields) {
        fields.add("ALLOW_VENT");
        fields.add("BNDF_FACE");
        fields.add("BNDF_OBST");
        fields.add("OUTLINE");
        fields.add("REMOVABLE");
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        String id = generateName(rec, Intl.__("Obstruction"));

        // xb[0] and xb[1] are the two opposite corners handed to AlignedBlock; xb[0] is passed
        // again to parseTexLoc further down.
        UnitPoint3D[] xb = parseXB(rec, "OBST", "XB", true);

        AlignedBlock ob = new AlignedBlock(xb[0], xb[1], id, getDefaultMat());

        // Always six entries, one per face slot, in the same order setSurface uses below.
        Surface[] surfs = getSurfs(rec);

        // Not a huge fan of this sort of thing...
        ob.setSurface(0, surfs[0]);
        ob.setSurface(1, surfs[1]);
        ob.setSurface(2, surfs[2]);
        ob.setSurface(3, surfs[3]);
        ob.setSurface(4, surfs[4]);
        ob.setSurface(5, surfs[5]);

        Color c = parseColor(rec, "RGB", "COLOR", "TRANSPARENCY", false);
        // Compared by identity against the INVISIBLE_COLOR constant; in that case the block is
        // hidden and its colour cleared instead of storing the constant as a colour.
        if (c == INVISIBLE_COLOR) {
            ob.setVisible(false);
            ob.setColor(null);
        } else {
            ob.setColor(c);
        }

        ob.setIsThickened(rec.getBoolean("THICKEN", true));
        ob.setPermitsHole(rec.getBoolean("PERMIT_HOLE", true));
        ob.setIsSawtoothed(rec.getBoolean("SAWTOOTH", true));
        ob.setTextureOrigin(parseTexLoc(rec, xb[0], "OBST", "TEXTURE_ORIGIN"));

        // Connect device outputs, if any, to ob id property(s)
        markSingleInputForRetrieval(rec, ob, d_pinConns, "DEVC_ID", "CTRL_ID");

        addObject(ob); return true;
    }



    /**
     * The keys are checked in order of precedence: SURF_ID first, then SURF_IDS, then SURF_ID6,
     * and otherwise the default material on all six slots. With SURF_IDS only three entries are
     * read: slots 0–3 take index 1, slot 4 takes index 2 and slot 5 takes index 0, so
     * SURF_IDS=('A','B','C') gives B,B,B,B,C,A.
     */
    private Surface[] getSurfs(FDSParseRecord rec) throws FDSRecordFormatException {
        IObjectFilter f = AlignedBlock.getSurfaceFilter();
        Surface s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, s6 = null;

        if (rec.contains("SURF_ID")) {
            s1 = getSurfaceSafe(rec, rec.getString("SURF_ID", false), f);
            // One lookup is done and the same Surface is shared by all six slots.
            s2 = s3 = s4 = s5 = s6 = s1;
        } else if (rec.contains("SURF_IDS")) {
            FDSArray ids = rec.getArray("SURF_IDS", false);
            s1 = getSurfaceSafe(rec, (String)ids.get(1), f);
            s2 = getSurfaceSafe(rec, (String)ids.get(1), f);
            s3 = getSurfaceSafe(rec, (String)ids.get(1), f);
            s4 = getSurfaceSafe(rec, (String)ids.get(1), f);
            s5 = getSurfaceSafe(rec, (String)ids.get(2), f);
            s6 = getSurfaceSafe(rec, (String)ids.get(0), f);
        } else if (rec.contains("SURF_ID6")) {
            FDSArray ids = rec.getArray("SURF_ID6", false);
            // SURF_ID6 maps index i straight to slot i, so it needs six entries.
            s1 = getSurfaceSafe(rec, (String)ids.get(0), f);
            s2 = getSurfaceSafe(rec, (String)ids.get(1), f);
            s3 = getSurfaceSafe(rec, (String)ids.get(2), f);
            s4 = getSurfaceSafe(rec, (String)ids.get(3), f);
            s5 = getSurfaceSafe(rec, (String)ids.get(4), f);
            s6 = getSurfaceSafe(rec, (String)ids.get(5), f);
        } else {
            s1 = s2 = s3 = s4 = s5 = s6 = getDefaultMat();
        }

        return new Surface[] {s1, s2, s3, s4, s5, s6};
    }
}
