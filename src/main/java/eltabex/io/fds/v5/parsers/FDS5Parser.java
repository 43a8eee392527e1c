/*
 * Configures FDS version 5 parsing: the record parsers, the FDS5ParsingInfo they share, the record
 * specs, and TAIL as the finishing record type. After base parsing ends, it prunes no-op inputs
 * from signal sinks. Several parsers share instances: one PinConnParser serves controls, devices,
 * obstructions, holes and vents; one ExSpecParser serves SurfaceParser; one PropParser serves
 * devices and boundaries; and ControlParserFinisher reuses the ControlParser.
 */
package eltabex.io.fds.v5.parsers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.Util;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.IFDSRecordParser;
import eltabex.io.fds.v5.FDS5Const;

public class FDS5Parser extends FDSParser
{
	@Override
	protected List<? extends IFDSRecordParser> createParsers(
		FDSParsingInfo a_info) 
	{
		FDS5ParsingInfo info = (FDS5ParsingInfo)a_info;
		
		ExSpecParser exSpecs = new ExSpecParser(info);
		PinConnParser pinConns = new PinConnParser(info);
		ControlParser ctrls = new ControlParser(info, pinConns);
		PropParser props = new PropParser(info);
		
		// pinConns appears after every parser that is given it, and ControlParserFinisher appears
		// after pinConns, with TailParser last; keep those relative positions when inserting
		// parsers.
		List<? extends IFDSRecordParser> parsers = Arrays.asList(
			new GridParser(info),
			new RampParser(info),
			new TableParser(info),
			props,
			exSpecs,
			new ParticleParser(info),
			new MaterialParser(info),
			new SurfaceParser(info, exSpecs),
			new ReactionParser(info),
			ctrls,
			new DeviceParser(info, pinConns, props),
			new SimParamsParser(info),
			new PartCloudParser(info),
			new ObstParser(info, pinConns),
			new HoleParser(info, pinConns),
			new VentParser(info, pinConns),
			new ProfParser(info),
			new IsofParser(info),
			new Plot3dParser(info),
			new BoundaryParser(info, props),
			new SliceParser(info),
			new StatisticsParser(info),
			pinConns,
			new ControlParserFinisher(ctrls),
			new TailParser());
		
		return parsers;
	}

	@Override
	protected FDSParsingInfo createParsingInfo(
		String a_info, PyroMod a_eltaBexData, PyroMod a_fdsData) 
	{
		return new FDS5ParsingInfo(a_info, a_eltaBexData, a_fdsData);
	}

	/**
	 * A meaningless parser used to make sure FDS records from FDS5 after the
	 * tail record are ignored
	 */
	private static class TailParser implements IFDSRecordParser
	{

		@Override
		public void getRecordTypes(Set<String> a_recTypeAccumulator) 
		{
			a_recTypeAccumulator.add("TAIL");
		}

		@Override
		public void process(
			Collection<FDSParseRecord> a_rec, 
			Collection<FDSParseRecord> a_additionalRecs) 
		throws FDSRecordFormatException 
		{
		}

		@Override
		public void getUnsupportedFields(
			String a_recordType, Set<String> a_fieldAccumulator) 
		{
		}
	}

	@Override
	protected Map<String, FDSRecordSpec> getRecordSpecs() 
	{
		return FDS5Const.getRecordSpecs();
	}

	@Override
	protected String getFinishRecType() 
	{
		// Matches the TAIL type that TailParser claims, so records after the tail are absorbed
		// without effect.
		return "TAIL";
	}
	
	@Override
	protected void parseRecords(
		List<FDSParseRecord> a_recs, String a_fileName, FDSParsingInfo a_info)
		throws IOException, FDSParseException
	{
		// The superclass parses every record first, so the extracted object list is complete
		// before the pruning pass below.
		super.parseRecords(a_recs, a_fileName, a_info);
		
		// FDS control file must have finished parsing for this algorithm
		// to delete no-op input elements
		for(IPyroObject obj : a_info.getParseResult().extractedObjs)
		{
			// Only signal sinks have an input pin to prune; every other extracted object is
			// skipped.
			if(obj instanceof ISignalSink)
			{
				ISignalSink sink = (ISignalSink)obj;

				Util.deleteNoops(sink.getInputPin());
			}
		}
	}
}
