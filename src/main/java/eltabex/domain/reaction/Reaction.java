/*
 * A named reaction that bundles a Fuel, a FireSuppression and a Byproducts object with a free-text
 * note and an active flag. Each setter stores its value and then calls changedEvt so listeners see
 * the change. imprint takes the three parts from another reaction in one step with a single event.
 * invokesMixFrac reports true for every reaction.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.domain.NamedPyroObject;

import melvotra.util.theUtil;

public class Reaction extends NamedPyroObject implements Serializable {
	static final long serialVersionUID = 1;
	
	/**
	 * Loaded once for the class from the system class path and shared by every instance through
	 * getIcon.
	 */
	private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/reaction16.gif"));

	private String d_fyi;
	
	private boolean d_active;
	private Fuel d_fuel = new Fuel();
	private FireSuppression d_suppression = new FireSuppression();
	private Byproducts d_byproducts = new Byproducts();
	
	public Reaction(String name) { super(name); }

	/** Never returns null. */
	public String getFYI() { return (d_fyi == null) ? "" : d_fyi; }
	
	public void setFYI(String s) { d_fyi = s; changedEvt(); }
		
	/**
	 * Besides inherited state, only fuel, suppression and byproducts are compared, so two
	 * reactions that differ only in note or active flag are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Reaction)) return false;
		Reaction r = (Reaction)o;
		return super.equals(o) && d_fuel.equals(r.d_fuel) &&
				theUtil.equal(d_suppression, r.d_suppression) && d_byproducts.equals(r.d_byproducts);
	}
	
	/**
	 * Copies references, not the objects, so afterwards both reactions share the same part
	 * instances. Name, note and active flag are left as they were.
	 */
	public void imprint(Reaction r) {
		d_fuel = r.d_fuel;
		d_byproducts = r.d_byproducts;
		d_suppression = r.d_suppression;
		changedEvt();
	}
	
	public Icon getIcon() { return ICON; }
	
	public boolean isActive() { return d_active; }
	
	public void setActive(boolean active) { d_active = active; changedEvt(); }
	public Fuel getFuel() { return d_fuel; }
	
	public void setFuel(Fuel fuel) { d_fuel = fuel; changedEvt(); }
	public Byproducts getByproducts() { return d_byproducts; }
	public void setByproducts(Byproducts byproducts) {
		d_byproducts = byproducts; changedEvt();
	}
	
	public FireSuppression getSuppression() { return d_suppression; }
	public void setSuppression(FireSuppression suppression) {
		d_suppression = suppression;
		changedEvt();
	}
	@Override
	public boolean invokesMixFrac() { return true; }
}
