/*
 * Shows a modal dialog that asks for a parent composite and a name for a new group. The
 * constructor takes the application's mediator, fills a combo box with the mediator's obstructions
 * and lays out two label-and-control rows. After the dialog closes, callers read the chosen parent
 * and the typed name through the two getters. validateData blocks an empty name before the
 * superclass validation runs.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.gui.comboboxes.FDSCompositeComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewGroupDialog extends guiDialog {

	private PyroMod d_mediator;
	private FDSCompositeComboBox d_group;
	private guiTextField d_newGroupFld;
		
	public NewGroupDialog(JFrame parent, FDSComposite defaultParentComposite) {
		super(parent, Intl.__("Create Group"), 9);
		
		d_newGroupFld = new guiTextField(Intl.__("New Group"));
		
		// set up dialog
				
		d_mediator = ((EltaBex) Application.getApp()).getMediator();
		// The parent choices come only from the mediator's obstructions, so the application must
		// already hold a mediator when this dialog is built.
		d_group = new FDSCompositeComboBox(d_mediator.getObstructions());		
		// With a null default, the combo box keeps whatever selection it starts with.
		if (defaultParentComposite != null) {
			d_group.setSelectedComposite(defaultParentComposite);
		}
		
		guiPanel parentPane = getDialogPane();
		parentPane.setLayout(new GridBagLayout());
		
		int row = 0;
		GridBagUtil.add(parentPane, new guiLabel(Intl.__("Parent Group") + ":"), 0, row, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		// row++ increments after the call, so this combo box shares row 0 with its label and the
		// name row that follows uses row 1.
		GridBagUtil.add(parentPane, d_group, 1, row++, 1, 1, 0, 6, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST);
		
		GridBagUtil.add(parentPane, new guiLabel(Intl.__("Group Name") + ":"), 0, row, 1, 1, 6, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(parentPane, d_newGroupFld, 1, row, 1, 1, 6, 6, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST);
	}
	
	public FDSComposite getParentComposite() {
		return d_group.getSelectedComposite();
	}
	
	public String getCompositeDescription() {
		return d_newGroupFld.getText();
	}
	
	@Override
	public boolean validateData() {
		// Only an exactly empty string is rejected; a name made of spaces passes on to the
		// superclass check.
		if (getCompositeDescription().equals("")) {
			showMessageBox(Intl.__("Error: Please enter a name for the group."));
			requestFocusHack();
			// Returning here skips super.validateData entirely.
			return false;
		} else {
			return super.validateData();
		}
	}
}
