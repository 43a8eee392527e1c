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
 * A heat sensing detector.  This detector responds to heat transfer.
 */
public class HeatDetector extends APointDetector implements IDirectDependent, java.io.Serializable
{
	static final long serialVersionUID = 1L;

	// constructor -----------------------------------------------------
	public HeatDetector(String name, HeatLinkModel link, FreePointLoc loc) {
		super(name, 1, loc);
		d_link = link;
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		// Link models are compared with equals, so d_link must be non-null here.
		return obj instanceof HeatDetector && super.equals(obj) &&
				d_link.equals(((HeatDetector)obj).d_link);
	}

	// own methods -----------------------------------------------------
	/** Returns link model for this detector. */
	public HeatLinkModel getModel() {
		return d_link;
	}

	/** Sets the link model. */
	public void setModel(HeatLinkModel link) {
		// Null is rejected only when assertions are enabled. equals and takeDepSnapshot rely on a
		// non-null link.
		assert link != null;
		d_link = link;
		changedEvt();
	}

	// *****************************************************************
	// IDependent Methods
	// *****************************************************************

	// take snapshot ---------------------------------------------------
	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		assert d_link != null : "A Heat Detector must have a link";
		snapshot.add(this, d_link);
	}

	// removeInvalidReplacements ---------------------------------------
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		// Only HeatLinkModel instances are acceptable replacements for this detector's dependency.
		Util.removeAllNotOfType(replacements, HeatLinkModel.class, false);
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
		// This is an identity test: only the link this detector currently holds is handled, and
		// any other object gives null.
		if (oldObj == getModel()) {
			if (replacement == null) {
				// A heat detector cannot exist without a link, so deleting the link deletes the
				// detector. When there is no domain there is nothing to remove, so an empty task
				// is returned.
				return getDomain() == null ? EmptyTask.INSTANCE :
						getDomain().getDevices().taskRemove(this, null);
			}
			// Captured because inside the anonymous task 'this' is the task, not the detector.
			final HeatDetector self = this;
			return new AReplaceRefTask<HeatLinkModel>(oldObj, replacement) {
				@Override
				public void set(HeatLinkModel link)		{ self.setModel(link); }
			};
		}
		return null;
	}

	// PyroTreeNode methods --------------------------------------------
	@Override
	protected PrimProps getPrimProps() {
		return HeatDetector.s_primProps;
	}

	// Fields ----------------------------------------------------------
	private HeatLinkModel d_link;

	// Class Fields ----------------------------------------------------
	private static final PrimProps s_primProps = PrimProps.pointPrimProps(Color.RED);
}
