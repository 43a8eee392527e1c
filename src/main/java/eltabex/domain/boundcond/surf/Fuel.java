package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * How a layered surface burns: through the reactions of its materials, or by a heat release
 * given on the surface itself.
 */
public class Fuel {

    public interface IReaction extends Serializable {
        public boolean invokesMixFrac();
    }

    /**
     * The surface burns through its materials' reactions; the materials themselves tell whether
     * they produce fuel.
     */
    public static class MaterialReac implements IReaction {

        static final long serialVersionUID = 1L;

        public boolean invokesMixFrac() { return false; }

        public boolean equals(Object o) { return o instanceof MaterialReac; }

        public int hashCode() { return 1; }
    }

    /**
     * The surface releases heat as given, once ignited.
     */
    public static class ManualReac implements IReaction {

        static final long serialVersionUID = 1L;

        public interface IIgnition extends Serializable {}

        /** Burns from the start. */
        public static class ImmediateIgnite implements IIgnition {

            static final long serialVersionUID = 1L;

            public boolean equals(Object o) { return o instanceof ImmediateIgnite; }

            public int hashCode() { return 1; }
        }

        /** Burns once the surface reaches the temperature. */
        public static class TemperatureIgnite implements IIgnition {

            static final long serialVersionUID = 1L;

            public final UnitDouble d_temperature;

            /** Ignites at 300 C. */
            public TemperatureIgnite() { this(new UnitDouble(300.0, SI.CELSIUS)); }

            public TemperatureIgnite(UnitDouble temperature) { d_temperature = temperature; }

            public boolean equals(Object o) {
                return o instanceof TemperatureIgnite
                    && d_temperature.equals(((TemperatureIgnite)o).d_temperature);
            }

            public int hashCode() { return d_temperature.hashCode(); }
        }

        public final HeatRelease d_heatRelease;
        /** nullable */
        public final UnitDouble d_heatOfVap;
        public final IIgnition d_ignition;

        /** The default heat release, no heat of vaporization, burning from the start. */
        public ManualReac() {
            this(new HeatRelease(), SIUS.newud(0.0, UnitSystem.HEAT_OF_VAPORIZATION), new ImmediateIgnite());
        }

        public ManualReac(HeatRelease heatRelease, UnitDouble heatOfVap, IIgnition ignition) {
            d_heatRelease = heatRelease;
            d_heatOfVap = heatOfVap;
            d_ignition = ignition;
        }

        public boolean invokesMixFrac() { return d_heatRelease.invokesMixFrac(); }

        public boolean equals(Object o) {
            if (!(o instanceof ManualReac)) return false;
            ManualReac that = (ManualReac)o;
            return d_heatRelease.equals(that.d_heatRelease)
                && theUtil.equal(d_heatOfVap, that.d_heatOfVap)
                && d_ignition.equals(that.d_ignition);
        }

        public int hashCode() { return d_ignition.hashCode(); }
    }
}
