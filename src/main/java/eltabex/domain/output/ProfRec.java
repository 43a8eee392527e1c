/*
 * A named profile record made of three parts: an orientation code, the measurement being profiled
 * and a 3D point with units. Each setter returns early when the value is unchanged and otherwise
 * fires changedEvt, so listeners only hear of real changes. A copy shares the measurement object
 * with its source but gets its own point.
 */
package eltabex.domain.output;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.measure.Measurement;

import melvotra.units.UnitPoint3D;

/**
 * One record in a ProfList.
 */
public class ProfRec extends NamedPyroObject implements Serializable, Cloneable
{
//////////////////////////////////////////////////////////////////////////////
	static final long serialVersionUID = 1;
//////////////////////////////////////////////////////////////////////////////
	public static final int IOR_X = 1;
	/**
	 * In these codes the magnitude picks the axis (1 x, 2 y, 3 z) and the sign picks the
	 * direction; setIOR does not check a value against them.
	 */
	public static final int IOR_X_NEG = -1;
	public static final int IOR_Y = 2;
	public static final int IOR_Y_NEG = -2;
	public static final int IOR_Z = 3;
	public static final int IOR_Z_NEG = -3;
//////////////////////////////////////////////////////////////////////////////
	private int d_ior;
	private Measurement d_q;
	private UnitPoint3D d_pt;
//////////////////////////////////////////////////////////////////////////////
	public ProfRec(String p_name, int p_ior, Measurement p_q, UnitPoint3D p_pt)
	{
		super(p_name);
		d_ior = p_ior;
		d_q = p_q;
		d_pt = p_pt;
	}
//////////////////////////////////////////////////////////////////////////////
	public ProfRec(ProfRec p_prof)
	{
		super(p_prof.getName());
		d_ior = p_prof.d_ior;
		d_q = p_prof.d_q; // can share the same object
		// Unlike the measurement, the point is rebuilt as a new UnitPoint3D from the original's.
		d_pt = new UnitPoint3D(p_prof.d_pt);
	}
//////////////////////////////////////////////////////////////////////////////
	public Object clone() {return new ProfRec(this);}
//////////////////////////////////////////////////////////////////////////////
	public int getIOR() {return d_ior;}
	public Measurement getQuantity() {return d_q;}
	public UnitPoint3D getPoint() {return d_pt;}
//////////////////////////////////////////////////////////////////////////////
	public void setIOR(int p_ior)
	{
		if (d_ior == p_ior) return;
		d_ior = p_ior;
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
	public void setQuantity(Measurement p_q)
	{
		// Equality, not identity, decides the early return, so an equal but distinct measurement
		// leaves the old object in place; d_q must be non-null here.
		if (d_q.equals(p_q)) return;
		d_q = p_q;
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
	public void setPoint(UnitPoint3D p_pt)
	{
		// Both points are read through getValue in the current point's unit. If the values match,
		// the new object and its unit are not stored and no event fires.
		Unit u = d_pt.getUnit();
		if (d_pt.getValue(u).equals(p_pt.getValue(u))) return;
		d_pt = p_pt;
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
}
