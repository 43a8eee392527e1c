package eltabex.domain.devices.sprayers;

import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/** A sprinkler device.
 */
public class Sprinkler extends ASprayer implements IDirectDependent {
    
    //for Java serialization
    static final long serialVersionUID = 1;
    
    //////////////////////////////////////////////////////////////////////

    /** The model that defines how the sprinkler links behave. */
    private LinkModel d_linkModel;
    
    /** The dry pipe that will activate this device. */
    private DryPipe d_dryPipe;
    
    //////////////////////////////////////////////////////////////////////

    /** Constructor from the name and the model.
     * 
     * @param name the name for the new sprinkler.
     * @param model the model for the new sprinkler.
     * @param linkModel linkModel for the new sprinkler.
     * @param loc the initial location for the new sprinkler.
     * @pre name is not null.
     * @pre model is not null.
     * @pre linkModel is not null.
     * @pre loc is not null.
     */
    public Sprinkler(String name, SprayModel model, LinkModel linkModel, 
            FreePointLoc loc) {
        // A new sprinkler has no dry pipe; only setDryPipe or a dependency replacement assigns
        // one.
        super(name, model, loc);
        
        d_linkModel = linkModel;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Sprinkler)) {
            return false;
        }
        Sprinkler dev = (Sprinkler) o;
        
        // d_linkModel is dereferenced here, so a sprinkler built with a null link model throws
        // instead of returning false.
        return super.equals(o) && d_linkModel.equals(dev.d_linkModel) &&
            theUtil.equal(d_dryPipe, dev.d_dryPipe);
    }
    
    //////////////////////////////////////////////////////////////////////

    /** Gets the drypipe that will activate this sprinkler.
     * 
     * @return if not null, the drypipe that will activate this sprinkler.
     */
    public DryPipe getDryPipe() { return d_dryPipe; }
    
    /** Sets the drypipe that will activate this sprinkler. This method 
     * performs no error checking.
     * 
     * @param pipe the drypipe that will activate this sprinkler. May by null
     * to unset the current drypipe.
     */
    public void setDryPipe(DryPipe pipe) {
        // Assign before changedEvt so listeners notified by the event read the new pipe. Null
        // clears the pipe.
        d_dryPipe = pipe;
        changedEvt();
    }
    
    //////////////////////////////////////////////////////////////////////

    /** Gets the current link model.
     * 
     * @return the current link model.
     */
    public LinkModel getLinkModel() {
        return d_linkModel;
    }
    
    /** Sets the link model.
     * 
     * @param model the new link model.
     * @pre model is not null.
     */
    public void setLinkModel(LinkModel model) {
        d_linkModel = model;
        changedEvt();
    }
    
    /** Gets the task that will set the link model.
     * 
     * @param model the new link model.
     * @pre model is not null.
     * @return the task.
     */
    public Task taskSetLinkModel(LinkModel model) {
        // The task calls set with whichever model it applies; routing it through setLinkModel
        // makes that change fire changedEvt too.
        return new AReplaceRefTask<LinkModel>(d_linkModel, model) {
            @Override
            protected void set(LinkModel s) {
                Sprinkler.this.setLinkModel(s);
            }
        };
    }
    
    @Override
    public void takeDepSnapshot(DepSnapshot snapshot) {
        super.takeDepSnapshot(snapshot);
        
        // A link model is handled as either a TraditionalModel or a QuantityModel; any other
        // LinkModel subclass fails the cast below with a ClassCastException.
        if (d_linkModel instanceof TraditionalModel) {
            TraditionalModel model = (TraditionalModel) d_linkModel;
            snapshot.add(this, model.d_link);
        } else {
            QuantityModel model = (QuantityModel) d_linkModel;
            // A quantity-driven sprinkler depends on the object that produces its measurement, not
            // on the measurement itself.
            snapshot.add(this, model.d_quantity.getSource());
        }
        
        // The dry pipe is optional, so it is recorded only when set.
        if (d_dryPipe != null) {
            snapshot.add(this, d_dryPipe);
        }
    }
    
    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T original,
            Set<T> replacements) {
        
        // Branch order matters: an object that is both a SprinklerLinkModel and an IMsrProducer is
        // treated as a link.
        if (original instanceof SprinklerLinkModel) {
            Util.removeAllNotOfType(
                replacements, SprinklerLinkModel.class, false
            );
        } else if (original instanceof IMsrProducer) {
            // MeasureReplacer casts d_linkModel to QuantityModel in its callbacks.
            new MeasureReplacer().removeInvalidReplacements(
                    original, replacements
            );
        } else if (original instanceof DryPipe) {
            Util.removeAllNotOfType(
                    replacements, DryPipe.class, false
                );
        } else {
            super.removeInvalidReplacements(original, replacements);
        }
    }
    
    @Override
    public Task taskReplaceDep(IPyroObject original, IPyroObject replacement) {
        if (original instanceof SprinklerLinkModel) {
            // A null replacement means the link is being deleted; a sprinkler cannot exist without
            // a link model, so the sprinkler itself is removed. Outside a domain there is nothing
            // to remove.
            if (replacement == null) {
                return getDomain() == null ? EmptyTask.INSTANCE :
                    getDomain().getDevices().taskRemove(this, null);
            } 
            
            // The cast relies on removeInvalidReplacements having kept only SprinklerLinkModel
            // replacements. The new model takes the defaults (initState false, latch true), so the
            // old initState and latch are not carried over.
            SprinklerLinkModel newLink = (SprinklerLinkModel) replacement;
            TraditionalModel model = new TraditionalModel(newLink);
            return taskSetLinkModel(model);
        } else if (original instanceof IMsrProducer) {
            return new MeasureReplacer()
                .taskReplaceDep(original, replacement);
        } else if (original instanceof DryPipe) {
            // A null DryPipe replacement simply clears the pipe, because setDryPipe accepts null.
            return new AReplaceRefTask<DryPipe>(original, replacement) {
                @Override
                protected void set(DryPipe s) {
                    Sprinkler.this.setDryPipe(s);
                }
            };
        }
        
        // Other dependency types are left to ASprayer.
        return super.taskReplaceDep(original, replacement);
    }
    
    //////////////////////////////////////////////////////////////////////
    // inner classes

    /** A LinkModel that defines how the link will act based on a quantity. 
     */
    public static class QuantityModel extends LinkModel {

        //for Java serialization
        static final long serialVersionUID = 1;
        
        public final Measurement d_quantity;
        public final UnitDouble d_setPoint;
        
        public QuantityModel(Measurement quantity, UnitDouble setPoint) {
            // Defaults: not activated initially, and latched.
            this(quantity, setPoint, false, true);
        }
        
        public QuantityModel(Measurement quantity, UnitDouble setPoint, 
                boolean initState, boolean latch)
        {
            super(initState, latch);
            
            d_quantity = quantity;
            d_setPoint = setPoint;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof QuantityModel)) {
                return false;
            }
            QuantityModel model = (QuantityModel) o;
            
            return super.equals(o) && d_quantity.equals(model.d_quantity) &&
                d_setPoint.equals(model.d_setPoint);
        }
        
        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal models hash alike.
            return super.hashCode() + 0x62347fa3 + d_quantity.hashCode() + 
                d_setPoint.hashCode();
        }
        
        public static int getOutputType() {
            return Measurement.DEVICE_1D;
        }
        
        public static int getQuantityType() {
            return Measurement.GAS;
        }
        
        public static boolean isMeasurementValid(Measurement measure) {
            // getOutputTypes is tested as a bit mask. For example, output types 3 give 3 & 1 = 1,
            // which passes if the type is also 0. Output types 2 give 0, which fails.
            return (measure.getOutputTypes() & getOutputType()) == 
                getOutputType() && measure.getType() == getQuantityType();
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////
    
    /** A LinkModel that defines how the link will act based on a device/link 
     * reference. 
     */
    public static class TraditionalModel extends LinkModel {
        
        //for Java serialization
        static final long serialVersionUID = 1;
        
        public final SprinklerLinkModel d_link;
        
        public TraditionalModel(SprinklerLinkModel link) {
            // Same defaults as QuantityModel: initState false, latch true.
            this(link, false, true);
        }
       
        public TraditionalModel(SprinklerLinkModel link, boolean initState, 
                boolean latch)
        {
            super(initState, latch);
            
            d_link = link;
        }
        
        @Override
        public boolean equals(Object o) {
            // Checking instanceof first keeps the cast from throwing on other LinkModel kinds.
            // super.equals compares initState and latch.
            return o == this || 
                (o instanceof TraditionalModel && super.equals(o) &&
                 d_link.equals(((TraditionalModel) o).d_link));
        }
        
        @Override
        public int hashCode() {
            return super.hashCode() + 0x338472df + d_link.hashCode();
        }
    }
    
    //////////////////////////////////////////////////////////////////////

    /** Defines how the device will act based on some state. 
     */
    public static abstract class LinkModel implements Serializable {
        
        //for Java serialization
        static final long serialVersionUID = 1;
       
        /** The initial state of the link (true means activated). */
        public final boolean d_initState;
        
        /** Whether or not to latch the link state. */
        public final boolean d_latch;
        
        /** Constructor from the LinkModel parameters.
         * 
         * @param initState the initial state of the link (true means 
         * activated).
         * @param latch whether or not to latch the link state.
         */
        public LinkModel(boolean initState, boolean latch) {
            // Both fields are final. To change a sprinkler's behaviour, build a new model and
            // install it with setLinkModel.
            d_initState = initState;
            d_latch = latch;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof LinkModel)) {
                return false;
            }
            LinkModel model = (LinkModel) o;
            
            return d_initState == model.d_initState &&
                d_latch == model.d_latch;
        }
        
        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal models hash alike.
            return 0x009283fa + theUtil.hashCode(d_initState) + 
                theUtil.hashCode(d_latch);
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    
    /** Replaces measurement-based device references.
     */
    private class MeasureReplacer extends MeasurementReplacer {
        public MeasureReplacer() {
            // getDomain is read once at construction. Callers create a fresh replacer per call so
            // it sees the current domain.
            super(Sprinkler.this.getDomain(), 
                    Sprinkler.this);
        }

        @Override
        protected boolean monitorsMeasure(Measurement msr) {
            // Only valid while the sprinkler uses a QuantityModel; otherwise the cast throws.
            QuantityModel model = (QuantityModel) d_linkModel;
            return model.d_quantity.equals(msr);
        }

        @Override
        protected Task taskReplaceMsr(Measurement original, 
                Measurement replacement) 
        {
            // Losing the measurement removes the sprinkler, as a lost link does in taskReplaceDep.
            if (replacement == null) {
                return Sprinkler.this.getDomain() == null ? EmptyTask.INSTANCE :
                    Sprinkler.this.getDomain().getDevices().taskRemove(
                            Sprinkler.this, null
                    );
            }
            Measurement newMsr = replacement;
            
            QuantityModel model = (QuantityModel) d_linkModel;
            // The set point keeps its number but takes the unit the application's unit system
            // gives the new measurement's type. The value is not converted: a set point of 74
            // stays 74 in the new unit.
            Unit unit = EltaBex.getApp().getUnitSystem()
                .getUnit(newMsr.getUnitType());
            // The two-argument constructor resets initState and latch to false and true.
            QuantityModel newModel = new QuantityModel(newMsr, 
                    new UnitDouble(model.d_setPoint.d_value, unit)
            );
            
            return Sprinkler.this.taskSetLinkModel(newModel);
        }
    }
}
