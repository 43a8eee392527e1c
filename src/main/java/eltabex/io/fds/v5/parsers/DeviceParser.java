/*
 * Converts DEVC records into device objects in the container, using PROP records from the property
 * parser as defaults. process first builds the link and spray models for every PROP. It then sends
 * each DEVC, by its QUANTITY and its PROP's fields, to a builder for one device kind. For named
 * devices it wires setpoint, latch and invert controls onto their output pins and registers those
 * pins with the pin-connection parser before adding the device. Models are cached by PROP ID so
 * each PROP yields one shared model. Aspiration samplers are only recorded while parsing and are
 * linked to their aspirators in done(), once every DEVC has been added.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.INamed;
import eltabex.domain.TimeFunction;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.sprayers.ASprayer;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.particle.Particle;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitLineSeg3D;
import melvotra.units.UnitPoint3D;

/**
 * Parses device records, using the properties supplied by the property parser.
 */
public class DeviceParser extends AFDS5Parser
{

    /**
     * Collects output pins under device names so other records can connect to them, and resolves a
     * nozzle's controlling input.
     */
    private final PinConnParser d_pinConns;
    /**
     * Supplies the PROP records that act as defaults for a DEVC's model fields.
     */
    private final PropParser d_propParser;

    // Models already created, keyed by their PROP id.
    private final Map<String,HeatLinkModel> d_heatLinkModels = new HashMap<>(); 
    /**
     * Each parse*Model method checks its map first, so a PROP shared by many devices yields a
     * single model in the container.
     */
    private final Map<String, SmokeLinkModel> d_smokeLinkModels = new HashMap<>();
    private final Map<String,SprayModel> d_sprayModels = new HashMap<>();
    private final Map<String, SprinklerLinkModel> d_sprkLinkModels = new HashMap<>();
    
    /**
     * Sampler records, in parse order, waiting to be linked in done(); the companion name map is
     * identity-keyed so two records with equal contents stay distinct.
     */
    private final List<FDSParseRecord> d_aspSamplerRecs = new ArrayList<>();
    // Device names given to the sampler records, including generated ones.
    private final Map<FDSParseRecord, String> d_aspSamplerIds = new IdentityHashMap<>();
    
    /**
     * The PROP parser must already hold all PROP records when process runs, because models are
     * built from getProps() before any DEVC.
     */
    public DeviceParser(FDS5ParsingInfo parsingInfo,
			PinConnParser pinConns, PropParser propParser)
    {
	super(parsingInfo);
	
	d_pinConns = pinConns;
	d_propParser = propParser;
    }

    @Override
    public void getRecordTypes(Set<String> currTypes)
    {
	// DEVC is the only record type claimed by this parser.
	currTypes.add("DEVC");
    }

    /**
     * No DEVC field is reported as unsupported.
     */
    @Override
    public void getUnsupportedFields(String type, Set<String> fields)
    {
    }

    /**
     * Order matters: models first, then devices, then aspirator linking in done(), which needs
     * every sampler and aspirator already in the container.
     */
    @Override
    public void process(Collection<FDSParseRecord> records, Collection<FDSParseRecord> unprocessed)
	throws FDSRecordFormatException
    {
	// Models defined by PROP records are created first.
	for (Map.Entry entry : d_propParser.getProps().entrySet()) {
	    // Runs for every PROP, including ones no DEVC references, so each PROP's models are added
	    // either way.
	    processProp((String) entry.getKey(), (FDSParseRecord) entry.getValue());
	}

	for (FDSParseRecord rec : records) {
	    // Records of other types are skipped here; DEVC records that processDevc rejects are
	    // handed back through unprocessed.
	    if (rec.getType().equals("DEVC") && !processDevc(rec)) {
		unprocessed.add(rec);
	    }
	}

	// Called here rather than per record, so a sampler may name an aspirator that appears later in
	// the input.
	done();
    }

    /**
     * Returns false for any record; DEVC handling goes through the collection-based process above.
     */
    @Override
    protected boolean process(FDSParseRecord recInfo) throws FDSRecordFormatException
    {
	return false;
    }

    @Override
    protected void done() throws FDSRecordFormatException
    {
	// Now connect aspirators and their sampling lines.
	for (FDSParseRecord rec : d_aspSamplerRecs) {
	    // A sampler without DEVC_ID stays a standalone device with no sampler line.
	    String aspId = rec.get("DEVC_ID");
	    if (aspId == null) {
		continue;
	    }

	    // Uses the name given when the sampler was parsed, which may be a generated name, so
	    // auto-named samplers are still found.
	    String aspSamplerId = d_aspSamplerIds.get(rec);
	    UnitDouble flowRate = rec.get("FLOWRATE", true);
	    UnitDouble delay = rec.get("DELAY", true);

	    // The sampler was added to the container during processDevc, so it is looked up by that
	    // name.
	    AspiratorSampler aspSampler = (AspiratorSampler)getContainer().getDevices().get(aspSamplerId);
	    
	
	    Aspirator aspirator = (Aspirator)
		getContainer().getDevices().get(aspId);
	    
	    // A DEVC_ID naming no aspirator aborts processing with a format error.
	    if (aspirator == null) {
		throw new FDSRecordFormatException(rec, String.format(Intl.__("Could not find aspirator: %s"), aspId));
	    }
	    
	    
	    // Each sampler record sets one sampler line on its aspirator.
	    aspirator.setSamplerLine(new Aspirator.SamplerLine(aspSampler, flowRate, delay));
	}

    }

