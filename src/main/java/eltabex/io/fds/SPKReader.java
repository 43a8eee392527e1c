package eltabex.io.fds;

import java.io.IOException;
import java.util.Iterator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

/**
 * Reads a sprinkler make file: FDS 5 input whose PROP record gives the sprinkler's link and spray
 * (with the PART and any TABL records it names).
 */
public class SPKReader {
    /** The models a sprinkler make file gives. */
    public static class SPKResult {
        public final SprayModel d_sprayModel;
        public final SprinklerLinkModel d_linkModel;

        public SPKResult(SprayModel sprayModel, SprinklerLinkModel linkModel) {
            d_sprayModel = sprayModel;
            d_linkModel = linkModel;
        }
    }

    /**
     * @param pressure the operating pressure of the pipe feeding the sprinkler (in the SI unit of
     *            pipe pressure); a positive value replaces the make file's operating pressure
     */
    public SPKResult parse(String path, double pressure) throws IOException, FDSParseException {
        PyroMod model = new PyroMod();
        FDS.newParser(5).parseFile(path, model);

        Iterator<SprayModel> sprays = model.getSprayModels().iterator();
        Iterator<SprinklerLinkModel> links = model.getSprinklerLinkModels().iterator();
        if (!sprays.hasNext() || !links.hasNext())
            throw new IOException(Intl.__("The file has no sprinkler PROP record."));

        SprayModel spray = sprays.next();
        if (pressure > 0 && spray.getFlowRate() instanceof SprayModel.PressurizedFlowRate) {
            SprayModel.PressurizedFlowRate rate = (SprayModel.PressurizedFlowRate) spray.getFlowRate();
            spray.setFlowRate(new SprayModel.PressurizedFlowRate(
                    SIUS.newud(pressure, UnitSystem.PIPE_PRESSURE), rate.d_kFactor, rate.d_ramp));
        }
        return new SPKResult(spray, links.next());
    }
}
