/*
 * Base class for FDS 5 renderers, a template over per-object hooks. The collection form of render
 * calls the per-object render for each object and then doneRendering once. fillSingletonRecords
 * likewise fans out to a per-object hook. Static helpers write colors, XB boxes, points, texture
 * origins and time-based values into FDSRenderRecord keys for subclasses.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.TexOrigin;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Colors;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public abstract class AFDS5Renderer implements IFDS5Renderer
{
	/**
	 * By default every depended-on object is rendered.
	 */
	@Override
	public boolean shouldRenderDependendedOn(IPyroObject dependedOn,
		DepSnapshot snapshot)
	{
		return true;
	}
	
	/**
	 * Runs once after each collection render call, even for an empty collection.
	 */
	protected void doneRendering(PrintWriter out, FDSRenderProps props) { }
	
	public void fillSingletonRecords(FDSRenderProps props, SingletonRecords records,
		IPyroObject... objs)
	{
		fillSingletonRecords(props, records, Arrays.asList(objs));
	}
	
	@Override
	public void fillSingletonRecords(FDSRenderProps props, SingletonRecords records,
		Collection<? extends IPyroObject> objs)
	{
		for ( IPyroObject obj : objs )
			fillSingletonRecords(props, records, obj);
	}
	
	protected void fillSingletonRecords(FDSRenderProps props,
		SingletonRecords records, IPyroObject obj) { }
	
	/**
	 * The varargs form discards whether anything was rendered.
	 */
	public void render(PrintWriter out, FDSRenderProps props, IPyroObject... objs)
	{
		render(out, props, Arrays.asList(objs));
	}
	
	@Override
	public boolean render(PrintWriter out, FDSRenderProps props,
		Collection<? extends IPyroObject> objs)
	{
		// True if any object's render returned true; the default per-object render returns false.
		boolean rendered = false;
		
		for ( IPyroObject obj : objs )
		{
			if ( render(out, props, obj) )
				rendered = true;
		}
		
		doneRendering(out, props);
		
		return rendered;
	}
	
	protected boolean render(PrintWriter out, FDSRenderProps props, IPyroObject obj)
	{
		return false;
	}
	
	/**
	 * A hidden object writes only COLOR=INVISIBLE. A visible one prefers a named color over an RGB
	 * triple, then writes alpha/255 as transparency, e.g. alpha 128 gives about 0.502. A visible
	 * object with a null color writes nothing.
	 */
	protected static void renderColor(FDSRenderRecord rec, boolean visible,
		Color clr, String rgbName, String colorName, String transparencyName)
	{
		if ( !visible )
			rec.setValue(colorName, "INVISIBLE");
		else if ( clr != null )
		{
			boolean foundName = false;
			
			//Try to find a name for the color.
			if ( colorName != null )
			{
				String name = FDS5Colors.getName(clr);
				if ( name != null )
				{
					rec.setValue(colorName, name);
					foundName = true;
				}
			}
			
			if ( !foundName && rgbName != null )
			{
				rec.setValue(rgbName, new FDSArray(clr.getRed(), clr.getGreen(),
					clr.getBlue()), false);
			}
			
			if ( transparencyName != null )
				rec.setValue(transparencyName, clr.getAlpha() / 255.0, false);
		}
	}
	
	protected static void renderAABox(FDSRenderRecord rec, String key,
		UnitAABox box)
	{
		renderXB(rec, key, box.getMin(), box.getMax());
	}
	
	protected static void renderXB(FDSRenderRecord rec, String key,
		UnitPoint3D min, UnitPoint3D max)
	{
		//Write the bounds of the object.
		rec.setValue(key, new FDSArray(min.xu(), max.xu(), min.yu(), max.yu(),
			min.zu(), max.zu()));
	}
	
	/**
	 * Writes the texture origin only when its world position differs from TexOrigin.DEF_LOC.
	 */
	protected static void renderTextureOrigin(FDSRenderRecord rec, String key,
		FDSObject obj)
	{
		UnitPoint3D pt = obj.getTextureOrigin().getWorld(obj);
		
		if ( !pt.equals(TexOrigin.DEF_LOC) )
			renderLoc(rec, key, pt, true);
	}
	
	protected static void renderLoc(FDSRenderRecord rec, String key,
		UnitPoint3D pt)
		{ renderLoc(rec, key, pt, true); }
	
	protected static void renderLoc(FDSRenderRecord rec, String key,
		UnitPoint3D pt, boolean boxed)
	{
		rec.setValue(key, new FDSArray(pt.xu(), pt.yu(), pt.zu()), boxed);
	}
	
	/**
	 * The value always goes under valKey; renderTimeFunc picks which time-function key is written.
	 */
	protected static void renderTVal(FDSRenderRecord rec, FDSNameMap names,
		Map<String, Ramp> ramps, String ownerID, TimeBasedValue<?> val,
		String valKey, String rampKey, String functionKey, boolean quoteVal)
	{
		//We'll always render the value.
		rec.setValue(valKey, val.val, quoteVal);
		
		//How we render the time function depends upon what kind of function it is.
		renderTimeFunc(rec, names, ramps, ownerID, val.func, rampKey, functionKey);
	}
	
	/**
	 * TanH writes its value to functionKey. TSquared writes the negated value there, e.g. 300
	 * becomes -300. Any other function is treated as a custom ramp, stored in ramps under a
	 * generated ID, and rampKey receives that ID.
	 */
	protected static void renderTimeFunc(FDSRenderRecord rec, FDSNameMap names,
		Map<String, Ramp> ramps, String objID, TimeFunction func, String rampKey,
		String functionKey)
	{
		if ( func instanceof TimeFunction.TanH )
			rec.setValue(functionKey, func.val, false);
		else if ( func instanceof TimeFunction.TSquared )
		{
			// Negates a clone so the TimeFunction's own value stays unchanged.
			rec.setValue(functionKey, ((UnitDouble)
				((TimeFunction.TSquared)func).val.clone()).negate(), false);
		}
		else
		{
			assert(func instanceof TimeFunction.Custom);
			Ramp ramp = (Ramp)func.val;
			
			//Generate the key for the ramp.
			String rampID = RampRenderer.createID(names, objID, rampKey);
			// Collects the ramp into the caller's map; a repeated ID replaces the earlier ramp.
			ramps.put(rampID, ramp);
			
			rec.setValue(rampKey, rampID, false);
		}
	}
	
	protected static void renderAARectangle(FDSRenderRecord rec, String key,
		AARectangle rect)
	{
		renderAABox(rec, key, rect.getBounds());
	}
}
