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
 * A sprinkler sensing detector.  This detector responds to heat transfer.
 */
public class SprinklerLink extends APointDetector implements IDirectDependent, java.io.Serializable
{
	static final long serialVersionUID = 1L;

	// constructor -----------------------------------------------------
	public SprinklerLink(String name, SprinklerLinkModel linkDesc, FreePointLoc loc) {
		super(name, 1, loc);
		d_linkDesc = linkDesc;
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		// Descriptions are compared with equals, so d_linkDesc must be non-null here.
		return obj instanceof SprinklerLink && super.equals(obj) &&
				d_linkDesc.equals(((SprinklerLink)obj).d_linkDesc);
	}

	// own methods -----------------------------------------------------
	/** Returns link description for this link. */
	public SprinklerLinkModel getModel() {
		return d_linkDesc;
	}

	/** Sets the link description. */
	public void setModel(SprinklerLinkModel linkDesc) {
		// No null check is made here, yet equals and takeDepSnapshot expect a non-null
		// description.
		d_linkDesc = linkDesc;
		changedEvt();
	}

	// *****************************************************************
	// IDependent Methods
	// *****************************************************************

	// take snapshot ---------------------------------------------------
	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		assert d_linkDesc != null : "A sprinkler link must have a link description";
		snapshot.add(this, d_linkDesc);
	}

	// removeInvalidReplacements ---------------------------------------
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		// Only SprinklerLinkModel instances may replace the link description.
		Util.removeAllNotOfType(replacements, SprinklerLinkModel.class, false);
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
		// This is an identity test against the current description, and any other object gives
		// null.
		if (oldObj == getModel()) {
			if (replacement == null) {
				// A link cannot exist without a description, so deleting the description removes
				// the link itself. With no domain, an empty task is returned.
				return getDomain() == null ? EmptyTask.INSTANCE :
						getDomain().getDevices().taskRemove(this, null);
			}
			// Captured so the task's set method updates this link, not the anonymous task.
			final SprinklerLink self = this;
			return new AReplaceRefTask<SprinklerLinkModel>(oldObj, replacement) {
				@Override
				public void set(SprinklerLinkModel link)		{ self.setModel(link); }
			};
		}
		return null;
	}

	// PyroTreeNode methods --------------------------------------------
	@Override
	protected PrimProps getPrimProps() {
		return SprinklerLink.s_primProps;
	}

	// Fields ----------------------------------------------------------
	private SprinklerLinkModel d_linkDesc;

	// Class Fields ----------------------------------------------------
	private static final PrimProps s_primProps = PrimProps.pointPrimProps(Color.GREEN);
}
