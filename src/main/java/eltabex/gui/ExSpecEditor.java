/*
 * Swing form for viewing and editing one extra species. The constructor builds the widgets and
 * lays them out, then leaves the panel disabled and unmodified until init receives a species. init
 * copies a species into the fields, converting each quantity into the units of the application's
 * current unit system and choosing which DNS parameter group is active. commit reads the fields
 * back, attaches those same units and clears the modified flag. Observers and the modified flag
 * both live on the shared panel d_edPanel, and a listener keeps at most one of the two DNS
 * checkboxes selected.
 */
package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;

/**
 * Editor for a single extra species.
 */
public class ExSpecEditor implements IEditor<ExSpec>
{
	/**
	 * Construct an ExSpecEditor
	 */
	public ExSpecEditor()
	{
		// The widgets are created before layout because addWidgets places the fields, which are
		// still null until initWidgets runs.
		initWidgets();
		addWidgets(d_edPanel);
		// The panel starts disabled and stays that way until init is called with a non-null
		// species.
		d_edPanel.setEnabled(false);
		d_edPanel.setModified(false);
	}

	/**
	 * Holds the form and also the observer list and modified flag that addObserver,
	 * removeObserver, isModified and commit delegate to.
	 */
	private guiPanel d_edPanel = new guiPanel();

	private guiLabel			d_labID;
	private guiTextField		d_ID;
	private guiLabel			d_labFYI;
	private guiTextField		d_fyi;
	private guiLabel			d_labIDpredef;
	private guiLabel			d_labMassFrac0;
	private guiDoubleField		d_massFrac0;
	private guiLabel			d_labMolWt;
	private guiDoubleField		d_molWt;
	private guiLabel			d_labMolWtU;
	/**
	 * This checkbox is the label of its row. While it is unchecked, commit stores a null mass
	 * extinction coefficient on the species.
	 */
	private guiCheckBox			d_labExtCoeff;
	private guiConstUnitDoubleField d_extCoeff;
	private guiLabel			d_labExtCoeffU;
	private guiCheckBox		    d_absorb;
	private TitleSeparator		d_tSepDNS;
	private guiCheckBox         d_ckLJParams;
	private guiLabel			d_labSigma;
	private guiDoubleField		d_sigma;
	private guiLabel			d_labSigmaU;
	private guiLabel			d_labEpsilonK;
	private guiDoubleField		d_epsilonK;
	private guiLabel			d_labEpsilonKU;
	private guiCheckBox         d_ckAltParams;
	private guiLabel			d_labVisc;
	private guiDoubleField		d_visc;
	private guiLabel			d_labViscU;
	private guiLabel			d_labCon;
	private guiDoubleField		d_con;
	private guiLabel			d_labConU;
	private guiLabel			d_labDiff;
	private guiDoubleField		d_diff;
	private guiLabel			d_labDiffU;

