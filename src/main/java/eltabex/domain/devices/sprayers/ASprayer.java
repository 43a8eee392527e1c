/*
 * Base for point-located sprayers that reference a SprayModel. Each setter for the location or the
 * spray model fires changedEvt, and transform and imprint both go through setLocation, so they
 * notify as well. The spray model is this device's only dependency. The snapshot records it,
 * replacement candidates are narrowed to SprayModels, and taskReplaceDep either swaps it through a
 * reference-replace task or, when it is replaced by nothing, removes the device from its domain.
 * The geometry is a single blue point at the location.
 */
package eltabex.domain.devices.sprayers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.FreeLocSaveTask;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.geom.Point;
import eltabex.geom.PrimProps;
import eltabex.util.Util;

import melvotra.units.UnitAABox;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class ASprayer extends ADevice implements ISprayer,
		IDirectDependent, IFreePointDevice {
	private FreePointLoc d_location;
	private SprayModel d_sprayDescription;

	public ASprayer(String aName, SprayModel sprayDescription_) {
		this(aName, sprayDescription_, new FreePointLoc());
	}

	/**
	 * The location is stored as given; the name-and-model constructor supplies a fresh
	 * FreePointLoc.
	 */
	public ASprayer(String aName, SprayModel s_, FreePointLoc l_) {
		super(aName);
		d_sprayDescription = s_;
		d_location = l_;
	}

	public boolean equals(Object like_) {
		if (!(like_ instanceof ASprayer))
			return false;
		ASprayer s = (ASprayer) like_;
		return super.equals(like_)
				&& d_sprayDescription.equals(s.d_sprayDescription)
				&& d_location.equals(s.d_location);
	}

	public FreePointLoc getLocation() {
		return d_location;
	}

	public void setLocation(FreePointLoc loc_) {
		d_location = loc_;
		changedEvt();
	}

	public IDOG getDOG() {
		return IDOG.FREE;
	}

	protected void transform(Matrix4d m_) {
		// The transformed location is installed through setLocation so the change event fires.
		setLocation(d_location.transform(m_));
	}

	protected void imprintGeom(Object like_) {
		// Copies the location reference from like_, which must be an ASprayer or the cast throws
		// ClassCastException.
		setLocation(((ASprayer) like_).d_location);
	}

	protected Task taskSaveGeometry() {
		return new FreeLocSaveTask(this);
	}

	public SprayModel getSprayModel() {
		return d_sprayDescription;
	}

	public void setSprayModel(SprayModel d_) {
		d_sprayDescription = d_;
		changedEvt();
	}

	public void takeDepSnapshot(DepSnapshot s_) {
		// A null spray model records no dependency.
		if (d_sprayDescription != null)
			s_.add(this, d_sprayDescription);
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T orig_,
			Set<T> choices_) {
		// Choices are pruned to SprayModels only when the original is a SprayModel; for any other
		// original they are left untouched.
		if (orig_ instanceof SprayModel)
			Util.removeAllNotOfType(choices_, SprayModel.class, false);
	}

	public Task taskReplaceDep(final IPyroObject old_,
			final IPyroObject new_) {
		// This compares by reference, not equals: only the exact model instance held here is
		// replaced, and any other old_ returns null.
		if (old_ == d_sprayDescription) {
			if (new_ == null) {
				// Replacing the model with nothing removes the whole device; when there is no
				// domain an empty task is returned instead.
				return getDomain() == null ? EmptyTask.INSTANCE : getDomain()
						.getDevices().taskRemove(this, null);
			} else {
				return new AReplaceRefTask<SprayModel>(old_, new_) {
					public void set(SprayModel new_) {
						setSprayModel(new_);
					}
				};
			}
		}
		return null;
	}

	/**
	 * Shared blue point properties, used for the geometry of every sprayer.
	 */
	private static final PrimProps s_primProps = PrimProps
			.pointPrimProps(Color.BLUE);

	public UnitAABox getBounds() {
		return d_location.getBounds();
	}

	public void getGeometry(Geometry g_) {
		// The point is the location converted to the geometry length unit.
		g_.add(new Point(s_primProps, d_location.d_location
				.getValue(Geometry.GEOM_LENGTH_UNIT)));
	}

	static final long serialVersionUID = 1L;
}
