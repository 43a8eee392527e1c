/*
 * Edits a Sprinkler through a dialog built on ADeviceDlg. The constructor stacks a spray, pipe and
 * activator data panel and a free point location panel into the dialog pane. load copies a
 * Sprinkler's spray model, link model, dry pipe and location into those panels, and save either
 * builds a new Sprinkler from them or writes them back into the one given. The nested
 * SprinklerDataPanel holds the spray model and dry pipe combos and hands the activator to
 * LinkModelPanel. LinkModelPanel chooses between a temperature link model and a measured quantity
 * with a setpoint, and turns that choice into a Sprinkler.LinkModel. Each panel's validateData
 * first defers to its superclass and then refuses a missing required selection.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.gui.comboboxes.DryPipeComboBox;
import eltabex.gui.comboboxes.SprayModelComboBox;
import eltabex.gui.comboboxes.SprinklerLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;

public class SprinklerDlg extends ADeviceDlg<Sprinkler> {
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
    private final SprinklerDataPanel d_sprinklerDataPanel;
    private final FreePointLocPanel d_pointLocPanel;

    public SprinklerDlg(JFrame par, PyroMod mod) {
        super(par, Intl.__("Sprinkler"), mod, Intl.__("Sprinkler Name"),Intl.__("SPRK"));
        d_sprinklerDataPanel = new SprinklerDataPanel(mod);
        d_pointLocPanel = new FreePointLocPanel();

        guiPanel pnl = getDialogPane();
        // Rows start at 1, and y++ gives each separator and panel its own row, 1 through 4,
        // spanning all three columns.
        int y = 1;
        GridBagUtil.add(pnl, new JSeparator(), 0, y++, 3, 1,
            6, 0, 12, 0, 2, 0.0, 0.0, 17);
        GridBagUtil.add(pnl, d_sprinklerDataPanel, 0, y++, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pnl, new JSeparator(), 0, y++, 3, 1,
            6, 0, 12, 0, 2, 0.0, 0.0, 17);
        GridBagUtil.add(pnl, d_pointLocPanel, 0, y++, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
    }

    /**
     * super.load runs first for the base fields, then each panel receives its part of the
     * sprinkler; the location goes to the point panel and everything else to the data panel.
     */
    public void load(Sprinkler sprinkler) {
        super.load(sprinkler);
        d_sprinklerDataPanel.setSprayModel(sprinkler.getSprayModel());
        d_sprinklerDataPanel.setLinkModel(sprinkler.getLinkModel());
        d_sprinklerDataPanel.setPipe(sprinkler.getDryPipe());
        d_pointLocPanel.load(sprinkler.getLocation());
    }

    public Sprinkler save(Sprinkler sprinkler) {
        // A null argument means no sprinkler exists yet, so one is built from the dialog's name
        // and the panels, and super.save is skipped; otherwise super.save updates the base fields
        // before the link model, spray model and location are written in place.
        if(sprinkler == null)
            sprinkler = new Sprinkler(getDevcName(),
                d_sprinklerDataPanel.getSprayModel(),
                d_sprinklerDataPanel.getLinkModel(),
                d_pointLocPanel.getFreePointLoc());
        else {
            super.save(sprinkler);
            sprinkler.setLinkModel(d_sprinklerDataPanel.getLinkModel());
            sprinkler.setSprayModel(d_sprinklerDataPanel.getSprayModel());
            sprinkler.setLocation(d_pointLocPanel.getFreePointLoc());
        }
        // Applied after either branch because the Sprinkler constructor used above takes no dry
        // pipe; whatever the combo holds, including no selection, is handed to setDryPipe.
        sprinkler.setDryPipe(d_sprinklerDataPanel.getPipe());
        return sprinkler;
    }

    /**
     * Lays out three rows (spray model, dry pipe, activator title) and the link model panel below
     * them, with labels in column 0, combos in column 1 and buttons in column 2.
     */
    public static class SprinklerDataPanel extends guiPanel {
        private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
        private final LinkModelPanel d_linkModPnl;
        private final SprayModelComboBox d_sprayCombo;
        private final guiComboBox<DryPipe> d_dryPipeCombo;

        public SprinklerDataPanel(PyroMod mod) {
            // lay out components
            setLayout(new GridBagLayout());

            int sy = 0, y = 0;

            guiLabel sk = new guiLabel(Intl.__("Spray Model") + ":");
            d_sprayCombo = new SprayModelComboBox(mod.getSprayModels());
            JButton sb = new JButton(Intl.__("Edit") + "...");
            // After the spray models are edited, the combo may have lost its selection; if any
            // items remain, it falls back to the first one of type WaterPartDesc, as on
            // construction.
            sb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    Actions.editSprayModel(d_sprayCombo.getSelectedItem());
                    if(d_sprayCombo.getSelectedItem() == null
                        && d_sprayCombo.getItemCount() > 0)
                        d_sprayCombo.selectFirstOfType(WaterPartDesc.class);
                }
            });
            d_sprayCombo.selectFirstOfType(WaterPartDesc.class);

            guiLabel dp = new guiLabel(Intl.__("Dry Pipe:"));
            d_dryPipeCombo = new DryPipeComboBox(mod.getDevices());
            JButton db = new JButton(Intl.__("New..."));
            // The New button uses the shared NEW_DRY_PIPE_ACTION instead of a local listener.
            db.addActionListener(Actions.NEW_DRY_PIPE_ACTION);

            TitleSeparator ts = new TitleSeparator(Intl.__("Activator"));

            d_linkModPnl = new LinkModelPanel(mod);

            // Pre-incrementing sy makes the first row 1, and each later block moves down one row.
            y = ++sy;
            GridBagUtil.add(this, sk, 0, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_sprayCombo, 1, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, sb, 2, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);

            y = ++sy;
            GridBagUtil.add(this, dp, 0, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_dryPipeCombo, 1, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, db, 2, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);

            y = ++sy;
            GridBagUtil.add(this, ts, 0, y, 3, 1,
                0, 0, 6, 0, 2, 1.0, 0.0, 17);
            y = ++sy;
            GridBagUtil.add(this, d_linkModPnl, 0, y, 3, 1, 0, 12, 6, 12, 0, 0.0, 0.0, 17);
        }

        public SprayModel getSprayModel() {
            return d_sprayCombo.getSelectedItem();
        }

        public void setSprayModel(SprayModel sprayModel) {
            d_sprayCombo.setSelectedItem(sprayModel);
        }

        public DryPipe getPipe() {
            return d_dryPipeCombo.getSelectedItem();
        }

        public void setPipe(DryPipe pipe) {
            d_dryPipeCombo.setSelectedItem(pipe);
        }

        /**
         * Builds a new LinkModel from the panel's current state on every call, so two calls return
         * distinct objects.
         */
        public Sprinkler.LinkModel getLinkModel() {
            return d_linkModPnl.save();
        }

        public void setLinkModel(Sprinkler.LinkModel linkModel) {
            d_linkModPnl.load(linkModel);
        }

        /**
         * Only the spray model is required here; an empty dry pipe selection passes.
         */
        public boolean validateData() {
            if(!super.validateData())
                return false;

            if(d_sprayCombo.getSelectedItem() == null) {
                guiDialog.showInvalidEntryMessage(this,
                    Intl.__("Please choose a spray model."));
                d_sprayCombo.requestFocus();
                return false;
            }

            return true;
        }
    }

    /**
     * Shows two mutually exclusive activator modes, a temperature link model or a measured
     * quantity with a setpoint, plus latch and initial state check boxes, on rows 0 to 3.
     */
    public static class LinkModelPanel extends guiPanel {
        private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
        private final guiRadioButton d_tradRB;
        private final guiComboBox<SprinklerLinkModel> d_linkCombo;
        private final guiRadioButton d_quantRB;
        private final guiComboBox<Measurement> d_msrCombo;
        private final guiConstUnitDoubleField d_setpointFld;
        private final guiCheckBox d_triggerOnceCB = new guiCheckBox(
            Intl.__("Trigger Only Once"));
        private final guiCheckBox d_initOnCB = new guiCheckBox(
            Intl.__("Initially Activated"));

        public LinkModelPanel(PyroMod mod) {
            super(new GridBagLayout());
            int sy = 0, y = 0;

            d_tradRB = new guiRadioButton(Intl.__("Temperature Link:"));
            d_linkCombo = new SprinklerLinkModelComboBox(mod
                .getSprinklerLinkModels());
            // Same fallback as the spray combo: if editing leaves no selection while items remain,
            // index 0 is selected.
            JButton tradEB = new JButton(Intl.__("Edit...")); tradEB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    Actions
                        .editSprinklerLinkModels(d_linkCombo.getSelectedItem());
                    if(d_linkCombo.getSelectedItem() == null
                        && d_linkCombo.getItemCount() > 0)
                        d_linkCombo.setSelectedIndex(0);
                }
            });
            // Ties the link combo and its Edit button to the temperature radio button.
            LinkStatus.link(d_tradRB, new Component[] { d_linkCombo, tradEB });

            d_quantRB = new guiRadioButton(Intl.__("Quantity:"));
            // The model's quantities of the QuantityModel output and quantity types are copied
            // into a new list, so Clock.TIME can be appended without changing the list returned by
            // the model. The combined list is then sorted by Measurements.sort.
            List<Measurement> list = new ArrayList<Measurement>(mod
                .getMeasurements().getQuantities(
                    Sprinkler.QuantityModel.getOutputType(),
                    Sprinkler.QuantityModel.getQuantityType()));
            list.add(Clock.TIME);
            d_msrCombo = new guiComboBox<Measurement>(Measurements.sort(list));
            // Starts unitless; the item listener below replaces the unit whenever the measurement
            // selection changes.
            d_setpointFld = new guiConstUnitDoubleField(Unit.ONE);
            // The label is final so that the anonymous listener can update its text.
            final guiLabel setpointLbl = createSetpointLbl(mod
                .getMeasurements());
            // Looks up the selected measurement's unit in the current unit system and applies it
            // to both the setpoint field and the unit label, so the value and its displayed unit
            // stay in step.
            d_msrCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ev) {
                    Measurement msr = d_msrCombo.getSelectedItem();
                    Unit unit = d_currentUS.getUnit(msr.getUnitType());
                    d_setpointFld.setUnit(unit);
                    setpointLbl.setText(unit.toString());
                }
            });
            LinkStatus.link(d_quantRB, new Component[] { d_msrCombo,
                d_setpointFld, setpointLbl });

            // Grouping makes the radios exclusive, so save can decide the model type from d_tradRB
            // alone.
            ButtonGroup bg = new ButtonGroup();
            bg.add(d_tradRB);
            bg.add(d_quantRB);

            y = sy;
            GridBagUtil.add(this, d_tradRB, 0, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_linkCombo, 1, y, 1, 1, 0, 0, 6, 6, 2, 0.0, 0.0, 17);
            GridBagUtil.add(this, tradEB, 2, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            y = ++sy;
            GridBagUtil.add(this, d_quantRB, 0, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_msrCombo, 1, y, 1, 1, 0, 0, 6, 6, 2, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_setpointFld, 2, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, setpointLbl, 3, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            y = ++sy;
            GridBagUtil.add(this, d_triggerOnceCB, 0, y, 2, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
            y = ++sy;
            GridBagUtil.add(this, d_initOnCB, 0, y, 2, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);

            d_tradRB.setSelected(true);
            // The measurement is selected before the setpoint is set, so any unit change made by
            // the item listener happens before the 74 °C default is written.
            d_msrCombo.setSelectedItem(Measurements.TEMPERATURE);
            d_setpointFld.setValue(new UnitDouble(74, SI.CELSIUS));
            d_triggerOnceCB.setSelected(true);
        }

        /**
         * Tries each measurement's unit string in the label and keeps the widest preferred width.
         * For example, strings measuring 10, 24 and 18 pixels give a width of 24, so switching
         * units does not resize the column. An empty Measurements gives a width of 0, and the text
         * left behind is that of the last unit tried.
         */
        private guiLabel createSetpointLbl(Measurements msrs) {
            int width = 0;
            guiLabel lbl = new guiLabel();
            for(Measurement msr : msrs) {
                lbl.setText(d_currentUS.getUnit(msr.getUnitType()).toString());
                int w = lbl.getPreferredSize().width;
                if(w > width)
                    width = w;
            }
            lbl.setPreferredSize(new Dimension(width, lbl.getPreferredSize().height));
            return lbl;            
        }
        
        public void load(Sprinkler.LinkModel linkModel) {
            // Anything that is not a TraditionalModel is cast to QuantityModel, so linkModel must
            // not be null. The controls of the branch not taken keep their previous values.
            if(linkModel instanceof Sprinkler.TraditionalModel) {
                d_tradRB.setSelected(true);
                d_linkCombo.setSelectedItem(((Sprinkler.TraditionalModel)linkModel).d_link);
            } else {
                Sprinkler.QuantityModel quantModel = (Sprinkler.QuantityModel)linkModel;
                d_quantRB.setSelected(true);
                d_msrCombo.setSelectedItem(quantModel.d_quantity);
                d_setpointFld.setValue(quantModel.d_setPoint);
            }
            // The initial state and the latch are common to both model types, so they are loaded
            // outside the branch.
            d_initOnCB.setSelected(linkModel.d_initState);
            d_triggerOnceCB.setSelected(linkModel.d_latch);
        }

        /**
         * Reads the check boxes once, then returns a new model of the kind matching the selected
         * radio; in traditional mode the measurement and setpoint are ignored, and in quantity
         * mode the link combo is ignored.
         */
        public Sprinkler.LinkModel save() {
            boolean initOn = d_initOnCB.isSelected();
            boolean triggerOnce = d_triggerOnceCB.isSelected();
            if(d_tradRB.isSelected())
                return new Sprinkler.TraditionalModel(d_linkCombo
                    .getSelectedItem(), initOn, triggerOnce);
            else
                return new Sprinkler.QuantityModel(d_msrCombo
                    .getSelectedItem(), d_setpointFld.getValue(), initOn,
                    triggerOnce);
        }

        public boolean validateData() {
            if(!super.validateData())
                return false;
            // A link model is required only in temperature link mode; quantity mode adds no check
            // here.
            if(d_tradRB.isSelected() && d_linkCombo.getSelectedItem() == null) {
                guiDialog.showInvalidEntryMessage(this,
                    Intl.__("Please choose a link model."));
                d_linkCombo.requestFocus();
                return false;
            }
            return true;
        }
    }
}
