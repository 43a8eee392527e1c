/*
 * Turns each complete control object into an FDS CTRL record whose FUNCTION_TYPE encodes the
 * control kind, and writes any ramps those records reference. render dispatches on the concrete
 * type to a per-kind method. Every record is obtained through the shared PinConnectionRenderer,
 * which decides whether the record is produced, and input links are registered with that same
 * renderer rather than written here. Integer comparisons take their inputs from the SumOp feeding
 * them, so SumOp itself gets no record. Double comparisons and custom controls become CUSTOM
 * records; each has a step-shaped ramp over the input's units, collected in a map and written at
 * the end of render.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.AIntCompareOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.IntEqualOp;
import eltabex.domain.controls.IntGreaterThanOp;
import eltabex.domain.controls.IntLessThanOp;
import eltabex.domain.controls.IntNotEqualOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class ControlRenderer extends AFDS5UniqueRenderer
{
   /**
    * Shared with the other renderers built by FDS5Renderer; it creates each CTRL record (see
    * newControlRec) and receives the input pins to be written as INPUT_ID (see markInputs).
    */
   private final PinConnectionRenderer d_pinConnections;
   
   public ControlRenderer(FDSNameMap names, PinConnectionRenderer pinConnections)
   {
      super(names);
      d_pinConnections = pinConnections;
   }

   /**
    * Registers IControl as the handled type; render then skips incomplete controls and SumOp
    * itself.
    */
   @Override
   public void getPyroTypes(Set<Class<? extends IPyroObject>> types)
   {
      types.add(IControl.class);
   }

   @Override
   public boolean render(PrintWriter out,
                         FDSRenderProps props,
                         IPyroObject object)
   {
      IControl ctrl = (IControl)object;
      
      // An incomplete control produces no record and no ramp.
      if (ctrl.isIncomplete())
      {
         return false;
      }
      
      // Filled only by the CUSTOM and double-compare paths, keyed by the ramp ID that is also
      // written into the record's RAMP_ID.
      Map<String, Ramp> ramps = new HashMap<String, Ramp>();
      
      // SumOp gets no record of its own: an integer comparison fed by a SumOp takes that SumOp's
      // inputs as its own (see newIntCompareOp).
      if (!(ctrl instanceof SumOp))
      {
            if (ctrl instanceof IntGreaterThanOp)
            {
               renderIntGreaterThanOp((IntGreaterThanOp)ctrl);
            }
            else if (ctrl instanceof IntLessThanOp)
            {
               renderIntLessThanOp((IntLessThanOp)ctrl);
            }
            else if (ctrl instanceof IntEqualOp)
            {
               renderIntEqualOp((IntEqualOp)ctrl);
            }
            else if (ctrl instanceof IntNotEqualOp)
            {
               renderIntNotEqualOp((IntNotEqualOp)ctrl);
            }
            else if (ctrl instanceof DblGreaterThanOp)
            {
               renderDblCompareOp(ramps, (DblGreaterThanOp)ctrl, false);
            }
            else if (ctrl instanceof DblLessThanOp)
            {
               renderDblCompareOp(ramps, (DblLessThanOp)ctrl, true);
            }
            else if (ctrl instanceof AndOp)
            {
               renderAndOp((AndOp)ctrl);
            }
            else if (ctrl instanceof OrOp)
            {
               renderOrOp((OrOp)ctrl);
            }
            else if (ctrl instanceof NotOp)
            {
               renderNotOp((NotOp)ctrl);
            }
            else if (ctrl instanceof LatchCtrl)
            {
               renderLatchCtrl((LatchCtrl)ctrl);
            }
         else if (ctrl instanceof CustomCtrl)
            {
         renderCustomCtrl(ramps, (CustomCtrl)ctrl);
            }
            else if (ctrl instanceof TimeDelayCtrl)
            {
               renderTimeDelayCtrl((TimeDelayCtrl)ctrl);
            }
         else if (ctrl instanceof DeadbandCtrl)
            {
            renderDeadbandCtrl((DeadbandCtrl)ctrl);
            }
            else
            {
               // Reached only for an IControl type not listed above; with assertions disabled,
               // such a control is skipped without output.
               assert false;
            }
      }
      
      // Hands the ramps collected for this one control, together with out, to RampRenderer after
      // the record that names them has been built.
      RampRenderer.render(out, props, ramps);
      
      // The result is false on every path, including when a record was generated.
      return false;
   }
   
   /**
    * Produces a DEADBAND record whose SETPOINT is the pair (lower, upper), with LATCH and
    * INITIAL_STATE both false.
    */
   public void renderDeadbandCtrl(DeadbandCtrl ctrl)
   {
      FDSRenderRecord rec =
         newControlRec(ctrl, "DEADBAND");
      
      if (rec == null)
      {
         return;
      }
      
      // ensures that lower/upper DB bounds are in the
      // units of the connected input
      
      IDoubleOutPin dblPin = getDoubleInput(ctrl);
      assert (dblPin != null);
      
      // The bounds are converted into the SI unit of the input's unit type, so they are on the
      // same scale as the values the input emits. This needs exactly one double-valued input
      // connection.
      Unit deadbandUnit = SIUS.unit(dblPin.getUnitType());
      Double lo = ctrl.getLowerBound().getValue(deadbandUnit);
      Double hi = ctrl.getUpperBound().getValue(deadbandUnit);
      
      rec.setValue("SETPOINT", new FDSArray(lo, hi), false);
      rec.setValue("INITIAL_STATE", false, false);
      rec.setValue("LATCH", false, false);
      markInputs(rec, ctrl);
   }
   
   /**
    * DELAY is taken directly from the control's time delay; LATCH and INITIAL_STATE are both
    * false.
    */
   public void renderTimeDelayCtrl(TimeDelayCtrl ctrl)
   {
      FDSRenderRecord rec =
         newControlRec(ctrl, "TIME_DELAY");
      
      if (rec == null)
      {
         return;
      }
      
      rec.setValue("DELAY", ctrl.getTimeDelay());
      rec.setValue("LATCH", false, false);
      rec.setValue("INITIAL_STATE", false, false);
      markInputs(rec, ctrl);
   }
   
   public void renderCustomCtrl(Map<String, Ramp> ramps,
                                CustomCtrl ctrl)
   {
      // The initial state is passed negated because newCustomRamp negates inputState again. The
      // ramp therefore starts at the initial state below the first trip value and flips at each
      // trip value.
      Ramp ramp = newCustomRamp(
         ctrl,
         !ctrl.getInitialState(),
         ctrl.getTripValues());
      
      newCustomRecord(ctrl, ramp, ramps);
   }
   
   public void renderDblCompareOp(Map<String, Ramp> ramps,
                                  ADblCompareOp ctrl,
                                  boolean lessThan)
   {
      // lessThan chooses the starting level. For less-than, the output is +1 below N and -1 above
      // it; for greater-than, the reverse. With N = 5 and resolution 0.25 (the float spacing at 5
      // being no larger), greater-than gives the entries (4.75, -1) and (5.25, +1).
      Ramp ramp = newCustomRamp(
         ctrl,
         !lessThan,
         Arrays.asList(ctrl.getN()));
      
      newCustomRecord(ctrl, ramp, ramps);
   }
   
   /**
    * Builds the CUSTOM record and, when a ramp exists, stores the ramp in ramps under an ID
    * derived from the record's ID and links it via RAMP_ID. If no record is generated, the ramp is
    * dropped and null is returned. A null ramp still yields a record, but without RAMP_ID.
    */
   private FDSRenderRecord newCustomRecord(IControl ctrl,
                                           Ramp ramp,
                                           Map<String, Ramp> ramps)
   {
      FDSRenderRecord rec =
         newControlRec(ctrl, "CUSTOM");
      
      if (rec == null)
      {
         return null;
      }
      
      if (ramp != null)
      {
         String rampID = RampRenderer.createID(
            getNameMap(), (String)rec.get("ID"), "RAMP");
         
         ramps.put(rampID, ramp);
         rec.setValue("RAMP_ID", rampID);
      }
      
      rec.setValue("LATCH", false, false);
      rec.setValue("INITIAL_STATE", false, false);
      markInputs(rec, ctrl);
      return rec;
   }
   
   /**
    * Returns the source pin only when the input pin has exactly one connection and that connection
    * is double-valued; zero connections, several, or a non-double source give null.
    */
   private IDoubleOutPin getDoubleInput(IControl ctrl)
   {
      final Set<IOutPin> connections =
         ctrl.getInputPin().getConnections();
      
      if (connections.size() == 1 &&
          connections.iterator().next() instanceof IDoubleOutPin)
      {
         return (IDoubleOutPin)connections.iterator().next();
      }
      
      return null;
   }
   
   /**
    * Builds a step ramp mapping the input value, in the input's SI unit, to +1 or -1. Each trip
    * value t contributes two points: t - resolution at the old level and t + resolution at the new
    * level, so the output toggles across every trip value. Returns null when there are no trip
    * values or no single double input.
    */
   private Ramp newCustomRamp(IControl ctrl,
                              boolean inputState,
                              final Collection<UnitDouble> tripValues)
   {
      if (tripValues.isEmpty())
      {
         return null;
      }
      
      IDoubleOutPin dblPin = getDoubleInput(ctrl);
      
      if (dblPin == null)
      {
         return null;
      }
      
      // ensures that trip values are in the units of the connected input
      int custCtrlUnitType = dblPin.getUnitType();
      Unit customCtrlUnit = SIUS.unit(custCtrlUnitType);
      
      // calc a discretization resolution that will
      // surely include all of the trip point values...
      double resolution = 0.25;
      
      // With one trip value, 0.25 is kept unless the float spacing at that value exceeds it. In
      // that case four times the spacing is used, so the two ramp points sit clear of the trip
      // value in single precision.
      if (tripValues.size() == 1)
      {
         // for a single trip point, the resolution will
         // depend on how accurately that trip point can be
         // represented in single precision
         
         float fFltRes = theUtil.floatResolution(
            (float)tripValues.iterator().next().getValue(customCtrlUnit));
         
         if (fFltRes > resolution)
         {
            resolution = 4*fFltRes;
         }
      }
      else
      {
         // Starting at 1 caps the resolution at 0.25 even when every gap is wider. Example: trip
         // values 2, 2.4 and 3 have gaps 0.4 and 0.6, so the resolution is 0.1 and the ramp points
         // are 1.9/2.1, 2.3/2.5 and 2.9/3.1, which never overlap.
         double minTripPtGap = 1;
         
         // we'll set the resolution to be 1/4 of the
         // smallest gap between trip points
         Iterator<UnitDouble> itr = tripValues.iterator();
         
         double prevTripPt = itr.next().getValue(customCtrlUnit);
         
         while (itr.hasNext())
         {
            final double curTripPt =
               itr.next().getValue(customCtrlUnit);
            
            double currentGap = curTripPt - prevTripPt;
            
            // Trip values must be strictly increasing in iteration order; a zero gap would put t +
            // resolution after the next t - resolution, leaving the points out of order.
            assert (currentGap > 0);
            
            if (currentGap < minTripPtGap)
            {
               minTripPtGap = currentGap;
            }
            
            prevTripPt = curTripPt;
         }
         
         resolution = 0.25*minTripPtGap;
      }
      
      // The level below the first trip value is the negation of inputState.
      boolean currentOutputState = !inputState;
      // Holds two entries per trip value.
      final List<Ramp.Entry> rampEntries =
         new ArrayList<Ramp.Entry>(2*tripValues.size());
      
      for (UnitDouble tripPoint : tripValues)
      {
         final double inputValue = tripPoint.getValue(customCtrlUnit);
         
         // we need a ramp value to represent the
         // current value of our output state
         UnitDouble oldRampVal =
            customStateToRampVal(currentOutputState);
         
         // create the ramp point representing where
         // the output was before the trip point...
         Ramp.Entry r = new Ramp.Entry(
            new UnitDouble(inputValue - resolution, customCtrlUnit),
            oldRampVal
         );
         
         rampEntries.add(r);
         
         currentOutputState = !currentOutputState;
         
         oldRampVal = customStateToRampVal(currentOutputState);

         // create the ramp point representing where
         // the output goes after the trip point...
         r = new Ramp.Entry(
            new UnitDouble(inputValue + resolution, customCtrlUnit),
            oldRampVal
         );
         
         rampEntries.add(r);
      }

      // X values carry the input's unit type; Y values are unitless ±1.
      return new Ramp(rampEntries, custCtrlUnitType, UnitSystem.UNITLESS);
   }
   
   /**
    * Encodes an output state as +1 for true or -1 for false, without a unit.
    */
   private UnitDouble customStateToRampVal(boolean state)
   {
      return state
                  ? new UnitDouble(1, Unit.ONE)
                  : new UnitDouble(-1, Unit.ONE);
   }
   
   /**
    * For integers, x > N equals x >= N + 1; for example, N = 2 becomes AT_LEAST 3.
    */
   public void renderIntGreaterThanOp(IntGreaterThanOp op)
   {
      newIntCompareOp(
         op,
         "AT_LEAST",
         op.getN() + 1 /* N is strictly-greater-than, but to use
                          ATLEAST we need to increment the value */,
         false);
   }
   
   /**
    * x < N is the negation of x >= N, so it is expressed as AT_LEAST N with negatedOp set.
    */
   public void renderIntLessThanOp(IntLessThanOp op)
   {
      newIntCompareOp(
         op,
         "AT_LEAST",
         op.getN(),
         true /* op is negated (i.e., op = ~atleast) */);
   }
   
   public void renderIntEqualOp(IntEqualOp op)
   {
      newIntCompareOp(
         op,
         "ONLY",
         op.getN(),
         false);
   }
   
   /**
    * x != N is ONLY N with negatedOp set.
    */
   public void renderIntNotEqualOp(IntNotEqualOp op)
   {
      newIntCompareOp(
         op,
         "ONLY",
         op.getN(),
         true /* op is negated (i.e., op = ~only) */);
   }
   
   /**
    * Builds an integer comparison record with N, LATCH false and INITIAL_STATE equal to negatedOp,
    * which is how the less-than and not-equal forms invert AT_LEAST and ONLY.
    */
   private FDSRenderRecord newIntCompareOp(AIntCompareOp op,
                                  String ctrlType,
                                  int nVal,
                                  boolean negatedOp)
   {
      FDSRenderRecord rec = newControlRec(op, ctrlType);
      
      if (rec == null)
      {
         return null;
      }
      
      rec.setValue("N", nVal, true);
      rec.setValue("LATCH", false, false);
      rec.setValue("INITIAL_STATE", negatedOp, false);
      
      // The inputs come from the SumOp feeding this comparison, not from the comparison's own
      // input pin; with zero or several sources, no inputs are marked.
      Set<ISignalSource> compareSrcs = op.getInputPin().getConnectedSources();
      
      if (compareSrcs.size() == 1)
      {
         ISignalSource compareSrc = compareSrcs.iterator().next();
         assert (compareSrc instanceof SumOp);
         markInputs(rec, (SumOp)compareSrc);
      }
      
      return rec;
   }
   
   public void renderAndOp(AndOp op)
   {
      newLogicRecord(op, "ALL");
   }
   
   public void renderOrOp(OrOp op)
   {
      newLogicRecord(op, "ANY");
   }
   
   public void renderNotOp(NotOp op)
   {
      FDSRenderRecord rec = newLogicRecord(op, "ALL");
      
      if (rec == null)
      {
         return;
      }
      
      // NOT is an ALL record whose INITIAL_STATE is set to true after newLogicRecord has written
      // false.
      rec.setValue("INITIAL_STATE", true);
   }
   
   public void renderLatchCtrl(LatchCtrl op)
   {
      FDSRenderRecord rec = newLogicRecord(op, "ALL");
      
      if (rec == null)
      {
         return;
      }
      
      // A latch is an ALL record whose LATCH is set to true after newLogicRecord has written
      // false.
      rec.setValue("LATCH", true);
   }
   
   /**
    * Common base for logic records: FUNCTION_TYPE as given, LATCH and INITIAL_STATE false, and
    * inputs from the control's own input pin. It returns null when no record is generated, so
    * callers must check before overriding fields.
    */
   private FDSRenderRecord newLogicRecord(IControl op, String fxnType)
   {
      FDSRenderRecord rec = newControlRec(op, fxnType);
      
      if (rec == null)
      {
         return null;
      }
      
      rec.setValue("INITIAL_STATE", false, false);
      rec.setValue("LATCH", false, false);
      markInputs(rec, op);
      
      return rec;
   }
   
   /**
    * Registers the sink's input pin with the shared PinConnectionRenderer against rec's INPUT_ID
    * field, instead of writing inputs here.
    */
   private void markInputs(FDSRenderRecord rec, ISignalSink ctrl)
   {
      d_pinConnections.markForInputRetrieval(
         ctrl.getInputPin(), rec, "INPUT_ID", "INPUT_ID");
   }
   
   private FDSRenderRecord newControlRec(IControl ctrl,
                                         String fxnType)
   {
      // Only the first output pin is used. generateRecord's flag decides whether a record exists,
      // and every caller returns early on null.
      IOutPin ctrlPin = ctrl.getOutputPins().get(0);
      final
      Pair<FDSRenderRecord, Boolean> ctrlRecStatus =
         d_pinConnections.generateRecord(ctrlPin, "CTRL", "ID");
      
      if (!ctrlRecStatus.v2)
      {
         return null;
      }
      
      ctrlRecStatus.v1.setValue("FUNCTION_TYPE", fxnType);
      return ctrlRecStatus.v1;
   }
}
