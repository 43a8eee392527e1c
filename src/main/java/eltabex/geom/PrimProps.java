package eltabex.geom;

import java.awt.Color;
import java.io.Serializable;

import eltabex.domain.boundcond.surf.Surface;

import melvotra.util.theUtil;

/**
 * A container for primitive properties, e.g. surface definition.
 */
public class PrimProps implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Fields are final, but the Surface and Color objects they refer to are shared, including by
	 * clone().
	 */
	public final Surface d_surf;
	public final Color d_color;
	public final float d_lineWidth, d_pointSize;
	
	/**
	 * Properties defining a surface.
	 * @param surf the surface definition.
	 * @param color the color to use when drawing this surface.
	 */
	public PrimProps(Surface surf, Color color)
	{ this(surf, color, 1.0f, 1.0f); }

	/**
	 * Properties defining drawing properties such as point size and line widths.
	 * @param surf the surface definition.
	 * @param color the color to use when drawing this surface.
	 * @param lineWidth the width to use when drawing line geometry.
	 * @param pointSize the maximum size to use when drawing points.
	 */
	public PrimProps(Surface surf, Color color, float lineWidth, float pointSize)
	{
		d_surf = surf;
		d_color = color;
		d_lineWidth = lineWidth;
		d_pointSize = pointSize;
	}

		
	/**
	 * These properties have no surface. Points draw at size 10 and lines at width 2.
	 */
	public static PrimProps pointPrimProps(Color color)
	{ return new PrimProps(null, color, 1.0f, 10.0f); }

	public static PrimProps linePrimProps(Color color)
	{ return new PrimProps(null, color, 2.0f, 1.0f); }
	
	public boolean equals(Object ob)
	{
		if(!(ob instanceof PrimProps))
			return false;
		PrimProps oProps = (PrimProps) ob;	
		
		// same instance?
		if(oProps == this) return true;
		
		// Widths are compared with ==, so a NaN width never matches another instance.
		return theUtil.equal(d_surf, oProps.d_surf)
				&& theUtil.equal(d_color, oProps.d_color)
				&& d_lineWidth == oProps.d_lineWidth
				&& d_pointSize == oProps.d_pointSize;				
	}
	
	public int hashCode()
	{
		// Null fields count as 0, matching the null-tolerant equals.
		return	  ((d_surf != null) ? d_surf.hashCode() : 0)
				+ ((d_color != null) ? d_color.hashCode() : 0)
				+ theUtil.hashCode(d_lineWidth)
				+ theUtil.hashCode(d_pointSize);
	}
	
	public Object clone()
	{
		// The class is Cloneable, so the null branch is not reached.
		try { return super.clone(); }
		catch (CloneNotSupportedException e)
		{ return null; }
	}
}
