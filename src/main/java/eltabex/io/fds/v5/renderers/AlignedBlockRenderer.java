package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.signals.IInPin;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

/**
 * Writes each AlignedBlock as an OBST record.
 */
public class AlignedBlockRenderer extends AFDS5Renderer
{
	private final PinConnectionRenderer d_pinConns;
	
	public AlignedBlockRenderer(PinConnectionRenderer pinConns)
	{
		d_pinConns = pinConns;
	}
	
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> typesOut)
	{
		typesOut.add(AlignedBlock.class);
	}
	
	@Override
	public boolean render(PrintWriter out, FDSRenderProps props,
		Collection<? extends IPyroObject> objs)
	{
		boolean rendered = false;
		
		for ( IPyroObject obj : objs )
		{
			AlignedBlock block = (AlignedBlock)obj;
			
			// Each block is passed its own input pin.
			if ( renderBlock(out, props, d_pinConns, block.getInputPin(), block)
				)
			{
				rendered = true;
			}
		}
		
		return rendered;
	}
	
	public static boolean renderBlock(PrintWriter out, FDSRenderProps props,
		PinConnectionRenderer pinConns, IInPin input, AlignedBlock block)
	{
		//Write out the block as an obstruction.
		FDSRenderRecord rec = FDS5Const.newRenderRecord("OBST");
		rec.setComment(block.getName());
		
		//Write out the main geometry.
		renderXB(rec, "XB", block.getMinPoint(), block.getMaxPoint());
		
		//Output the color of the obstruction.
		Color clr = block.getColor();
		renderColor(rec, block.isVisible(), clr, "RGB", "COLOR", "TRANSPARENCY");
		
		//Set whether or not holes may be cut into it.
		rec.setValue("PERMIT_HOLE", block.permitsHole(), false);
		
		//Set whether or not it's sawtoothed.
		rec.setValue("SAWTOOTH", block.isSawtoothed(), false);
		
		//Is it thickened?
		rec.setValue("THICKEN", block.isThickened(), false);
		
		//Add the materials for this block.
		fillMaterialRecords(block, rec);
		
		// Omitted when the texture origin is at the default location.
		renderTextureOrigin(rec, "TEXTURE_ORIGIN", block);
		
		//Handle pre-DEVC/CTRL inputs.
		pinConns.markForInputRetrieval(input, rec, "CTRL_ID", "DEVC_ID");
		
		// Runs after the input is marked on rec, so the marking is in place before the connection
		// renderer writes.
		pinConns.render(out, props, (Collection)null);
		
		return true;
	}
	
	/**
	 * Faces are written in index order 0 to 5. SURF_IDS is used only when faces 0 to 3 share one
	 * surface, and it lists faces 5, 0, 4 as top, sides, bottom.
	 */
	protected static void fillMaterialRecords(AlignedBlock obst, FDSRenderRecord out)
	{
		if ( obst.isUniformSurface() )
		{
			//Add the surface name to the output record.
			out.setValue("SURF_ID", obst.getFace(0).getSurface().getName());
		}
		else
		{
			//See what kind of surfaces we have. We can try to be smart if, 
			//for example, the same surface is applied to all the vertical
			//faces.
			if ( obst.getFace(0).getSurface() == obst.getFace(1).getSurface()
				&& obst.getFace(0).getSurface() == obst.getFace(2).getSurface()
				&& obst.getFace(0).getSurface() == obst.getFace(3).getSurface() )
			{
				//Same surface for four vertical faces, so we can use SURF_IDS.
				out.setValue("SURF_IDS",
					new FDSArray(obst.getFace(5).getSurface().getName(),
						obst.getFace(0).getSurface().getName(),
						obst.getFace(4).getSurface().getName()));
			}
			else
			{
				//Use SURF_ID6, which is the inefficient dense form, but is
				//general.
				out.setValue("SURF_ID6", new FDSArray(
					obst.getFace(0).getSurface().getName(),
					obst.getFace(1).getSurface().getName(),
					obst.getFace(2).getSurface().getName(),
					obst.getFace(3).getSurface().getName(),
					obst.getFace(4).getSurface().getName(),
					obst.getFace(5).getSurface().getName()));
			}
		}
	}
}
