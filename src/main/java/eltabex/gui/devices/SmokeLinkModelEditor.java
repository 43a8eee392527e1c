/*
 * Edits one smoke link model in a single form: a description, an activation obscuration threshold,
 * a smoke species, and one of two detector specifications, Heskestad or Cleary. The specification
 * combo switches a card panel between the Heskestad characteristic-length field and the four
 * Cleary coefficient fields. Every text field reports changes to a shared Comm object, and
 * observers added through addObserver are attached to it. init fills the form from a model and
 * clears the modified flag. commit writes the form back into a given model and replaces its
 * specification with a new object of the chosen kind.
 */
package eltabex.gui.devices;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observer;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class SmokeLinkModelEditor implements IEditor<SmokeLinkModel>
{
	/**
	 * The units are fetched anew on each call, but the constructor reads them only once, so the
	 * field units and unit labels reflect the unit system in force when the editor was built.
	 */
	private static UnitSystem getUnits()
	{
		return EltaBex.getApp().getUnitSystem();
	}

	private final guiPanel d_edPanel;
	private final guiComboBox<String> d_cb;
	private final guiLabel d_hlenULab;
	private final guiLabel d_otULab;
	private final guiTextField d_fyi;
	private final ExSpecComboBox d_smokeSpecies;
	private final Comm d_comm;
	private final guiConstUnitDoubleField d_hlen;
	private final guiConstUnitDoubleField d_ot;
	private final guiDoubleField d_cAlphaC, d_cBetaC, d_cAlphaE, d_cBetaE;

	/**
	 * The combo is filled with these exact String instances, so the listener and commit compare
	 * the selection to them by identity.
	 */
	private final static String HESKESTAD = Intl.__("Heskestad Model");
	private final static String CLEARY = Intl.__("Cleary Model");

	public SmokeLinkModelEditor()
	{
		////////////////////////////////////////////////////////////
		// LAYOUT THE EDITOR
		////////////////////////////////////////////////////////////
		d_edPanel = new guiPanel(new GridBagLayout());
		// Shared change notifier: the text fields register it as a document listener and the spec
		// listener touches it, so observers hear of every edit.
		d_comm = new Comm();
		int row = 1;
	////////////////////////////////////////////////////////////
	// DESCRIPTION
	////////////////////////////////////////////////////////////
		guiLabel label0 = new guiLabel(Intl.__("Description:"));
		d_fyi = new guiTextField();
		d_fyi.getDocument().addDocumentListener(d_comm);
		final Unit obUnit = 		getUnits().getObscurationUnit();
		final Unit lenUnit = 		getUnits().getLengthUnit();
		d_ot = new guiConstUnitDoubleField(obUnit);
		d_ot.getDocument().addDocumentListener(d_comm);
		GridBagUtil.add(d_edPanel, label0, 0, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(d_edPanel, d_fyi, 1, 1, 5, 1, 0, 0, 6, 6, 2, 1.0, 0.0, 17);
	////////////////////////////////////////////////////////////
	// OBSCURATION THRESHOLD
	////////////////////////////////////////////////////////////
	int leftInset = 12;
	int rightInset = 6;
		row++;
		guiLabel label1 = new guiLabel(Intl.__("Obscuration Threshold") + ":");
		d_otULab = new guiLabel(obUnit.toString());
		GridBagUtil.add(d_edPanel, label1, 0, row, 1, 1, 0, 0, rightInset, leftInset, 0, 0.0, 0.0, 17);
		GridBagUtil.add(d_edPanel, d_ot, 1, row, 1, 1, 0, 0, rightInset, 6, 0, 0.0, 0.0, 17);
		GridBagUtil.add(d_edPanel, d_otULab, 2, row, 1, 1, 0, 0, rightInset, 0, 0, 1.0, 0.0, 17);
	////////////////////////////////////////////////////////////
	// SMOKE SPECIES
	////////////////////////////////////////////////////////////
		row++;
		guiLabel sslab = new guiLabel(Intl.__("Smoke Species:"));
		d_smokeSpecies = new ExSpecComboBox(EltaBex.getApp().getMediator().getExSpecList(), null, Intl.__("Default"));
		GridBagUtil.add(d_edPanel, sslab, 0, row, 1, 1, 0, 0, rightInset, 6, 0, 0.0, 0.0, 17);
		GridBagUtil.add(d_edPanel, d_smokeSpecies, 1, row, 2, 1, 0, 0, rightInset, 0, 0, 1.0, 0.0, 17);
	////////////////////////////////////////////////////////////
	// SMOKE DETECTION SPECIFICATION
	////////////////////////////////////////////////////////////
		row++;
		guiLabel specLab = new guiLabel(Intl.__("Detector Specification") + ":");
		String[] items = {HESKESTAD, CLEARY};
		d_cb = new guiComboBox<String>(items);
		
	////////////////////////////////////////////////////////////
	// CHOICE OF SPECIFICATION
	////////////////////////////////////////////////////////////
	// HESKESTAD PANEL
		new JSeparator(SwingConstants.HORIZONTAL);
		// Each card is keyed by its combo label, so the listener can show the card named by the
		// selected item.
		final CardLayout cards = new CardLayout(0, 0);
		final guiPanel cardPanel = new guiPanel(cards);
		final guiPanel heskestad = new guiPanel(new GridBagLayout());
		final guiPanel cleary = new guiPanel(new GridBagLayout());

		cardPanel.add(heskestad, HESKESTAD);
		cardPanel.add(cleary, CLEARY);
		cards.addLayoutComponent(heskestad, HESKESTAD);
		cards.addLayoutComponent(cleary, CLEARY);
		leftInset = 12;
		rightInset = 6;

		GridBagUtil.add(d_edPanel, specLab, 0, row, 1, 1, 0, 0, leftInset, leftInset, 0, 0.0, 0.0, 17);
		GridBagUtil.add(d_edPanel, d_cb, 1, row, 2, 1, 0, 0, leftInset, rightInset, 0, 0.0, 0.0, 17);
		row++;
		GridBagUtil.add(d_edPanel, cardPanel, 0, row, 3, 1, 0, 30, 0, 0, 1, 1.0, 1.0, 18);

		d_cb.addActionListener
		(
			new ActionListener()
			{
				// Starts at HESKESTAD, the first combo item; a selection equal to last is ignored,
				// so picking the same specification again neither switches cards nor marks the
				// panel modified.
				private Object last = HESKESTAD;
				public void actionPerformed(ActionEvent ae)
				{
					Object cur = d_cb.getSelectedItem();
					if(cur != last)
					{
						cards.show(cardPanel, d_cb.getSelectedItem().toString());
						// Switching the specification counts as an edit, so the panel is marked
						// modified and observers are touched even though no text changed.
						d_edPanel.setModified(true);
						d_comm.touch(this);
						last = cur;
					}
				}
			}
		);
	
	// Characteristic length
		d_hlen = 			new guiConstUnitDoubleField(lenUnit);
		d_hlen.getDocument().addDocumentListener(d_comm);
		guiLabel hlab1 = 	new guiLabel(Intl.__("Characteristic Length") + ":");
		d_hlenULab = 		new guiLabel(lenUnit.toString());
		GridBagUtil.add(heskestad, hlab1, 0, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(heskestad, d_hlen, 1, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, 13);
		GridBagUtil.add(heskestad, d_hlenULab, 2, 0, 1, 1, 0, 0, 0, 0, 0, 1.0, 0.0, 17);
		GridBagUtil.addGlue(heskestad);

// Cleary
		d_cAlphaC = new guiDoubleField();
		d_cBetaC = new guiDoubleField();
		d_cAlphaE = new guiDoubleField();
		d_cBetaE = new guiDoubleField();
		d_cAlphaC.getDocument().addDocumentListener(d_comm);
		d_cBetaC.getDocument().addDocumentListener(d_comm);
		d_cAlphaE.getDocument().addDocumentListener(d_comm);
		d_cBetaE.getDocument().addDocumentListener(d_comm);

		guiLabel alphC = 	new guiLabel("Alpha C:");
		guiLabel betaC = 	new guiLabel("Beta C:");
		guiLabel alphE = 	new guiLabel("Alpha E:");
		guiLabel betaE = 	new guiLabel("Beta E:");
		GridBagUtil.add(cleary, alphC, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, d_cAlphaC, 1, 0, 1, 1, 0, 0, 6, 30, 2, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, betaC, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, d_cBetaC, 1, 1, 1, 1, 0, 0, 0, 30, 2, 0.0, 0.0, 17);

		GridBagUtil.add(cleary, alphE, 2, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, d_cAlphaE, 3, 0, 1, 1, 0, 0, 6, 0, 2, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, betaE, 2, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(cleary, d_cBetaE, 3, 1, 1, 1, 0, 0, 0, 0, 2, 0.0, 0.0, 17);
		GridBagUtil.addGlue(cleary);
		////////////////////////////////////////////////////////////
		
		init(null);
	}
	
	public void addObserver(Observer obs)
	{
	 	d_comm.addObserver(obs);
	}
	public void removeObserver(Observer obs)
	{
	 	d_comm.deleteObserver(obs);
	}
	
	public void init(SmokeLinkModel sm)
	{
		// With no model the form stays disabled and keeps whatever it holds; the modified flag is
		// cleared in either case.
		d_edPanel.setEnabled(sm != null);
		if(sm != null)
		{
			d_fyi.setText(sm.getFYI());
			// Both specification kinds are first loaded from fresh default objects, so the card
			// this model does not use shows defaults instead of leftovers from an earlier model;
			// the model's own spec is applied last so its kind ends up selected.
			initSpec(new SmokeLinkModel.Cleary());
			initSpec(new SmokeLinkModel.Heskestad());
			d_ot.setValue(sm.getActivationObscuration());
			initSpec(sm.getSpec());
			d_smokeSpecies.setSelectedItem(sm.getSmokeSpecies());
		}
		// The combo listener marks the panel modified whenever loading changes the specification,
		// so the flag is reset only after all fields are filled.
		d_edPanel.setModified(false);
	}

/**
 * Selects the card for the spec's kind and fills its fields; a spec of neither kind changes
 * nothing.
 */
private void initSpec(SmokeLinkModel.ISpec spec)
{
	if(spec instanceof SmokeLinkModel.Heskestad)
	{
		SmokeLinkModel.Heskestad hesk = (SmokeLinkModel.Heskestad) spec;
		d_cb.setSelectedItem(HESKESTAD);
		d_hlen.setValue(hesk.d_length);
	}
	else if(spec instanceof SmokeLinkModel.Cleary)
	{
		SmokeLinkModel.Cleary cleary = (SmokeLinkModel.Cleary) spec;
		d_cb.setSelectedItem(CLEARY);
		d_cAlphaC.setValue(new Double(cleary.d_cAlpha));
		d_cBetaC.setValue(new Double(cleary.d_cBeta));
		d_cAlphaE.setValue(new Double(cleary.d_eAlpha));
		d_cBetaE.setValue(new Double(cleary.d_eBeta));
	}
}

	
	public boolean isModified()
	{
		return d_edPanel.isModified();
	}

	public SmokeLinkModel commit(SmokeLinkModel sm)
	{
		// Callers must pass a model and call commit only after an edit; with assertions disabled
		// neither condition is checked.
		assert(sm != null);
		assert(isModified());
		sm.setFYI(d_fyi.getText());
		final Unit lu = getUnits().getLengthUnit();
		final Unit ou = getUnits().getObscurationUnit(); 
		sm.setActivationObscuration(d_ot.getValue());
		sm.setSmokeSpecies(d_smokeSpecies.getSelectedItem());
		// A fresh spec object of the chosen kind replaces the model's old one, so values on the
		// hidden card are discarded.
		if(d_cb.getSelectedItem() == HESKESTAD)
		{
			sm.setSpec(new SmokeLinkModel.Heskestad(d_hlen.getValue()));
		}
		else if(d_cb.getSelectedItem() == CLEARY)
		{			
			sm.setSpec(new SmokeLinkModel.Cleary(
				d_cAlphaC.getValue().doubleValue(), 
				d_cBetaC.getValue().doubleValue(), 
				d_cAlphaE.getValue().doubleValue(), 
				d_cBetaE.getValue().doubleValue()));
		}

        // The fields above are written into the model directly rather than as tasks, and the task
        // manager's history is cleared afterwards.
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		d_edPanel.setModified(false);
		return sm;
	}
	
	public guiPanel getEditorPanel()
	{
		return d_edPanel;
	}
}
