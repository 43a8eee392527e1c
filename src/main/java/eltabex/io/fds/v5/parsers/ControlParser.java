/*
 * Turns each FDS CTRL record into a chain of logic gates, or a simulation-control device, and
 * registers it with the shared PinConnParser. process picks a builder by FUNCTION_TYPE. Each
 * builder creates the first gate, hands the INPUT_ID names for that gate's input pin to
 * PinConnParser, and optionally wraps the gate in latch and NOT gates. process then registers the
 * output pin of the last gate in the chain under the control's ID. KILL and RESTART records become
 * devices added straight to the container. Deadband and custom gates are also collected in
 * d_doubleInCtrls, whose input units finish switches to SI after every record has been processed.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.Ramp;
import eltabex.domain.controls.AControl;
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
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.simctrl.RestartFileDevc;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;

/**
 * Parses FDS control records.
 * EltaBex translates FDS control logic into logic gates.
 */
public class ControlParser extends AFDS5Parser
{
	/** Extracts output signals for connecting */
	private PinConnParser d_pinConns;
	/** List of all controls that must have input unit type changes applied */
	private List<IControl> d_doubleInCtrls;		
	
	/**
	 * The PinConnParser is the same instance that device, obstruction, hole and vent parsers use,
	 * so the ID uniqueness check in process also sees their outputs.
	 */
	public ControlParser(
		FDS5ParsingInfo a_parsingInfo, PinConnParser a_pinConns)
	{
		super(a_parsingInfo);
		
		d_pinConns = a_pinConns;
		d_doubleInCtrls = new ArrayList<IControl>();
	}

	@Override
	public void getRecordTypes(Set<String> a_recordTypeAccumulator)
	{
		a_recordTypeAccumulator.add("CTRL");
	}

	@Override
	public void getUnsupportedFields(
		String a_recordType, Set<String> a_fieldAccumulator)
	{
	}
	
	/**
	 * Returns false when the record should be kept in the additional records section, as the
	 * warnings say, and true when it was converted or deliberately dropped.
	 */
	@Override
	public boolean process(FDSParseRecord a_rec) 
		throws FDSRecordFormatException 
	{
		String id = (String)a_rec.get("ID");
		// A blank or whitespace-only ID is treated like a missing one.
		if(id == null || id.trim().equals("")) {
			addWarning(
				a_rec, Intl.__("Control has no ID."), 
				Intl.__("Adding control to additional records section."));
			return false;
		}
		
		// A duplicate ID returns true, so the record is dropped rather than kept as an additional
		// record.
		if(d_pinConns.outputNameExists(id))
		{
			addWarning(
				a_rec, 
				Intl.__("CTRL ID is not unique across all controls and devices."), 
				Intl.__("Ignoring control."));
			return true;
		}
		
		String fnType = (String)a_rec.get("FUNCTION_TYPE");
		if(fnType == null)
		{
			addWarning(
				a_rec, Intl.__("Control has no function type specified."), 
				Intl.__("Adding control to additional records section."));
			return false;
		}
		
		// KILL and RESTART are devices, handled apart from the logic gates; they register no
		// output name.
		if(
			fnType.equals("KILL") ||
			fnType.equals("RESTART"))
		{
			ASimCtrlDevice devc;
			if(fnType.equals("KILL"))
				devc = parseKill(a_rec, id);
			else
				devc = parseRestart(a_rec, id);
			
			// Devices receive their INPUT_ID list the same way gates do; the pin is handed to
			// PinConnParser rather than connected here.
			d_pinConns.markInputForRetrieval(
				a_rec, devc.getInputPin(), a_rec.getList("INPUT_ID", false));
			getContainer().getDevices().taskAdd(devc).run();
			flagObjectAdded(devc);
			return true;
		}
		
		IControl ctrl = null;
		
		if(fnType.equals("ANY"))
			ctrl = parseAny(a_rec);
		else if(fnType.equals("ALL"))
			ctrl = parseAll(a_rec);
		else if(fnType.equals("ONLY"))
			ctrl = parseOnly(a_rec);
		else if(fnType.equals("AT_LEAST"))
			ctrl = parseAtLeast(a_rec);
		else if(fnType.equals("DEADBAND"))
			ctrl = parseDeadBand(a_rec);
		else if(fnType.equals("TIME_DELAY"))
			ctrl = parseTimeDelay(a_rec);
		else if(fnType.equals("CUSTOM"))
			ctrl = parseCustom(a_rec);
		//TODO:  add support for other FDS control objects
		else
		{
			addWarning(
				a_rec, 
				String.format(Intl.__("Unknown control function type, %s."), fnType), 
				Intl.__("Adding control to additional records section."));
			return false;
		}
		
		// Only parseDeadBand returns null, and that record still counts as handled. Otherwise the
		// registered pin belongs to the outermost gate, for example the NotOp when inversion
		// applies, so other records referring to this ID see the final output.
		if(ctrl != null)
			d_pinConns.addOutputName((IOutPin)ctrl.getOutputPins().get(0), id);
		return true;
	}

