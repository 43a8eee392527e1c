/*
 * Collects rasterization options from three checkboxes and a group-name field. Each call to
 * doModal first loads the checkbox states from the application's boolean preferences, and saves
 * them back only when the modal result is 1. getProps builds a RasterizationProps from the current
 * widget states. The "one group" checkbox is the inverse of the stored keepHierarchy preference.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.geom.RasterizationProps;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * User interface for displaying rasterization options.
 *
 */
public class RasterizationPropsDlg extends guiDialog {
	/**
	 * Rasterization option boxes; their states, not these labels, are what getProps and the
	 * preferences read.
	 */
	private final guiCheckBox
		d_allowDups = new guiCheckBox(
			Intl.__("Allow overlapping blocks (may produce extra objects)")),
		d_mergeBlocks = new guiCheckBox(
			Intl.__("Merge blocks (can significantly reduce the number of resulting objects)")),
		d_discardHierarchy = new guiCheckBox(
			Intl.__("Place all blocks in one group (may allow for better merging)"));
	/**
	 * Starts with the text "Blocks"; unlike the checkboxes, this name is never written to or read
	 * from the preferences.
	 */
	private final guiTextField d_newParentName = new guiTextField(Intl.__("Blocks"));

	public RasterizationPropsDlg() {
		super(Application.getApp().getActiveFrame(),
				Intl.__("Rasterization Options"),
				9);

		// hook up widgets
		guiLabel newGroupLabel = new guiLabel(Intl.__("New group name:"));
		// Links the name label and field to the "one group" checkbox, since that name is only
		// meaningful when all blocks go into one group.
		LinkStatus.link(d_discardHierarchy,
				new Component[] { newGroupLabel, d_newParentName });

		// lay out controls

		guiPanel pnlNewGroupName = new guiPanel(new GridBagLayout());
		GridBagUtil.add(pnlNewGroupName, newGroupLabel, 0, 0, 1, 1,
				0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlNewGroupName, d_newParentName, 1, 0, 1, 1,
				0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);

		guiPanel parent = getDialogPane();
		parent.setLayout(new GridBagLayout());
		
		int row = 0;
		// ++row increments first, so the checkboxes take rows 1 to 3 and row 0 stays empty; row
		// then becomes 4 for the name panel.
		GridBagUtil.add(parent, d_allowDups, 0, ++row, 1, 1,
				0, 0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(parent, d_mergeBlocks, 0, ++row, 1, 1,
				0, 0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(parent, d_discardHierarchy, 0, ++row, 1, 1,
				0, 0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(parent, pnlNewGroupName, 0, row, 1, 1,
				0, 12, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
	}

	private void loadPrefs() {
		EltaBex app = EltaBex.getApp();
		d_allowDups.setSelected(app.getBooleanPreference("Rast.allowDuplicates"));
		d_mergeBlocks.setSelected(app.getBooleanPreference("Rast.mergeFrags"));
		// Inverted on purpose: a stored keepHierarchy of true leaves this box unchecked, and
		// savePrefs inverts it back.
		d_discardHierarchy.setSelected(!app.getBooleanPreference("Rast.keepHierarchy"));
	}

	private void savePrefs() {
		EltaBex app = EltaBex.getApp();
		app.setBooleanPreference("Rast.allowDuplicates", d_allowDups.isSelected());
		app.setBooleanPreference("Rast.mergeFrags", d_mergeBlocks.isSelected());
		app.setBooleanPreference("Rast.keepHierarchy", !d_discardHierarchy.isSelected());
	}

	/** Get the props as set by the user. */
	public RasterizationProps getProps() {
		// Arguments are in the order allow duplicates, merge, keep hierarchy (the negated
		// checkbox) and name; the name is passed even when the "one group" box is unchecked.
		return new RasterizationProps(
				d_allowDups.isSelected(),
				d_mergeBlocks.isSelected(),
				!d_discardHierarchy.isSelected(),
				d_newParentName.getText());
	}

	@Override
	public int doModal() {
		// Loading here, not in the constructor, means every showing starts from the stored
		// preferences and discards edits from an earlier cancelled showing.
		loadPrefs();
		int define = super.doModal();
		// Any other result leaves the preferences untouched.
		if (define == 1)
			savePrefs();
		return define;
	}
}
