/*
 * Holds one SPRK point object (label, make, orientation, part ID, rotation and position) and turns
 * it into FDS input records. Every setter fires a PyroDomainEvent so listeners see the change.
 * getInputRecords writes LABEL and MAKE every time and leaves out orientation, part ID and
 * rotation when they still hold their defaults. The record depends on a PartRecord only through
 * its part ID string. Part ID changes run through SetParticleTask, which remembers the old ID so
 * it can be undone.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.DirectionVector;
import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.Task;

public class SprkRecord extends ActivatableObject implements Serializable, Cloneable, DisplayablePointObject, IDependent, IFDSRenderable, IPyroObject {
	private static final long serialVersionUID = 1L;

	public static final String NO_PART = "";

	private String d_label;
	private String d_make;
	private DirectionVector d_orientation;
	private String d_partID;
	private UnitDouble d_rotation;
	private UnitPoint3D d_xyz;
	private Vector d_activate;
	private Vector d_deactivate;

	public SprkRecord() {
		this("");
	}

	public SprkRecord(String label) {
		// Defaults: orientation (0,0,-1), zero rotation in the system angle unit and the origin in
		// the system length unit. getInputRecords skips ORIENTATION and ROTATION when they still
		// hold these values.
		this(label, NO_PART, NO_PART, 0., 0., -1.,
				new UnitDouble(0., FdsSISystem.getInstance().getAngleUnit()),
				new UnitPoint3D(0., 0., 0., FdsSISystem.getInstance().getLengthUnit()));
	}

	public SprkRecord(String label, String make, String partID, double orientationX, double orientationY, double orientationZ, UnitDouble rotation, UnitPoint3D xyz){
		this.d_label = label;
		this.d_make = make;
		this.d_partID = partID;
		// Rotation and position are kept as passed, not copied. setXYZ later changes d_xyz in
		// place, so the caller's UnitPoint3D moves with this record.
		this.d_orientation = new DirectionVector(orientationX, orientationY, orientationZ);
		this.d_rotation = rotation;
		this.d_xyz = xyz;
	}

	/**
	 * setXYZ and setOrientation change d_xyz and d_orientation in place, so the clone gets its own
	 * position, orientation and rotation instead of sharing them with this record.
	 */
	public Object clone() {
		// The label, make and part ID strings are still shared after this shallow copy, which does
		// no harm because strings are immutable.
		SprkRecord clone = (SprkRecord) super.clone();
		clone.d_orientation = (this.d_orientation != null) ? new DirectionVector(this.d_orientation.x, this.d_orientation.y, this.d_orientation.z) : null;
		clone.d_xyz = (this.d_xyz != null) ? (UnitPoint3D) this.d_xyz.clone() : null;
		clone.d_rotation = (this.d_rotation != null) ? (UnitDouble) this.d_rotation.clone() : null;
		return clone;
	}

	/**
	 * Unlike setXYZ and setOrientation, this swaps in new objects. A point or vector that getXYZ
	 * or getOrientation returned earlier keeps its old values.
	 */
	public void reset() {
		this.d_label = "";
		this.d_make = "";
		this.d_partID = SprkRecord.NO_PART;
		this.d_orientation = new DirectionVector(0., 0., -1.);
		this.d_rotation = new UnitDouble(0., FdsSISystem.getInstance().getAngleUnit());
		this.d_xyz = new UnitPoint3D(0., 0., 0., FdsSISystem.getInstance().getLengthUnit());
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	private void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
		// defaultReadObject must run first so the fields are filled before fixSerializable sees
		// them.
		oi.defaultReadObject();
		fixSerializable();
	}

	/**
	 * Private, so a rename only happens through the task from taskSetName.
	 */
	private void setName(String nu) {
		this.d_label = nu;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	public Task taskSetName(String nu) {
		// The anonymous subclass points ASetNameTask's setName and getName at this record's
		// private setter and its label.
		return new ASetNameTask(nu) {
			public void setName(String nu) {
				SprkRecord.this.setName(nu);
			}

			protected String getName() {
				return SprkRecord.this.getLabel();
			}
		};
	}

	public void setMake(String newMake) {
		this.d_make = newMake;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	/**
	 * Private, so only SetParticleTask changes the part ID, and each change can be undone.
	 */
	private void setPartID(String newPartID) {
		this.d_partID = newPartID;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	/**
	 * Writes into the existing vector, so a DirectionVector from getOrientation sees the new
	 * components. The values are neither normalised nor checked for zero length.
	 */
	public void setOrientation(double x, double y, double z) {
		this.d_orientation.x = x;
		this.d_orientation.y = y;
		this.d_orientation.z = z;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	/**
	 * Replaces the UnitDouble instead of changing it, so a rotation object fetched earlier keeps
	 * its old value.
	 */
	public void setRotation(double newRotation, Unit newUnit) {
		this.d_rotation = new UnitDouble(newRotation, newUnit);
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	public void setXYZ(double newX, double newY, double newZ, Unit newUnit) {
		this.d_xyz.set(newX, newY, newZ, newUnit);
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class,
				5));
	}

	public String getLabel() {
		return this.d_label;
	}

	public String getMake() {
		return this.d_make;
	}

	public String getPartID() {
		return this.d_partID;
	}

	public DirectionVector getOrientation() {
		return this.d_orientation;
	}

	public UnitDouble getRotation() {
		return this.d_rotation;
	}

	public UnitPoint3D getXYZ() {
		return this.d_xyz;
	}

	/**
	 * eventType is ignored. TreeMap keeps key order, so 0 (T_ACTIVATE) comes before 1
	 * (T_DEACTIVATE).
	 */
	public Map getEventInputRecordMap(int eventType) {
		TreeMap map = new TreeMap();
		map.put(new Integer(0), "T_ACTIVATE");
		map.put(new Integer(1), "T_DEACTIVATE");
		return map;
	}

	public String getPropertyHashString() {
		Unit angleUnit = FdsSISystem.getInstance().getAngleUnit();
		Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
		// Rotation and position are converted to the system units first, so equal quantities
		// stored in different units give the same string. For example, a new SprkRecord("S1")
		// gives "LABEL=S1;MAKE=;ORIENTATION=0.0,0.0,-1.0;PART_ID=;ROTATION=0.0;XYZ=0.0;0.0;0.0".
		return "LABEL=" + this.d_label + ";"
				+ "MAKE" + "=" + this.d_make + ";"
				+ "ORIENTATION" + "=" + this.d_orientation.x + "," + this.d_orientation.y + "," + this.d_orientation.z + ";"
				+ "PART_ID" + "=" + this.d_partID + ";"
				+ "ROTATION" + "=" + this.d_rotation.getValue(angleUnit) + ";"
				+ "XYZ" + "=" + this.d_xyz.x(lengthUnit) + ";" + this.d_xyz.y(lengthUnit) + ";" + this.d_xyz.z(lengthUnit);
	}

	public String getFDSType() {
		return "SPRK";
	}

	public void getInputRecords(Collection<FDSInputRecord> fdsRecords) {
		FDSInputRecord rec = new FDSInputRecord();
		rec.setType("SPRK");
		rec.setValue("LABEL", getLabel());
		assert getMake() != null;
		rec.setValue("MAKE", getMake());
		// The comparison is exact. (0,0,-1) is left out, while (0,0,1) is written as [0.0, 0.0,
		// 1.0], and so is -0.9999 in z.
		if (
				getOrientation().x != 0.
				|| getOrientation().y != 0.
				|| getOrientation().z != -1.
		) {
			Vector orient = new Vector();
			orient.add(new Double(getOrientation().x));
			orient.add(new Double(getOrientation().y));
			orient.add(new Double(getOrientation().z));
			rec.setValue("ORIENTATION", orient);
		}
		if (!getPartID().equals("")) {
			rec.setValue("PART_ID", getPartID());
		}
		Unit angleUnit = FdsSISystem.getInstance().getAngleUnit();
		// The rotation is converted to the system angle unit before the zero test, so a zero angle
		// in any unit is left out.
		if (
				getRotation() != null
				&& getRotation().getValue(angleUnit) != 0.
		) {
			rec.setValue("ROTATION", new Double(getRotation().getValue(angleUnit)));
		}
		if (getXYZ() != null) {
			Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
			Vector xyz = new Vector();
			xyz.add(new Double(getXYZ().x(lengthUnit)));
			xyz.add(new Double(getXYZ().y(lengthUnit)));
			xyz.add(new Double(getXYZ().z(lengthUnit)));
			rec.setValue("XYZ", xyz);
		}
		// Event records replace the plain record when there are any
		Collection activateCol = getEventInputRecords(rec);
		if (activateCol.size() != 0) {
			fdsRecords.addAll(activateCol);
		} else {
			fdsRecords.add(rec);
		}
	}

	public boolean equals(Object o) {
		if (o == this) return true;

		if (o instanceof SprkRecord) {
			// All six fields must match, and then ActivatableObject's own equality as well.
			return
					((SprkRecord) o).d_label.equals(d_label)
					&& ((SprkRecord) o).d_make.equals(this.d_make)
					&& ((SprkRecord) o).d_orientation.equals(d_orientation)
					&& ((SprkRecord) o).d_partID.equals(d_partID)
					&& ((SprkRecord) o).d_rotation.equals(d_rotation)
					&& ((SprkRecord) o).d_xyz.equals(d_xyz)
					&& super.equals(o);
		}
		return false;
	}

	public UnitPoint3D getLocation() {
		return d_xyz;
	}

	public Color getColor() {
		return Color.BLUE;
	}

	public int getPointSize() {
		return 8;
	}

	public String getTypeDescription() {
		return "Sprinkler";
	}

	public void getObjectsDependedOn(Set<IDependedOn> goSet, Class<IDependedOn> goClass) {
		// Only acts when the caller asks for a class PartRecord can be assigned to and the part ID
		// is not empty. The part is looked up by ID across this record's domains, and nothing is
		// added if it is not found.
		if (
				goClass.isAssignableFrom(PartRecord.class)
				&& this.d_partID != null
				&& this.d_partID.length() > 0
		) {
			PartRecord pr = (PartRecord) PyroResourceFinder.find(goClass, this.d_partID, getDomains());
			if (pr != null) goSet.add(pr);
		}
	}

	public boolean dependsOnObject(IDependedOn go) {
		// Matches by ID string, not by identity, so any PartRecord with the same ID counts.
		if (
				(go instanceof PartRecord)
				&& this.d_partID != null
				&& this.d_partID.equals(((PartRecord) go).getID())
		) {
			return true;
		} else {
			return false;
		}
	}

	public Task getSetParticleTask(String nuParticle) {
		return new SetParticleTask(this, nuParticle);
	}

	public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldGo, IDependedOn newGo) {
		assert oldGo instanceof PartRecord;
		PartRecord oldPart = (PartRecord) oldGo;
		PartRecord newPart = (PartRecord) newGo;
		// This checks that the record now points at the part being replaced. A null new part
		// resets the ID to NO_PART.
		assert oldPart != null ? oldPart.getID().equals(this.getPartID()) : this.getPartID().equals(NO_PART);
		return new SetParticleTask(this, newPart != null ? newPart.getID() : NO_PART);
	}

	public Task taskUpdateBeforeDependedOnRenamed(IDependedOn go, String newName) {
		assert go instanceof PartRecord;
		PartRecord oldPart = (PartRecord) go;
		assert oldPart != null ? oldPart.getID().equals(this.getPartID()) : this.getPartID().equals(NO_PART);
		// This runs before the rename takes effect, so moving the ID to newName keeps the link to
		// the same part.
		return new SetParticleTask(this, newName);
	}

	public Task taskUpdateAfterDependedOnChanged(IDependedOn dependedOn, Object changeToken) {
		// A change to the part's content needs no update here, so no task is returned.
		return null;
	}

	/**
	 * The old ID is captured when the task is built, not when run() is called. undo() goes back to
	 * that value even if the ID changed in between.
	 */
	private static class SetParticleTask implements Task {
		private final SprkRecord d_owner;
		private final String d_old;
		private final String d_replacement;

		public SetParticleTask(SprkRecord owner, String nu) {
			this.d_owner = owner;
			this.d_old = owner.getPartID();
			this.d_replacement = nu;
		}

		public boolean canUndo() {
			return true;
		}

		public int getEst() {
			return 0;
		}

		public void undo() {
			d_owner.setPartID(d_old);
		}

		public void run() {
			d_owner.setPartID(d_replacement);
		}
	}
}
