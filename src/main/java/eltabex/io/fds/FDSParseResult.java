package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;

/**
 * What reading an FDS file gave: the objects taken into the model and the warnings.
 */
public class FDSParseResult {
    public final Collection<IPyroObject> extractedObjs = new ArrayList<IPyroObject>();
    public final FDSWarningReport warningReport = new FDSWarningReport();
}
