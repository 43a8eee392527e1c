/*
 * Fills the PLOT3D settings of the shared DUMP record from a Plot3d's measurements. With no
 * measurements it sets only an output interval. When the measurements cover the full default
 * quantity set, it leaves the record untouched. Otherwise it lays the quantities, with their
 * species and particle IDs, into three parallel five-slot arrays. Velocity components take slots
 * 1, 2 and 3, and the other quantities fill the remaining slots.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRecord;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.units.UnitDouble;

public class Plot3dRenderer extends AFDS5Renderer
{
	public Plot3dRenderer( final MeasurementMap msrMap )
	{
		d_measurementsMap = msrMap;
	}


	@Override
	public void getPyroTypes( final Set< Class< ? extends IPyroObject > > io )
	{
		io.add( Plot3d.class );
	}


	@Override
	public void fillSingletonRecords(
			FDSRenderProps props, SingletonRecords records, IPyroObject obj )
	{
		Plot3d plot = (Plot3d)obj;

		FDSRecord rec = records.dumpRec;
		Set< Measurement > msrs = plot.getMeasurements();

		if( msrs.isEmpty() )
		{
			UnitDouble dt;

			if( plot.getDomain() != null )
			{
				final UnitDouble end = plot.getDomain().getSimParams().getTime().getStopTime();
				// The interval is the simulation stop time plus 1000 s, which exceeds the run's
				// length. Without a domain, a fixed 1e5 s is used.
				dt = end.add( new UnitDouble( 1e3, SI.SECOND ) );
			}
			else
				dt = new UnitDouble( 1e5, SI.SECOND );

			rec.setValue( "DT_PL3D", dt );

			return;
		}


		// XXX Arrays cannot be partially filled in FDS, so we may
		//     need to write some blank entries at the beginning
		//     of some PLOT3D outputs.

		ArrayList< String > fdsNames = new ArrayList< String >( 5 );
		ArrayList< String > specNames = new ArrayList< String >( 5 );
		ArrayList< String > partNames = new ArrayList< String >( 5 );


		for( final Measurement msr : msrs )
		{
			final String qty = d_measurementsMap.getFDSName( msr );
			String spec = null;
			String part = null;

			// The three lists stay index-aligned. Entry i holds the quantity name plus the species
			// name for an ExSpec source or the particle name for a Particle source, and null
			// otherwise.
			if( msr instanceof ObjectMsr )
			{
				ObjectMsr objMsr = (ObjectMsr)msr;
				if( objMsr.getSource() instanceof ExSpec )
					spec = objMsr.getSource().getName();
				else if( objMsr.getSource() instanceof Particle )
					part = objMsr.getSource().getName();
			}

			fdsNames.add( qty );
			specNames.add( spec );
			partNames.add( part );
		}

		boolean defaultsOnly = false;
		{
			int defaultsFound = 0;

			for( final String s : fdsNames )
			{
				if( FDS5Const.DEF_PLOT3D_QUANTITIES.contains( s ) )
					defaultsFound++;
			}

			// Counts the measured names found in the default set. When that count equals the set's
			// size nothing is written, even if other quantities are measured too.
			if( defaultsFound == FDS5Const.DEF_PLOT3D_QUANTITIES.size() )
				defaultsOnly = true;
		}


		if( defaultsOnly )
			return;


		// Use 3D vel fields.

		ArrayList< Integer > indices;

		// Free slots are taken from the end of this list. With exactly two non-velocity
		// measurements, the first goes to slot 0 and the second to slot 4. Otherwise they take 0,
		// 1, 2 and upward, skipping any slot a velocity claimed; for example U and X put U in slot
		// 1 and X in slot 0.
		if( fdsNames.size() == 2 )
		{
			indices = new ArrayList< Integer >(
					Arrays.asList( 3, 2, 1, 4, 0 ) );
		}
		else
		{
			indices = new ArrayList< Integer >(
					Arrays.asList( 4, 3, 2, 1, 0 ) );
		}


		FDSArray< String > quants = new FDSArray< String >( null, null, null, null, null );
		FDSArray< String > specIDs = new FDSArray< String >( null, null, null, null, null );
		FDSArray< String > partIDs = new FDSArray< String >( null, null, null, null, null );

		// removeIDs must run before fillArray for the same component. It drops the species and
		// particle entries at the velocity's index while the name is still present, and fillArray
		// then removes the name, which keeps the three lists aligned.
		removeIDs( fdsNames, specNames, partNames, Measurements.U_VELOCITY );
		fillArray( quants, indices, fdsNames, Measurements.U_VELOCITY, 1 );
		removeIDs( fdsNames, specNames, partNames, Measurements.V_VELOCITY );
		fillArray( quants, indices, fdsNames, Measurements.V_VELOCITY, 2 );
		removeIDs( fdsNames, specNames, partNames, Measurements.W_VELOCITY );
		fillArray( quants, indices, fdsNames, Measurements.W_VELOCITY, 3 );

		// Stops once every free slot is used, so measurements beyond the remaining slots are not
		// written.
		for( int i = 0; i < fdsNames.size() && !indices.isEmpty(); i++ )
		{
			int idx = indices.remove( indices.size() - 1 ).intValue();

			quants.set( idx, fdsNames.get( i ) );
			specIDs.set( idx, specNames.get( i ) );
			partIDs.set( idx, partNames.get( i ) );
		}


		rec.setValue( "PLOT3D_QUANTITY", quants );
		rec.setValue( "PLOT3D_SPEC_ID", specIDs );
		rec.setValue( "PLOT3D_PART_ID", partIDs );
	}

	private void fillArray( FDSArray< String > array, ArrayList< Integer > indices,
			ArrayList< String > fdsNames, Measurement msr, int idx )
	{
		String fdsName = d_measurementsMap.getFDSName( msr );

		if( fdsNames.remove( fdsName ) )
		{
			array.set( idx, fdsName );
			indices.remove( Integer.valueOf( idx ) );
		}
	}

	private void removeIDs( ArrayList< String > fdsNames, ArrayList< String > specNames,
			ArrayList< String > partNames, Measurement msr )
	{
		int i = fdsNames.indexOf( d_measurementsMap.getFDSName( msr ) );
		if( i >= 0 )
		{
			specNames.remove( i );
			partNames.remove( i );
		}
	}

	private final MeasurementMap d_measurementsMap;
}
