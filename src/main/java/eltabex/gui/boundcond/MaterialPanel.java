/*
 * Edits one material in a Swing panel: a read-only ID, a description, a solid/liquid type chooser
 * and a tabbed pane holding a thermal-properties tab and a pyrolysis tab for the chosen type. init
 * hands the material to loadSurface, which resets every inner panel to defaults and then fills the
 * matching ones; commit reads the panels back into the same Material object. The inner panels
 * share outer state: the unit system in d_currentUS, the material manager and d_currentMaterial,
 * which the byproducts residue filter reads. Edits in any part call setModified(true), and init
 * and commit clear that flag again.
 */
package eltabex.gui.boundcond;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpecList;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IHeatBasedValue.Constant;
import eltabex.domain.IHeatBasedValue.Custom;
import eltabex.domain.Ramp;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.SolidReaction.Rate.AESpec;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.gui.RampFuncDlg;
import eltabex.gui.comboboxes.MaterialComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IObjectFilter;

public class MaterialPanel extends guiPanel implements IEditor<Material> {

    /**
     * Filled from the material's name in init and never editable, so commit leaves the name
     * unchanged.
     */
    private final guiTextField d_matID;
    private final guiTextField d_fyi;
    private final guiComboBox<String> d_profileListBox;
    private final JTabbedPane d_tabs;

    /**
     * Kept from the constructor argument.
     */
    private final guiDialog d_parent;
    /**
     * Alias for this, used by the inner classes as the parent of the delete confirmation and to
     * call setModified on the outer editor.
     */
    private final MaterialPanel d_matPanel;
    
    private final ThermPropsPanel d_thermPropsPanel;
    private final LiquidPyrolysisPanel d_liquidPyrolysisPanel;
    private final SolidPyrolysisPanel d_solidPyrolysisPanel;    
    /**
     * Read once when the panel is built. Field initializers run before the constructor body, so it
     * is already set when the inner panels read their units and build their unit labels.
     */
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();

    /**
     * Source of the candidate residue materials listed in each byproducts panel's material combo.
     */
    private final MaterialManager d_matMgr;
    private ExSpecList d_exSpecList;
    /**
     * Set by loadSurface before the panels are cleared. Each byproducts panel builds its residue
     * filter from it, and the reaction dialog receives it as well.
     */
    private Material d_currentMaterial;

    /**
     * These exact String objects are the items of the type combo. The listener and saveMaterial
     * compare against them with ==, so a selected item only matches when it is one of these
     * objects.
     */
    public static final String LIQUID = Intl.__("Liquid Fuel");
    public static final String SOLID = Intl.__("Solid");

    /**
     * Tab titles shared by the type listener and loadSurface so both build the same two tabs.
     */
    public static final String THERMAL_PROPERTIES = Intl.__("Thermal Properties");
    public static final String PYROLYSIS = Intl.__("Pyrolysis");


