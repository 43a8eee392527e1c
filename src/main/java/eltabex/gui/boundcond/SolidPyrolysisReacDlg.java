/*
 * Builds a two-tab dialog for a solid pyrolysis reaction: a Rate tab made by the inner RatePanel
 * and a Byproducts tab that shows a ByproductsPanel supplied by the caller. The dialog keeps no
 * data of its own; its load and save methods forward to the matching panel, so callers load a
 * SolidReaction.Rate and ReacByproducts before showing it and read them back afterwards. RatePanel
 * offers two ways to give the rate, an A/E pair or a reference rate at a temperature, chosen by
 * two grouped radio buttons. It also holds two exponents and an optional threshold temperature
 * whose controls a caret listener enables or disables by whether the threshold exponent is zero.
 */
package eltabex.gui.boundcond;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;

/**
 *Dialog for the pyrolysis tab in the solid reaction section. It combines the rate panel and byproducts panel.
 *
 */

public class SolidPyrolysisReacDlg extends guiDialog {
	
	private final RatePanel d_ratePanel;
	/**
	 * Supplied by the caller rather than built here, so this one instance holds the byproducts
	 * state that loadByproducts and saveByproducts move in and out.
	 */
	private final MaterialPanel.ByproductsPanel d_byproductsPanel;
	
	/**
	 * Read once when the dialog is created; every unit field and unit label in RatePanel takes its
	 * unit from this system, so each label shows the unit its field was built with.
	 */
	private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
	
	public SolidPyrolysisReacDlg(String title, MaterialPanel.ByproductsPanel byproductsPanel) {
		super(Application.getApp().getActiveFrame(), title, 9);
		
		d_byproductsPanel = byproductsPanel;
		
		guiPanel dlgPane = this.getDialogPane();
		JTabbedPane tabbedPane = new JTabbedPane();
		dlgPane.add(tabbedPane);
		
		d_ratePanel = new RatePanel();
		tabbedPane.addTab(Intl.__("Rate"), d_ratePanel);
		tabbedPane.addTab(Intl.__("Byproducts"), d_byproductsPanel);
	}
	
	// Section: load/save byproducts data
	public void loadByproducts(ReacByproducts data,Material mat) {
		// Byproduct data and its material go straight to the shared panel; the Rate tab is not
		// touched.
		d_byproductsPanel.loadData(data,mat);
	}
	
	public ReacByproducts saveByproducts() {
		return d_byproductsPanel.saveData();
	}
	
	// Section: load/save rate data
	public void loadRate(SolidReaction.Rate rate) {
		d_ratePanel.loadData(rate);
	}
	
	/**
	 * Builds a new Rate from the current field values; RatePanel.saveData decides which fields are
	 * read.
	 */
	public SolidReaction.Rate saveRate() {
		return d_ratePanel.saveData();
	}
	
	private class RatePanel extends guiPanel {
		
		/**
		 * Grouped with d_rateNtempRB in a ButtonGroup so at most one is selected; saveData and
		 * loadData use this button to choose between the A/E and the reference-rate specification.
		 */
		private final guiRadioButton d_aNeRB;
		private final guiRadioButton d_rateNtempRB;
		
		private final guiDoubleField d_massFracExp;
		private final guiDoubleField d_thresholdTempExp;
		
		/**
		 * Allowed to be empty; saveData reads it only while it is enabled and otherwise saves a
		 * null threshold, and validateData rejects it empty only while enabled.
		 */
		private final guiConstUnitDoubleField d_thresholdValue;
		private final guiConstUnitDoubleField d_a;
		private final guiConstUnitDoubleField d_e;
		private final guiConstUnitDoubleField d_rate;
		private final guiConstUnitDoubleField d_temp;
		