    /**
     * One PROP can yield both a spray model and a link model: with PART_ID and QUANTITY "SPRINKLER
     * LINK TEMPERATURE" both are built. Always returns true.
     */
    protected boolean processProp(String id, FDSParseRecord rec) throws FDSRecordFormatException
    {
	if (rec.contains("PART_ID")) {
	    parseSprayModel(rec);
	}

	// Matching is exact and case-sensitive, so "spot obscuration" must appear in lower case.
	String qty = rec.get("QUANTITY", false);
	if (qty != null && qty.equals("SPRINKLER LINK TEMPERATURE")) {
	    parseSprinklerLinkModel(rec);
	} else if (qty != null && qty.equals("LINK TEMPERATURE")) {
	    parseHeatLinkModel(rec);
	} else if (qty != null && qty.equals("spot obscuration")) {
	    parseSmokeLinkModel(rec);
	}

	return true;
    }

    /**
     * Parses the quantity of the record, falling back to the default record if the record has none.
     */
    private Measurement parseQuantity(FDSParseRecord rec, FDSParseRecord defRec,
				      String omittedQtyWarning,
				      boolean handleErrors,
				      boolean alsoTrySpecSpecies)
	throws FDSRecordFormatException
    {
	// Tracks which record supplied the quantity, so the field names passed on match that record's
	// type.
	FDSParseRecord actualRec = rec;

	String qty = rec.get("QUANTITY", false);
	if (qty == null) {
	    // With no QUANTITY on the DEVC, the PROP's QUANTITY and its SPEC_ID/PART_ID fields are
	    // used instead; if neither has one, null is returned without a warning.
	    actualRec = defRec;
	    qty = defRec.get("QUANTITY", false);
	    if (qty == null) {
		return null;
	    }
	}

	// Names of the fields that the inherited overload reads from the record.
	String quantWarn = "QUANTITY";
	String partWarn = "PART_ID";

	String specWarn;
	String matlWarn;
	// MATL_ID is offered only when the quantity comes from a DEVC; for a PROP the material field
	// is null.
	if (actualRec.getType().equals("DEVC")) {
	    specWarn = "SPEC_ID";
	    matlWarn = "MATL_ID";
	} else {
	    specWarn = "SPEC_ID";
	    matlWarn = null;
	}

	return parseQuantity(actualRec, quantWarn, partWarn, specWarn, matlWarn, 0, 
			     omittedQtyWarning, 
			     handleErrors,
			     alsoTrySpecSpecies);
    }

