package eltabex.domain.devices.detectors;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.PrimProps;
import eltabex.util.Util;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

// ======================================================================
/**
 * A smoke sensing detector.  This detector responds to the generation
 * of smoke by the problem.
 */
public class SmokeDetector extends APointDetector
		implements IDirectDependent, java.io.Serializable {
	static final long serialVersionUID = 1L;

	// constructor -----------------------------------------------------
	public SmokeDetector(String name, SmokeLinkModel model) {
		// Without a location, the detector gets a new FreePointLoc.
		this(name, model, new FreePointLoc());
	}

	public SmokeDetector(String name, SmokeLinkModel model, FreePointLoc loc) {
		super(name, 31, loc);
		d_model = model;
	}

	@Override
	public boolean isMixFracOnly() {
		return true;
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		// Models are compared with equals, so d_model must be non-null here.
		return obj instanceof SmokeDetector && super.equals(obj) &&
				d_model.equals(((SmokeDetector)obj).d_model);
	}

	// own methods -----------------------------------------------------
	/** Returns model for this detector. */
	public SmokeLinkModel getModel() {
		return d_model;
	}

	/** Sets the link model. */
	public void setModel(SmokeLinkModel model) {
		assert d_model != null;
		d_model = model;
		changedEvt();
	}

	// *****************************************************************
	// IDependent Methods
	// *****************************************************************

	// take snapshot ---------------------------------------------------
	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		assert d_model != null : "A SmokeDetector must have a model";
		snapshot.add(this, d_model);
	}

	// removeInvalidReplacements ---------------------------------------
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		// Only SmokeLinkModel instances may replace this detector's model.
		Util.removeAllNotOfType(replacements, SmokeLinkModel.class, false);
	}

	// taskReplaceDep --------------------------------------------------
	/**
	 * If this dependent will behave legally if the given old dependency obj
	 * is replaced with the given replacement, returns a RefTask which will
	 * perform that replacement; if not, returns null.  The replacement will
	 * be null if oldObj will simply be deleted.
	 */
	@Override
	public Task taskReplaceDep(final IPyroObject oldObj, final IPyroObject replacement) {
		// This is an identity test against the held model. Any other object gives null, as this
		// detector does not depend on it.
		if (oldObj == d_model) {
			if (replacement == null) {
				// Deleting the model deletes the detector itself. With no domain nothing is
				// removed, and an empty task is returned.
				return getDomain() == null ? EmptyTask.INSTANCE :
						getDomain().getDevices().taskRemove(this, null);
			}
			// Captured so the anonymous task calls setModel on the detector rather than on itself.
			final SmokeDetector self = this;
			return new AReplaceRefTask<SmokeLinkModel>(oldObj, replacement) {
				@Override
				public void set(SmokeLinkModel model) {
					self.setModel(model);
				}
			};
		}
		return null;
	}

	// PyroTreeNode methods --------------------------------------------
	@Override
	protected PrimProps getPrimProps() {
		return SmokeDetector.s_primProps;
	}

	// Fields ----------------------------------------------------------
	private SmokeLinkModel d_model;

	// Class Fields ----------------------------------------------------
	private static final PrimProps s_primProps = PrimProps.pointPrimProps(Color.GREEN);
}