		public RatePanel() {
			this.setLayout(new GridBagLayout());
			int yPos = 0;
			
			d_aNeRB = new guiRadioButton(Intl.__("Specify A and E"));
			d_aNeRB.setSelected(true);
			d_rateNtempRB = new guiRadioButton(Intl.__("Achieve reaction rate of"));
			
			d_a = new guiConstUnitDoubleField(d_currentUS.getExtinguishingCoefficientUnit());
			guiLabel aL = new guiLabel(Intl.__("A (Pre-exponential Factor)") + ":");
			guiLabel aUL = new guiLabel(d_a.getUnit().toString());
			
			d_e = new guiConstUnitDoubleField(d_currentUS.getActivationEnergy());
			guiLabel eL = new guiLabel(Intl.__("E (Activation Energy)") + ":");
			guiLabel eUL = new guiLabel(d_e.getUnit().toString());
			
			d_rate = new guiConstUnitDoubleField(d_currentUS.getReacRate());
			// The rate unit goes in front of "at", so this row reads as a rate value, its unit,
			// "at", a temperature and its unit.
			guiLabel rateL = new guiLabel(String.format(Intl.__("%1$s at"),d_rate.getUnit().toString()));
			
			d_temp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			guiLabel tempUL = new guiLabel(d_temp.getUnit().toString());
			
			guiLabel massFracExpL = new guiLabel(Intl.__("<html>Mass Fraction Exponent (n<sub>s</sub>):</html>"));
			d_massFracExp = new guiDoubleField();
			
			guiLabel threshExpL = new guiLabel(Intl.__("<html>Exponent (n<sub>t</sub>):</html>"));
			d_thresholdTempExp = new guiDoubleField();
			
			final guiLabel ignValueLab = new guiLabel(Intl.__("<html>Value (T<sub>thr</sub>):</html>"));
			d_thresholdValue = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_thresholdValue.setEmptyAllowed(true);
			
			final guiLabel ignValUnitLab = new guiLabel(d_thresholdValue.getUnit().toString());
			
			JMathComponent formula = new JMathComponent();
			// extra vertical space to ensure proper drawing of formula (JMathComponent is final)
			formula.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			
			TitleSeparator thresholdTempTS = new TitleSeparator(Intl.__("Threshold Temperature"));
			
			// The formula spans all five grid columns of the first row; each later row is placed
			// by yPos, which advances only on the last component of each row.
			GridBagUtil.add(this,formula,0,yPos++,5,1,12,12,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,d_rateNtempRB,0,yPos,1,1,0,12,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_rate,1,yPos,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,rateL,2,yPos,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_temp,3,yPos,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,tempUL,4,yPos++,1,1,0,0,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,d_aNeRB,0,yPos++,1,1,0,12,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,aL,0,yPos,1,1,0,30,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_a,1,yPos,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,aUL,2,yPos++,1,1,0,0,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,eL,0,yPos,1,1,0,30,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_e,1,yPos,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,eUL,2,yPos++,1,1,0,0,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,massFracExpL,0,yPos,1,1,0,12,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_massFracExp,1,yPos++,1,1,0,0,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,thresholdTempTS,0,yPos++,2,1,0,12,6,12,2,0.0,0.0,17);
			
			GridBagUtil.add(this,threshExpL,0,yPos,1,1,0,30,6,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_thresholdTempExp,1,yPos++,1,1,0,0,6,12,0,0.0,0.0,17);
			
			GridBagUtil.add(this,ignValueLab,0,yPos,1,1,0,30,12,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_thresholdValue,1,yPos,1,1,0,0,12,12,0,0.0,0.0,17);
			GridBagUtil.add(this,ignValUnitLab,2,yPos++,1,1,0,0,12,12,0,0.0,0.0,17);
			
			// Runs on every caret move in the exponent field. When the text validates, a zero
			// exponent disables the threshold label, field and unit label, and any other value
			// enables them; for example typing 0 disables them and 1.5 enables them. When the text
			// doesn't validate or parsing throws, the current state is kept. saveData and
			// validateData both depend on this enabled state.
			d_thresholdTempExp.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					try {
						if(d_thresholdTempExp.validateData(false,false)) {
							boolean nonZero = (d_thresholdTempExp.getValue().doubleValue() != 0.0);
							ignValueLab.setEnabled(nonZero);
							d_thresholdValue.setEnabled(nonZero);
							ignValUnitLab.setEnabled(nonZero);
						}
					}
					catch(NumberFormatException nfe) {
						// do nothing
					}
				}
			});
			
			// Link radio buttons
			ButtonGroup rateBG = new ButtonGroup();
			rateBG.add(d_aNeRB);
			rateBG.add(d_rateNtempRB);
			
			// Each A/E label, field and unit label is linked to the A/E radio button, one link per
			// component.
			LinkStatus.link(d_aNeRB,new Component[] {aL});
			LinkStatus.link(d_aNeRB,new Component[] {aUL});
			LinkStatus.link(d_aNeRB,new Component[] {d_a});
			LinkStatus.link(d_aNeRB,new Component[] {eL});
			LinkStatus.link(d_aNeRB,new Component[] {eUL});
			LinkStatus.link(d_aNeRB,new Component[] {d_e});
			
			// The reference-rate field, its labels and the temperature field are linked the same
			// way to the other radio button.
			LinkStatus.link(d_rateNtempRB,new Component[] {d_rate});
			LinkStatus.link(d_rateNtempRB,new Component[] {rateL});
			LinkStatus.link(d_rateNtempRB,new Component[] {d_temp});
			LinkStatus.link(d_rateNtempRB,new Component[] {tempUL});
			
			// Set defaults
			SolidReaction.Rate def = new SolidReaction.Rate();
			
			d_massFracExp.setValue(def.d_massFracExponent);
			
			d_thresholdTempExp.setValue(def.d_tempExponent);
			
			d_thresholdValue.setValue(def.d_thresholdTemp);
			
			// Both specifications' fields get defaults from fresh AESpec and RefSpec objects, so
			// switching radio buttons shows default values for the other specification too; which
			// button starts selected follows the type of the default Rate's spec.
			d_a.setValue((new SolidReaction.Rate.AESpec()).d_a);
			d_e.setValue((new SolidReaction.Rate.AESpec()).d_e);
			d_rate.setValue((new SolidReaction.Rate.RefSpec()).d_refRate);
			d_temp.setValue((new SolidReaction.Rate.RefSpec()).d_refTemp);
			
			if(def.d_spec instanceof SolidReaction.Rate.AESpec) {
				d_aNeRB.setSelected(true);
			}
			else {
				d_rateNtempRB.setSelected(true);
			}
			
			// Formula (MathML), user-editable parameters shown in blue
			String aTerm = "<mstyle mathcolor=\"blue\"><mo>A</mo></mstyle>";
			String eNumerator = "<mrow><mo>-</mo><mstyle mathcolor=\"blue\"><mo>E</mo></mstyle><mo> </mo></mrow>";
			String massFracTerm = "<msup>"
					+ "<mfenced><mfrac><msub><mi>p</mi><mrow><mo>s,i</mo></mrow></msub><msub><mi>p</mi><mrow><mo>s0</mo></mrow></msub></mfrac></mfenced>"
					+ "<mstyle mathcolor=\"blue\"><msub><mo>n</mo><mo>s</mo></msub></mstyle>"
					+ "</msup>";
			String expTerm = "<mrow><mo>exp</mo><mfenced><mrow><mfrac>" + eNumerator
					+ "<msub><mo>RT</mo><mo>s</mo></msub></mfrac></mrow></mfenced></mrow>";
			String thresholdTerm = "<mrow><mo>max</mo><msup><mfenced open=\"[\" close=\"]\"><mo>0</mo><mrow><msub><mo>T</mo><mo>s</mo></msub><mo>-</mo>"
					+ "<mstyle mathcolor=\"blue\"><msub><mo>T</mo><mo>thr</mo></msub></mstyle>"
					+ "</mrow></mfenced>"
					+ "<mstyle mathcolor=\"blue\"><msub><mo>n</mo><mo>t</mo></msub></mstyle>"
					+ "</msup></mrow>";
			// The four terms are joined in order: the mass fraction ratio raised to n_s, then A,
			// then exp(-E/RT_s), then max[0, T_s - T_thr] raised to n_t, all drawn at 8mm.
			formula.setContent("<mstyle mathsize=\"8mm\"><mrow>" + massFracTerm + aTerm + expTerm + thresholdTerm + "</mrow></mstyle>");
		}
		
		public void loadData(SolidReaction.Rate data) {
			d_massFracExp.setValue(data.d_massFracExponent);
			
			d_thresholdTempExp.setValue(data.d_tempExponent);
			
			// The threshold value is written only when the exponent is non-zero; with a zero
			// exponent the field keeps whatever it held before.
			if(data.d_tempExponent != 0.0) {
				d_thresholdValue.setValue(data.d_thresholdTemp);
			}
			
			// Any spec that is not an AESpec is cast to RefSpec. Only the chosen specification's
			// two fields are overwritten, so the other pair keeps its earlier or default values.
			if(data.d_spec instanceof SolidReaction.Rate.AESpec) {
				d_aNeRB.setSelected(true);
				
				d_a.setValue(((SolidReaction.Rate.AESpec)data.d_spec).d_a);
				d_e.setValue(((SolidReaction.Rate.AESpec)data.d_spec).d_e);
			}
			else {
				d_rateNtempRB.setSelected(true);
				
				d_rate.setValue(((SolidReaction.Rate.RefSpec)data.d_spec).d_refRate);
				d_temp.setValue(((SolidReaction.Rate.RefSpec)data.d_spec).d_refTemp);
			}
		}
		
		/**
		 * Reads only the pair of fields that belongs to the selected radio button. Both exponents
		 * are unboxed to double, and the threshold goes in as null whenever its field is disabled,
		 * for example after the exponent was set to 0.
		 */
		public SolidReaction.Rate saveData() {
			SolidReaction.Rate.ISpecification spec;
			if(d_aNeRB.isSelected()) {
				spec = new SolidReaction.Rate.AESpec(d_a.getValue(),d_e.getValue());
			}
			else {
				spec = new SolidReaction.Rate.RefSpec(d_rate.getValue(),d_temp.getValue());
			}
			
			UnitDouble thresholdValue = null;
			if(d_thresholdValue.isEnabled()) {
				thresholdValue = d_thresholdValue.getValue();
			}
			
			return new SolidReaction.Rate(d_massFracExp.getValue().doubleValue(),d_thresholdTempExp.getValue().doubleValue(),thresholdValue,spec);
		}
		
		/**
		 * Adds one rule to the inherited validation: an enabled threshold field may not be empty,
		 * since the field itself accepts empty input.
		 */
		public boolean validateData() {
			if(!super.validateData()) {
				return false;
			}
			
			// Make sure threshold value is non-empty if exponent is non-zero
			if(d_thresholdValue.isEnabled() && d_thresholdValue.getValue() == null) {
				guiDialog.showInvalidEntryMessage(this,Intl.__("Threshold temperature value must be specified."));
				return false;
			}
			
			return true;
		}
	}
}
