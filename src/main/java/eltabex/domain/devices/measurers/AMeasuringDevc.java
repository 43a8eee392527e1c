/*
 * Shared base for measuring devices: it holds the Measurement being made and exposes one output
 * pin through which the measured value reaches connected inputs. Changing the measurement first
 * updates the units of connected double input pins, then stores it and raises a change event. The
 * inner MeasureReplacer reacts when dependencies in the domain are swapped: it replaces this
 * device's measurement, or removes the device when the measurement is replaced by nothing. The
 * output pin's source is the owning device, re-pointed on clone and on deserialization so a copied
 * or loaded pin refers to a device.
 */
package eltabex.domain.devices.measurers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/** Base class for devices which measure something in the domain.
 */
public abstract class AMeasuringDevc extends ASourceDevice
    implements IDirectDependent, IMeasurer
{
    static final long serialVersionUID = 1L;

    /**
     * Construct.
     * @param name
     * @param measurement
     */
    public AMeasuringDevc(String name, Measurement measurement)
    {
        super(name);

        d_measurement = measurement;
        d_outPin = new QuantOutPin();
    }

    @Override
    public Object clone()
    {
        // super.clone copies the pin reference as is, so the pin is cloned again with ret as its
        // source to make the copy's pin report the copy rather than this device.
        AMeasuringDevc ret = (AMeasuringDevc)super.clone();
        ret.d_outPin = (IOutPin)d_outPin.clone(ret);
        return ret;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AMeasuringDevc &&
            super.equals(o) &&
            d_measurement.equals(((AMeasuringDevc)o).d_measurement);
    }

    @Override
    public boolean isMixFracOnly()
    {
        return getMeasurement().isMixFracOnly();
    }

    @Override
    public List<? extends IOutPin> getOutputPins()
    {
        // Fixed-size single-element list: each measuring device has exactly one output pin.
        return Arrays.asList(d_outPin);
    }

    /**
     * Return the measurement being made.
     * @return the measurement being made.
     */
    @Override
    public Measurement getMeasurement()
    {
        return d_measurement;
    }

    /** Set the measurement to make.
     * @param measurement the measurement to make.
     */
    public void setMeasurement(Measurement measurement)
    {
        // The null check runs only with assertions enabled; an equal measurement makes the call a
        // no-op, with no unit update and no change event.
        assert measurement != null;
        if (!d_measurement.equals(measurement))
        {

            // If the units have changed, update connected InDoublePins...
            if (getDomain() != null)
            {
                // The reverse snapshot yields the objects that depend on this device, such as
                // input pins wired to its output; this runs before d_measurement changes, while
                // the old links are still in place.
                DepSnapshot snapshot =
                    getDomain().takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);
                Set<IDirectDependent> connectedObjs =
                    snapshot.getDependents(this);

                // The new unit comes from the application's unit system for the new measurement's
                // unit type; only IDoubleInPin dependents receive it.
                Unit newUnit =
                    EltaBex.getApp().getUnitSystem().getUnit(
                        measurement.getUnitType());

                for (IDirectDependent connectedObj : connectedObjs)
                    if (connectedObj instanceof IDoubleInPin)
                        ((IDoubleInPin)connectedObj).updateInputUnit(newUnit);
            }

            // Stored after the pin units are updated, so listeners of the change event find both
            // already consistent.
            d_measurement = measurement;
            changedEvt();
        }
    }

    /**
     * Adapts MeasurementReplacer to this device; a fresh instance is built for each call, so it is
     * created with the device's current domain.
     */
    private class MeasureReplacer extends MeasurementReplacer
    {
        public MeasureReplacer()
        {
            super(AMeasuringDevc.this.getDomain(), AMeasuringDevc.this);
        }

        @Override
        protected boolean monitorsMeasure(Measurement measure)
        {
            // Only this device's own measurement is treated as monitored.
            return d_measurement.equals(measure);
        }

        @Override
        protected Task taskReplaceMsr(final Measurement oldMeasure,
                                      Measurement newMeasure)
        {
            // A null replacement means the measurement goes away: the device is removed from its
            // domain's devices, or, with no domain, an empty task is returned.
            if (newMeasure == null)
            {
                if (AMeasuringDevc.this.getDomain() != null)
                {
                    return AMeasuringDevc.this.getDomain().getDevices().taskRemove(
                        AMeasuringDevc.this, null);
                }

                return EmptyTask.INSTANCE;
            }
            else
            {
                // Otherwise an AReplaceRefTask built from the old and new measurement; its set
                // writes the field directly and raises a change event.
                Task task = new AReplaceRefTask<Measurement>(oldMeasure, newMeasure)
                {
                    @Override
                    protected void set(Measurement  measure)
                    {
                        d_measurement = measure;
                        AMeasuringDevc.this.changedEvt();
                    }
                };
                return task;
            }
        }
    }
    
    @Override
    public void takeDepSnapshot(DepSnapshot snapshot)
    {
        assert d_measurement != null;

        // Records that this device depends on the source of its measurement, which is how
        // dependency snapshots link the two.
        snapshot.add(this, d_measurement.getSource());
    }

    @Override
    public <T extends IPyroObject>
        void removeInvalidReplacements(final T source, final Set<T> replacements)
    {
        // Delegates to a MeasureReplacer bound to this device and its domain.
        MeasureReplacer replacer = new MeasureReplacer();
        replacer.removeInvalidReplacements(source, replacements);
    }

    @Override
    public Task taskReplaceDep(IPyroObject oldObject, IPyroObject newObject)
    {
        MeasureReplacer measureReplacer = new MeasureReplacer();
        
        return measureReplacer.taskReplaceDep(oldObject, newObject);
    }

    /**
     * The measurement to be made.
     */
    private Measurement d_measurement;

    /**
     * Represents this object's output pin.
     */
    private class QuantOutPin extends APyroObject
        implements IDoubleOutPin
    {
        static final long serialVersionUID = 1L;

        public QuantOutPin()
        {
            // A new pin is attached to the enclosing device.
            d_source = AMeasuringDevc.this;
        }

        private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
        {
            // Fall back to the owning device if no source was stored.
            stream.defaultReadObject();

            if (d_source == null)
                d_source = AMeasuringDevc.this;
        }

        @Override
        public ISignalSource getAttachedSource()
        {
            return d_source;
        }

        @Override
        public String getName()
        {
            return Intl.__("OUT");
        }

        @Override
        public Task taskSetName(String name)
        {
            // The pin's name is always the localized OUT label, so renaming returns an empty task.
            return new EmptyTask();
        }

        @Override
        public int getUnitType()
        {
            // The unit type is read from the current measurement on every call, so it follows
            // setMeasurement and replacements.
            return d_measurement.getUnitType();
        }

        @Override
        public boolean equals(Object o)
        {
            // Pins are equal when attached to equal sources; hashCode is built from the same
            // source, so the two stay consistent.
            return o instanceof QuantOutPin &&
                getAttachedSource().equals(
                    ((QuantOutPin)o).getAttachedSource());
        }

        @Override
        public Object clone(ISignalSource source)
        {
            // Shallow copy re-pointed at the given source; AMeasuringDevc.clone passes the new
            // device here.
            QuantOutPin ret = (QuantOutPin)super.clone();
            ret.d_source = source;
            return ret;
        }

        @Override
        public void setSource(ISignalSource source)
        {
            d_source = source;
        }

        @Override
        public int hashCode()
        {
            return 160596815 + getAttachedSource().hashCode();
        }

        private ISignalSource d_source;
    }

    private IOutPin d_outPin;
}
