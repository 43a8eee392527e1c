/*
 * Writes one PROF record per ProfRec, holding its name, location, orientation and quantity. It
 * needs MaterialRenderer to have run first: a profile that measures a Material which was not
 * rendered is skipped, and render returns false.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.ProfRec;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

public class ProfRenderer extends AFDS5Renderer
{
	public ProfRenderer(
			final MeasurementMap mmap,
			final MaterialRenderer matRenderer )
	{
		d_mmap = mmap;
		d_matRenderer = matRenderer;
	}


	@Override
	public void getPyroTypes( final Set< Class< ? extends IPyroObject > > io )
	{
		io.add( ProfRec.class );
	}


	@Override
	public boolean render( PrintWriter out, FDSRenderProps props, IPyroObject obj )
	{
		ProfRec profRec = (ProfRec)obj;
		FDSRenderRecord rec = FDS5Const.newRenderRecord( "PROF" );

		Measurement msr = profRec.getQuantity();

		// Only object measurements whose source is a Material are checked; every other quantity is
		// written without this check.
		if( msr instanceof ObjectMsr )
		{
			IMsrProducer msrProd = ( (ObjectMsr)msr ).getSource();

			if( msrProd instanceof Material &&
					!d_matRenderer.wasRendered( (Material)msrProd ) )
			{
				return false;
			}
		}

		rec.setValue( "ID", profRec.getName() );

		renderLoc( rec, "XYZ", profRec.getPoint() );

		rec.setValue( "IOR", Integer.valueOf( profRec.getIOR() ) );

		d_mmap.renderMeasurement( rec, "QUANTITY", null, null, null, msr );

		FDS5Renderer.writeRecords( out, props, rec );

		return true;
	}

	private final MeasurementMap d_mmap;
	private final MaterialRenderer d_matRenderer;
}
