/*
 * Builds a dialog that explains why a password is needed, shows the given user name as a fixed
 * label, and offers a masked password field, arranged in a grid with labels on the left and values
 * on the right. Callers read the entered characters through getPassword.
 */
package eltabex.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JPasswordField;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * Password dialog for Parallel FDS
 */
@SuppressWarnings("serial")
class PasswordDlg extends guiDialog
{
	/**
	 * The masked input field, created in the constructor; getPassword reads from it.
	 */
	JPasswordField d_password;
	
	public PasswordDlg(JFrame owner, String userName) {
		super(owner, Intl.__("Enter Password"), 9);
		d_password = null;
		
		// Set up the fields
		MultiLineLabel explLab = new MultiLineLabel(
			Intl.__("Please enter a password for Parallel FDS to start processes on your computer."));
		explLab.setColumns(30);
		guiLabel uLab = new guiLabel(Intl.__("Username:"));
		guiLabel pLab = new guiLabel(Intl.__("Password:"));
		guiLabel uVal = new guiLabel(userName);
		d_password = new JPasswordField();
		d_password.setEchoChar('*');
		
		// Arrange the widgets
    	guiPanel dp = getDialogPane();
    	dp.setLayout(new GridBagLayout());
		GridBagUtil.add(dp, explLab, 0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, uLab, 0, 1, 1, 1, 0, 0, 12, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, uVal, 1, 1, 1, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, pLab, 0, 2, 1, 1, 0, 0, 0, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, d_password, 1, 2, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
	}
	
	/**
	 * Returns the text as a char array rather than a String, so the caller can overwrite the
	 * characters once they have been used.
	 */
	public char[] getPassword() { return d_password.getPassword(); }
}
