package eltabex.gui.devices;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

/**
 * Dialog for one gas-phase point measurer: a measurement choice, extra thermocouple fields shown
 * only when the choice is THERMOCOUPLE, and a free point location.
 */
public class GasPointDevicesDlg extends AMsrDeviceDlg<GasPointMeasurer> {
	
	private final GasPointDeviceDataPanel d_dataPanel;
	private FreePointLocPanel d_pointLocPanel;

	
	/**
	 * @pre parent != null
	 */
	public GasPointDevicesDlg(JFrame parent, PyroMod mod) {
		super(parent, Intl.__("Gas-phase Device"), mod, Intl.__("Device Name"), Intl.__("GAS"));

		d_dataPanel = new GasPointDeviceDataPanel(mod);
		d_pointLocPanel = new FreePointLocPanel();

		guiPanel content = getDialogPane();
		GridBagUtil.add(content, d_dataPanel,      0, 1, 3, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(content, new JSeparator(), 0, 2, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, 17);
		GridBagUtil.add(content, d_pointLocPanel,  0, 3, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
		GridBagUtil.addGlue(content); // Glom panels to top
		Dimension size = content.getPreferredSize();
		// The thermocouple rows may be hidden when the size is measured, so their height is added
		// up front. Otherwise the dialog would have no room for them once they are shown.
		size.height += d_dataPanel.getExtraHeight();
		content.setPreferredSize(size);
	}
	
	/**
	 * Locks the dialog to a single measurement type, for example when the caller already knows the
	 * kind of device.
	 */
	public void specializeToType(String title, String defaultName, Measurement type) {
		setTitle(title);
		setDefaultName(defaultName);
		d_dataPanel.specializeToType(type);
	}
	
	/**
	 * @see eltabex.domain.devices.measurers.GasPointMeasurer
	 * @pre range good
	 */
	public void load(GasPointMeasurer g) {
		super.load(g);
		d_pointLocPanel.load(g.getLocation());
		d_dataPanel.load(g);
	}
	
	public GasPointMeasurer save(GasPointMeasurer g) {
		// A null g makes the data panel build a new measurer. Otherwise g is updated in place and
		// returned.
		return d_dataPanel.save(g, getDevcName(), d_pointLocPanel.getFreePointLoc());
	}
	
	protected Measurement getNewMsr() {
		// Reads the combo directly, so this reflects any selection made after load.
		return d_dataPanel.d_measCombo.getSelectedItem();
	}
	
	// Measurement + thermocouple details
	public static class GasPointDeviceDataPanel extends guiPanel {
		
		private final DeviceManager d_mgr;
		
		private final guiComboBox<Measurement> d_measCombo;
		private final ThermocoupleProps d_thermocouplePanel;
		
		public GasPointDeviceDataPanel(PyroMod mod) {
			d_mgr = mod.getDevices();
			setLayout(new GridBagLayout());
			guiLabel quantityLbl = new guiLabel("" + Intl.__("Quantity") + ":");
			// @todo use MsrCombo constructed from a MsrMgr that contains only SCALAR measurements, once we implement MsrMgr.
			d_measCombo =
				new MeasurementComboBox(
					mod.getMeasurements(),
					GasPointMeasurer.getOutputType(),
					new int[] { GasPointMeasurer.getQuantityType() });
			d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());
			// @todo this will need to be more general if more measurements come to have special properties.
			d_thermocouplePanel = new ThermocoupleProps();
			// Keeps the thermocouple rows in step with the combo on every selection change,
			// including setSelectedItem calls from load and specializeToType.
			d_measCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					d_thermocouplePanel.setVisible(d_measCombo.getSelectedItem().equals(Measurements.THERMOCOUPLE));
				}
			});
			
			GridBagUtil.add(this, quantityLbl,            0, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_measCombo,            1, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_thermocouplePanel,    0, 2, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
			
			// The listener only fires on later changes, so the starting selection has to be
			// applied here once.
			d_thermocouplePanel.setVisible(d_measCombo.getSelectedItem().equals(Measurements.THERMOCOUPLE));
		}
		
		public void specializeToType(Measurement type) {
			d_measCombo.setSelectedItem(type);
			d_measCombo.setEnabled(false);
		}
		
		/**
		 * @pre range good
		 * @param g
		 * @pre g != null
		 */
		public void load(GasPointMeasurer g) {
			d_measCombo.setSelectedItem(g.getMeasurement());
			// A Thermocouple carries bead diameter and emissivity, which the plain measurer lacks.
			// The kind therefore cannot be switched either way after creation.
			if (g instanceof Thermocouple) {
				Thermocouple t = (Thermocouple)g;
				d_thermocouplePanel.setBeadDiam(t.getBeadDiameter());
				d_thermocouplePanel.setEmissivity(t.getEmissivity());
				// Can't change from thermocouple to another measurement once created.
				d_measCombo.setEnabled(false);
			} else {
				// Can't make thermocouple from another measurement type -- there's no way to set diam & emiss.
				d_measCombo.removeItem(Measurements.THERMOCOUPLE);
				// Non-thermocouple measurers may switch freely among the remaining scalar
				// measurements.
				d_measCombo.setEnabled(true);
			}
		}
		