	/**
	 * Called through ControlParserFinisher once all CTRL records are in. Deadband and custom
	 * thresholds are built with the dimensionless Unit.ONE, and their input pins are switched to
	 * SIUS here.
	 */
	public void finish() throws FDSRecordFormatException 
	{
		for(IControl ctrl : d_doubleInCtrls)
			((IDoubleInPin)ctrl.getInputPin()).changeInputUnits(SIUS.getInstance());
	}
	
	private RestartFileDevc parseRestart(
		FDSParseRecord a_rec, String a_id)
	{
		return new RestartFileDevc(a_id);
	}
	
	private KillDevice parseKill(
		FDSParseRecord a_rec, String a_id)
	{
		return new KillDevice(a_id);
	}
	
	/**
	 * ON_BOUND maps LOWER to 0 and UPPER to 1. Any other value, or a missing SETPOINT, makes the
	 * method return null with a warning.
	 */
	private IControl parseDeadBand(FDSParseRecord a_rec)
	{
		int onBound = 0;
		String onBoundStr = (String)a_rec.get("ON_BOUND", true);
		if(onBoundStr.equals("LOWER"))
			onBound = 0;
		else if(onBoundStr.equals("UPPER"))
			onBound = 1;
		else
		{
			addWarning(
				a_rec, 
				String.format(Intl.__("Unknown on-bound, %s."), onBoundStr),
				Intl.__("Adding control to additional records."));
			return null;
		}
		
		if(!a_rec.contains("SETPOINT"))
		{
			addWarning(
				a_rec, 
				Intl.__("Deadband control has no setpoint."),
				Intl.__("Adding control to additional records."));
			return null;
		}
		// Only the first two SETPOINT entries are read; for example, SETPOINT=10.,20. gives bounds
		// 10 and 20.
		FDSArray setPoint = a_rec.getArray("SETPOINT", true); 
		
		DeadbandCtrl ctrl = new DeadbandCtrl(
			onBound,
			new UnitDouble((double)setPoint.get(0), Unit.ONE),
			new UnitDouble((double)setPoint.get(1), Unit.ONE));
		markInputRetrieval(a_rec, ctrl);
		// The raw deadband gate is listed for unit conversion, not the latch or NOT wrapper,
		// because it owns the double input pin.
		d_doubleInCtrls.add(ctrl);
		
		return parseInvertAndLatch(a_rec, ctrl);
	}
	
