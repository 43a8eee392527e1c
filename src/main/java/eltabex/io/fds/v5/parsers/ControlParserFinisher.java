/*
 * Calls ControlParser.finish when the CTRL record type comes up in the parser list, ignoring the
 * records themselves. It relies on holding the same ControlParser instance that processed those
 * records.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Collection;
import java.util.Set;

import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.IFDSRecordParser;

/**
 * Finishes control parsing
 */
public class ControlParserFinisher implements IFDSRecordParser
{
	private ControlParser d_ctrlParser;
	
	public ControlParserFinisher(ControlParser a_ctrlParser)
	{
		d_ctrlParser = a_ctrlParser;
	}

	@Override
	public void getRecordTypes(Set<String> a_recTypeAccumulator) 
	{
		a_recTypeAccumulator.add("CTRL");
	}

	@Override
	public void process(
		Collection<FDSParseRecord> a_rec, 
		Collection<FDSParseRecord> a_additionalRecs) 
	throws FDSRecordFormatException 
	{
		d_ctrlParser.finish();
	}

	@Override
	public void getUnsupportedFields(
		String a_recordType, Set<String> a_fieldAccumulator) 
	{
	}

}
