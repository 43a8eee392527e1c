/*
 * Turns a Particle into one PART record. render names it through the name map, renderPartDesc adds
 * the fields for its kind of description, and the record is written multi-line. renderPartDesc
 * picks one branch by the description's runtime type. The fuel and water branches add their flag
 * and then run the same generic steps as a plain generic description. Every helper writes into the
 * record it is given and keeps no state of its own.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.common.ParticleQuantityMap;

public class ParticleRenderer extends AFDS5UniqueRenderer
{
	public ParticleRenderer( final FDSNameMap nameMap )
	{
		super( nameMap );
	}

	@Override
	public void getPyroTypes( final Set< Class< ? extends IPyroObject > > io )
	{
		io.add( Particle.class );
	}

	/**
	 * An empty collection of dependents gives false, the same as one that holds only PartCloud
	 * dependents.
	 */
	@Override
	public boolean shouldRenderDependendedOn( final IPyroObject obj, final DepSnapshot depSnapshot )
	{
		// Render the particle only if something other than a part cloud
		// depends on it.
		for( final IDirectDependent dependent : depSnapshot.getDependents( obj ) )
		{
			if( !( dependent instanceof PartCloud ) )
				return true;
		}

		return false;
	}

	@Override
	public boolean render( PrintWriter out, FDSRenderProps props, IPyroObject obj )
	{
		// getPyroTypes registers only Particle, and any other object would fail this cast.
		final Particle partDesc = (Particle)obj;

		FDSRenderRecord rec = FDS5Const.newRenderRecord( "PART" );
		rec.setValue( "ID", getNameMap().mapToName( "PART", partDesc ) );
		rec.setValue( "FYI", partDesc.getFYI(), false );

		renderPartDesc( rec, partDesc.getDescription() );

		// Multi-line output is set between pushProps and popProps so that the setting covers only
		// this one write.
		props.pushProps();
		{
			props.setRenderMultiLine( true );
			FDS5Renderer.writeRecords( out, props, rec );
		}
		props.popProps();

		return true;
	}

	public static void renderPartDesc( FDSRenderRecord rec, final IParticleDesc desc )
	{
		// The subtypes are tested before GenericPartDesc because FuelPartDesc and WaterPartDesc
		// are passed on as GenericPartDesc. Testing the generic type first would drop their FUEL
		// or WATER flag. A null description, or one of another type, adds nothing beyond ID and
		// FYI.
		if( desc instanceof TracerPartDesc )
			renderTracer( rec, (TracerPartDesc)desc );

		else if( desc instanceof FuelPartDesc )
			renderFuel( rec, (FuelPartDesc)desc );

		else if( desc instanceof WaterPartDesc )
			renderWater( rec, (WaterPartDesc)desc );

		else if( desc instanceof GenericPartDesc )
			renderGeneric( rec, (GenericPartDesc)desc );
	}


	private static void renderTracer(
			final FDSRenderRecord rec, final TracerPartDesc desc )
	{
		// Tracers get MASSLESS, an optional color and the output fields only. No size, thermal or
		// pyrolysis keys are written for them.
		rec.setValue( "MASSLESS", Boolean.valueOf( true ), true );

		if( desc.d_color != null )
			renderColor( rec, true, desc.d_color, "RGB", "COLOR", null );

		renderOutput( rec, desc.d_output );
	}

	private static void renderWater( FDSRenderRecord rec, final WaterPartDesc desc )
	{
		rec.setValue( "WATER", Boolean.valueOf( true ), true );
		renderGeneric( rec, desc );
	}

	private static void renderFuel( FDSRenderRecord rec, final FuelPartDesc desc )
	{
		rec.setValue( "FUEL", Boolean.valueOf( true ), true );
		renderGeneric( rec, desc );
	}

	private static void renderGeneric( FDSRenderRecord rec, final GenericPartDesc desc )
	{
		// d_output, d_sizeDist, d_thermalProps and d_pyrolysis are dereferenced directly and must
		// be non-null. Only d_coloring may be null.
		rec.setValue( "DROPLETS_PER_SECOND", Integer.valueOf( desc.d_dropsPerSec ), false );

		renderOutput( rec, desc.d_output );
		renderColoring( rec, desc.d_coloring );
		renderSizeDist( rec, desc.d_sizeDist );
		renderThemalProps( rec, desc.d_thermalProps );
		renderPyrolysis( rec, desc.d_pyrolysis );
	}

	private static void renderThemalProps(
			FDSRenderRecord rec, final ThermalProps props )
	{
		rec.setValue( "INITIAL_TEMPERATURE", props.d_initTemp, false );
		rec.setValue( "DENSITY", props.d_density, false );
		rec.setValue( "SPECIFIC_HEAT", props.d_specificHeat, false );
	}

	private static void renderPyrolysis(
			FDSRenderRecord rec, final Pyrolysis pyrolysis )
	{
		rec.setValue( "MELTING_TEMPERATURE", pyrolysis.d_meltingTemp, false );
		// EVAPORATE is written whether it is true or false. Vaporization temperature and heat of
		// vaporization follow only when it is true, and SPEC_ID also needs a vaporization species.
		rec.setValue( "EVAPORATE", Boolean.valueOf( pyrolysis.evaporates() ), false );

		if( pyrolysis.evaporates() )
		{
			rec.setValue( "VAPORIZATION_TEMPERATURE", pyrolysis.d_vapTemp, false );
			rec.setValue( "HEAT_OF_VAPORIZATION", pyrolysis.d_heatOfVap, false );

			if( pyrolysis.getVaporizationSpecies() != null )
				rec.setValue( "SPEC_ID", pyrolysis.getVaporizationSpecies().getName(), false );
		}

		// Only fuel pyrolysis carries a heat of combustion, so other pyrolysis kinds never write
		// that key.
		if( pyrolysis instanceof FuelPyrolysis )
			rec.setValue(
					"HEAT_OF_COMBUSTION",
					((FuelPyrolysis)pyrolysis).d_heatOfCombustion,
					false );
	}

	private static void renderColoring( FDSRenderRecord rec, final IColoring coloring )
	{
		if( coloring == null )
			return;

		if( coloring instanceof ConstColoring )
		{
			renderColor(
					rec, true, ((ConstColoring)coloring).d_color, "RGB", "COLOR", null );
		}
		else if( coloring instanceof DropletColoring )
		{
			// Each quantity ID is translated to its FDS name through ParticleQuantityMap, in the
			// set's iteration order, and the whole list goes out as one QUANTITIES value. A
			// coloring of any other type adds no keys.
			final Set< Integer > quants = ((DropletColoring)coloring).d_properties;

			List< String > names = new ArrayList< String >( quants.size() );

			for( final Integer qID : quants )
				names.add( ParticleQuantityMap.getFDSVal( qID.intValue() ) );

			rec.setValue( "QUANTITIES", names, false );
		}
	}

	private static void renderSizeDist(
			FDSRenderRecord rec, final SizeDistribution sizeDist )
	{
		rec.setValue( "DIAMETER", sizeDist.d_medianDiameter, false );

		// d_type must be Constant or RosinRammler, because anything that is not Constant is cast
		// to RosinRammler. DIAMETER is written in both cases. Rosin-Rammler adds GAMMA_D and the
		// minimum and maximum bounds.
		if( sizeDist.d_type instanceof SizeDistribution.Constant )
			rec.setValue( "MONODISPERSE", Boolean.valueOf( true ), false );

		else
		{
			final SizeDistribution.RosinRammler rr =
				(SizeDistribution.RosinRammler)sizeDist.d_type;

			rec.setValue( "MONODISPERSE", Boolean.valueOf( false ), false );
			rec.setValue( "GAMMA_D", Double.valueOf( rr.d_gammaD ), false );
			rec.setValue( "MINIMUM_DIAMETER", rr.d_minDiameter, false );
			rec.setValue( "MAXIMUM_DIAMETER", rr.d_maxDiameter, false );
		}
	}

	private static void renderOutput(
			FDSRenderRecord rec, final Output outStyle )
	{
		// Used by both tracer and generic descriptions, so outStyle must be non-null in each of
		// them.
		rec.setValue( "AGE", outStyle.d_age, false );
		rec.setValue( "DT_INSERT", outStyle.d_dtInsert, false );
		rec.setValue( "SAMPLING_FACTOR", Integer.valueOf( outStyle.d_samplingFactor ), false );
	}
}
