/*
 * Converts each AlignedHole into a HOLE record carrying the hole's name as comment, its XB bounds
 * and its color. The record is handed to the shared PinConnectionRenderer for DEVC_ID/CTRL_ID
 * input marking, after which that renderer's render is invoked.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.signals.IInPin;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

public class AlignedHoleRenderer extends AFDS5Renderer
{
	private final PinConnectionRenderer d_pinConns;
	
	public AlignedHoleRenderer(PinConnectionRenderer pinConns)
	{
		d_pinConns = pinConns;
	}
	
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> typesOut)
	{
		typesOut.add(AlignedHole.class);
	}
	
	@Override
	public boolean render(PrintWriter out, FDSRenderProps props,
		Collection<? extends IPyroObject> objs)
	{
		boolean rendered = false;
		
		for ( IPyroObject obj : objs )
		{
			AlignedHole hole = (AlignedHole)obj;
			
			// renderHole always returns true, so the result is true exactly when the collection is
			// non-empty.
			if ( renderHole(out, props, d_pinConns, hole.getInputPin(), hole) )
				rendered = true;
		}
		
		return rendered;
	}
	
	/**
	 * Takes the input pin separately from the hole and is static, so callers can supply any pin
	 * and connection renderer.
	 */
	public static boolean renderHole(PrintWriter out, FDSRenderProps props,
		PinConnectionRenderer pinConns, IInPin input, AlignedHole hole)
	{
		FDSRenderRecord rec = FDS5Const.newRenderRecord("HOLE");
		rec.setComment(hole.getName());
		
		//Write out the main geometry.
		renderXB(rec, "XB", hole.getMinPoint(), hole.getMaxPoint());
		
		renderColor(rec, hole.isVisible(), hole.getColor(), "RGB", "COLOR",
			"TRANSPARENCY");
		
		//Handle pre-DEVC/CTRL inputs.
		pinConns.markForInputRetrieval(input, rec, "CTRL_ID", "DEVC_ID");
		
		// The cast to a raw Collection selects the collection overload of render.
		pinConns.render(out, props, (Collection)null);
		
		return true;
	}
}