	private void initWidgets()
	{
		d_labID	    = new HTMLLabel(Intl.__("ID:"));
		d_labID.setToolTipText("ID");

		d_ID        = new guiTextField();
		// The ID is shown read-only, and commit never writes it back to the species.
		d_ID.setEditable(false);

		d_labIDpredef	= new HTMLLabel(Intl.__("Pre-Defined"));
		d_labIDpredef.setFont( d_labIDpredef.getFont().deriveFont(Font.BOLD) );

        d_labFYI = new HTMLLabel(Intl.__("Description:"));
        d_labFYI.setToolTipText("FYI");

        d_fyi = new guiTextField();

        d_labMassFrac0 = new HTMLLabel(Intl.__("Init. Mass Fraction:"));
        d_labMassFrac0.setToolTipText("MASS_FRACTION_0");

        d_massFrac0 = new guiDoubleField();
        // Gives the initial mass fraction a lower bound of 0.0; molecular weight below gets the
        // same bound.
        d_massFrac0.setValueRange(DoubleVR.above(0.0, true));

		d_labMolWt = new HTMLLabel(Intl.__("Molecular Wt:"));
		d_labMolWt.setToolTipText("MW");

        d_molWt = new guiDoubleField();
        d_molWt.setValueRange(DoubleVR.above(0.0, true));

		d_labMolWtU    = new HTMLLabel();

        d_labExtCoeff = new guiCheckBox(Intl.__("Mass Extinction Coeff:"));
        d_labExtCoeff.setToolTipText("MASS_EXTINCTION_COEFFICIENT");

        // The field starts in the SI mass extinction unit, and init later switches it to the unit
        // of the application's unit system.
        d_extCoeff = new guiConstUnitDoubleField( SIUS.getInstance().getMassExtinctionCoeff() );
        // The zero lower bound is built as an SI UnitDouble with SIUS.newud rather than as a plain
        // double.
        d_extCoeff.setValueRange( UnitDoubleVR.above(SIUS.newud(0.0, UnitSystem.MASS_EXTINCTION_COEFF),true) );

        d_labExtCoeffU    = new HTMLLabel("");

        LinkStatus.link ( d_labExtCoeff, new Component[]{ d_extCoeff, d_labExtCoeffU } );

        d_absorb = new guiCheckBox(Intl.__("Absorbs Radiation"));

        d_tSepDNS    = new TitleSeparator(Intl.__("Direct Solver (DNS) Parameters"));

        d_ckLJParams = new guiCheckBox(Intl.__("Leonard-Jones Parameters"));

        // Numeric HTML character references make the label render the Greek symbol; the
        // epsilon/kappa label below works the same way.
        d_labSigma = new HTMLLabel("<html>&#963;:");
        d_labSigma.setToolTipText("SIGMALJ");

        d_sigma = new guiDoubleField();

        d_labSigmaU    = new HTMLLabel();

        d_labEpsilonK = new HTMLLabel("<html>&#949;/&#954;:");
        d_labEpsilonK.setToolTipText("EPSILONKLJ");

        d_epsilonK = new guiDoubleField();

        d_labEpsilonKU    = new HTMLLabel();

        d_ckAltParams = new guiCheckBox(Intl.__("Alternate Parameters"));

        d_labVisc = new HTMLLabel(Intl.__("Viscosity:"));
        d_labVisc.setToolTipText("VISCOSITY");

        d_visc = new guiDoubleField();

        d_labViscU    = new HTMLLabel();

        d_labCon = new HTMLLabel(Intl.__("Conductivity:"));
        d_labCon.setToolTipText("CONDUCTIVITY");

        d_con = new guiDoubleField();

        d_labConU    = new HTMLLabel();

        d_labDiff = new HTMLLabel(Intl.__("Diffusivity:"));
        d_labDiff.setToolTipText("DIFFUSIVITY");

        d_diff = new guiDoubleField();

        d_labDiffU    = new HTMLLabel();

        LinkStatus.link ( d_ckLJParams, new Component[]{
                                    d_labSigma, d_sigma, d_labSigmaU,
                                    d_labEpsilonK, d_epsilonK, d_labEpsilonKU } );

        LinkStatus.link ( d_ckAltParams, new Component[]{
                                    d_labVisc, d_visc, d_labViscU,
                                    d_labCon,  d_con,  d_labConU,
                                    d_labDiff, d_diff, d_labDiffU } );

        // the two DNS parameter sets are mutually exclusive
        ItemListener sl = new ItemListener()
        {
			// Fires for both checkboxes and acts only when one becomes selected, so both may be
			// cleared, which commit maps to setDNSNone. Clearing the other box fires this listener
			// again, but that box is then unselected, so nothing more happens.
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getItem() == d_ckLJParams && d_ckLJParams.isSelected())
					d_ckAltParams.setSelected(false);
				if (e.getItem() == d_ckAltParams && d_ckAltParams.isSelected())
					d_ckLJParams.setSelected(false);
			}
		};
        d_ckLJParams.addItemListener(sl);
        d_ckAltParams.addItemListener(sl);
	}

	/**
	 * Builds one row per quantity, with the label in column 0, the field in column 1 and the unit
	 * label in column 2. The checkboxes and the separator span all three columns, and lin is
	 * bumped before each new row.
	 */
	private void addWidgets(Container container)
	{
		container.setLayout( new GridBagLayout() );

		int lin = 0;
		GridBagUtil.add( container, d_labID,          0, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_ID,             1, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labIDpredef,    2, lin, 1, 1, 0, 0, 6,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
        GridBagUtil.add( container, d_labFYI,         0, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
        GridBagUtil.add( container, d_fyi,            1, lin, 2, 1, 0, 0, 6,  0,  2, 1, 0, GridBagConstraints.WEST );

		lin++;
        GridBagUtil.add( container, d_labMassFrac0,     0, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
        GridBagUtil.add( container, d_massFrac0,   	    1, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );

		lin++;
        GridBagUtil.add( container, d_labMolWt,      	0, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
        GridBagUtil.add( container, d_molWt,  			1, lin, 1, 1, 0, 0, 6,  12, 0, 0, 0, GridBagConstraints.WEST );
        GridBagUtil.add( container, d_labMolWtU,     	2, lin, 1, 1, 0, 0, 6,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_labExtCoeff,      0, lin, 1, 1, 0, 0, 12,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_extCoeff,         1, lin, 1, 1, 0, 0, 12,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labExtCoeffU,     2, lin, 1, 1, 0, 0, 12,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_absorb,           0, lin, 3, 1, 0, 0, 12,  12, 0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_tSepDNS,          0, lin, 3, 1, 0, 0, 12,  0,  2, 1.0, 0.0 );

		lin++;
		GridBagUtil.add( container, d_ckLJParams,          0, lin, 3, 1, 0, 0, 6,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_labSigma,         0, lin, 1, 1, 0, 18, 6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_sigma,            1, lin, 1, 1, 0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labSigmaU,        2, lin, 1, 1, 0, 0,  6, 0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_labEpsilonK,      0, lin, 1, 1, 0, 18, 12,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_epsilonK,         1, lin, 1, 1, 0, 0,  12,  12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labEpsilonKU,     2, lin, 1, 1, 0, 0,  12,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_ckAltParams,          0, lin, 3, 1, 0, 0, 6,  0,  0, 0, 0, GridBagConstraints.WEST );

		lin++;
		GridBagUtil.add( container, d_labVisc,          0, lin, 1, 1, 0, 18, 6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_visc,             1, lin, 1, 1, 0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labViscU,         2, lin, 1, 1, 0, 0,  6,  0, 0, 0.0, 17.0 );

		lin++;
		GridBagUtil.add( container, d_labCon,           0, lin, 1, 1, 0, 18, 6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_con,              1, lin, 1, 1, 0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labConU,          2, lin, 1, 1, 0, 0,  6,  0, 0, 0.0, 17.0 );

		lin++;
		GridBagUtil.add( container, d_labDiff,          0, lin, 1, 1, 0, 18, 6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_diff,             1, lin, 1, 1, 0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST );
		GridBagUtil.add( container, d_labDiffU,         2, lin, 1, 1, 0, 0,  6, 0,  0, 0.0, 17.0 );

		GridBagUtil.addGlue(container);
	}

	///////////////////////////////
	//
	//	IEditor interface
	//
	/////////////////////////////

	/**
	 * Adds observers
	 *
	 * @param o the observer to add
	 */
	public void addObserver(Observer o)
	{
		d_edPanel.addObserver(o);
	}

	/**
	 * Removes observers
	 *
	 * @param o the observer to remove
	 */
	public void removeObserver(Observer o)
	{
		d_edPanel.removeObserver(o);
	}

	public boolean isModified()
	{
		return d_edPanel.isModified();
	}

	/**
	 * Writes the editor's values into the given species.
	 *
	 * @param value the species to update
	 * @return the updated species
	 */
	public ExSpec commit(ExSpec value)
	{
		// The caller must pass a species and must only commit after an edit; both conditions are
		// checked only when assertions are enabled.
		assert( value!=null );
		assert( isModified() );

		value.setFYI( d_fyi.getText() );

        // Plain numbers in the fields are tagged with units from the current unit system, the same
        // source init used to convert them. For example, a molecular weight field holding 28.0
        // becomes UnitDouble(28.0, that system's molecular weight unit).
        UnitSystem us = EltaBex.getApp().getUnitSystem();

        value.setMassFraction0( d_massFrac0.getValue() );

        double molwtVal = d_molWt.getValue();
        Unit   molwtU   = us.getMolecularWeightUnit();
        value.setMolWt(new UnitDouble(molwtVal, molwtU));

        value.setAbsorb( d_absorb.isSelected() );

        UnitDouble massExtinctionCoeff = null;
        // The coefficient is sent only while its checkbox is ticked; otherwise null is stored.
        if (d_labExtCoeff.isSelected()) {
        	massExtinctionCoeff = d_extCoeff.getValue();
        }
        value.setMassExtinctionCoeff(massExtinctionCoeff);

		// The LJ set is checked first. Because the listener allows at most one box to be selected,
		// at most one of setDNSLJ or setDNSAlt runs, and the values in the unselected group are
		// ignored.
		if (d_ckLJParams.isSelected()) {
			Unit sigmaU = us.getLJSigmaUnit();
			Unit epsilonKU = us.getLJEpsilonKUnit();
			double sigmaVal = d_sigma.getValue();
			double epsilonKVal = d_epsilonK.getValue();
			UnitDouble sigma = new UnitDouble(sigmaVal, sigmaU);
			UnitDouble epsilonK = new UnitDouble(epsilonKVal, epsilonKU);
		    value.setDNSLJ(sigma, epsilonK);
		} else if (d_ckAltParams.isSelected()) {
			Unit viscU = us.getViscosityUnit();
			Unit conU = us.getConductivityUnit();
			Unit diffU = us.getDiffusionUnit();
			double viscVal = d_visc.getValue();
			double conVal = d_con.getValue();
			double diffVal = d_diff.getValue();
			UnitDouble visc = new UnitDouble(viscVal, viscU);
			UnitDouble con = new UnitDouble(conVal, conU);
			UnitDouble diff = new UnitDouble(diffVal, diffU);
		    value.setDNSAlt(visc, con, diff);
		} else {
		    value.setDNSNone();
		}


		// Clearing the flag makes isModified false until the user edits again.
		d_edPanel.setModified(false);

		return value;
	}

	public guiPanel getEditorPanel()
	{
		return d_edPanel;
	}

	/**
	 *
	 * @param enabled true or false.
	 * @param components The components to be enabled or disabled.
	 */
	private void setEnabled(boolean enabled, JComponent... components) {
		// Applies the same enabled state to each given component in turn.
		for (JComponent component : components) {
			component.setEnabled(enabled);
		}
	}

	/**
	 *
	 * @param editable true or false.
	 * @param fields The fields to be set editable or not.
	 */
	private void setEditable(boolean editable, JTextField... fields) {
		// Applies the same editable state to each given field in turn.
		for (JTextField field : fields) {
			field.setEditable(editable);
		}
	}

	/**
	 * Initializes the editor with the value
	 *
	 * @param spec The ExSpec to edit. Can be null
	 */
	public void init(ExSpec spec)
	{
		// With a null spec the panel is disabled and the method returns early, leaving the
		// previous values on screen.
		d_edPanel.setEnabled(spec!=null);
		d_edPanel.setModified(false);

		if (spec==null) return;

		UnitSystem us = EltaBex.getApp().getUnitSystem();
		d_ID.setText( spec.getName() );
		d_fyi.setText( spec.getFYI() );
        d_massFrac0.setValue( spec.getMassFrac0() );

        Unit   MW_U = us.getMolecularWeightUnit();
        // Converts the stored molecular weight into the unit system's unit, and the label beside
        // it shows that unit's name.
        d_molWt.setValue( spec.getMolWt().getValue(MW_U) );

        d_labMolWtU.setText( MW_U.toString() );
        d_labExtCoeffU.setText( us.getMassExtinctionCoeff().toString() );

		// The field's unit is switched to the current system before the value is set, so the value
		// is displayed in that unit.
		d_extCoeff.setUnit(us.getMassExtinctionCoeff() );
		UnitDouble massExtinctionCoeff = spec.getMassExtinctionCoeff();
		if (massExtinctionCoeff == null) {
			d_labExtCoeff.setSelected(false);
		} else {
	        d_labExtCoeff.setSelected(true);
			d_extCoeff.setValue(massExtinctionCoeff);
		}
		// A DNS type of 1 selects the LJ group and 2 selects the alternate group; any other value
		// leaves both boxes unchecked.
		int dnsType = spec.getDNSType();
		boolean ljParamsSelected = dnsType == 1;
        d_ckLJParams.setSelected( ljParamsSelected );
        Unit sigmaU = us.getLJSigmaUnit();
        setEnabled ( ljParamsSelected, d_labSigma, d_sigma );
        // Both groups are filled even when they are not selected, so getSigma, getEpsilonK,
        // getViscosity, getConductivity and getDiffusivity must all return non-null values for
        // getValue to work.
        d_sigma.setValue( spec.getSigma().getValue(sigmaU) );
        d_labSigmaU.setText( sigmaU.toString() );
        Unit epsilonKU = us.getLJEpsilonKUnit();
        setEnabled ( ljParamsSelected, d_labEpsilonK, d_epsilonK );
        d_epsilonK.setValue( spec.getEpsilonK().getValue(epsilonKU) );
        d_labEpsilonKU.setText( epsilonKU.toString() );

        boolean altParamsSelected = dnsType == 2;
        d_ckAltParams.setSelected( altParamsSelected );
		setEnabled ( altParamsSelected, d_labVisc, d_visc, d_labViscU );
        Unit viscU = us.getViscosityUnit();
        d_visc.setValue( spec.getViscosity().getValue(viscU) );
        d_labViscU.setText( viscU.toString() );
		setEnabled ( altParamsSelected, d_labCon, d_con, d_labConU );
        Unit conU = us.getConductivityUnit();
        d_con.setValue( spec.getConductivity().getValue(conU) );
        d_labConU.setText( conU.toString() );
		setEnabled ( altParamsSelected, d_labDiff, d_diff, d_labDiffU );
        Unit diffU = us.getDiffusionUnit();
        d_diff.setValue( spec.getDiffusivity().getValue(diffU) );
        d_labDiffU.setText( diffU.toString() );

        d_absorb.setSelected( spec.getAbsorb() );

        // A predefined species locks molecular weight, all DNS fields and the three checkboxes,
        // while the description, mass fraction and extinction coefficient stay editable. The
        // Pre-Defined label is made visible by giving it the ID label's colour.
        if ( spec.isPredefined() ) {
            d_labIDpredef.setForeground(d_labID.getForeground());
            setEditable( false, d_molWt, d_sigma, d_epsilonK, d_visc, d_con, d_diff );
			setEnabled ( false, d_ckLJParams, d_ckAltParams, d_absorb );
        } else {
            // hide the "Pre-Defined" label by drawing it in the background color
            d_labIDpredef.setForeground(d_labIDpredef.getBackground());
            setEditable( true, d_molWt, d_sigma, d_epsilonK, d_visc, d_con, d_diff );
			setEnabled ( true, d_ckLJParams, d_ckAltParams, d_absorb );
        }
		// The flag is cleared again after all values are set, so isModified reflects only changes
		// made after init.
		d_edPanel.setModified(false);
	}

	/**
	 * When enabled changes, this label switches its foreground between the look-and-feel colours
	 * Label.foreground and Label.disabledForeground, so labels in an inactive DNS group are drawn
	 * in the disabled colour.
	 */
	private static class HTMLLabel extends guiLabel
	{
		public HTMLLabel() { this(""); }
		public HTMLLabel(String text) { super(text); }
		public void setEnabled(boolean enabled)  {
			super.setEnabled(enabled);
			setForeground( enabled ?
				(Color) UIManager.get("Label.foreground") :
				(Color) UIManager.get("Label.disabledForeground"));
		}
	}
}