	/**
	 * Finds where the RAMP_ID ramp crosses zero and builds a threshold test. One crossing gives a
	 * single less-than or greater-than gate, chosen by the sign of the earliest ramp value; more
	 * crossings give a CustomCtrl. A missing ramp, or one with no crossing, throws instead of
	 * moving the record aside. This type is latched only, never inverted.
	 */
	private IControl parseCustom(
		FDSParseRecord a_rec) 
		throws FDSRecordFormatException
	{
		String rampId = (String)a_rec.get("RAMP_ID");
		if(rampId == null)
			throw new FDSRecordFormatException(
				a_rec, Intl.__("Custom control has no ramp function."));
		
		Ramp rampObj = getParsingInfo().getRamp(
			rampId, 28, 28);
		if(rampObj == null)
			throw new FDSRecordFormatException(
				a_rec,
				String.format(
					Intl.__("Could not find ramp with id, %s."), rampId));
		
		Pair<List<UnitDouble>, Boolean> ctrlInfo = parseCustomRamp(rampObj);
		if(ctrlInfo.v1.isEmpty())
			throw new FDSRecordFormatException(
				a_rec, Intl.__("Custom ramp contains no zero-crossings."));
		
		AControl ctrl = null;
		if(ctrlInfo.v1.size() == 1)
		{
			UnitDouble val = ctrlInfo.v1.iterator().next();
			if(ctrlInfo.v2.booleanValue())
				ctrl = new DblLessThanOp(val);
			else
				ctrl = new DblGreaterThanOp(val);
		}
		else
			ctrl = new CustomCtrl(ctrlInfo.v2.booleanValue(), ctrlInfo.v1);
		
		markInputRetrieval(a_rec, ctrl);
		d_doubleInCtrls.add(ctrl);
		
		return parseLatch(a_rec, ctrl);
	}
	
	/**
	 * Returns the crossing times in time order, plus whether the earliest value is non-negative.
	 * Points are keyed by time in a TreeMap, so a repeated time keeps only its last value. An
	 * empty ramp yields an empty list with false, and a single-point ramp yields an empty list.
	 */
	private Pair<List<UnitDouble>, Boolean> parseCustomRamp(Ramp a_rampObj)
	{
		Collection<Ramp.Entry> rampVals = a_rampObj.getRecords();
		
		if(rampVals.isEmpty())
			return new Pair<List<UnitDouble>, Boolean>(
				new ArrayList<UnitDouble>(), false);
		
		// Sort ramp values by time
		SortedMap<Double, Double> valMap = new TreeMap<Double, Double>();
		for(Ramp.Entry rampVal : rampVals)
			valMap.put(rampVal.t.getValueNoUnit(), rampVal.f.getValueNoUnit());
		
		List<UnitDouble> ctrlVals = new ArrayList<UnitDouble>();
		// The value at the earliest time sets the direction flag that parseCustom uses to choose
		// between the less-than and greater-than gates.
		boolean isInputGreater = 
			valMap.values().iterator().next() >= 0.;
		
		Iterator<Map.Entry<Double, Double>> i = valMap.entrySet().iterator();
		Map.Entry<Double, Double> prev = i.next();
		while(i.hasNext())
		{
			Map.Entry<Double, Double> current = i.next();
			// A crossing is a sign change between neighbours, with zero counted as non-negative;
			// for example, -1 then 0 counts, but 1 then 0 does not.
			if(current.getValue() < 0 && prev.getValue() >= 0 ||
			   current.getValue() >= 0 && prev.getValue() < 0)
			{
				// we crossed the zero function value, interpolate to find
				// where it happened in time
				
				// find line equation coefficients
				double a = 
					(current.getValue() - prev.getValue()) / 
					(current.getKey() - prev.getKey());
				// With neighbours (t=0, f=1) and (t=2, f=-1), the slope a is -1 and b = -1 -
				// (-1)(2) = 1, so the crossing is at t = -b/a = 1. a is never zero, because the
				// two values have opposite signs and the time keys are distinct.
				double b = current.getValue() - a * current.getKey();
				
				// find time where f = 0 on line
				double t = -b/a;
				
				ctrlVals.add(new UnitDouble(t, Unit.ONE));
			}
			
			prev = current;
		}
		
		return new Pair<List<UnitDouble>, Boolean>(ctrlVals, isInputGreater);
	}
	
	private IControl parseTimeDelay(FDSParseRecord a_rec)
	{
		UnitDouble delay = (UnitDouble)a_rec.get("DELAY", true);
		
		TimeDelayCtrl ctrl = new TimeDelayCtrl(delay);
		markInputRetrieval(a_rec, ctrl);
		return parseInvertAndLatch(a_rec, ctrl);
	}
	
