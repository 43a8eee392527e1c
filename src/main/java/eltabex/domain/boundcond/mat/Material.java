/*
 * Models one named material: its thermal properties, a free FYI note, and a pyrolysis whose
 * concrete type decides whether the material counts as solid or liquid. Each setter replaces its
 * value and then fires changedEvt. A reaction of the pyrolysis may name a residue material, and
 * getResidues follows those links depth-first to collect the whole chain, or reports a loop back
 * to the start. Two measurement kinds are registered once for the class when it loads, and
 * getMeasurements lists them for each instance.
 */
package eltabex.domain.boundcond.mat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.Intl;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;
import eltabex.unitsystem.UnitSystem;

import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Schema for material.
 */
public class Material extends NamedPyroObject	
implements IDependent, IMsrProducer
{
	static final long serialVersionUID = 1;
	/**
	 * Loaded once and shared by every material through getIcon.
	 */
	private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/surf.png"));

	public static final Object EVT_FYI = new Object();
		
	private ThermalProps d_thermalProps;
	private IPyrolysis d_pyrolysis;
	private String d_fyi;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Measurements
	//////////////////////////////////////////////////////////////////////////////////////////
	public static final int
	MSR_MATL		= 0,
	MSR_SOLID_DENSITY	= 1,
	MAX_MSRS		= 2;
	static { registerMsrCaps(); }
		
	/**
	 * A material built from a name alone is solid, with an empty SolidPyrolysis and default
	 * thermal properties.
	 */
	public Material(String name) {
		this(name, new SolidPyrolysis(), new ThermalProps());
	}
	
	public Material(String name, IPyrolysis pyrolysis, ThermalProps thermProps) {
		super(name);
		d_pyrolysis	  = pyrolysis;
		d_thermalProps = thermProps;
		d_fyi = "";
	}

	private void readObject(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
	}

	@Override
	public boolean equals(Object o)	{
		// The FYI text takes no part in equality; the name is left to super.equals.
		if(!(o instanceof Material)) return false;
		Material rhs = (Material) o;
		return super.equals(o)	&& 
			this.d_thermalProps.equals(rhs.d_thermalProps) &&
			this.d_pyrolysis.equals(rhs.d_pyrolysis);
		
	}

	public boolean isValidResidue(Material m) {
		// Requires m to have no residue chain back to itself, since getResidues returns null then.
		return !m.getResidues().contains(this);
	}

	public boolean hasValidResidues() {
		// getResidues returns null exactly when a residue chain leads back to this material.
		return getResidues() != null;
	}

	/**
	 * @return Null if a residue chain leads back to this material, else a
	 * collection of all residues.
	 */
	public Set<Material> getResidues() {
		return getResidues(this);
	}

	/**
	 * Example: A's reaction leaves residue B and B's reaction leaves C, which gives {A, B, C}; the
	 * start is always included. If C instead left A, popping A a second time returns null. Each
	 * material is expanded at most once, so a loop that does not pass through the start still
	 * ends.
	 */
	private static Set<Material> getResidues(Material mat) {
		Set<Material> residues = new theHashSet<Material>(new PtrHasher());
		Stack<Material> stack = new Stack<Material>();
		stack.push(mat);
		while(!stack.isEmpty()) {
			Material m = stack.pop();
			// A material reached twice is a loop only if it is the start; converging chains
			// (A leaves B by two reactions) are not.
			if(!residues.add(m)) {
				if(m == mat) return null;
				continue;
			}
			// A reaction with a zero residue fraction has a null residue, so it adds nothing to
			// the walk.
			for(Reaction r : m.d_pyrolysis.getReactions()) {
				Material residue = r.d_byproducts.getResidue();
				if(residue != null) 
					stack.push(residue);
			}
		}
		return residues;
	}

	/**
	 * A pyrolysis that is neither solid nor liquid makes both isSolid and isLiquid return false.
	 */
	public boolean isSolid() {
		return d_pyrolysis instanceof SolidPyrolysis;
	}
	
	public boolean isLiquid()	{
		return d_pyrolysis instanceof LiquidPyrolysis;
	}

	/** Get the FYI text string. */
	public String getFYI() { return d_fyi; }

	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}
	
	public IPyrolysis getPyrolysis() { return d_pyrolysis; }

	public void setPyrolysis(IPyrolysis pyrolysis) {
		d_pyrolysis = pyrolysis;
		changedEvt();
	}

	public ThermalProps getThermalProps() { return d_thermalProps; }

	public void setThermalProps(ThermalProps s) {
		d_thermalProps = s;
		changedEvt();
	}

	public Icon getIcon() { return ICON; }

	public void takeDepSnapshot(DepSnapshot ss) {
		ss.take(d_pyrolysis);
	}
	
	// Measurement definitions /////////////////////////////////////////////////////////////
	
	private static void registerMsrCaps() {
		registerMsrCaps(MSR_MATL, Intl.__("Density"),			UnitSystem.DENSITY, Measurement.GAS, 4129024);	// note: mat density
		registerMsrCaps(MSR_SOLID_DENSITY, Intl.__("Solid Density"),	UnitSystem.DENSITY, Measurement.SOLID, 458753);
	}
	
	private static void registerMsrCaps(
		int msrcode, String name, int unitcode,
		int quantityType, int alloweddestinations)
	{
		ObjectMsr.registerCaps(
				Material.class, msrcode, Intl.__("Material"), name, unitcode,
				quantityType, alloweddestinations, false );
	}
	
	/**
	 * Passes MAX_MSRS, the count of measurement codes declared above, to Util.getMeasurements.
	 */
	public List<ObjectMsr<Material>> getMeasurements() {
		return Util.getMeasurements(this, MAX_MSRS);
	}
	
	/**
	 * Builds a new ObjectMsr on every call rather than returning a stored one.
	 */
	public ObjectMsr<Material> getMeasurement(int msrcode) {
		return new ObjectMsr<Material>(this, msrcode);
	}
	
	// Measurement definitions ends //////////////////////////////////////////////////////////

	public boolean invokesMixFrac() {
		// Example: for a solid with reactions of fuel fraction 0 and 0.4, this returns true at the
		// second reaction; if every reaction has a zero fuel fraction, it returns false.
		for(Reaction r : d_pyrolysis.getReactions())
			if(r.d_byproducts.d_nuFuel > 0)
				return true;
		return false;
	}
}