    /**
     * Returns true when the record is consumed, including skipped statistics, and false to move it
     * to the unprocessed collection.
     */
    protected boolean processDevc(FDSParseRecord rec) throws FDSRecordFormatException
    {
	// A DEVC with STATISTICS is a statistic, which StatisticsParser takes.
	if (rec.contains("STATISTICS")) {
	    // Returning true keeps statistics records out of the unprocessed collection.
	    return true;
	}

	String id = rec.get("ID");
	// A missing or whitespace-only ID counts as unnamed and gets a name unique among the
	// container's devices; such devices get no output pins registered below.
	boolean autoNamed = id == null || id.trim().equals("");
	if (autoNamed) {
	    id = Util.getUniqueName(getContainer().getDevices(), Intl.__("DEVC"));
	}

	FDSParseRecord propRec = null;
	String propId = rec.get("PROP_ID");

	// Without PROP_ID the default PROP record supplies the defaults.
	if (propId == null) {
	    propRec = PropParser.getDefaultProp();
	} else {
	    propRec = d_propParser.getProp(propId);
	    // A PROP_ID that names no known PROP is a format error, not a warning.
	    if (propRec == null) {
		throw new FDSRecordFormatException(rec,
						   String.format(Intl.__("PROP record, %s, could not be found."),
								 propId));
	    }
	}
	
	// The DEVC's own QUANTITY takes precedence over the PROP's.
	String qty = rec.get("QUANTITY", false);
	if (qty == null) {
	    qty = propRec.get("QUANTITY", false);
	    if (qty == null) {
		addWarning(rec,
			   Intl.__("The device type could not be determined from the DEVC or PROP record."),
			   Intl.__("Adding device to additional records section."));
		return false;
	    }
	}

	IDevice dev = null; // Devices can be signal sources, sensor, and lots of other
	                    // things simultaneously.

	if (propRec.contains("PART_ID")) {
	    // Probably a sprinkler or ranged sensor.
	    dev = parseSprayer(rec, propRec, id, qty);
	} else if (qty.equals("SPRINKLER LINK TEMPERATURE")) {
	    // Reached only when the PROP has no PART_ID; with a PART_ID the same quantity is routed to
	    // parseSprayer, which builds a full Sprinkler.
	    dev = parseSprinklerLink(rec, propRec, id);
	} else if (qty.equals("LINK TEMPERATURE")) {
	    dev = parseHeatDetector(rec, propRec, id);
	} else if (qty.equals("spot obscuration")) {
	    dev = parseSmokeDetector(rec, propRec, id);
	} else if (qty.equals("aspiration")) {
	    // Treated as an aspiration detector.
	    dev = parseAspirator(rec, propRec, id);
	} else if (qty.startsWith("MASS FLOW") || 
		   qty.startsWith("HEAT FLOW") || 
		   qty.startsWith("VOLUME FLOW")) {
	    // Prefix match, so "MASS FLOW+" and "MASS FLOW -" also land here; the trailing sign is
	    // split off in parseFlowMeasurer.
	    dev = parseFlowMeasurer(rec, propRec, id, qty);
	} else {
	    // Other quantities are resolved to a Measurement; a null result sends the record to the
	    // unprocessed collection.
	    final Measurement msr = parseQuantity(rec, propRec, 
						  Intl.__("Adding to additional records section."),
						  true, false);

	    if (msr == null) {
		return false;
	    }
    
	    // The specific measurements are tested before the generic isMeasurementValid checks, so
	    // soot density, obscuration and layer values never reach the point measurers.
	    if (msr.equals(Measurements.SOOT_DENSITY)) {
		dev = parseSootDensityDevice(rec, propRec, id);
	    } else if (msr.equals(Measurements.PATH_OBSCURATION)) {
		dev = parsePathObscurationMeasurer(rec, propRec, id);
	    } else if (msr.equals(Measurements.LAYER_HEIGHT)) {
		dev = parseLayerInfoMeasurer(rec, propRec, id, true, false, false);
	    } else if (msr.equals(Measurements.UPPER_TEMPERATURE)) {
		dev = parseLayerInfoMeasurer(rec, propRec, id, false, true, false);
	    } else if (msr.equals(Measurements.LOWER_TEMPERATURE)) {
		dev = parseLayerInfoMeasurer(rec, propRec, id, false, false, true);
	    } else if (GasPointMeasurer.isMeasurementValid(msr)) {
		dev = parseGasPointMeasurer(rec, propRec, id, msr);
	    } else if (SolidPointMeasurer.isMeasurementValid(msr)) {
		dev = parseSolidPointMeasurer(rec, propRec, id, msr);
	    } else if (AABoxMeasurer.isMeasurementValid(msr)) {
		dev = parseAABoxMeasurer(rec, propRec, id, msr);
	    }
	}
	
	// Also reached when a builder returns null, such as parseMeasuringNozzle without a SETPOINT.
	if (dev == null) {
	    addWarning(rec,
		       Intl.__("Unknown device type encountered."),
		       Intl.__("Adding device to additional records section."));
	    return false;
	}

	// Register the output pins of named devices so other records can connect to them.
	if (!autoNamed) {
	    // Only signal sources have pins; each output pin of the device is registered under the
	    // device ID after any control chain is inserted.
	    if (dev instanceof ISignalSource) {

		for (IOutPin o : ((ISignalSource) dev).getOutputPins()) {
		    IOutPin op = o;

		    // Sprinkler pins are registered as they are, since a Sprinkler model receives
		    // INITIAL_STATE and LATCH itself.
		    if (!(dev instanceof Sprinkler)) {

			boolean insertInvert = true; // Allows invert and latch
						     // to be inserted in the
						     // signal path if necessary.
			boolean insertLatch = true;

			// If there is a setpoint, we need to convert to
			// a compare type device.
			if (op instanceof IDoubleOutPin) {
			    // SETPOINT applies only to numeric pins; logic pins skip to the latch and invert
			    // step below.
			    Double setpointVal = rec.get("SETPOINT", false);
			    if (setpointVal != null) {
				// The raw numeric pin is registered under the ID before op is replaced, so the ID
				// ends up registered for both the raw value and the final logic output.
				d_pinConns.addOutputName(op, id);
			
				// The setpoint number is read in the SI unit of the pin's unit type.
				int siUnit = ((IDoubleOutPin)o).getUnitType();
				UnitDouble setpoint = new UnitDouble(setpointVal, SIUS.unit(siUnit));
			    
				// INITIAL_STATE, read here with the record's fallback, selects the comparison
				// direction and inversion.
				boolean startState = rec.getBoolean("INITIAL_STATE", true);
				// A clock's time signal goes through a CustomCtrl built from the start state and
				// the single setpoint, with no latch or invert.
				if (dev instanceof Clock) {
                		    CustomCtrl setpointCmp =
                			new CustomCtrl(startState, Arrays.asList(setpoint));
                
                		    setpointCmp.getInputPin().connect(op);
				    op = setpointCmp.getOutputPins().get(0);
				} else {
                
				    boolean latch = rec.getBoolean("LATCH", true);
                
				    IControl setpointCmp;
				    // Cases: INITIAL_STATE T, LATCH F gives a less-than test, true while below the
				    // setpoint. F,F gives greater-than. F,T gives greater-than then latch. T,T
				    // gives greater-than, latch and NOT, so output starts true and stays false
				    // once the setpoint is crossed.
				    if (startState && !latch) { // less than outputs when value crosses setpoint.
					setpointCmp = new DblLessThanOp(setpoint);
				    } else {
					setpointCmp = new DblGreaterThanOp(setpoint);
				    }
                    
				    // If we start on and latch, we need to invert the latched output.
				    boolean invertLatched = startState && latch;
		
				    // Each stage's input connects to the current op, then op moves to that stage's
				    // output, building a chain from the device pin.
				    setpointCmp.getInputPin().connect(op);
				    op = setpointCmp.getOutputPins().get(0);
                
				    if (latch) {
					IControl latchCtrl = new LatchCtrl();
                
					latchCtrl.getInputPin().connect(op);
					op = latchCtrl.getOutputPins().get(0);
				    }
				
				    if (invertLatched) {
					IControl notCtrl = new NotOp();
                    
					notCtrl.getInputPin().connect(op);
					op = notCtrl.getOutputPins().get(0);
				    }
				}

				// Latch and invert have already been handled for the setpoint path.
				insertInvert = false;
				insertLatch = false;
			    } // setpoint != null
			}

			// Logic pins without a setpoint path get LATCH and INITIAL_STATE handling here.
			if (op instanceof ILogicOutPin) {
			    if (insertLatch) {
				// The latch comes before the inverter so that the latched signal is what gets
				// inverted.
				op = parseLatch(rec, op);
			    }

			    if (insertInvert) {
				op = parseInvert(rec, op);
			    }
			}
		    } // !(dev instanceof Sprinkler)

		    // For sprinklers, the output pin is always registered directly.
                    d_pinConns.addOutputName(op, id);
		} // foreach output pin
	    } // IO Device
	} // device not auto-named

	// For devices not supporting tasks (like Clock).
	if (dev == Clock.INSTANCE) {
	    // Clock.INSTANCE is a shared singleton, so it is never added to the container, though its
	    // pins were registered above.
	    return true;
	}
	
	// Only a VALID status lets the device be added; any other status becomes this method's return
	// value through convertToReturn.
	int status = existsStatus(rec, dev, IDevice.class);
	if (status != VALID) {
	    return convertToReturn(status);
	}

	// taskAdd returns a task that is run at once, so the device is in the container before later
	// records look it up.
	getContainer().getDevices().taskAdd(dev).run();

	flagObjectAdded(dev);
	
	return true;
    }

