/*
 * Builds a panel in which a combo box picks one of several grid-creation input panels, each held
 * as a card in a CardLayout and keyed by the method name at the same index. The constructor only
 * installs a GridBagLayout. setPanels must run next: it creates the combo box, lays out an
 * optional top panel, a label, a separator and the card area, and links the combo selection to
 * card switching. getSelection and setSelection go straight to the combo box, so they need
 * setPanels to have run first.
 */
package eltabex.gui.grid;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiSeparator;

/**
 * The UI elements for creating a new grid.
 * 
 */
public class CreateGridPanel extends guiPanel
{
    private guiComboBox d_methodBox;
    private guiPanel d_cardPanel;
    private CardLayout d_cardLayout;
    private String[] d_methodNames;
    private guiPanel[] d_inputPanels;
    protected guiComboBox<String> d_methodSelector;
    protected int d_methodType;
	/**
	 * Shared by all instances. This class only reads it, at the end of setPanels, so every panel
	 * opens on the method at index 0.
	 */
	private static int s_activePanel = 0;

    public CreateGridPanel()
    {
        super(new GridBagLayout());
    }

	/**
	 * panels[i] is paired with methods[i], which is both the combo item text and the card key, so
	 * methods needs at least as many entries as panels. strayPanel may be null.
	 */
	protected void setPanels(guiPanel[] panels, guiPanel strayPanel, String[] methods)
	{
		d_methodNames = methods;
		d_methodBox = new guiComboBox<String>(d_methodNames);
		d_cardLayout = new CardLayout();
        d_cardPanel = new guiPanel(d_cardLayout);

		d_methodBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int ix = d_methodBox.getSelectedIndex();
				// The card is found by the name at the selected index, which works because the
				// combo box was built from this same d_methodNames array.
				d_cardLayout.show(d_cardPanel, d_methodNames[ix]);
			}
		});

		// if there's a panel that appears above the combo box
		if (strayPanel != null)
			GridBagUtil.add(this, strayPanel, 0, 0, 2, 1, 
					0, 0, 0, 0);

        //controls common to grid creation methods
        GridBagUtil.add(this, new guiLabel(Intl.__("Division Method") + ":"),
                0, 1, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);

        GridBagUtil.add(this, d_methodBox,
                1, 1, 1, 1, 0, 0, 11, 0, 0, 0.0, 0.0);

        GridBagUtil.add(this, new guiSeparator(),
                0, 2, 3, 1, 0, 0, 12, 0);

        // add panels for the different methods of creating a grid
        for (int i = 0; i < panels.length; ++i)
        {
            d_cardPanel.add(panels[i], methods[i]);
            panels[i].setValidateInvisible(false);
        }

        GridBagUtil.add(this, d_cardPanel, 0, 3, 3, 1,
                    0, 0, 0, 0);

		// Runs after the listener is registered and every card is added, so if the selection
		// change fires the listener, the card it names already exists.
		d_methodBox.setSelectedIndex(s_activePanel);
    }

	public int getSelection()
	{
		return d_methodBox.getSelectedIndex();
	}

	public void setSelection(int i)
	{
		d_methodBox.setSelectedIndex(i);
	}
};
