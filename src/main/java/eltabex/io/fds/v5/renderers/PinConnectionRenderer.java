/*
 * Wires signal pins between CTRL and DEVC records in two phases. First, generateRecord creates the
 * record an output pin lives in, once per pin, and remembers its type and ID. Meanwhile
 * markForInputRetrieval queues records whose input fields still have to point at output pins. Then
 * renderConnections, reached through render, resolves each queued input pin to the IDs of the
 * registered output pins it is connected to, fills the input key and writes the record. Output
 * registrations persist across passes, while the input queue is emptied after each pass.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.util.Pair;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class PinConnectionRenderer extends AFDS5Renderer
{
	public PinConnectionRenderer( final FDSNameMap nameMap )
	{
		d_nameMap = nameMap;
	}

	@Override
	public void getPyroTypes( final Set< Class< ? extends IPyroObject > > io )
	{
		io.add( IPyroObject.class );
	}

	@Override
	public boolean shouldRenderDependendedOn(
			final IPyroObject io, final DepSnapshot depSnapshot )
	{
		return false;
	}

	@Override
	public boolean render( PrintWriter out, FDSRenderProps props,
			Collection< ? extends IPyroObject > objects )
	{
		return renderConnections( out, props );
	}


	/**
	 * A pin that is already registered returns its existing record with false, so each output pin
	 * maps to exactly one record. Otherwise a new record of recType gets a name-map ID and is
	 * returned with true. Example: pin OUT on a source named HEAT with two output pins gives the
	 * base name HEAT->OUT, and an unnamed single-pin source gives just CTRL or DEVC.
	 */
	public Pair< FDSRenderRecord, Boolean > generateRecord(
			final IOutPin outPin, String recType, final String recIDKey )
	{
		assert recType.equals( "CTRL" ) || recType.equals( "DEVC" );

		{
			final OutputRetrieval cached = d_outPinMap.get( outPin );

			if( cached != null )
				return new Pair< FDSRenderRecord, Boolean >( cached.rec, false );
		}

		final String baseName = getOutPinName( outPin, recType, outPin.getAttachedSource().getOutputPins() );
		final String recName = d_nameMap.generateName( recType, baseName );

		FDSRenderRecord rec = FDS5Const.newRenderRecord( recType );
		rec.setValue( recIDKey, recName );

		d_outPinMap.put( outPin, new OutputRetrieval( rec, recType, recName ) );

		return new Pair< FDSRenderRecord, Boolean >( rec, true );
	}

	public String getID( IOutPin pin )
	{
		// The pin must have gone through generateRecord first. For an unregistered pin the lookup
		// yields null, and reading its id fails.
		return d_outPinMap.get( pin ).id;
	}


	public void markForInputRetrieval(
			final IInPin inPin, final FDSRenderRecord rec, final String ctrlKey, final String devcKey )
	{
		// The record is not written here. renderConnections later fills the input key and writes
		// the record, so output pins may still be registered after this call.
		d_inPinRetrievals.add( new InputRetrieval( inPin, rec, ctrlKey, devcKey ) );
	}


	public boolean renderConnections( final PrintWriter out, final FDSRenderProps props )
	{
		new theHashSet<>( new PtrHasher() );

		for( InputRetrieval inRetrieval : d_inPinRetrievals )
		{
			final List< OutputRetrieval > outRetrievals = getConnectedPinRecords( inRetrieval.pin );

			// With several sources, the IDs are deduplicated and written as a list under the CTRL
			// key, which this branch expects to equal the DEVC key.
			if( outRetrievals.size() > 1 )
			{
				assert inRetrieval.ctrlInputKey.equals( inRetrieval.devcInputKey );

				final List< String > ids = getConnectedIDs( outRetrievals );
				inRetrieval.rec.setValue( inRetrieval.ctrlInputKey, ids );
			}
			else if( outRetrievals.size() == 1 )
			{
				// With one source, the key depends on whether that source's record is CTRL or
				// DEVC. The ID is wrapped in a one-element list when the spec declares the field
				// as a list.
				final OutputRetrieval outRetr = outRetrievals.iterator().next();

				String key;
				if( outRetr.recType.equals( "CTRL" ) )
					key = inRetrieval.ctrlInputKey;
				else
					key = inRetrieval.devcInputKey;

				final Object id = inRetrieval.rec.getSpec().fields.get( key ) instanceof FDSRecordSpec.ListFld ?
						Arrays.asList( outRetr.id ) : outRetr.id;

				inRetrieval.rec.setValue( key, id );
			}

			// With no registered source the input key stays unset, but the record is still
			// written.
			FDSRenderer.writeRecords( out, props, inRetrieval.rec );
		}

		// Returns true whenever at least one input was queued, even if none of them had a
		// connected source.
		boolean rendered = !d_inPinRetrievals.isEmpty();

		d_inPinRetrievals.clear();

		return rendered;
	}

	/**
	 * Returns a list of the IDs from the given list of output pin Retrievals.
	 * If any record is duplicated, it appears in the returned list exactly once.
	 * The IDs keep the order of their first appearance.
	 */
	private List< String > getConnectedIDs( List< OutputRetrieval > items )
	{
		Set< String > ids = new LinkedHashSet< String >( items.size() );

		for( final OutputRetrieval orecord : items )
			ids.add( orecord.id );

		return new ArrayList< String >( ids );
	}


	private List< OutputRetrieval > getConnectedPinRecords( final IInPin inPin )
	{
		Set< ? extends IOutPin > outPins = inPin.getConnections();

		List< OutputRetrieval > recs = new ArrayList< OutputRetrieval >( outPins.size() );

		for( final IOutPin outPin : outPins )
		{
			// Connected output pins that never went through generateRecord are skipped, so the
			// result can be shorter than the connection set, or empty.
			OutputRetrieval rec = d_outPinMap.get( outPin );

			if( rec != null )
				recs.add( rec );
		}

		return recs;
	}


	private static String getOutPinName( IOutPin pin, String defaultName, List< ? extends IOutPin > allOutPins )
	{
		ISignalSource source = pin.getAttachedSource();

		String name;

		if( source instanceof INamed )
			name = ( (INamed)source ).getName();
		else
			name = defaultName;

		if( allOutPins.size() > 1 )
			name += "->" + pin.getName();

		return name;
	}


	private static class OutputRetrieval
	{
		public final FDSRenderRecord rec;
		public final String recType;
		public final String id;

		public OutputRetrieval( FDSRenderRecord rec, String recType, String id )
		{
			this.rec = rec;
			this.recType = recType;
			this.id = id;
		}
	}

	private static class InputRetrieval
	{
		public final IInPin pin;
		public final FDSRenderRecord rec;
		public final String ctrlInputKey;
		public final String devcInputKey;

		public InputRetrieval( IInPin pin, FDSRenderRecord rec, final String ctrlInputKey, final String devcInputKey )
		{
			this.pin = pin;
			this.rec = rec;
			this.ctrlInputKey = ctrlInputKey;
			this.devcInputKey = devcInputKey;
		}
	}

	private final Map< IOutPin, OutputRetrieval > d_outPinMap = new HashMap< IOutPin, OutputRetrieval >();
	private final List< InputRetrieval > d_inPinRetrievals = new ArrayList< InputRetrieval >();
	private final FDSNameMap d_nameMap;
}