    /**
     * Adds a latch when LATCH is true. If the latch cannot accept the pin, the pin is returned
     * unchanged and no latch is inserted.
     */
    private IOutPin parseLatch(FDSParseRecord rec, IOutPin op)
    {
	boolean latch = rec.getBoolean("LATCH", true);
	if (latch) {
	    LatchCtrl latchCtrl = new LatchCtrl();
	    if (!latchCtrl.getInputPin().canConnect(op)) {
		// This should never happen.
		return op;
	    }

	    latchCtrl.getInputPin().connect(op);
	    op = latchCtrl.getOutputPins().get(0);
	}

	return op;
    }

    /**
     * Adds a NOT stage when INITIAL_STATE is true; a pin the inverter cannot accept is returned
     * unchanged.
     */
    private IOutPin parseInvert(FDSParseRecord rec, IOutPin op)
    {
	boolean startState = rec.getBoolean("INITIAL_STATE", true);
	if (startState) { 
	    IControl notCtrl = new NotOp();
	    if (!notCtrl.getInputPin().canConnect(op)) {
		// Hopefully this will never happen.
		return op;
	    }

	    notCtrl.getInputPin().connect(op);
	    op = notCtrl.getOutputPins().get(0);
	}

	return op;
    }

    /**
     * The measured volume comes from the DEVC's XB; defRec is not read.
     */
    private IDevice parseAABoxMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
				       String id, final Measurement msr) throws FDSRecordFormatException
    {
	UnitAABox box = parseAABox(rec, "DEVC", "XB", true);
	return new AABoxMeasurer(id, msr, box);
    }

    private FlowMeasurer parseFlowMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
					   String id, String qty) throws FDSRecordFormatException
    {
	qty = qty.trim();
	
	// Every switch branch overwrites this value and trimmedQty.
	int flowSign = -1;
	String trimmedQty = "";
	// The trailing sign selects the direction: "+" gives FLOWDIR_POS, "-" gives FLOWDIR_NEG, and no
	// sign gives FLOWDIR_BOTH. For example, "MASS FLOW -" is looked up as "MASS FLOW" with
	// FLOWDIR_NEG. The caller only sends quantities starting with a flow prefix, so the string is
	// never empty here.
	switch (qty.charAt(qty.length()-1)) {
	case '+':
	    flowSign = FlowMeasurer.FLOWDIR_POS;
	    trimmedQty = qty.substring(0, qty.length()-1).trim();
	    break;
	case '-':
	    flowSign = FlowMeasurer.FLOWDIR_NEG;
	    trimmedQty = qty.substring(0, qty.length()-1).trim();
	    break;
	default:
	    flowSign = FlowMeasurer.FLOWDIR_BOTH;
	    trimmedQty = qty;
	}


	// An unknown name or a non-flow measurement throws, with a message that cites the flow
	// direction.
	Measurement msr = getMeasurementMap().getMeasurement(trimmedQty, null);
	if (msr == null || !FlowMeasurer.isMeasurementValid(msr)) {
	    throw new FDSRecordFormatException(rec, Intl.__("Invalid flow direction specified."));
	}
	
	// XB must be flat in one axis; see parseAARectangle.
	AARectangle plane = parseAARectangle(rec);


	return new FlowMeasurer(id, msr, plane, flowSign);
    }

    /**
     * The caller sets exactly one of the three flags, choosing layer height, upper temperature or
     * lower temperature.
     */
    private IDevice parseLayerInfoMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
					   String id,
					   boolean layerHeight,
					   boolean upper, boolean lower) throws FDSRecordFormatException
    {
	// The XB here is read as a line segment along which the layer values are taken.
	UnitLineSeg3D seg = parseLineSeg3D(rec, "DEVC", "XB", true);
	return new LayerMeasurer(id, layerHeight, upper, lower, seg);
    }

    private PathObscurationMeasurer parsePathObscurationMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
						   String id) throws FDSRecordFormatException
    {
	// Obscuration is measured along the XB segment, not at a point.
	UnitLineSeg3D seg = parseLineSeg3D(rec, "DEVC", "XB", true);
        return new PathObscurationMeasurer(id, seg);
    }

    /**
     * Built at the DEVC's point location; sampler lines are attached later in done().
     */
    private Aspirator parseAspirator(FDSParseRecord rec, FDSParseRecord defRec,
				  String id)
	throws FDSRecordFormatException
    {
	UnitDouble bypass = rec.get("BYPASS_FLOWRATE", true);
	FreePointLoc loc = parseFreePointLoc(rec);

	return new Aspirator(id, bypass, loc);
    }

    /**
     * Reached only through parseSootDensityDevice, so a sampler always measures soot density.
     */
    private AspiratorSampler parseAspiratorSampler(FDSParseRecord rec, FDSParseRecord defRec,
					 String id) throws FDSRecordFormatException
    {
	FreePointLoc loc = parseFreePointLoc(rec);

	AspiratorSampler ret = new AspiratorSampler(id, loc);
	// Connected to its aspirator once all devices exist.
	d_aspSamplerRecs.add(rec);
	d_aspSamplerIds.put(rec, id);

	return ret;
    }

    private IDevice parseSootDensityDevice(FDSParseRecord rec, FDSParseRecord defRec,
					  String id) throws FDSRecordFormatException
    {
	// Sampling-line fields mark the device as a sampler of an aspiration detector.
	if (rec.contains("FLOWRATE") || rec.contains("DELAY") || rec.contains("DEVC_ID")) {
	    // Any one of the three fields is enough; a sampler without DEVC_ID is added but skipped in
	    // done().
	    return parseAspiratorSampler(rec, defRec, id);
	} else {
            // Without sampling fields it is an ordinary soot density point measurement.
            return parseGasPointMeasurer(rec, defRec, id, Measurements.SOOT_DENSITY);
	}
    }

    /**
     * Bead diameter and emissivity for a thermocouple come from the PROP record, not the DEVC.
     */
    private IDevice parseGasPointMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
					  String id, Measurement msr) throws FDSRecordFormatException
    {
	FreePointLoc loc = parseFreePointLoc(rec);

	// This could be a thermocouple too.
	if (msr.equals(Measurements.THERMOCOUPLE)) {
            return new Thermocouple(id,
                                    defRec.getUnitDouble("BEAD_DIAMETER", true),
                                    defRec.getDouble("BEAD_EMISSIVITY", true),
                                    loc);
	} else if (msr.equals(Clock.TIME)) {
	    // Returns the shared clock instance, ignoring the given ID and the parsed location.
	    return Clock.INSTANCE;
	} else {
            return new GasPointMeasurer(id, msr, loc);
	}

    }

    /**
     * Surface-mounted measurers need IOR as well as XYZ; parseAttachedPointLoc throws if IOR is
     * missing.
     */
    private IDevice parseSolidPointMeasurer(FDSParseRecord rec, FDSParseRecord defRec,
				       String id, Measurement msr) throws FDSRecordFormatException
    {
	AttachedPointLoc loc = parseAttachedPointLoc(rec);

	if (msr.equals(Measurements.INSIDE_WALL_TEMPERATURE)) {
            // DEPTH is read from the DEVC, whereas the pressure-coefficient and heat-flux
            // parameters below are read from the PROP.
            return new InnerTempMeasurer(id,
                                         rec.getUnitDouble("DEPTH", true),
                                         loc);
	} else if (msr.equals(Measurements.PRESSURE_COEFFICIENT)) {
            return new PressureCoeffMeasurer(id,
                                             defRec.getUnitDouble("CHARACTERISTIC_VELOCITY",
                                                                  true),
                                             loc);
	} else if (msr.equals(Measurements.GAUGE_HEAT_FLUX)) {
            return new GaugeHeatFluxMeasurer(id,
                                             defRec.getUnitDouble("GAUGE_TEMPERATURE",
                                                                  true),
                                             loc);
	} else if (SolidDensityMeasurer.isMeasurementValid(msr)) {
	    // The cast to ObjectMsr happens only after SolidDensityMeasurer.isMeasurementValid accepts
	    // msr.
	    return new SolidDensityMeasurer(id,
					    (ObjectMsr)msr, 
					    rec.getUnitDouble("DEPTH", true),
					    loc);
	} else {
            // Any other solid-phase measurement gets a plain surface point measurer.
            return new SolidPointMeasurer(id, msr, loc);
	}

    }

    
    /**
     * Called only for PROPs with PART_ID; may return null, which the caller reports as an unknown
     * device type.
     */
    private ASprayer parseSprayer(FDSParseRecord rec, FDSParseRecord defRec,
				  String id, String qty) throws FDSRecordFormatException
    {
	ASprayer sprayer = null;
	if (qty.equals("SPRINKLER LINK TEMPERATURE")) {
	    sprayer = parseSprinkler(rec, defRec, id);
	} else if (qty.equals("CONTROL")) {
	    // "CONTROL" builds a nozzle driven by another device or control instead of a link or
	    // setpoint.
	    sprayer = parseGenericNozzle(rec, defRec, id);
	} else {
	    sprayer = parseMeasuringNozzle(rec, defRec, id);
	}

	return sprayer;
    }

    private Sprinkler parseSprinkler(FDSParseRecord rec, FDSParseRecord defRec,
				  String id)
	throws FDSRecordFormatException
    {
	// Both models come from the PROP's caches, so sprinklers sharing a PROP share their link and
	// spray models.
	SprinklerLinkModel link = parseSprinklerLinkModel(defRec);
	SprayModel spray = parseSprayModel(defRec);

	FreePointLoc loc = parseFreePointLoc(rec);

	Sprinkler.TraditionalModel model = 
	    new Sprinkler.TraditionalModel(link, 
					   rec.getBoolean("INITIAL_STATE", true),
					   rec.getBoolean("LATCH", true));

	return new Sprinkler(id, spray, model, loc);
    }

    private Nozzle parseGenericNozzle(FDSParseRecord rec, FDSParseRecord defRec,
				     String id)
	throws FDSRecordFormatException
    {
	SprayModel spray = parseSprayModel(defRec);

	FreePointLoc loc = parseFreePointLoc(rec);
	Nozzle nozzle = new Nozzle(id, spray, loc);

	// The nozzle's input is left to the pin-connection parser, taken from DEVC_ID or CTRL_ID,
	// since the source may not exist yet.
	markSingleInputForRetrieval(rec, nozzle, d_pinConns, "DEVC_ID", "CTRL_ID");
	
	return nozzle;
    }

    private ASprayer parseMeasuringNozzle(FDSParseRecord rec, FDSParseRecord defRec,
				       String id)
	throws FDSRecordFormatException
    {
	SprayModel spray = parseSprayModel(defRec);

	// Errors are not handled or warned here; an unusable quantity yields null and the caller's
	// unknown-device warning.
	Measurement msr = parseQuantity(rec, defRec, "", false, false);
	if (msr == null || !Sprinkler.QuantityModel.isMeasurementValid(msr)) {
	    return null;
	}

	// A measuring nozzle needs a SETPOINT to trigger; without one no device is built.
	Double setpointValue = rec.get("SETPOINT", true);
	if (setpointValue == null) {
	    return null;
	}

	// The setpoint is read in the SI unit of the measurement, for example kelvin-based units for a
	// temperature quantity.
	int setpointUnitType = msr.getUnitType();
	UnitDouble setpoint = new UnitDouble(setpointValue, SIUS.unit(setpointUnitType));

	FreePointLoc loc = parseFreePointLoc(rec);
	Sprinkler.QuantityModel model = 
	    new Sprinkler.QuantityModel(msr, setpoint,
					rec.getBoolean("INITIAL_STATE", true),
					rec.getBoolean("LATCH", true));


	return new Sprinkler(id, spray, model, loc);
    }

    private SprinklerLink parseSprinklerLink(FDSParseRecord rec, FDSParseRecord defRec,
				  String id)
	throws FDSRecordFormatException
    {
	// The link model is shared with any other link or sprinkler that uses the same PROP.
	SprinklerLinkModel model = parseSprinklerLinkModel(defRec);
	
	FreePointLoc loc = parseFreePointLoc(rec);
	return new SprinklerLink(id, model, loc);
    }

    private SmokeDetector parseSmokeDetector(FDSParseRecord rec, FDSParseRecord defRec,
					     String id)
	throws FDSRecordFormatException
    {
	// Obscuration settings come from the PROP, via the cached model.
	SmokeLinkModel model = parseSmokeLinkModel(defRec);
	
	FreePointLoc loc = parseFreePointLoc(rec);
	return new SmokeDetector(id, model, loc);
    
    }

    private HeatDetector parseHeatDetector(FDSParseRecord rec, FDSParseRecord defRec,
					   String id)
	throws FDSRecordFormatException
    {
	// The heat link model is cached per PROP ID, like the other models.
	HeatLinkModel model = parseHeatLinkModel(defRec);
	
	FreePointLoc loc = parseFreePointLoc(rec);
	return new HeatDetector(id, model, loc);
    }
    



    // Adds the model to the container and remembers it by name.
    private <T extends INamed> void addModel(IPyroManager<T> manager, Map<String, T> idMap, T model)
    {
	// The model goes into its container manager first, then the cache under model.getName();
	// lookups use the PROP ID, so they match when the name is that ID.
	manager.taskAdd(model).run();
	flagObjectAdded(model);
	idMap.put(model.getName(), model);
    }

    private HeatLinkModel parseHeatLinkModel(FDSParseRecord rec)
    {
	// Might have already been generated, since there is only 1 model for heat detectors per record.
	String id = rec.get("ID");
	HeatLinkModel existing = d_heatLinkModels.get(id);
	if (existing != null) {
	    return existing;
	}

	// Activation temperature, RTI and initial temperature come only from the PROP record passed
	// in.
	UnitDouble initTemp = rec.get("INITIAL_TEMPERATURE", true);
	UnitDouble activationTemp = rec.get("ACTIVATION_TEMPERATURE", true);
	UnitDouble RTI = rec.get("RTI", true);

	HeatLinkModel itm = new HeatLinkModel(id, RTI, initTemp, activationTemp);
	addModel(getContainer().getHeatLinkModels(), d_heatLinkModels, itm);
   
	return itm;
    }

    private SmokeLinkModel parseSmokeLinkModel(FDSParseRecord rec)
    {
	// Might have already been generated, since there is only 1 model for smoke detectors per record.
	String id = rec.get("ID");
	SmokeLinkModel existing = d_smokeLinkModels.get(id);
	if (existing != null) {
	    return existing;
	}

	UnitDouble activationObsc = rec.get("ACTIVATION_OBSCURATION", true);
	ExSpec exSpec = null;
	String specId = rec.get("SPEC_ID", false);
	if (specId != null) {
	    // An unknown SPEC_ID leaves exSpec null rather than failing the PROP.
	    exSpec = findObject(ExSpec.class, specId);
	    if (exSpec == null) {
		// Warn but don't throw; the default smoke is tracked instead.
		addWarning(rec,
			   String.format(Intl.__("Could not find custom smoke species, \"%s.\""), specId),
			   String.format(Intl.__("Tracking default smoke.")));
	    }
	}

	SmokeLinkModel.ISpec spec = null;
	// LENGTH selects the Heskestad form; otherwise the four Cleary coefficients are read.
	if (rec.contains("LENGTH")) {
	    UnitDouble length = rec.get("LENGTH", false);
	    spec = new SmokeLinkModel.Heskestad(length);
	} else {
	    spec = new SmokeLinkModel.Cleary(rec.getDouble("ALPHA_C", true), rec.getDouble("BETA_C", true),
					     rec.getDouble("ALPHA_E", true), rec.getDouble("BETA_E", true));
	}

	SmokeLinkModel itm = new SmokeLinkModel(id, activationObsc, exSpec, spec);

	addModel(getContainer().getSmokeLinkModels(), d_smokeLinkModels, itm);

	return itm;
    }

    private SprinklerLinkModel parseSprinklerLinkModel(FDSParseRecord rec)
    {
	// Might have already been generated, since there is only 1 model for sprinkler links per record.
	String id = rec.get("ID");
	SprinklerLinkModel existing = d_sprkLinkModels.get(id);
	if (existing != null) {
	    return existing;
	}

	UnitDouble initTemp = rec.get("INITIAL_TEMPERATURE", true);
	UnitDouble activationTemp = rec.get("ACTIVATION_TEMPERATURE", true);
	UnitDouble RTI = rec.get("RTI", true);
	// Same fields as the heat link plus C_FACTOR.
	UnitDouble c = rec.get("C_FACTOR", true);

	SprinklerLinkModel itm = new SprinklerLinkModel(id, RTI, initTemp, activationTemp, c);

	addModel(getContainer().getSprinklerLinkModels(), d_sprkLinkModels, itm);


	return itm;
    }

    private SprayModel parseSprayModel(FDSParseRecord rec) throws FDSRecordFormatException
    {
	// Might have already been generated, since there is only 1 model per record.
	String id = rec.get("ID");
	SprayModel existing = d_sprayModels.get(id);
	if (existing != null) {
	    return existing;
	}

	// OFFSET is read before the PART_ID checks, but nothing is added unless the particle resolves.
	UnitDouble offset = rec.get("OFFSET", true);

	String partId = rec.get("PART_ID", false);
	if (partId == null) {
	    throw new FDSRecordFormatException(rec, String.format(Intl.__("%s was not specified."), "PART_ID"));
	}

	// The particle must already be known to the parsing info; an unresolved PART_ID is a format
	// error.
	Particle part = getParsingInfo().findParticle(partId);
	if (part == null) {
	    throw new FDSRecordFormatException(rec, String.format(Intl.__("Particle %s could not be found."), partId));
	}
	
	SprayModel.FlowRate flowRate = parseFlowRate(rec);
	List<SprayModel.Jet> jets = parseJets(rec);

	SprayModel itm = new SprayModel(id, part, offset, flowRate, jets);
	addModel(getContainer().getSprayModels(), d_sprayModels, itm);

	return  itm;
    }

    private SprayModel.FlowRate parseFlowRate(FDSParseRecord rec)
    {
	// FLOW_TAU and FLOW_RAMP shape the flow over time, whichever flow-rate form is chosen.
	TimeFunction tf = parseTimeFunction(rec, "FLOW_TAU", "FLOW_RAMP");

	SprayModel.FlowRate flowRate = null;
	// An explicit FLOW_RATE wins; otherwise the rate comes from K_FACTOR and OPERATING_PRESSURE.
	if (rec.contains("FLOW_RATE")) {
	    UnitDouble rate = rec.get("FLOW_RATE", false);
	    flowRate = new SprayModel.ExplicitFlowRate(rate, tf);
	} else {
	    UnitDouble kFactor = rec.get("K_FACTOR", true);
	    UnitDouble pressure = rec.get("OPERATING_PRESSURE", true);
	    flowRate = new SprayModel.PressurizedFlowRate(pressure, kFactor, tf);
	}

	return flowRate;
    }

    private List<SprayModel.Jet> parseJets(FDSParseRecord rec)
	throws FDSRecordFormatException
    {
	// Check for flow angle table, otherwise just use spray_angle and droplet_velocity.
	if (rec.contains("SPRAY_PATTERN_TABLE")) {
	    String name = rec.get("SPRAY_PATTERN_TABLE");

	    // The table is resolved by name from the parsing info; an unknown name is a format error.
	    List<List<Double>> pattern = getParsingInfo().getTable(name);
	    if (pattern == null) {
		throw new FDSRecordFormatException(rec, String.format(Intl.__("Table %s could not be found."), name));
	    }

	    List<SprayModel.Jet> ret = new ArrayList<>(pattern.size());
	    double totalFlowFraction = 0.0;
	    for (final List<Double> l : pattern) {
		// Rows need at least six values; extra columns are ignored.
		if (l.size() < 6) {
		    throw new FDSRecordFormatException(rec, String.format(Intl.__("%s must have 6 columns."), "SPRAY_PATTERN_TABLE"));
		}

		// BUGBUG: this assumes that SI = SI specified in FDS.  Also that all lengths
		// boil down to meters!
		double flowFraction = l.get(5);
		// Each fraction must lie in [0,1] on its own, and the sum is checked after the loop.
		if (flowFraction < 0 || flowFraction > 1) {
		    throw new FDSRecordFormatException(rec, Intl.__("Flow fraction must be between 0 and 1 inclusive."));
		}

		// Column mapping: index 4 is velocity, index 5 flow fraction, and indexes 2,3 then 0,1 are
		// the four angles. Row [0,90,30,60,10,0.5] gives velocity 10, fraction 0.5, angles 30, 60,
		// 0, 90.
		ret.add(new SprayModel.Jet(SIUS.newud(l.get(4), UnitSystem.VELOCITY),
					   flowFraction,
					   SIUS.newud(l.get(2), UnitSystem.ANGLE),
					   SIUS.newud(l.get(3), UnitSystem.ANGLE),
					   SIUS.newud(l.get(0), UnitSystem.ANGLE),
					   SIUS.newud(l.get(1), UnitSystem.ANGLE)));

		// Example: rows with fractions 0.6 and 0.5 sum to 1.1 and fail the check below, while 0.5
		// and 0.5 pass.
		totalFlowFraction += flowFraction;
	    }

	    // Small tolerance for rounding in the table values.
            if (totalFlowFraction > 1.00001) {
                throw new FDSRecordFormatException(rec, Intl.__("Total flow fraction must be less than or equal to 1."));
            }


	    return ret;
	} else {
	    // Without a table, one jet carries the whole flow (fraction 1.0) and uses the first two
	    // SPRAY_ANGLE entries as its angles.
	    UnitDouble dropletVelocity = rec.get("DROPLET_VELOCITY", true);
	    FDSArray sprayAngle = rec.getArray("SPRAY_ANGLE", true);

	    return Arrays.asList(new SprayModel.Jet(dropletVelocity, 1.0, 
					   (UnitDouble)sprayAngle.get(0),
					   (UnitDouble)sprayAngle.get(1)));
	}
    }

    /**
     * XB must be flat in one axis. Axes are tested X, Y, Z with exact equality, so a degenerate XB
     * flat in both x and y becomes an X plane; corners 1,0,0 and 1,2,3 give an X plane at x=1
     * spanning y 0..2 and z 0..3.
     */
    private AARectangle parseAARectangle(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        UnitPoint3D[] pts = parseXB(rec, "DEVC", "XB", true);

        // Which plane is this on?
        if (pts[0].x() == pts[1].x()) {
            // Grow plane in Y and Z.
            return new AARectangle(AARectangle.X,
                                   pts[0].x(),
                                   pts[0].y(),
                                   pts[0].z(),
                                   pts[1].y(),
                                   pts[1].z(), SI.METER);
        } else if (pts[0].y() == pts[1].y()) {
            // Grow plane in X and Z.
            return new AARectangle(AARectangle.Y,
                                   pts[0].y(),
                                   pts[0].x(),
                                   pts[0].z(),
                                   pts[1].x(),
                                   pts[1].z(), SI.METER);
        } else if (pts[0].z() == pts[1].z()) {
            // Grow plane in X and Y.
            return new AARectangle(AARectangle.Z,
                                   pts[0].z(),
                                   pts[0].x(),
                                   pts[0].y(),
                                   pts[1].x(),
                                   pts[1].y(), SI.METER);
        } else {
            // A box with extent in all three axes is rejected.
            throw new FDSRecordFormatException(rec, Intl.__("XB must specify a plane."));
        }

    }


    private FreePointLoc parseFreePointLoc(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        // XYZ gives the point; ROTATION and ORIENTATION are read with fallbacks.
        UnitPoint3D loc = parseLoc(rec, "DEVC", "XYZ", true);
        UnitDouble rotAngle = rec.get("ROTATION", true);
        FDSArray orientationRaw = rec.getArray("ORIENTATION", true);

        // ORIENTATION must hold three numeric entries, which become the direction vector.
        Vector3d orientation = new Vector3d(((Double)orientationRaw.get(0)).doubleValue(),
                                            ((Double)orientationRaw.get(1)).doubleValue(),
                                            ((Double)orientationRaw.get(2)).doubleValue());

        return new FreePointLoc(loc, orientation, rotAngle);
    }


    private AttachedPointLoc parseAttachedPointLoc(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        // Unlike a free point, an attached point takes its direction from IOR instead of
        // ORIENTATION.
        UnitPoint3D loc = parseLoc(rec, "DEVC", "XYZ", true);
        UnitDouble rotAngle = rec.get("ROTATION", true);

        Integer ior = rec.get("IOR");
        if (ior == null) {
            throw new FDSRecordFormatException(rec, Intl.__("Device must specify orientation using IOR."));
        }

        // GeomUtil maps the IOR code to a world-axis normal for the surface.
        Vector3d normal = GeomUtil.toWorldVec(ior);
        return new AttachedPointLoc(loc, normal, rotAngle);
    }



}
