/*
 * Creates one record each for HEAD, TIME, INIT, DUMP, MISC and RADI. It also lists them in allRecs
 * in that order so callers can loop over them. The named fields and the array hold the same record
 * objects, so a value set through miscRec is visible through allRecs.
 */
package eltabex.io.fds.v5.renderers;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

/**
 * An amalgamation of all the FDS records that exist
 * in FDS only once.  E.g. &HEAD, &TIME, &INIT, &DUMP, &MISC, &RADI
 */
public class SingletonRecords
{
    public SingletonRecords()
    {
        headRec = FDS5Const.newRenderRecord("HEAD");
        timeRec = FDS5Const.newRenderRecord("TIME");
        initRec = FDS5Const.newRenderRecord("INIT");
        dumpRec = FDS5Const.newRenderRecord("DUMP");
        miscRec = FDS5Const.newRenderRecord("MISC");
        radiRec = FDS5Const.newRenderRecord("RADI");

        allRecs = new FDSRenderRecord[] {
            headRec,
            timeRec,
            initRec,
            dumpRec,
            miscRec,
            radiRec
        };
    }

    public final FDSRenderRecord headRec;
    public final FDSRenderRecord timeRec;
    public final FDSRenderRecord initRec;
    public final FDSRenderRecord dumpRec;
    public final FDSRenderRecord miscRec;
    public final FDSRenderRecord radiRec;

    public final FDSRenderRecord[] allRecs;
}
