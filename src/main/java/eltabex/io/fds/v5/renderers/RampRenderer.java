/*
 * Static helpers that write ramps as RAMP records, one record per ramp entry, with all entries of
 * a ramp sharing its ID.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.domain.Ramp;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

public class RampRenderer
{
	public static boolean render( PrintWriter out, FDSRenderProps props, Map< String, Ramp > ramps )
	{
		boolean rendered = false;

		for( Map.Entry< String, Ramp > rampEntry : ramps.entrySet() )
		{
			if( render( out, props, rampEntry.getKey(), rampEntry.getValue() ) )
				rendered = true;
		}

		return rendered;
	}

	public static boolean render( PrintWriter out, FDSRenderProps props, String id, Ramp ramp )
	{
		// T and F values are converted to the SI units of the ramp's unit types before they are
		// written.
		final Unit< ? > tUnit = SIUS.unit( ramp.getTUnitType() );
		final Unit< ? > fUnit = SIUS.unit( ramp.getFUnitType() );

		for( Ramp.Entry entry : ramp.getRecords() )
		{
			FDSRenderRecord rmp = FDS5Const.newRenderRecord( "RAMP" );
			rmp.setValue( "ID", id );

			rmp.setValue( "T", Double.valueOf( entry.t.getValue( tUnit ) ) );
			rmp.setValue( "F", Double.valueOf( entry.f.getValue( fUnit ) ) );

			FDS5Renderer.writeRecords( out, props, rmp );
		}

		// An empty ramp writes nothing and returns false. The map overload returns true if any
		// ramp wrote a record.
		return !ramp.getRecords().isEmpty();
	}

	public static String createID( FDSNameMap nameMap, String model, String item )
	{
		// The base name joins model and item with an underscore, so fire and hrr give fire_hrr,
		// before the name map turns it into the final RAMP ID.
		return nameMap.generateName( "RAMP", model + "_" + item );
	}
}