    /**
     * Builds the header rows, the three content panels and the tab area. The content panels must
     * exist before determineMinimumTabbedPaneSize measures them, and the panel starts disabled
     * with no material.
     */
    public MaterialPanel(guiDialog parent){

        // init variables
        PyroMod mediator = EltaBex.getApp().getMediator();
        // The material manager and spec list are taken from the application mediator once, when
        // the panel is built.
        this.d_matMgr = mediator.getMaterialMgr();
        this.d_exSpecList = mediator.getExSpecList();
        this.d_matPanel = this;

        setLayout(new GridBagLayout());

        d_parent = parent;
        int row = 0;

        // ID
        guiLabel label = new guiLabel(Intl.__("Material ID:"));
        d_matID = new guiTextField();
        // The ID is display only, and commit never writes it back.
        d_matID.setEditable(false);
        // FYI
        guiLabel fyiLabel = new guiLabel(Intl.__("Description:"));
        d_fyi = new guiTextField();
        d_fyi.setToolTipText("FYI");

        // All three content panels are built up front and kept. Changing the type only swaps which
        // ones sit in the tabs, so values typed into a hidden panel survive until the next load.
        d_thermPropsPanel = new ThermPropsPanel();
        d_liquidPyrolysisPanel = new LiquidPyrolysisPanel();
        d_solidPyrolysisPanel = new SolidPyrolysisPanel();

        GridBagUtil.add(this, label, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_matID, 1, row++, 3, 1, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, fyiLabel, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_fyi, 1, row++, 3, 1, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
 
        // what kind of material it is
        label = null;
        d_profileListBox = new guiComboBox<String>(SOLID, LIQUID);
        // Swing sends an item event both for the item that was deselected and for the one that was
        // selected. The tabs are therefore rebuilt twice, and the second pass, for the new item,
        // decides the result. For example, switching Solid to Liquid first rebuilds the solid
        // tabs, then the liquid ones.
        d_profileListBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                
                String type = e.getItem().toString();
                // Remembered so the user stays on the same tab (thermal or pyrolysis) after the
                // rebuild.
                int currSelec = d_tabs.getSelectedIndex();

                d_tabs.removeAll();
                // Also fires when loadSurface selects the type programmatically, which is why init
                // resets the flag after loading.
                setModified(true);
                
                if (type == MaterialPanel.this.LIQUID){
                    d_tabs.addTab(THERMAL_PROPERTIES, d_thermPropsPanel);
                    d_tabs.addTab(PYROLYSIS, d_liquidPyrolysisPanel);
                } else if (type == MaterialPanel.this.SOLID){
                    d_tabs.addTab(THERMAL_PROPERTIES, d_thermPropsPanel);
                    d_tabs.addTab(PYROLYSIS, d_solidPyrolysisPanel);
                } else {
                    // Reached only if the event item is neither constant object. The combo is
                    // built only from SOLID and LIQUID.
                    d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());
                }

                // The restore runs only when two tabs were added. The one-tab placeholder case
                // keeps the default selection, so an index of 1 is never applied to a single-tab
                // pane.
                if (d_tabs.getTabCount() > 1){
                    d_tabs.setSelectedIndex(currSelec);
                }
            }
        });

        // Row 2 is hard-coded. It matches the row counter after the ID and description rows.
        GridBagUtil.add(this, new guiLabel( Intl.__("Material Type") + ":"),
                        0, 2, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_profileListBox,
                        1, 2, 3, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);


        // tabbed pane
        d_tabs = new JTabbedPane();
        // placeholder tab until a material is loaded
        d_tabs.addTab(Intl.__("Properties"), getEmptyPanel()); 

        // The pane has not been laid out yet, so getSize normally returns zero. The computed
        // minimum then wins on both axes.
        Dimension size = d_tabs.getSize();
        Dimension tabSize = determineMinimumTabbedPaneSize();
        d_tabs.setPreferredSize(size);

        // Each axis takes the larger of the current and the minimum size, so the preferred size
        // can only grow.
        if (tabSize.width > size.width){
            size.width = tabSize.width;
        }
        if (tabSize.height > size.height){
            size.height = tabSize.height;
        }
        d_tabs.setPreferredSize(size);

        GridBagUtil.add(this, d_tabs,
                            0, 3, 100, 1, 0, 0, 0, 0,
                            GridBagConstraints.BOTH, 1, 1);

        // Nothing can be edited until init receives a non-null material.
        setEnabled(false);
        setModified(false);
    }
    
    // initialize the surface
    public void init(Material mat){
        // A null material only disables the panel and leaves the fields as they were.
        setEnabled(mat != null);

        if (mat != null){
            loadSurface(mat);
            d_matID.setText(mat.getName());
            d_fyi.setText(mat.getFYI());
        }

        // Cleared after loading because selecting the type in loadSurface can run the type
        // listener, which marks the panel modified.
        setModified(false);
    }

    // set the enabled state of the page
    public void setEnabled(boolean enabled){
        // Only passes the state to the base panel. It does not walk the inner panels here.
        super.setEnabled(enabled);
    }

    // commit the data to the material
    public Material commit(Material mat) {
        // The thermal properties and pyrolysis are written before the description. The material
        // passed in is changed in place and also returned.
        saveMaterial(mat);
        mat.setFYI(d_fyi.getText());
        
        // Committing clears the application's task history through the mediator's task manager.
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        setModified(false);
        return mat;
    }

    /**
     * The combo selection, not mat.isSolid(), picks which pyrolysis panel is read. A type changed
     * in the editor is therefore stored with the matching pyrolysis kind.
     */
    private void saveMaterial(Material mat) {
        String type = d_profileListBox.getSelectedItem();
        String id = d_matID.getText();
        String fyi = d_fyi.getText();

        // only the thermal properties and solid / reaction
        // panels contain information that we care about
        // anything else should just be a blank mat
        if (type == SOLID) {
            // Both types share the one thermal properties panel. Only the pyrolysis source
            // differs.
            mat.setThermalProps(d_thermPropsPanel.saveData());
            mat.setPyrolysis(d_solidPyrolysisPanel.saveData());

        } else if (type == LIQUID){
            mat.setThermalProps(d_thermPropsPanel.saveData());
            mat.setPyrolysis(d_liquidPyrolysisPanel.saveData());
        }
    }    

    /**
     * Takes the largest preferred width and the largest preferred height over the three content
     * panels, then adds the size of a tab pane holding one tab with no component. For example,
     * panels of 400x300 and 350x320 give 400x320 plus the tab strip and border overhead.
     */
    private Dimension determineMinimumTabbedPaneSize() {
        Dimension size = new Dimension(0,0);
        Dimension compSize;
        
        // find the widest and highest component and add it to an empty tabbed pane
        Vector<guiPanel> tabPanels = new Vector<guiPanel>();
        tabPanels.add(d_thermPropsPanel);
        tabPanels.add(d_liquidPyrolysisPanel);
        tabPanels.add(d_solidPyrolysisPanel);

        for (int i=0; i<tabPanels.size(); i++) {
            compSize = tabPanels.get(i).getPreferredSize();
            if (compSize.width > size.width) size.width = compSize.width;
            if (compSize.height > size.height) size.height = compSize.height;            
        }
        
        JTabbedPane emptyTab = new JTabbedPane();
        // With a null component, this call adds a tab with no content, so its preferred size
        // measures only the tabbed pane's own decoration.
        emptyTab.add(null, "blah");
        compSize = emptyTab.getPreferredSize();
        size.width += compSize.width;
        size.height += compSize.height;
        return size;
    }

    /**
     * Order matters here. The tab index is saved before the tabs are removed, d_currentMaterial is
     * set before clearPanels (the residue filter built while clearing reads it), and panels are
     * reset to defaults before the material's values are loaded.
     */
    private void loadSurface(Material mat){
        // store which tab is currently selected
        int curSelec = d_tabs.getSelectedIndex();
        d_tabs.removeAll();
        d_currentMaterial = mat;
        clearPanels();

        // Any material that is not solid is treated as liquid, and its pyrolysis is cast to
        // LiquidPyrolysis.
        if (mat.isSolid()) {

            d_tabs.add(THERMAL_PROPERTIES, d_thermPropsPanel);
            d_thermPropsPanel.loadData(mat.getThermalProps());

            d_tabs.add(PYROLYSIS, d_solidPyrolysisPanel);
            d_solidPyrolysisPanel.loadData((SolidPyrolysis) mat.getPyrolysis());

            // Setting the combo after the tabs are built can fire the type listener, which
            // rebuilds the same two tabs and marks the panel modified.
            d_profileListBox.setSelectedItem(SOLID);

        } else {

            d_tabs.add(THERMAL_PROPERTIES, d_thermPropsPanel);
            d_thermPropsPanel.loadData(mat.getThermalProps());

            d_tabs.addTab(PYROLYSIS, d_liquidPyrolysisPanel);
            d_liquidPyrolysisPanel.loadData((LiquidPyrolysis) mat.getPyrolysis());

            d_profileListBox.setSelectedItem(LIQUID);
        }
        
        // Restores the tab index saved before the rebuild, so reloading a material keeps the user
        // on the tab they were viewing.
        if (d_tabs.getTabCount() > 1){
            d_tabs.setSelectedIndex(curSelec);
        }
    }

    /**
     * Loading null into each panel leaves it showing the default values its loadData installs
     * first.
     */
    private void clearPanels(){
        //set up the panels with default values
        d_thermPropsPanel.loadData(null);
        d_liquidPyrolysisPanel.loadData(null);
        d_solidPyrolysisPanel.loadData(null);
    }

    // return the editor pane;
    public guiPanel getEditorPanel(){
        return this;
    }
    
    // placeholder panel for the tab area
    private guiPanel getEmptyPanel(){
        // A new empty panel on each call, used as the sole tab when no material type applies.
        guiPanel panel = new guiPanel();
        return panel;
    }

    // opens the table editor for a temperature based ramp and keeps the edited ramp
    private class RampAction implements ActionListener {

        /**
         * Unit codes passed unchanged to the Ramp and the ramp dialog.
         */
        private int d_unit1;
        private int d_unit2;
        private String d_header1;
        private String d_header2;
        /**
         * The ramp shown and edited by the table dialog. It is null until a table is loaded or
         * edited, and ThermPropsPanel reads, writes and checks it directly.
         */
        public Ramp d_holdRamp;

        public RampAction(int unit1, int unit2, String header1, String header2){
            d_unit1 = unit1;
            d_unit2 = unit2;
            d_holdRamp = null;
            d_header1 = header1;
            d_header2 = header2;
        }

        /**
         * Opens the dialog on the held ramp, or on a new empty ramp with this action's units when
         * none is held. The dialog's result is kept only on OK.
         */
        public void actionPerformed(ActionEvent e){
            Ramp ramp = null;
            if (d_holdRamp != null){
                ramp = d_holdRamp;
            } else {
                ramp = new Ramp(new ArrayList<>(0), d_unit1, d_unit2);
            }

            RampFuncDlg rampDlg = new RampFuncDlg(ramp, d_unit1, d_unit2, d_header1, d_header2);

            if (rampDlg.doModal() == guiDialog.OK){
                Ramp newRamp = rampDlg.getRamp();

                // Both branches above set ramp, so the test comes down to newRamp being null or
                // unequal to ramp. Pressing OK on an unchanged empty table leaves d_holdRamp null,
                // and validateData then reports an empty table.
                if ((ramp == null && newRamp != null) || (ramp != null && newRamp == null)
                    || (ramp != null && newRamp != null && !ramp.equals(newRamp))){
                    d_holdRamp = newRamp;
                    setModified(true);
                }
            }
        }
    }

    /**
     * Edits density, emissivity and absorption coefficient as plain values. Specific heat and
     * conductivity are each either a constant field or a temperature table, chosen by a combo that
     * swaps the field for an edit button in a small sub-panel.
     */
    private class ThermPropsPanel extends guiPanel {

        private final guiConstUnitDoubleField d_density;
        private final guiConstUnitDoubleField d_specHeat;
        private final guiConstUnitDoubleField d_conductivity;
        private final guiConstUnitDoubleField d_absCoef;
        private final guiDoubleField d_emissivity;
        private final JButton d_specHeatButton;
        private final JButton d_conductivityButton;

        private final RampAction d_specHeatAction;
        private final RampAction d_condAction;
        private final String d_constantID = Intl.__("Constant");
        private final String d_fromTableID = Intl.__("Function of Temperature");
        /**
         * Item order matters: index 0 is the constant and index 1 is the table, as loadData,
         * saveData and validateData assume.
         */
        private final guiComboBox d_specHeatComboBox;
        private final guiComboBox d_condComboBox;
        private final guiPanel d_specHeatPanel;
        private final guiPanel d_condPanel;


        public ThermPropsPanel(){
            setLayout(new GridBagLayout());

            int row = 0;
            
            // density
            d_density = new guiConstUnitDoubleField(d_currentUS.getDensityUnit());
            guiLabel label = new guiLabel(Intl.__("Density") + ":");
            guiLabel unitLab = new guiLabel(d_currentUS.getDensityUnit().toString());

            GridBagUtil.add(this, label, 0, row, 2, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_density, 2, row, 1, 1, 12, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, unitLab, 3, row++, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);


            // spec heat
            d_specHeat = new guiConstUnitDoubleField(d_currentUS.getSpecHeatUnit());
            d_specHeatButton = new JButton(Intl.__("Edit table") + "...");
            d_specHeatAction = new RampAction(1, 11,
                                              Intl.__("Temperature"), Intl.__("Specific heat"));
            d_specHeatButton.addActionListener(d_specHeatAction);
            d_specHeatPanel = new guiPanel();

            label = new guiLabel(Intl.__("Specific Heat"));
            guiLabel specHeatUnitLab = new guiLabel(d_currentUS.getSpecHeatUnit().toString());

            d_specHeatPanel.setLayout(new GridBagLayout());
            d_specHeatPanel.add(d_specHeat);

            d_specHeatComboBox = new guiComboBox(d_constantID, d_fromTableID);
            // This listener also runs for the deselected item. Switching to the table first
            // re-adds the field and then swaps in the button, so the final content always matches
            // the selection. The unit label is hidden while the table is chosen because the table
            // has its own units.
            d_specHeatComboBox.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent e){
                    
                    String type = e.getItem().toString();
                    d_specHeatPanel.removeAll();

                    if (type == d_constantID){
                        d_specHeatPanel.add(d_specHeat);
                        specHeatUnitLab.setVisible(true);
                    } else {
                        d_specHeatPanel.add(d_specHeatButton);
                        specHeatUnitLab.setVisible(false);
                    }
                }
            });

            // Each quantity row is label, mode combo, field-or-button sub-panel, then unit label.
            GridBagUtil.add(this, label, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_specHeatComboBox, 1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_specHeatPanel, 2, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, specHeatUnitLab, 3, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

            // conductivity
            d_conductivity = new guiConstUnitDoubleField(d_currentUS.getConductivityUnit());
            d_conductivityButton = new JButton(Intl.__("Edit table") + "...");
            d_condAction = new RampAction(1, 19,
                                          Intl.__("Temperature"), Intl.__("Conductivity"));
            d_conductivityButton.addActionListener(d_condAction);
            d_condPanel = new guiPanel();

            d_condPanel.setLayout(new GridBagLayout());
            d_condPanel.add(d_conductivity);

            label = new guiLabel(Intl.__("Conductivity"));
            guiLabel condUnitLab = new guiLabel(d_currentUS.getConductivityUnit().toString());

            d_condComboBox = new guiComboBox(d_constantID, d_fromTableID);
            d_condComboBox.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent e){

                    String type = e.getItem().toString();
                    d_condPanel.removeAll();

                    if (type == d_constantID){
                        d_condPanel.add(d_conductivity);
                        condUnitLab.setVisible(true);
                    } else {
                        d_condPanel.add(d_conductivityButton);
                        condUnitLab.setVisible(false);
                    }
                }
            });

            GridBagUtil.add(this, label, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_condComboBox, 1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_condPanel, 2, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, condUnitLab, 3, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);


            // emissivity
            d_emissivity = new guiDoubleField();
            label = new guiLabel(Intl.__("Emissivity") + ":");
            GridBagUtil.add(this, label, 0, row, 2, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_emissivity, 2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

            // absorption coefficient
            d_absCoef = new guiConstUnitDoubleField(d_currentUS.getAbsorptionCoefficientUnit());
            label = new guiLabel(Intl.__("Absorption Coefficient") + ":");
            guiLabel absCoefLab = new guiLabel(d_currentUS.getAbsorptionCoefficientUnit().toString());

            GridBagUtil.add(this, label, 0, row, 2, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_absCoef, 2, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, absCoefLab, 3, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

            // filler
            GridBagUtil.addGlue(this);

        }
        
        // load a thermal props into the panel
        public void loadData(ThermalProps props){

            // reset the fields to the defaults first;
            // they stay that way if no properties are given
            ThermalProps default_props = new ThermalProps();

            // Defaults from a new ThermalProps are applied first. The specific heat and
            // conductivity defaults are cast to Constant, so they must be constants.
            d_density.setValue(default_props.d_density);

            d_specHeatAction.d_holdRamp = null;
            // Selecting index 0 fires no event if it is already selected. The explicit removeAll
            // and add below make the sub-panel show the field in every case.
            d_specHeatComboBox.setSelectedIndex(0);
            d_specHeatPanel.removeAll();
            d_specHeatPanel.add(d_specHeat);
            d_specHeat.setValue(((Constant) default_props.d_specificHeat).value);

            d_condAction.d_holdRamp = null;
            d_condComboBox.setSelectedIndex(0);
            d_condPanel.removeAll();
            d_condPanel.add(d_conductivity);
            d_conductivity.setValue(((Constant) default_props.d_conductivity).value);

            d_emissivity.setValue(default_props.d_emissivity);
            d_absCoef.setValue(default_props.d_absorptionCoeff);

            if (props == null){
                return;
            }

            // A loaded value replaces each default. For specific heat and conductivity, any value
            // that is not a Constant is cast to Custom and its ramp goes to the table action.
            d_density.setValue(props.d_density);

            // spec heat value and panel
            if (props.d_specificHeat instanceof Constant){
                d_specHeat.setValue(((Constant) props.d_specificHeat).value);
            } else {
                d_specHeatAction.d_holdRamp = ((Custom) props.d_specificHeat).value;
                d_specHeatComboBox.setSelectedIndex(1);
                d_specHeatPanel.removeAll();
                d_specHeatPanel.add(d_specHeatButton);
            }

            // conductivity value and panel
            if (props.d_conductivity instanceof Constant){
                d_conductivity.setValue(((Constant)props.d_conductivity).value);
            } else {
                d_condAction.d_holdRamp = ((Custom)props.d_conductivity).value;
                d_condComboBox.setSelectedIndex(1);
                d_condPanel.removeAll();
                d_condPanel.add(d_conductivityButton);
            }
            
            d_emissivity.setValue(props.d_emissivity);
            d_absCoef.setValue(props.d_absorptionCoeff);            
        }
        
        // save the data in this panel to a thermal properteies object
        public ThermalProps saveData(){

            // specific heat and conductivity, each a ramp or a constant
            IHeatBasedValue specificHeat = null;
            // Each quantity becomes a Constant from the field at index 0, otherwise a Custom
            // wrapping the held ramp. That ramp can be null, which validateData rejects.
            IHeatBasedValue conductivity = null;
                
            // specific heat
            if (d_specHeatComboBox.getSelectedIndex() == 0){  // constant
                specificHeat = new Constant(d_specHeat.getValue());
            } else {
                specificHeat = new Custom(d_specHeatAction.d_holdRamp);  // ramp
            }
                
            // conductivity
            if (d_condComboBox.getSelectedIndex() == 0){
                conductivity = new Constant(d_conductivity.getValue());
            } else {
                conductivity = new Custom(d_condAction.d_holdRamp);
            }                    

            ThermalProps thermalProps = new ThermalProps(conductivity,
                                                         d_density.getValue(),
                                                         specificHeat,
                                                         d_emissivity.getValue().doubleValue(),
                                                         d_absCoef.getValue());
                
            return thermalProps;
        }

        /**
         * Runs the base field checks first, then rejects a table choice whose ramp is still null.
         */
        public boolean validateData() {
            if (!super.validateData()) {
                return false;
            }
            
            // temp-based ramp tables cannot be empty
            if ((d_specHeatComboBox.getSelectedIndex() == 1 && d_specHeatAction.d_holdRamp == null) 
                || (d_condComboBox.getSelectedIndex() == 1 && d_condAction.d_holdRamp == null)) {
                guiDialog.showInvalidEntryMessage(this, Intl.__("The table cannot be empty if From Table is chosen."));
                return false;
            }
            
            return true;
        }
    }

    /**
     * Edits liquid pyrolysis: an optional heat of combustion, a boiling temperature, and
     * byproducts in a liquid-mode ByproductsPanel.
     */
    private class LiquidPyrolysisPanel extends guiPanel {

        private final guiConstUnitDoubleField d_boilTemp;
        private final guiCheckBox d_heatOfCombustCB;
        private final guiConstUnitDoubleField d_heatOfCombust;
        private final ByproductsPanel d_byproductsPanel;

        public LiquidPyrolysisPanel(){
            setLayout(new GridBagLayout());
            int row = 0;

            // Boil Temp
            d_boilTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());

            guiLabel label = new guiLabel(Intl.__("Boiling Temperature") + ":");
            guiLabel temperatureLab = new guiLabel(d_currentUS.getTempUnit().toString());


            // heat of combust
            d_heatOfCombustCB = new guiCheckBox(Intl.__("Heat of Combustion:"));
            d_heatOfCombust = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
            // The field may be left blank. Whether the heat is kept depends on the checkbox, not
            // on the field's content.
            d_heatOfCombust.setEmptyAllowed(true);

            guiLabel heatnLab = new guiLabel(d_currentUS.getHeatOfCombustion().toString());
            // Ties the heat field and its unit label to the checkbox.
            LinkStatus.link(d_heatOfCombustCB, new Component[]{d_heatOfCombust, heatnLab});

            GridBagUtil.add(this, d_heatOfCombustCB, 0, row, 2, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_heatOfCombust, 2, row, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, heatnLab, 3, row++, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);


            GridBagUtil.add(this, label, 0, row, 2, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_boilTemp, 2, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, temperatureLab, 3, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

            // byproducts
            GridBagUtil.add(this, new TitleSeparator(Intl.__("Byproducts")),
                    0, row++, 4, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0,
                    GridBagConstraints.WEST);

            // Passing false makes this byproducts panel show heat of vaporization rather than heat
            // of reaction.
            d_byproductsPanel = new ByproductsPanel(false);
            GridBagUtil.add(this, d_byproductsPanel, 0, row++, 4, 1, -12, 18, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.addGlue(this);
        }

        // load the data passed in
        public void loadData(LiquidPyrolysis liqPyro){

            // Defaults come from a new LiquidPyrolysis. The checkbox is ticked exactly when a heat
            // of combustion is present, first for the default and then for the loaded data.
            LiquidPyrolysis liquidPyrolysis = new LiquidPyrolysis();

            d_heatOfCombustCB.setSelected(liquidPyrolysis.d_heatOfCombust != null);
            d_heatOfCombust.setValue(liquidPyrolysis.d_heatOfCombust);
            d_boilTemp.setValue(liquidPyrolysis.d_reaction.d_rate.d_boilingTemp);
            d_byproductsPanel.loadData(liquidPyrolysis.d_reaction.d_byproducts, d_currentMaterial);

            if (liqPyro == null){
                return;
            }

            // heat of combustion check box
            d_heatOfCombustCB.setSelected(liqPyro.d_heatOfCombust != null);
            d_heatOfCombust.setValue(liqPyro.d_heatOfCombust);
            d_boilTemp.setValue(liqPyro.d_reaction.d_rate.d_boilingTemp);
            d_byproductsPanel.loadData(liqPyro.d_reaction.d_byproducts, d_currentMaterial);
        }

        // return a nicely formatted LiqPyrolysis object
        public LiquidPyrolysis saveData(){

            // An unticked checkbox always saves a null heat of combustion, whatever the field
            // holds.
            UnitDouble heatOfCombust = null;
            if (d_heatOfCombustCB.isSelected()) {
                heatOfCombust = d_heatOfCombust.getValue();
            }

            LiquidReaction.Rate rate = new LiquidReaction.Rate(d_boilTemp.getValue());
            ReacByproducts byproducts = d_byproductsPanel.saveData();
            LiquidReaction reac = new LiquidReaction(rate, byproducts);

            return new LiquidPyrolysis(heatOfCombust, reac);
        }
    }

    // the byproducts panel is used in both solid
    // and liquid profile panels, so the display has
    // to change depending on the type
    public class ByproductsPanel extends guiPanel {

        /**
         * The heat field and its unit label follow the mode: heat of reaction for solids, heat of
         * vaporization for liquids.
         */
        private final guiLabel d_heatUnitLab;
        private final guiLabel d_residueMatLab;
        private final guiLabel d_residueLab;
        private final guiCheckBox d_heatCB;
        private final guiRadioButton d_endo;
        private final guiRadioButton d_exo;
        private final guiConstUnitDoubleField d_heat;
        private final guiDoubleField d_fuelYield;
        private final guiDoubleField d_waterYield;
        private final guiDoubleField d_residueYield;
        private MaterialComboBox d_matCombo;
        private boolean d_isSolid;

        /**
         * Built with a fixed mode. The liquid panel owns a liquid instance, and
         * SolidPyrolysisPanel keeps a solid instance that it hands to the reaction dialog.
         */
        public ByproductsPanel(boolean isSolid){


            setLayout(new GridBagLayout());
            int row = 0;

            guiLabel label;

            d_isSolid = isSolid;

            if (d_isSolid) {
                d_heatCB = new guiCheckBox(Intl.__("Heat of Reaction") + ":");
                d_heatUnitLab = new guiLabel(d_currentUS.getHeatOfReaction().toString());
                d_heat = new guiConstUnitDoubleField(d_currentUS.getHeatOfReaction(),
                                                     DoubleVR.above(0, true));
            } else {
                d_heatCB = new guiCheckBox(Intl.__("Heat of Vaporization") + ":");
                d_heatUnitLab = new guiLabel(d_currentUS.getHeatOfVaporization().toString());
                // The field takes only a magnitude above zero. The sign is carried by the
                // Endothermic and Exothermic buttons instead.
                d_heat = new guiConstUnitDoubleField(d_currentUS.getHeatOfVaporization(),
                                                     DoubleVR.above(0, true));
            }

            d_heat.setEmptyAllowed(true);
            // Each yield is limited to the range 0 to 1 on its own, and validateData also caps
            // their sum at 1.
            d_fuelYield = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            d_waterYield = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            d_residueYield = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            // After each caret move, the residue material combo is enabled only if the yield text
            // is valid and above 0. For example, typing 0 or invalid text disables it, and 0.2
            // enables it.
            d_residueYield.addCaretListener(new CaretListener(){
                public void caretUpdate(CaretEvent e){
                    boolean enableResCombo = false;

                    if (d_residueYield.validateData(false, false)){
                        Double yield = d_residueYield.getValue();
                        enableResCombo = yield != null && yield > 0;
                    }

                    d_residueMatLab.setEnabled(enableResCombo);
                    d_matCombo.setEnabled(enableResCombo);
                }
            });

            d_endo = new guiRadioButton(Intl.__("Endothermic"));
            d_exo = new guiRadioButton(Intl.__("Exothermic"));

            // Grouping makes the two heat-sign buttons mutually exclusive.
            ButtonGroup endoExoGroup = new ButtonGroup();
            endoExoGroup.add(d_endo);
            endoExoGroup.add(d_exo);
            
            GridBagUtil.add(this, d_heatCB, 0, row, 2, 1, 12, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_heat, 2, row, 1, 1, 12, 0, 6, 6, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_heatUnitLab, 3, row, 1, 1, 12, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_endo, 4, row, 1, 1, 12, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_exo, 5, row++, 1, 1, 12, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);

            label = new guiLabel(Intl.__("Fuel Vapor Yield") + ":");
            GridBagUtil.add(this, label, 0, row, 2, 1, 0, 12,  6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_fuelYield, 2, row++, 1, 1, 0, 0,  6, 6, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            label = new guiLabel(Intl.__("Water Vapor Yield") + ":");
            GridBagUtil.add(this, label, 0, row, 2, 1, 0, 12,  6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_waterYield, 2, row++, 1, 1,  0, 0,  6, 6, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

            d_residueLab = new guiLabel(Intl.__("Residue Yield") + ":");
            GridBagUtil.add(this, d_residueLab, 0, row, 2, 1,  0, 12,  6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_residueYield, 2, row, 1, 1,  0, 0,  6, 6, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

            d_residueMatLab = new guiLabel(Intl.__("Residue") + ":");
            d_matCombo = new MaterialComboBox(d_matMgr);

            GridBagUtil.add(this, d_residueMatLab, 3, row,  1, 1,  0, 0,  6, 6, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_matCombo, 4, row++,  2, 1,   0, 0,  6, 6, 0, 0, 0, GridBagConstraints.WEST);

            d_matCombo.setEnabled(false);
            d_residueMatLab.setEnabled(false);

            GridBagUtil.addGlue(this);
            // Links the heat field, its unit label and both sign buttons to the heat checkbox.
            LinkStatus.link(d_heatCB, new Component[]{d_heat, d_heatUnitLab, d_endo, d_exo});

        }

        /**
         * For the liquid instance, the tab is switched to the liquid pyrolysis tab before an error
         * is shown, so the faulty fields are visible. The solid instance leaves the tabs alone.
         */
        public boolean validateData(){
            if (!super.validateData()){
                return false;
            }

            // the sum of the yield cannot add up to more than 1
            double sum = d_residueYield.getValue().doubleValue() + d_waterYield.getValue().doubleValue()
                    + d_fuelYield.getValue().doubleValue();

            // For example, fuel 0.5, water 0.3 and residue 0.3 sum to 1.1 and are rejected, while
            // a sum of exactly 1 passes.
            if (sum > 1){
                // switch to liquid panel
                if (!d_isSolid){
                    d_tabs.setSelectedComponent(d_liquidPyrolysisPanel);
                }

                guiDialog.showInvalidEntryMessage(this, Intl.__("All yield values must add up to one or less."));
                return false;
            }

            // the residue must have a material with it
            if (d_residueYield.getValue().doubleValue() > 0 && d_matCombo.getSelectedItem() == null){
                if (!d_isSolid){
                    d_tabs.setSelectedComponent(d_liquidPyrolysisPanel);
                }
                
                guiDialog.showInvalidEntryMessage(this, Intl.__("A residue material must be chosen with a residue yield."));
                return false;
            }

            return true;
        }
        
        // load the byproducts of a reaction into the panel
        public void loadData(ReacByproducts byproducts, final Material currentMat){

            // Resets to defaults from a new ReacByproducts, then applies the given byproducts when
            // they are not null.
            ReacByproducts defaultByproducts = new ReacByproducts();

            // set the editable properties off by default
            // these will be enabled only if byproducts contain
            // information to be shown
            d_matCombo.setEnabled(false);
            d_residueMatLab.setEnabled(false);

            d_heatCB.setSelected(false);

            // reject any material that is not a valid residue of the current one
            d_matCombo.setFilter(new IObjectFilter<Material>(){
                public boolean shouldFilter(Material mat){
                    return mat != null && !currentMat.isValidResidue(mat);
                }
            });

            // if there is no selection, yield is not editable
            boolean enable = d_matCombo.getItemCount() > 0;
            if (enable){
                d_matCombo.setSelectedIndex(0);
            }

            d_residueLab.setEnabled(enable);
            d_residueYield.setEnabled(enable);
            d_matCombo.setEnabled(enable);
            d_residueMatLab.setEnabled(enable);


            d_heatCB.setSelected(false);
            d_heat.setValue(null);

            // Endothermic is the default sign when no heat is loaded.
            d_endo.setSelected(true);
            
            d_fuelYield.setValue(defaultByproducts.d_nuFuel);
            d_waterYield.setValue(defaultByproducts.d_nuWater);
            d_residueYield.setValue(defaultByproducts.d_nuResidue);

            if (defaultByproducts.getResidue() != null){
                d_matCombo.setEnabled(true);
                d_residueMatLab.setEnabled(true);
                d_matCombo.setSelectedItem(defaultByproducts.getResidue());
            }

            if (byproducts == null){
                return;
            }

            // heat
            if (byproducts.d_heat != null){
                d_heatCB.setSelected(true);

                // formatting of heat so that it is > 0
                UnitDouble heat = null;

                // A stored negative heat means exothermic. It is shown as a positive magnitude
                // with Exothermic selected. For example, -500 is shown as 500 and Exothermic, and
                // saveData turns it back into -500.
                if (byproducts.d_heat.getValue(d_heat.getUnit()) < 0){
                    d_exo.setSelected(true);
                    heat = byproducts.d_heat.negate();
                } else {
                    d_endo.setSelected(true);
                    heat = byproducts.d_heat;
                }

                d_heat.setValue(heat);

            } else {
                d_heat.setValue(null);
            }

            d_fuelYield.setValue(byproducts.d_nuFuel);
            d_waterYield.setValue(byproducts.d_nuWater);
            d_residueYield.setValue(byproducts.d_nuResidue);

            // The combo is enabled and set when a residue is stored, even if the filter step above
            // left it disabled.
            if (byproducts.getResidue() != null){
                d_matCombo.setEnabled(true);
                d_residueMatLab.setEnabled(true);
                d_matCombo.setSelectedItem(byproducts.getResidue());
            }
            
        }


        // return a ReacByproducts object built from the panel
        public ReacByproducts saveData(){

            // The heat is kept only when its box is ticked. Exothermic heats are negated for
            // storage, and a ticked box with an empty field gives a null heat.
            UnitDouble heat = null;
            if (d_heatCB.isSelected()) {
                heat = d_heat.getValue();
                
                if (d_exo.isSelected() && heat != null) {
                    heat = heat.negate();
                }
            }

            double residueYield = 0;
            Material residue = null;
            // only add the residue with there is yield for it
            if (d_residueYield.getValue().doubleValue() > 0){
                residueYield = d_residueYield.getValue().doubleValue();
                residue = d_matCombo.getSelectedItem();
            }

            return new ReacByproducts(d_fuelYield.getValue().doubleValue(), d_waterYield.getValue().doubleValue(),
                                      residueYield, residue,
                                      heat);
        }


    }

    /**
     * Edits solid pyrolysis: an optional heat of combustion and a list of up to ten reactions.
     * Reactions are added or edited through a SolidPyrolysisReacDlg that reuses one byproducts
     * panel. The selected reaction is summarised beside the list with its byproducts and a MathML
     * rate formula.
     */
    private class SolidPyrolysisPanel extends guiPanel implements ListSelectionListener {

        private final JScrollPane d_jsp;
        private final JList d_list;
        private final guiCheckBox d_heatOfCombCB;
        private final guiConstUnitDoubleField d_heatOfComb;
        private guiLabel d_reacLab;

        private guiLabel d_dispByprodLab;
        /**
         * Four labels cover the most byproduct lines one reaction can show: heat, fuel, water and
         * residue.
         */
        private guiLabel[] d_dispByprodLabList;

        private ByproductsPanel d_byproductsPanel;
        private guiPanel d_reacDispl;

        private final JButton d_addButton;
        private final JButton d_deleteButton;
        private final JButton d_editButton;

        private final JMathComponent d_equation;

        public SolidPyrolysisPanel(){
            setLayout(new GridBagLayout());
            int row;

            row = 0;

            // heatOfCombustion
            d_heatOfCombCB = new guiCheckBox(Intl.__("Heat of Combustion") + ":");
            d_heatOfComb = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
            d_heatOfComb.setEmptyAllowed(true);

            guiLabel label = new guiLabel(d_currentUS.getHeatOfCombustion().toString());

            GridBagUtil.add(this, d_heatOfCombCB, 0, row, 2, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_heatOfComb, 2, row, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, label, 3, row++, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

            // Reactions
            GridBagUtil.add(this, new TitleSeparator(Intl.__("Reactions")),
                            0, row++, 4, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0,
                            GridBagConstraints.WEST);

            d_list = new JList();
            d_list.addListSelectionListener(this);
            d_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            d_list.setModel(new DefaultListModel());
            d_list.setCellRenderer(new ListRenderer());  // labels each entry "Reaction N"

            d_jsp = new JScrollPane(d_list);
            d_jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            d_jsp.setPreferredSize(new Dimension(80, 120));

            // the container for the reaction list and its buttons
            guiPanel listPanel = new guiPanel(new GridBagLayout());

            // the container for the data about the reaction list
            d_reacDispl = new guiPanel();

            // The list with its buttons sits on the left, and the summary of the selected reaction
            // sits to its right.
            GridBagUtil.add(this, listPanel, 0, row, 1, 1,  0, 12, 6, 0, GridBagConstraints.VERTICAL, 0, 1, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_reacDispl, 1, row++, 3, 1,  0, 0, 6, 12, 0, 0, 0, GridBagConstraints.NORTHWEST);

            guiPanel buttonPanel = new guiPanel(new GridBagLayout());
            GridBagUtil.add(listPanel, d_jsp, 0, 0, 1, 1,
                    0, 0, 12, 12, GridBagConstraints.BOTH, 1, 1);
            GridBagUtil.add(listPanel, buttonPanel, 0, 1, 1, 1,
                    0, 0, 0, 12, GridBagConstraints.BOTH, 1, 0);

            // initialize the button
            d_addButton = new JButton(Intl.__("Add") + "...");
            d_deleteButton = new JButton(Intl.__("Delete") + "...");
            d_editButton = new JButton(Intl.__("Edit") + "...");

            // filler
            GridBagUtil.add(buttonPanel, Box.createGlue(), 0, 100, 1, 1,
                    0, 0, 0, 0, 0, 1, 1);

            GridBagUtil.add(buttonPanel, d_addButton, 0, 0, 1, 1,
                    0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0);

            GridBagUtil.add(buttonPanel, d_deleteButton, 0, 1, 1, 1,
                    0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0);
            GridBagUtil.add(buttonPanel, d_editButton, 0, 2, 1, 1,
                     0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0);


            d_reacDispl.setLayout(new GridBagLayout());
            int rowR = 0;
            d_reacLab = new guiLabel("Reac Name");
            guiLabel rateLab = new guiLabel(Intl.__("Rate") + ":");

            // JMathComponent is final; an empty border adds the 10 pixels of height for display.
            d_equation = new JMathComponent();
            d_equation.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            d_dispByprodLab = new guiLabel(Intl.__("Byproducts") + ":");
            // Filled in order by updateReacDisplay, with unused labels hidden.
            d_dispByprodLabList = new guiLabel[4];

            d_dispByprodLabList[0] = new guiLabel("");
            d_dispByprodLabList[1] = new guiLabel("");
            d_dispByprodLabList[2] = new guiLabel("");
            d_dispByprodLabList[3] = new guiLabel("");


            GridBagUtil.add(d_reacDispl, d_reacLab,    0, rowR++, 1, 1,  12, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, rateLab, 0, rowR++, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_equation, 0, rowR++, 2, 1, 0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_dispByprodLab, 0, rowR, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_dispByprodLabList[0], 1, rowR++, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_dispByprodLabList[1], 1, rowR++, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_dispByprodLabList[2], 1, rowR++, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(d_reacDispl, d_dispByprodLabList[3], 1, rowR++, 1, 1,  0, 0,  6, 12, 0, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.addGlue(d_reacDispl);
            GridBagUtil.addGlue(this);

            // The heat field and its unit label are linked to the checkbox in two separate calls.
            LinkStatus.link(d_heatOfCombCB, new Component[]{d_heatOfComb});
            LinkStatus.link(d_heatOfCombCB, new Component[]{label});

            // create a master byproducts panel for reference purposes
            d_byproductsPanel = new ByproductsPanel(true);


            // Button click for adding a reaction to the list
            d_addButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // A number is appended only when a reaction is selected. For example, with two
                    // reactions and one selected, the name becomes "Reaction 3"; with no
                    // selection, it stays "Reaction " alone.
                    String defaultName = Intl.__("Reaction ");

                    if (!d_list.isSelectionEmpty()){
                        defaultName = defaultName + (d_list.getModel().getSize() + 1);
                    }

                    SolidPyrolysisReacDlg reacDlg = new SolidPyrolysisReacDlg(defaultName, d_byproductsPanel);
                    // Passing null resets the shared byproducts panel to defaults before the
                    // dialog opens.
                    reacDlg.loadByproducts(null, d_currentMaterial);

                    if (reacDlg.doModal() == guiDialog.OK) {
                        SolidReaction.Rate rate = reacDlg.saveRate();
                        ReacByproducts reacByproduct = reacDlg.saveByproducts();
                        SolidReaction reac = new SolidReaction(rate, reacByproduct);
                        ((DefaultListModel)d_list.getModel()).addElement(reac);
                        // The new reaction goes to the end of the list and is selected, which
                        // refreshes the summary through valueChanged.
                        d_list.setSelectedValue(reac, false);
                        d_matPanel.setModified(true);
                        updateAction();
                    }
                }
            });

            // Button click for editing a reaction
            d_editButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){

                    // Enabled only while a reaction is selected (see updateAction), so index and
                    // the selected value refer to the same entry.
                    int index = d_list.getSelectedIndex();

                    String defaultName = Intl.__("Reaction ");
                    if (d_list.getModel().getSize() > 1){
                        defaultName = defaultName + (index + 1);
                    }

                    SolidReaction oldReac = (SolidReaction) d_list.getSelectedValue();

                    SolidPyrolysisReacDlg reacDlg = new SolidPyrolysisReacDlg(defaultName, d_byproductsPanel);

                    // The shared byproducts panel and the dialog's rate fields are both filled
                    // from the old reaction.
                    reacDlg.loadByproducts(oldReac.d_byproducts, d_currentMaterial);
                    reacDlg.loadRate(oldReac.d_rate);

                    // On OK, a new SolidReaction replaces the old one at the same position, so
                    // list order, and with it the numbering, is kept.
                    if (reacDlg.doModal() == guiDialog.OK){
                        SolidReaction.Rate rate = reacDlg.saveRate();
                        ReacByproducts reacByproduct = reacDlg.saveByproducts();
                        SolidReaction reac = new SolidReaction(rate, reacByproduct);

                        ((DefaultListModel)d_list.getModel()).removeElementAt(index);
                        ((DefaultListModel)d_list.getModel()).add(index, reac);
                        d_list.setSelectedValue(reac, false);
                        
                        d_matPanel.setModified(true);
                        updateAction();
                    }
                }
            });

            // Button click for deleting a reaction
            d_deleteButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    int index = d_list.getSelectedIndex();
                    // The size is read before removal. A size above 1 therefore means at least one
                    // reaction remains afterwards.
                    int size = d_list.getModel().getSize();

                    String defaultName = "Reaction";
                    if (size > 1){
                        defaultName = Intl.__("Reaction ") + (index + 1);
                    }

                    String message = Intl.__("Delete reaction") + ": " + defaultName;
                    int ans = JOptionPane.showConfirmDialog(d_matPanel, message, Intl.__("Confirm Delete"), JOptionPane.OK_CANCEL_OPTION);

                    // Zero is JOptionPane.OK_OPTION, so Cancel or closing the dialog aborts the
                    // delete.
                    if (ans != 0){
                        return;
                    }

                    ((DefaultListModel)d_list.getModel()).removeElementAt(index);

                    // if there are more items then switch selection
                    if (size > 1){
                        // Selects the previous entry, or the new first entry when the first was
                        // deleted. For example, deleting index 0 of three reactions selects the
                        // former second one, now at index 0.
                        d_list.setSelectedIndex(Math.max(index - 1, 0));
                    }

                    d_matPanel.setModified(true);

                    updateAction();
                }
            });

            // Sets the initial button states for the empty list.
            updateAction();
        }

        // load the solid pyrolysis profile data into the panel
        public void loadData(SolidPyrolysis solPyro){

            // load the default into the entry fields
            SolidPyrolysis solidPyrolysis = new SolidPyrolysis();

            // Defaults come from a new SolidPyrolysis. The heat checkbox is ticked only for a
            // positive heat of combustion, so a zero or negative stored heat loads with the box
            // cleared.
            d_heatOfCombCB.setSelected(false);
            d_heatOfComb.setValue(solidPyrolysis.d_heatOfCombustion);

            if (solidPyrolysis.d_heatOfCombustion != null){
                if (solidPyrolysis.d_heatOfCombustion.getValue(d_heatOfComb.getUnit()) > 0){
                    d_heatOfCombCB.setSelected(true);
                }
            }

            ((DefaultListModel)d_list.getModel()).removeAllElements();

            // hidden until a reaction is selected
            d_reacDispl.setVisible(false);

            // With no data, the list stays empty and the summary stays hidden.
            if (solPyro == null){
                return;
            }

            // only a positive heat of combustion turns the check box on
            if (solPyro.d_heatOfCombustion != null){
                if (solPyro.d_heatOfCombustion.getValue(d_heatOfComb.getUnit()) > 0){
                    d_heatOfCombCB.setSelected(true);
                }
             }
            
            // The value is shown even when the checkbox stays cleared, but saveData drops it
            // unless the box is ticked.
            d_heatOfComb.setValue(solPyro.d_heatOfCombustion);

            // loading the reactions from a list
            for (SolidReaction reac : solPyro.getReactions()){
                ((DefaultListModel)d_list.getModel()).addElement(reac);
            }

            // selecting 1st in list if there is a selection
            if (d_list.getModel().getSize() > 0){
                // Selecting the first reaction fires valueChanged, which shows its summary and
                // updates the buttons.
                d_list.setSelectedIndex(0);
            }

            updateAction();
        }

        // return a SolidPyrolysis object
        public SolidPyrolysis saveData(){
            // Reactions are saved in list order, which is also the order used for the "Reaction N"
            // labels.
            UnitDouble heatOfComb = null;
            if (d_heatOfCombCB.isSelected()) {
                heatOfComb = d_heatOfComb.getValue();
            }

            Enumeration en = ((DefaultListModel)d_list.getModel()).elements();

            ArrayList<SolidReaction> reactions = new ArrayList<SolidReaction>(d_list.getModel().getSize());

            while(en.hasMoreElements()){
                reactions.add((SolidReaction)en.nextElement());
            }

            return new SolidPyrolysis(heatOfComb, reactions);
        }

        // updates the state of the add modify delete buttons
        public void updateAction(){

            d_addButton.setEnabled(d_list.getModel().getSize() < 10); // at most 10 reactions
            // Delete and edit act on the selected entry, so both need a selection.
            d_deleteButton.setEnabled(d_list.getSelectedIndex() > -1);
            d_editButton.setEnabled(d_list.getSelectedIndex() > -1);
        }

        // updates the contents of what is shown when reaction selected
        public void updateReacDisplay(){
            // Rebuilds the summary for the selected reaction, or hides it when nothing is
            // selected.
            int listIndex = d_list.getSelectedIndex();

            d_reacDispl.setVisible(false);
            if (listIndex > -1){
                // there was something selected then something in list
                d_reacDispl.setVisible(true);

                int size = d_list.getModel().getSize();

                String defaultName = "Reaction";
                if (size > 1){
                    defaultName = Intl.__("Reaction ") + (listIndex + 1);
                }

                d_reacLab.setText(defaultName);

                SolidReaction sreac = (SolidReaction) ((DefaultListModel)d_list.getModel()).getElementAt(listIndex);

                d_dispByprodLab.setVisible(false);

                // i is the next free byproduct label. Each line that is present takes one slot, in
                // the order heat, fuel, water, residue, and the byproduct heading shows only if at
                // least one line does.
                int i = 0;
                d_dispByprodLabList[0].setVisible(false);
                d_dispByprodLabList[1].setVisible(false);
                d_dispByprodLabList[2].setVisible(false);
                d_dispByprodLabList[3].setVisible(false);

                UnitDouble heatVal = sreac.d_byproducts.d_heat;
                // The heat is shown converted to the unit system's heat-of-combustion unit.
                Unit heatUnit = d_currentUS.getHeatOfCombustion();

                if (heatVal != null){
                    String valueString = "" + heatVal.getValue(heatUnit);
                    String valueUnitString  = valueString + " " + heatUnit.toString();

                    d_dispByprodLabList[i].setVisible(true);
                    d_dispByprodLabList[i++].setText(valueUnitString);
                    d_dispByprodLab.setVisible(true);
                }

                double fuelYield = sreac.d_byproducts.d_nuFuel;
                if (fuelYield > 0){
                    d_dispByprodLabList[i].setVisible(true);
                    d_dispByprodLabList[i++].setText(fuelYield + " Fuel");
                    d_dispByprodLab.setVisible(true);
                }

                double waterYield = sreac.d_byproducts.d_nuWater;
                if (waterYield > 0){
                    d_dispByprodLabList[i].setVisible(true);
                    d_dispByprodLabList[i++].setText(waterYield + " Water");
                    d_dispByprodLab.setVisible(true);
                }

                double residueYield = sreac.d_byproducts.d_nuResidue;
                if (residueYield > 0){
                    d_dispByprodLabList[i].setVisible(true);
                    // The residue material is read whenever the yield is above 0, which
                    // ByproductsPanel.saveData pairs with a selected material.
                    d_dispByprodLabList[i++].setText(residueYield + " " + sreac.d_byproducts.getResidue().getName() + " Residue");
                    d_dispByprodLab.setVisible(true);
                }

                // The letters A and E stay as symbols unless the rate is given as an AESpec, whose
                // values are then shown in the unit system's units.
                String A = "A";
                String E = "E";

                // Values taken from the reaction are wrapped in blue styles so they stand out from
                // the fixed parts of the formula.
                String priHtml = "<mstyle mathcolor=\"blue\"><mo>";
                String scdHtml = "<mrow><mo>-</mo><mstyle mathcolor=\"blue\"><mo>";

                if (sreac.d_rate.d_spec instanceof SolidReaction.Rate.AESpec) {
                    A = "" + ((AESpec) sreac.d_rate.d_spec).d_a.getValue(d_currentUS.getExtinguishingCoefficientUnit());
                    E = "" + ((AESpec) sreac.d_rate.d_spec).d_e.getValue(d_currentUS.getActivationEnergy());
                }

                String priData = priHtml + A + "</mo></mstyle>";
                String scdData = scdHtml + E + "</mo></mstyle><mo> </mo></mrow>";

                // build the rate equation as MathML
                String d_massFracExponent = "<mstyle mathcolor=\"blue\"><mo>" + sreac.d_rate.d_massFracExponent + "</mo></mstyle>";
                // Builds the formula (p_s,i / p_s0)^n · A · exp(−E / RT_s), multiplied by max[0,
                // T_s − threshold]^exponent only when the temperature exponent is not zero.
                String massFrac = "<msup><mfenced><mfrac><msub><mi>p</mi><mrow><mo>s,i</mo></mrow></msub><msub><mi>p</mi><mrow><mo>s</mo><mi>0</mi></mrow></msub></mfrac></mfenced>" + d_massFracExponent + "</msup>";
                String arrheniusExp = "<mrow><mo>exp</mo><mfenced><mrow><mfrac>" + scdData + "<msub><mo>RT</mo><mo>s</mo></msub></mfrac></mrow></mfenced></mrow>";
                String thresholdTemp = "";

                if (sreac.d_rate.d_tempExponent != 0){
                    String tT = "<mstyle mathcolor=\"blue\"><mo>" + sreac.d_rate.d_thresholdTemp.getValue(d_currentUS.getTempUnit()) + "</mo></mstyle>";

                    String ET = "<mstyle mathcolor=\"blue\"><mo>" + sreac.d_rate.d_tempExponent + "</mo></mstyle>";

                    thresholdTemp = "<mrow><mo>max</mo><msup><mfenced open=\"[\" close=\"]\"><mo>0</mo><mrow><msub><mo>T</mo><mo>s</mo></msub><mo>-</mo>" + tT + "</mrow></mfenced>" + ET + "</msup></mrow>";
                }

                // JEuclid's UI keeps the size it measured first, which the hidden summary took
                // from the empty formula; a fresh UI measures this one.
                d_equation.updateUI();
                d_equation.setContent("<mstyle mathsize=\"4mm\"><mrow>" + massFrac + priData + arrheniusExp + thresholdTemp + "</mrow></mstyle>");
            }
        }

        // update things if a new list box item is selected
        public void valueChanged(ListSelectionEvent e){
            // Intermediate events during a mouse drag are skipped, so the summary and buttons
            // update once per final selection.
            if (e.getValueIsAdjusting()){
                return;
            }

            updateReacDisplay();
            updateAction();
        }

        /**
         * Labels each entry "Reaction N" from its position rather than the reaction's own text.
         * The number is left off when the list holds a single reaction.
         */
        public class ListRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected,
                                                          boolean cellHasFocus){

                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String num = "";
                if (d_list.getModel().getSize() > 1){
                    num = "" + (index + 1);
                }

                ((JLabel)component).setText(Intl.__("Reaction ") + num);

                return component;
            }
        }
    }
}