	private IControl parseAll(FDSParseRecord a_rec)
	{
		AndOp ctrl = new AndOp();
		markInputRetrieval(a_rec, ctrl);
		return parseInvertAndLatch(a_rec, ctrl);
	}
	
	private IControl parseAny(FDSParseRecord a_rec)
	{
		OrOp ctrl = new OrOp();
		markInputRetrieval(a_rec, ctrl);
		return parseInvertAndLatch(a_rec, ctrl);
	}
	
	/**
	 * Sums the inputs and compares the sum with N. INITIAL_STATE true gives IntLessThanOp(N),
	 * otherwise IntGreaterThanOp(N-1); for example, N=3 passes 3 or 2. Because INITIAL_STATE
	 * selects the comparison here, no NotOp is added, only an optional latch.
	 */
	private IControl parseAtLeast(FDSParseRecord a_rec)
	{
		SumOp sumCtrl = new SumOp();
		markInputRetrieval(a_rec, sumCtrl);
		
		boolean isInputLowInit = (Boolean)a_rec.get("INITIAL_STATE", true);
		
		int n = a_rec.getInteger("N", true);
		
		IControl testCtrl = null;
		if(isInputLowInit)
			testCtrl = new IntLessThanOp(n);
		else
			testCtrl = new IntGreaterThanOp(n-1);
		
		testCtrl.getInputPin().connect((IOutPin)sumCtrl.getOutputPins().get(0));
		return parseLatch(a_rec, testCtrl);		
	}
	
	/**
	 * Same sum-based structure as parseAtLeast: INITIAL_STATE true selects IntNotEqualOp(N) and
	 * false selects IntEqualOp(N).
	 */
	private IControl parseOnly(FDSParseRecord a_rec)
	{
		SumOp sumCtrl = new SumOp();
		markInputRetrieval(a_rec, sumCtrl);
		
		boolean isInputLowInit = (Boolean)a_rec.get("INITIAL_STATE", true);
		int n = (Integer)a_rec.get("N", true);
		
		IControl testCtrl = null;
		if(isInputLowInit)
			testCtrl = new IntNotEqualOp(n);
		else
			testCtrl = new IntEqualOp(n);
		
		testCtrl.getInputPin().connect((IOutPin)sumCtrl.getOutputPins().get(0));
		return parseLatch(a_rec, testCtrl);
	}
	
	/**
	 * The latch is applied first, so with both options set the NotOp follows the LatchCtrl and
	 * inverts the latched output.
	 */
	private IControl parseInvertAndLatch(
		FDSParseRecord a_rec, IControl a_ctrl)
	{
		IControl out = a_ctrl;
		out = parseLatch(a_rec, out);
		out = parseInvert(a_rec, out);
		return out;
	}
	
	/**
	 * Returns a LatchCtrl fed from the given gate's first output pin, or the gate unchanged, so
	 * the caller must use the returned gate as the new chain end.
	 */
	private IControl parseLatch(
		FDSParseRecord a_rec, IControl a_ctrl)
	{
		if(a_rec.getBoolean("LATCH", true))
		{
			IControl lch = new LatchCtrl();
			lch.getInputPin().connect((IOutPin)a_ctrl.getOutputPins().get(0));
			return lch;
		}
		
		return a_ctrl;
	}
	
	private IControl parseInvert(
		FDSParseRecord a_rec, IControl a_ctrl)
	{
		if(a_rec.getBoolean("INITIAL_STATE", true))
		{
			IControl iv = new NotOp();
			iv.getInputPin().connect((IOutPin)a_ctrl.getOutputPins().get(0));
			return iv;
		}
		
		return a_ctrl;
	}
	
	/**
	 * The INPUT_ID names and the pin are handed to PinConnParser, and the connection itself is
	 * left to it.
	 */
	private void markInputRetrieval(FDSParseRecord a_rec, IControl a_ctrl)
	{
		List inputIds = a_rec.getList("INPUT_ID", false);
		
		d_pinConns.markInputForRetrieval(
			a_rec, a_ctrl.getInputPin(), inputIds);
	}
}
