/*
 * Edits a solid-phase point measuring device: the dialog stacks a quantity panel, a separator and
 * an attached-point location panel, and load and save pass one SolidPointMeasurer through both
 * panels. In the quantity panel, a combo box picks the measured quantity, and a CardLayout either
 * shows the matching extra property card (gauge temperature, characteristic velocity or surface
 * depth) or hides the card area. Given null, save builds a new measurer whose subclass follows the
 * selected quantity. Otherwise it renames the existing measurer and updates it in place, so load
 * restricts the combo box to keep the choice compatible with that measurer's class.
 */
package eltabex.gui.devices;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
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
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.AttachedPointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

public class SolidPointDeviceDlg
	extends AMsrDeviceDlg<SolidPointMeasurer>
{
	/**
	 * Owns the quantity combo box and the property cards, and builds or updates the measurer in
	 * save.
	 */
	private final SolidPointDeviceDataPanel d_dataPanel;
	/**
	 * Supplies the attached location that save stores on the measurer.
	 */
	private final AttachedPointLocPanel d_solidPointLocPanel;

	public SolidPointDeviceDlg(
		JFrame owner,
		PyroMod model )
	{
		super(owner, Intl.__("Solid-phase Device"), model,
			Intl.__("Device Name"), Intl.__("SOLID"));

		d_dataPanel = new SolidPointDeviceDataPanel(model);
		d_solidPointLocPanel = new AttachedPointLocPanel();

		guiPanel space = getDialogPane();
		// The data panel, separator and location panel take grid rows 1 to 3, each spanning three
		// columns.
		GridBagUtil.add(space, d_dataPanel, 0, 1, 3, 1, GridBagConstraints.NONE,
			0, 6, 6 * 2, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(space, new JSeparator(), 0, 2, 3, 1, 6, 0, 12, 0,
			GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(space, d_solidPointLocPanel, 0, 3, 3, 1, GridBagConstraints.NONE, 0, 0, 0, GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.addGlue(space);

		// The card area is hidden when the pane is measured, so its height is missing from the
		// preferred size; adding the tallest card's height reserves room so that showing a card
		// later needs no resize.
		Dimension d = space.getPreferredSize();
		 	d.height += d_dataPanel.getExtraHeight();
		 	space.setPreferredSize(d);
	}

	@Override
	public void load(
		SolidPointMeasurer msr )
	{
		// The location is loaded before the data panel, whose load changes the combo items and
		// selection and so fires the card switch.
		super.load(msr);
		d_solidPointLocPanel.load(msr.getAttachedLocation());
		d_dataPanel.load(msr);
	}

	@Override
	public SolidPointMeasurer save(
		SolidPointMeasurer msr )
	{
		// A null msr means a new device; the device name comes from the base dialog's name field.
		return d_dataPanel.save(msr, getDevcName(), d_solidPointLocPanel.getAttachedPointLoc());
	}
	
	@Override
	protected Measurement getNewMsr()
	{
		// Reads the nested panel's private combo directly; the result is whatever quantity is
		// selected at the time.
		return d_dataPanel.d_measCombo.getSelectedItem();
	}

	// ---------------------------------------------------
	// | guiPanel w/ common stuff for dev type points        |
	// ---------------------------------------------------
	public class SolidPointDeviceDataPanel
		extends guiPanel
	{
		/**
		 * Used only in save, to rename an existing measurer.
		 */
		private final DeviceManager d_mgr;

		private final guiComboBox<Measurement> d_measCombo; // option var for devc
		private final GuageHeatFluxProps d_heatFluxPanel;
		private final PressureCoeffProps d_pressCoeffPanel;
		private final DepthProps d_surfDepthPanel;

		private guiPanel d_cardPanel;
		private CardLayout d_cardLayout;
		/**
		 * The key for the depth card; the other two cards are keyed by their measurement's
		 * description, which is how updateCardSelect picks them.
		 */
		private final static String SURFACE_DEPTH = "SURFACE_DEPTH";

		public SolidPointDeviceDataPanel(
			PyroMod model )
		{
			d_mgr = model.getDevices();

			setLayout(new GridBagLayout());
			guiLabel measLabel = new guiLabel(Intl.__("Quantity") + ":");
			// The items come from the model's measurements, narrowed by SolidPointMeasurer's
			// output type and quantity type.
			d_measCombo = new MeasurementComboBox(model.getMeasurements(),
				SolidPointMeasurer.getOutputType(),
				new int[] {SolidPointMeasurer.getQuantityType()});
			// Pinning the minimum size to the preferred size stops GridBagLayout from squeezing
			// the combo box when space is short.
			d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());

			d_cardLayout = new CardLayout();
			d_cardPanel = new guiPanel(d_cardLayout);
			d_heatFluxPanel = new GuageHeatFluxProps();
			d_pressCoeffPanel = new PressureCoeffProps();
			// The depth card starts at zero metres and is shown in the current unit system's
			// length unit.
			d_surfDepthPanel = new DepthProps(new UnitDouble(0.0, SI.METER));

			// These card names must equal getDescription() of the same measurements, or
			// CardLayout.show in updateCardSelect would find no card.
			d_cardPanel.add(d_heatFluxPanel, Measurements.GAUGE_HEAT_FLUX.getDescription());
			d_cardPanel.add(d_pressCoeffPanel, Measurements.PRESSURE_COEFFICIENT.getDescription());
			d_cardPanel.add(d_surfDepthPanel, SURFACE_DEPTH);

			// setup events
			d_measCombo.addItemListener(
				new ItemListener()
				{
					@Override
					public void itemStateChanged(
						ItemEvent e )
					{
						// Item events fire for both the deselected and the selected item, so this
						// may run twice per change; each run reads the current selection, so the
						// result is the same.
						updateCardSelect(); // based upon d_measCombo.getSelectedItem()
					}
				});

			// setup layout
			GridBagUtil.add(this, measLabel, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_measCombo, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_cardPanel, 0, 1, 2, 1, 6, 0, 0, 0,
				GridBagConstraints.NONE, 10, 0, GridBagConstraints.WEST);
			// The card area stays hidden until a quantity that needs extra properties is selected.
			d_cardPanel.setVisible(false);
		}

		private void updateCardSelect()
		{
			Measurement meas = d_measCombo.getSelectedItem();
			// The checks run in the same order as in save, so the visible card is the one whose
			// value save reads; for example, inside wall temperature or any quantity
			// SolidDensityMeasurer accepts shows the depth card, and a plain quantity hides the
			// whole card area.
			if(meas.equals(Measurements.GAUGE_HEAT_FLUX))
			{
				d_cardLayout.show(d_cardPanel, meas.getDescription());
				d_cardPanel.setVisible(true);
			}
			else if(meas.equals(Measurements.PRESSURE_COEFFICIENT))
			{
				d_cardLayout.show(d_cardPanel, meas.getDescription());
				d_cardPanel.setVisible(true);
			}
			else if(meas.equals(Measurements.INSIDE_WALL_TEMPERATURE) ||
					SolidDensityMeasurer.isMeasurementValid(meas))
			{
				d_cardLayout.show(d_cardPanel, SURFACE_DEPTH);
				d_cardPanel.setVisible(true);
			}
			else
			{ // default case
				d_cardPanel.setVisible(false);
			}
		}

		public void load(
			SolidPointMeasurer msr )
		{
			// Because save keeps the existing object's class, the combo box is locked for the
			// fixed-quantity subclasses and limited for the others, so the chosen quantity always
			// fits the measurer being edited.
			if(msr instanceof GaugeHeatFluxMeasurer)
			{
				UnitDouble gaugeTemp = ((GaugeHeatFluxMeasurer)msr).getGaugeTemperature();
				d_heatFluxPanel.setTemp(gaugeTemp);
				d_measCombo.setEnabled(false);
			}
			else if(msr instanceof PressureCoeffMeasurer)
			{
				UnitDouble vel = ((PressureCoeffMeasurer)msr).getCharacteristicVel();
				d_pressCoeffPanel.setVel(vel);
				d_measCombo.setEnabled(false);
			}
			else if(msr instanceof InnerTempMeasurer)
			{
				d_surfDepthPanel.setDepth(((InnerTempMeasurer)msr).getDepth());
				d_measCombo.setEnabled(false);
			}
			else if(msr instanceof SolidDensityMeasurer)
			{
				d_surfDepthPanel.setDepth(((SolidDensityMeasurer)msr).getDepth());
				// A density measurer may switch only among the quantities SolidDensityMeasurer
				// accepts, since save writes the selection back into the same object.
				d_measCombo.setItems(
					SolidDensityMeasurer.getValidMeasurements(getModel().getMeasurements()));
			}
			else
			{
				// A plain measurer cannot be switched to a quantity that needs a subclass, so
				// those quantities are removed from its choices before the combo box is enabled.
				d_measCombo.removeItem(Measurements.GAUGE_HEAT_FLUX);
				d_measCombo.removeItem(Measurements.PRESSURE_COEFFICIENT);
				d_measCombo.removeItem(Measurements.INSIDE_WALL_TEMPERATURE);
				for(Measurement m : SolidDensityMeasurer.getValidMeasurements(getModel().getMeasurements()))
					d_measCombo.removeItem(m);

				d_measCombo.setEnabled(true);
			}

			// updateCardSelect is called directly as well, in case selecting the item fires no
			// item event.
			d_measCombo.setSelectedItem(msr.getMeasurement());
			updateCardSelect();
		}

		public SolidPointMeasurer save(
			SolidPointMeasurer msr,
			String devName,
			AttachedPointLoc solidLoc )
		{
			// With no existing measurer, the selected quantity decides which subclass is
			// constructed and which card value is passed in.
			if(msr == null)
			{
				Measurement meas = d_measCombo.getSelectedItem();
				if(meas.equals(Measurements.GAUGE_HEAT_FLUX))
				{
					return new GaugeHeatFluxMeasurer(devName, d_heatFluxPanel.getTemp(), solidLoc);
				}
				else if(meas.equals(Measurements.PRESSURE_COEFFICIENT))
				{
					return new PressureCoeffMeasurer(devName, d_pressCoeffPanel.getVel(), solidLoc);
				}
				else if(meas.equals(Measurements.INSIDE_WALL_TEMPERATURE))
				{
					return new InnerTempMeasurer(devName, d_surfDepthPanel.getDepth(), solidLoc);
				}
				else if(SolidDensityMeasurer.isMeasurementValid(meas))
				{
					// The cast requires the selected measurement to be an ObjectMsr.
					return new SolidDensityMeasurer(devName, (ObjectMsr)meas, d_surfDepthPanel.getDepth(), solidLoc);
				}
				else
				{
					return new SolidPointMeasurer(devName, d_measCombo.getSelectedItem(), solidLoc);
				}
			}
			else
			{
				// The rename task from the device manager is run at once, not through a task
				// manager; the remaining setters then update the same object, whose class never
				// changes here.
				d_mgr.taskRename(msr, devName).run();
				if(msr instanceof GaugeHeatFluxMeasurer)
				{
					((GaugeHeatFluxMeasurer)msr).setGaugeTemperature(d_heatFluxPanel.getTemp());
				}
				else if(msr instanceof PressureCoeffMeasurer)
				{
					((PressureCoeffMeasurer)msr).setCharacteristicVel(d_pressCoeffPanel.getVel());
				}
				else if(msr instanceof InnerTempMeasurer)
				{
					((InnerTempMeasurer)msr).setDepth(d_surfDepthPanel.getDepth());
				}
				else if(msr instanceof SolidDensityMeasurer)
				{
					SolidDensityMeasurer temp = (SolidDensityMeasurer)msr;
					temp.setMeasurement(d_measCombo.getSelectedItem());
					temp.setDepth(d_surfDepthPanel.getDepth());
				}
				else
				{
					msr.setMeasurement(d_measCombo.getSelectedItem());
				}
				// Every kind of measurer takes the location from the location panel.
				msr.setLocation(solidLoc);
				
				return msr;
			}
		}

		/**
		 * Example: cards 24, 24 and 26 pixels tall give max 26, and the method returns 36.
		 */
		public int getExtraHeight()
		{
			int max = Math.max(d_heatFluxPanel.getPreferredSize().height, d_pressCoeffPanel.getPreferredSize().height);
				max = Math.max(max, d_surfDepthPanel.getPreferredSize().height);
			return max + 10;
		}
	}

	public static class DepthProps
		extends guiPanel
	{
		/**
		 * The unit system is read from the running application when the panel is created; the
		 * field shows values in its length unit.
		 */
		private final UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
		private guiConstUnitDoubleField d_depth;

		public DepthProps(
			UnitDouble depth )
		{
			setLayout(new GridBagLayout());
			guiLabel depthLabel = new guiLabel(Intl.__("Surface Depth") + ":");

			d_depth = new guiConstUnitDoubleField(d_currentUS.getLengthUnit(), depth);
			guiLabel depthUnitLabel = new guiLabel(d_depth.getUnit().toString());

			GridBagUtil.add(this, depthLabel, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_depth, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, depthUnitLabel, 2, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
		}
		
		public UnitDouble getDepth()
		{ return d_depth.getValue(); }

		public void setDepth(
			UnitDouble depth )
		{ d_depth.setValue(depth); }
	}

	public static class PressureCoeffProps
		extends guiPanel
	{
		private final UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
		private guiConstUnitDoubleField d_vel;

		public PressureCoeffProps()
		{
			guiLabel velLabel = new guiLabel(Intl.__("Characteristic Velocity") + ":");

			// The field starts with the characteristic velocity of a freshly built
			// PressureCoeffMeasurer, so a new device starts from that class's default.
			d_vel = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit(),
				(new PressureCoeffMeasurer("", null)).getCharacteristicVel());
			guiLabel velUnitLabel = new guiLabel(d_vel.getUnit().toString());

			setLayout(new GridBagLayout());
			GridBagUtil.add(this, velLabel, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_vel, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, velUnitLabel, 2, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public UnitDouble getVel()
		{ return d_vel.getValue(); }

		public void setVel(
			UnitDouble vel )
		{ d_vel.setValue(vel); }
	}

	public static class GuageHeatFluxProps
		extends guiPanel
	{
		private final UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
		private guiConstUnitDoubleField d_temp;

		public GuageHeatFluxProps()
		{
			guiLabel tempLabel = new guiLabel(Intl.__("Guage Temperature") + ":");

			// The alias call maps a null value for this field, and setValue(null) then starts it
			// with no gauge temperature, unlike the other two cards, which start with a value.
			d_temp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_temp.aliasValue(null, "TMPA", "");
			d_temp.setValue(null);

			guiLabel tempUnitLabel = new guiLabel(d_temp.getUnit().toString());

			setLayout(new GridBagLayout());
			GridBagUtil.add(this, tempLabel, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_temp, 1, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, tempUnitLabel, 2, 0, 1, 1, GridBagConstraints.NONE, 0, 0, 6 * 2,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public UnitDouble getTemp()
		{ return d_temp.getValue(); }

		public void setTemp(
			UnitDouble temp )
		{ d_temp.setValue(temp); }
	}

}