		/**
		 * Creates a new measurer if g is null, otherwise updates g.
		 * @pre range good
		 * @param g
		 */
		public GasPointMeasurer save(GasPointMeasurer g, String name, FreePointLoc loc) {
			// @todo think about thermocouple measurements and partial undo......
			//   Parts of a measurement (or device) might be
			//   - just parts of its definition,
			//   - against a background measurement (that is, used to compute another measurement), or
			//   - operated upon by other measurements (e.g., a filter).
			
			if (g == null) {
				// Only a THERMOCOUPLE choice builds the Thermocouple subclass, which takes the
				// panel's diameter and emissivity. Any other choice builds a plain measurer.
				if (d_measCombo.getSelectedItem().equals(Measurements.THERMOCOUPLE)) {
					return new Thermocouple(name, d_thermocouplePanel.getBeadDiam(), d_thermocouplePanel.getEmissivity(), loc);
				} else {
					return new GasPointMeasurer(name, d_measCombo.getSelectedItem(), loc);
				}
			} else {
				// The rename goes through the device manager and runs at once, before the other
				// fields are changed.
				d_mgr.taskRename(g, name).run();
				if (g instanceof Thermocouple) {
					// Holds because load disables the combo for thermocouples.
					assert d_measCombo.getSelectedItem().equals(Measurements.THERMOCOUPLE);
					Thermocouple t = (Thermocouple)g;
					t.setBeadDiameter(d_thermocouplePanel.getBeadDiam());
					t.setEmissivity(d_thermocouplePanel.getEmissivity());
				} else {
					g.setMeasurement(d_measCombo.getSelectedItem());
				}
				// The location is written for both kinds.
				g.setLocation(loc);
				return g;
			}
		}
		
		public int getExtraHeight() {
			// Height of the thermocouple rows plus 10 pixels of padding.
			return d_thermocouplePanel.getPreferredSize().height + 10; // @todo Hack, wackity WACK! 
		}
		
	} // End of class GasPointDeviceDataPanel
	
	// For thermocouple-ish measurers
	private static class ThermocoupleProps extends guiPanel {
		
		private final UnitSystem d_currentUS;
		
		private guiConstUnitDoubleField d_beadDiam;
		private guiDoubleField d_emissivity;
		
		public ThermocoupleProps() {
			// The unit system is read once here, so the fields keep the units that were current
			// when the panel was built.
			d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
			
			guiLabel beadDiamLbl = new guiLabel("" + Intl.__("Bead Diameter") + ":");
			// Bead diameter is shown in micro-units of the current length unit, for example
			// micrometres when lengths are in metres. Its starting value is the default of a new
			// Thermocouple.
			d_beadDiam = new guiConstUnitDoubleField(SI.MICRO(d_currentUS.getLengthUnit()), new Thermocouple("", null).getBeadDiameter());
			guiLabel beadDiamUnit = new guiLabel(d_beadDiam.getUnit().toString());
			
			guiLabel emissivityLbl = new guiLabel("" + Intl.__("Emissivity") + ":");
			// Emissivity also starts from a new Thermocouple's default.
			d_emissivity = new guiDoubleField(new Thermocouple("", null).getEmissivity());
			
			setLayout(new GridBagLayout()); // @todo I hate this and the following line, do neither if you can help it.
			GridBagUtil.add(this, beadDiamLbl,   0, 0, 1, 1, 0, 0, 6, 19, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_beadDiam,    1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, beadDiamUnit,  2, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, emissivityLbl, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_emissivity,  1, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
		}
		
		// @todo the set/get methods should probably be in the Thermocouple class, not here...
		/**
		 * @pre range good
		 * @param beadDiam
		 * @pre beadDiam != null
		 */
		public void setBeadDiam(UnitDouble beadDiam) {
			d_beadDiam.setValue(beadDiam);
		}
		
		/**
		 * @pre range good
		 */
		public UnitDouble getBeadDiam() {
			return d_beadDiam.getValue();
		}
		
		/**
		 * @pre range good
		 * @param emissivity
		 * @pre emissivity >= 0
		 * @pre emissivity <= 1
		 */
		public void setEmissivity(double emissivity) {
			d_emissivity.setValue(emissivity);
		}
		
		/**
		 * @pre range good
		 */
		public double getEmissivity() {
			return d_emissivity.getValue().doubleValue();
		}
		
	} // End of class ThermocoupleProps
	
} // End of class GasPointDevicesDlg
