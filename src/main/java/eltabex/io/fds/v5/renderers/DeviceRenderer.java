/*
 * render makes three passes over the objects it is given. First, link and spray models handed over
 * on their own get PROP records; then devices are written; then aspirator samplers, which need the
 * DEVC IDs that aspirators stored in d_aspirators during the second pass. Ramps and spray-pattern
 * tables met while writing PROPs are collected in two maps and written once all passes are done.
 * d_writtenProps remembers each link/spray pair already written, so a pair shared by several
 * devices yields a single PROP. Records whose inputs are other devices' signals are handed to the
 * pin renderer, which adds the input IDs.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Vector3d;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.dependencies.DepSnapshot;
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
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.devices.measurers.ABeamMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitLineSeg3D;
import melvotra.util.Pair;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * Writes devices as DEVC records (KILL and RESTART devices as CTRL records) and the device models
 * as PROP records. A device's PROP holds its link model and spray model; models rendered on their
 * own get a PROP each. Records of devices with inputs are written by the pin renderer once the
 * IDs of their inputs are known.
 */
public class DeviceRenderer extends AFDS5UniqueRenderer
{
	public DeviceRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConnections,
		MeasurementMap measurementMap, ControlRenderer controls)
	{
		super(nameMap);
		d_pins = pinConnections;
		d_mmap = measurementMap;
	}

	/**
	 * Devices and the four model types are taken, so a model can reach render by itself as well as
	 * through a device.
	 */
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types)
	{
		types.add(IDevice.class);
		types.add(HeatLinkModel.class);
		types.add(SmokeLinkModel.class);
		types.add(SprinklerLinkModel.class);
		types.add(SprayModel.class);
	}

	/**
	 * Models that devices use are written in the devices' PROP records, so only models rendered
	 * for themselves get a PROP of their own.
	 */
	@Override
	public boolean shouldRenderDependendedOn(IPyroObject dependedOn, DepSnapshot snapshot)
	{
		return dependedOn instanceof IDevice;
	}

	/**
	 * Models are written first, then devices; samplers come last, so their aspirators have IDs.
	 */
	@Override
	public boolean render(PrintWriter out, FDSRenderProps props,
		Collection<? extends IPyroObject> objs)
	{
		// Filled by writeProp (flow ramps through renderTimeFunc, spray-pattern rows keyed by
		// table ID) and written after the three passes; both maps keep the order in which entries
		// were added.
		Map<String, Ramp> ramps = new LinkedHashMap<String, Ramp>();
		Map<String, List<List<Double>>> tables = new LinkedHashMap<String, List<List<Double>>>();
		// Each pass ORs in whether it wrote something; false tells the caller that nothing at all
		// was output.
		boolean rendered = false;

		for (IPyroObject obj : objs)
		{
			// A spray model goes in as writeProp's spray argument; any other non-device object is
			// passed as the link model.
			if (obj instanceof SprayModel)
				rendered |= writeProp(out, props, ramps, tables, null, (SprayModel)obj) != null;
			else if (!(obj instanceof IDevice))
				rendered |= writeProp(out, props, ramps, tables, obj, null) != null;
		}
		for (IPyroObject obj : objs)
		{
			// Samplers are held back because renderSampler looks up aspirator IDs that this pass
			// records in d_aspirators.
			if (obj instanceof IDevice && !(obj instanceof AspiratorSampler))
				rendered |= renderDevice(out, props, ramps, tables, (IDevice)obj);
		}
		for (IPyroObject obj : objs)
		{
			if (obj instanceof AspiratorSampler)
				rendered |= renderSampler(out, props, (AspiratorSampler)obj);
		}

		rendered |= RampRenderer.render(out, props, ramps);
		rendered |= TableRenderer.render(out, props, tables);
		return rendered;
	}

	private boolean renderDevice(PrintWriter out, FDSRenderProps props, Map<String, Ramp> ramps,
		Map<String, List<List<Double>>> tables, IDevice dev)
	{
		// KILL and RESTART become CTRL records whose INPUT_ID the pin renderer fills from the
		// input pin; the record is not written here, so false is returned.
		if (dev instanceof ASimCtrlDevice)
		{
			FDSRenderRecord rec = FDS5Const.newRenderRecord("CTRL");
			rec.setValue("ID", getNameMap().mapToName("CTRL", dev));
			rec.setValue("FUNCTION_TYPE", dev instanceof KillDevice ? "KILL" : "RESTART");
			d_pins.markForInputRetrieval(((ASimCtrlDevice)dev).getInputPin(), rec, "INPUT_ID",
				"INPUT_ID");
			return false;
		}
		// A dry pipe is written with its sprinklers (renderDryPipe).
		if (dev instanceof DryPipe)
			return false;

		// Writes one DEVC per output pin, each with that pin's measurement over the same beam.
		// Pins whose record already exists are skipped, yet true is returned whenever the measurer
		// has pins.
		if (dev instanceof LayerMeasurer)
		{
			LayerMeasurer lm = (LayerMeasurer)dev;
			for (IOutPin pin : lm.getOutputPins())
			{
				FDSRenderRecord rec = newDevcRec(dev, pin);
				if (rec == null)
					continue;
				d_mmap.renderMeasurement(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID",
					((LayerMeasurer.LayerPin)pin).d_measurement);
				renderBeam(rec, lm.getBeam());
				FDS5Renderer.writeRecords(out, props, rec);
			}
			return !lm.getOutputPins().isEmpty();
		}

		// Other devices use only their first output pin, whose record takes the pin's ID; a device
		// with no output pin gets a record named after the device.
		IOutPin pin = null;
		if (dev instanceof ISignalSource && !((ISignalSource)dev).getOutputPins().isEmpty())
			pin = ((ISignalSource)dev).getOutputPins().get(0);
		FDSRenderRecord rec = newDevcRec(dev, pin);
		if (rec == null)
			return false;
		// The DEVC ID is reused below as the link input of a dry pipe, as an aspirator's ID for
		// its samplers, and as the base of a device PROP name.
		String id = (String)rec.get("ID");
		// The parser puts a latch behind a logic output unless LATCH is false; latches in the
		// model are controls of their own.
		if (pin instanceof ILogicOutPin)
			rec.setValue("LATCH", false);

		if (dev instanceof Sprinkler)
		{
			Sprinkler sprk = (Sprinkler)dev;
			Sprinkler.LinkModel link = sprk.getLinkModel();
			// Behind a dry pipe this record is the sprinkler's link only; renderDryPipe writes its
			// spray.
			SprayModel spray = sprk.getDryPipe() == null ? sprk.getSprayModel() : null;
			// A traditional link shares one PROP with the spray, or has a PROP of its own when
			// behind a dry pipe. A quantity link puts its trigger on the DEVC itself as QUANTITY
			// and SETPOINT, and its PROP holds only the spray.
			if (link instanceof Sprinkler.TraditionalModel)
				rec.setValue("PROP_ID", writeProp(out, props, ramps, tables,
					((Sprinkler.TraditionalModel)link).d_link, spray));
			else
			{
				Sprinkler.QuantityModel qm = (Sprinkler.QuantityModel)link;
				if (spray != null)
					rec.setValue("PROP_ID", writeProp(out, props, ramps, tables, null, spray));
				d_mmap.renderMeasurement(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID",
					qm.d_quantity);
				// The set point is written as a number in the SI unit of the measured quantity's
				// unit type.
				rec.setValue("SETPOINT",
					qm.d_setPoint.getValue(SIUS.unit(qm.d_quantity.getUnitType())));
			}
			rec.setValue("INITIAL_STATE", link.d_initState, false);
			rec.setValue("LATCH", link.d_latch, false);
			renderFreeLoc(rec, sprk.getLocation());
			// Runs after the link record's ID is known, since the dry pipe's controls refer to it.
			if (sprk.getDryPipe() != null)
				renderDryPipe(out, props, ramps, tables, sprk, id);
		}
		else if (dev instanceof Nozzle)
		{
			Nozzle nozzle = (Nozzle)dev;
			// The nozzle's record waits for the pin renderer to add CTRL_ID or DEVC_ID from its
			// input pin, so it is not written here and false is returned.
			rec.setValue("PROP_ID", writeProp(out, props, ramps, tables, null,
				nozzle.getSprayModel()));
			rec.setValue("QUANTITY", MeasurementMap.CONTROL);
			renderFreeLoc(rec, nozzle.getLocation());
			d_pins.markForInputRetrieval(nozzle.getInputPin(), rec, "CTRL_ID", "DEVC_ID");
			return false;
		}
		else if (dev instanceof HeatDetector)
		{
			HeatDetector hd = (HeatDetector)dev;
			rec.setValue("PROP_ID", writeProp(out, props, ramps, tables, hd.getModel(), null));
			renderFreeLoc(rec, hd.getLocation());
		}
		else if (dev instanceof SmokeDetector)
		{
			SmokeDetector sd = (SmokeDetector)dev;
			rec.setValue("PROP_ID", writeProp(out, props, ramps, tables, sd.getModel(), null));
			renderFreeLoc(rec, sd.getLocation());
		}
		else if (dev instanceof SprinklerLink)
		{
			SprinklerLink sl = (SprinklerLink)dev;
			rec.setValue("PROP_ID", writeProp(out, props, ramps, tables, sl.getModel(), null));
			renderFreeLoc(rec, sl.getLocation());
		}
		else if (dev instanceof Aspirator)
		{
			Aspirator asp = (Aspirator)dev;
			rec.setValue("QUANTITY", MeasurementMap.ASPIRATION);
			rec.setValue("BYPASS_FLOWRATE", asp.getBypassFlowrate(), false);
			renderFreeLoc(rec, asp.getLocation());
			// Kept so that samplers written in the third pass can name this aspirator in DEVC_ID.
			d_aspirators.put(asp, id);
		}
		else if (dev instanceof FlowMeasurer)
		{
			FlowMeasurer fm = (FlowMeasurer)dev;
			// The flow direction becomes a suffix on the FDS quantity name: positive adds " +",
			// negative adds " -", and any other direction leaves the name bare.
			String sign = fm.getFlowDir() == FlowMeasurer.FLOWDIR_POS ? " +"
				: fm.getFlowDir() == FlowMeasurer.FLOWDIR_NEG ? " -" : "";
			rec.setValue("QUANTITY", d_mmap.getFDSName(fm.getMeasurement()) + sign);
			renderAARectangle(rec, "XB", fm.getRect());
		}
		else if (dev instanceof AMeasuringDevc)
		{
			AMeasuringDevc md = (AMeasuringDevc)dev;
			d_mmap.renderMeasurement(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID",
				md.getMeasurement());

			// Values that only some measurers have go in a PROP of their own, which is written and
			// referenced only when it is not empty.
			FDSRenderRecord prop = FDS5Const.newRenderRecord("PROP");
			if (dev instanceof Thermocouple)
			{
				prop.setValue("BEAD_DIAMETER", ((Thermocouple)dev).getBeadDiameter(), false);
				prop.setValue("BEAD_EMISSIVITY", ((Thermocouple)dev).getEmissivity(), false);
			}
			else if (dev instanceof PressureCoeffMeasurer)
				prop.setValue("CHARACTERISTIC_VELOCITY",
					((PressureCoeffMeasurer)dev).getCharacteristicVel(), false);
			else if (dev instanceof GaugeHeatFluxMeasurer)
				prop.setValue("GAUGE_TEMPERATURE",
					((GaugeHeatFluxMeasurer)dev).getGaugeTemperature(), false);
			if (!prop.empty())
			{
				// The PROP is named from the device ID; e.g. DEVC "TC1" asks for "TC1_PROP", which
				// the name map may alter to keep it unique.
				String propID = getNameMap().generateName("PROP", id + "_PROP");
				prop.setValue("ID", propID);
				FDS5Renderer.writeRecords(out, props, prop);
				rec.setValue("PROP_ID", propID);
			}

			if (dev instanceof InnerTempMeasurer)
				rec.setValue("DEPTH", ((InnerTempMeasurer)dev).getDepth(), false);
			else if (dev instanceof SolidDensityMeasurer)
				rec.setValue("DEPTH", ((SolidDensityMeasurer)dev).getDepth(), false);

			// The geometry follows the measurer kind: a box or a beam gives XB, a solid point
			// gives XYZ with IOR, and a gas point gives XYZ with orientation.
			if (dev instanceof AABoxMeasurer)
				renderAABox(rec, "XB", ((AABoxMeasurer)dev).getBox());
			else if (dev instanceof ABeamMeasurer)
				renderBeam(rec, ((ABeamMeasurer)dev).getBeam());
			else if (dev instanceof SolidPointMeasurer)
				renderAttachedLoc(rec, ((SolidPointMeasurer)dev).getAttachedLocation());
			else if (dev instanceof GasPointMeasurer)
				renderFreeLoc(rec, ((GasPointMeasurer)dev).getLocation());
		}
		else
		{
			// Devices FDS has no record for.
			return false;
		}

		FDS5Renderer.writeRecords(out, props, rec);
		return true;
	}

	/**
	 * The controls of a sprinkler behind a dry pipe, in the form of the FDS 5 user's guide: the
	 * pipe trips when any of its sprinklers' links activates (ANY, which the pin renderer writes
	 * once every sprinkler has added its link), its water arrives DELAY later (TIME_DELAY), and
	 * the sprinkler's spray starts when its own link has activated and the water is there (ALL).
	 */
	private void renderDryPipe(PrintWriter out, FDSRenderProps props, Map<String, Ramp> ramps,
		Map<String, List<List<Double>>> tables, Sprinkler sprk, String linkID)
	{
		// generateRecord returns the pipe's ANY record and whether it was just made. Only the
		// first sprinkler of a pipe sets that record up and writes the TIME_DELAY control; later
		// sprinklers only add their link.
		DryPipe pipe = sprk.getDryPipe();
		Pair<FDSRenderRecord, Boolean> any = d_pins.generateRecord(pipe.getOutputPin(), "CTRL",
			"ID");
		String anyID = (String)any.v1.get("ID");
		// The delay name is mapped from the pipe object, so later sprinklers of the same pipe
		// refer to the control the first one wrote; e.g. ANY "DP" gives "DP_DELAY".
		String delayID = getNameMap().mapToName("CTRL", pipe, anyID + "_DELAY");
		if (any.v2)
		{
			any.v1.setValue("FUNCTION_TYPE", "ANY");
			// A growable list is needed here because each sprinkler of the pipe appends its link
			// ID to it.
			any.v1.setValue("INPUT_ID", new ArrayList<String>());
			d_pins.markForInputRetrieval(pipe.getInputPin(), any.v1, "INPUT_ID", "INPUT_ID");
			FDSRenderRecord delay = FDS5Const.newRenderRecord("CTRL");
			delay.setValue("ID", delayID);
			delay.setValue("FUNCTION_TYPE", "TIME_DELAY");
			delay.setValue("INPUT_ID", Arrays.asList(anyID));
			delay.setValue("DELAY", pipe.getDelay());
			FDS5Renderer.writeRecords(out, props, delay);
		}
		any.v1.<List<String>>get("INPUT_ID").add(linkID);

		FDSRenderRecord all = FDS5Const.newRenderRecord("CTRL");
		// The ALL control is named from the link and ANY IDs; e.g. link "S1" and ANY "DP" give
		// "S1_DP".
		all.setValue("ID", getNameMap().generateName("CTRL", linkID + "_" + anyID));
		all.setValue("FUNCTION_TYPE", "ALL");
		all.setValue("INPUT_ID", Arrays.asList(linkID, delayID));
		// The spray DEVC takes the sprinkler's location and spray PROP, and the ALL control
		// switches it through QUANTITY CONTROL and CTRL_ID.
		FDSRenderRecord spray = FDS5Const.newRenderRecord("DEVC");
		spray.setValue("ID", getNameMap().generateName("DEVC", linkID + "_SPRAY"));
		spray.setValue("PROP_ID", writeProp(out, props, ramps, tables, null, sprk.getSprayModel()));
		spray.setValue("QUANTITY", MeasurementMap.CONTROL);
		spray.setValue("CTRL_ID", all.get("ID"));
		renderFreeLoc(spray, sprk.getLocation());
		FDS5Renderer.writeRecords(out, props, all, spray);
	}

	/** A sampler names its aspirator, with the flow rate and delay of its sampling line. */
	private boolean renderSampler(PrintWriter out, FDSRenderProps props, AspiratorSampler sampler)
	{
		FDSRenderRecord rec = newDevcRec(sampler, sampler.getOutputPins().isEmpty() ? null
			: sampler.getOutputPins().get(0));
		if (rec == null)
			return false;
		d_mmap.renderMeasurement(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID",
			sampler.getMeasurement());
		renderFreeLoc(rec, sampler.getLocation());
		// Every written aspirator is asked for a line to this sampler. When one has it, its ID,
		// flow rate and delay go on the record; if several have one, the last met sets them.
		for (Map.Entry<Aspirator, String> e : d_aspirators.entrySet())
		{
			Aspirator.SamplerLine line = e.getKey().getSamplerLine(sampler);
			if (line != null)
			{
				rec.setValue("DEVC_ID", e.getValue());
				rec.setValue("FLOWRATE", line.d_flowrate);
				rec.setValue("DELAY", line.d_delay);
			}
		}
		FDS5Renderer.writeRecords(out, props, rec);
		return true;
	}

	/**
	 * The DEVC record of a device: the record of its output pin, or a record named after the
	 * device when it has none. Null when the pin's record was already made.
	 */
	private FDSRenderRecord newDevcRec(IDevice dev, IOutPin pin)
	{
		if (pin != null)
		{
			Pair<FDSRenderRecord, Boolean> status = d_pins.generateRecord(pin, "DEVC", "ID");
			// v2 false means the pin's record was made before; null tells callers to skip the
			// device.
			return status.v2 ? status.v1 : null;
		}
		FDSRenderRecord rec = FDS5Const.newRenderRecord("DEVC");
		rec.setValue("ID", getNameMap().mapToName("DEVC", dev));
		return rec;
	}

	/**
	 * Writes the PROP record of a link model and/or a spray model once and returns its ID. The
	 * PROP is named after the models; both models of a sprinkler give "spray_link" unless they
	 * share a name.
	 */
	private String writeProp(PrintWriter out, FDSRenderProps props, Map<String, Ramp> ramps,
		Map<String, List<List<Double>>> tables, Object link, SprayModel spray)
	{
		// Pairs are matched by identity, so two heat detectors sharing one HeatLinkModel get the
		// same PROP ID, and the PROP is written once.
		for (Object[] written : d_writtenProps)
		{
			if (written[0] == link && written[1] == spray)
				return (String)written[2];
		}

		String base;
		// When both names are present and differ, the spray comes first, then the link; e.g. spray
		// "SPK" and link "LNK" give "SPK_LNK". Otherwise the base is the link's name, or the
		// spray's when there is no link.
		if (link != null && spray != null && !((INamed)link).getName().equals(spray.getName()))
			base = spray.getName() + "_" + ((INamed)link).getName();
		else
			base = (link != null ? (INamed)link : spray).getName();
		String id = getNameMap().generateName("PROP", base);
		// Stored with its ID so the loop above returns it on any later call with the same pair.
		d_writtenProps.add(new Object[] { link, spray, id });

		FDSRenderRecord rec = FDS5Const.newRenderRecord("PROP");
		rec.setValue("ID", id);
		// The link kind sets QUANTITY and the link's own fields; with a null link only spray
		// fields follow.
		if (link instanceof HeatLinkModel)
		{
			HeatLinkModel m = (HeatLinkModel)link;
			rec.setValue("QUANTITY", MeasurementMap.LINK_TEMPERATURE);
			rec.setValue("RTI", m.getRti(), false);
			rec.setValue("ACTIVATION_TEMPERATURE", m.getActivationTemp(), false);
			rec.setValue("INITIAL_TEMPERATURE", m.getInitialTemp(), false);
		}
		else if (link instanceof SprinklerLinkModel)
		{
			SprinklerLinkModel m = (SprinklerLinkModel)link;
			rec.setValue("QUANTITY", MeasurementMap.SPRINKLER_LINK_TEMPERATURE);
			rec.setValue("RTI", m.getRti(), false);
			rec.setValue("C_FACTOR", m.getCFactor(), false);
			rec.setValue("ACTIVATION_TEMPERATURE", m.getActivationTemp(), false);
			rec.setValue("INITIAL_TEMPERATURE", m.getInitialTemp(), false);
		}
		else if (link instanceof SmokeLinkModel)
		{
			SmokeLinkModel m = (SmokeLinkModel)link;
			rec.setValue("QUANTITY", MeasurementMap.SPOT_OBSCURATION);
			rec.setValue("ACTIVATION_OBSCURATION", m.getActivationObscuration(), false);
			if (m.getSmokeSpecies() != null)
				rec.setValue("SPEC_ID", m.getSmokeSpecies().getName());
			// A spec that is not Heskestad is taken to be Cleary.
			if (m.getSpec() instanceof SmokeLinkModel.Heskestad)
				rec.setValue("LENGTH", ((SmokeLinkModel.Heskestad)m.getSpec()).d_length);
			else
			{
				SmokeLinkModel.Cleary c = (SmokeLinkModel.Cleary)m.getSpec();
				rec.setValue("ALPHA_C", c.d_cAlpha, false);
				rec.setValue("BETA_C", c.d_cBeta, false);
				rec.setValue("ALPHA_E", c.d_eAlpha, false);
				rec.setValue("BETA_E", c.d_eBeta, false);
			}
		}

		if (spray != null)
		{
			rec.setValue("PART_ID", spray.getParticle().getName());
			rec.setValue("OFFSET", spray.getSprayOffset(), false);

			SprayModel.FlowRate rate = spray.getFlowRate();
			// A flow rate that is not explicit is taken to be pressurized, given by K factor and
			// operating pressure.
			if (rate instanceof SprayModel.ExplicitFlowRate)
				rec.setValue("FLOW_RATE", ((SprayModel.ExplicitFlowRate)rate).d_rate);
			else
			{
				SprayModel.PressurizedFlowRate pr = (SprayModel.PressurizedFlowRate)rate;
				rec.setValue("K_FACTOR", pr.d_kFactor, false);
				rec.setValue("OPERATING_PRESSURE", pr.d_opPressure, false);
			}
			// The flow ramp is rendered as FLOW_RAMP or FLOW_TAU through renderTimeFunc, which is
			// given the ramps map and this PROP ID for naming.
			renderTimeFunc(rec, getNameMap(), ramps, id, rate.d_ramp, "FLOW_RAMP", "FLOW_TAU");

			List<SprayModel.Jet> jets = spray.getJets();
			// One jet that carries all the flow over longitudes of exactly 0 to 360 degrees fits
			// DROPLET_VELOCITY and SPRAY_ANGLE. Anything else, e.g. one jet from 0 to 180 degrees,
			// two jets, or none, becomes a SPRAY_PATTERN_TABLE.
			SprayModel.Jet jet = jets.size() == 1 ? jets.get(0) : null;
			if (jet != null && jet.d_flowFrac == 1.0 && jet.d_long1.getValue(SIUS.unit(UnitSystem.ANGLE)) == 0.0
				&& jet.d_long2.getValue(SIUS.unit(UnitSystem.ANGLE)) == 360.0)
			{
				rec.setValue("DROPLET_VELOCITY", jet.d_velocity, false);
				rec.setValue("SPRAY_ANGLE", new FDSArray(jet.d_lat1, jet.d_lat2), false);
			}
			else
			{
				// Columns: LAT1, LAT2, LONG1, LONG2, velocity, flow fraction.
				List<List<Double>> rows = new ArrayList<List<Double>>(jets.size());
				// Angles go in the SI angle unit and velocity in the SI velocity unit, as plain
				// numbers.
				for (SprayModel.Jet j : jets)
					rows.add(Arrays.asList(j.d_lat1.getValue(SIUS.unit(UnitSystem.ANGLE)),
						j.d_lat2.getValue(SIUS.unit(UnitSystem.ANGLE)), j.d_long1.getValue(SIUS.unit(UnitSystem.ANGLE)),
						j.d_long2.getValue(SIUS.unit(UnitSystem.ANGLE)), j.d_velocity.getValue(SIUS.unit(UnitSystem.VELOCITY)),
						j.d_flowFrac));
				// The rows are stored under the new table ID and written with the other tables
				// after all passes; the PROP only names the table.
				String tableID = TableRenderer.createID(getNameMap(), id, "SPRAY_PATTERN_TABLE");
				tables.put(tableID, rows);
				rec.setValue("SPRAY_PATTERN_TABLE", tableID);
			}
		}

		FDS5Renderer.writeRecords(out, props, rec);
		return id;
	}

	/**
	 * Writes the point as XYZ, with ORIENTATION from the orientation vector's x, y, z and with
	 * ROTATION.
	 */
	private static void renderFreeLoc(FDSRenderRecord rec, FreePointLoc loc)
	{
		renderLoc(rec, "XYZ", loc.d_location);
		Vector3d o = loc.d_orientation;
		rec.setValue("ORIENTATION", new FDSArray(o.x, o.y, o.z), false);
		rec.setValue("ROTATION", loc.d_rotation, false);
	}

	private static void renderAttachedLoc(FDSRenderRecord rec, AttachedPointLoc loc)
	{
		renderLoc(rec, "XYZ", loc.d_location);
		// IOR comes from the attached face's normal through GeomUtil.toFDSVec.
		rec.setValue("IOR", GeomUtil.toFDSVec(loc.d_faceNormal));
		rec.setValue("ROTATION", loc.d_rotation, false);
	}

	private static void renderBeam(FDSRenderRecord rec, UnitLineSeg3D beam)
	{
		renderXB(rec, "XB", beam.getP1(), beam.getP2());
	}

	/**
	 * Shared with the pin renderer, which completes records whose inputs are other devices'
	 * outputs.
	 */
	private final PinConnectionRenderer d_pins;
	private final MeasurementMap d_mmap;
	/** The IDs of the aspirators written, for their samplers. */
	private final Map<Aspirator, String> d_aspirators =
		new theHashMap<Aspirator, String>(new PtrHasher());
	/** The PROPs written: link model, spray model, ID. */
	private final List<Object[]> d_writtenProps = new ArrayList<Object[]>();
}
