/*
 * Edits one particle's parameters in a Swing panel made of a description field, a particle-type
 * combo and a tab pane whose tabs follow the chosen type. init resets every sub-panel to defaults,
 * loads the particle's description into the panels that match its type, and sets the combo last.
 * commit builds a new description object for the type selected in the combo and stores it on the
 * particle. Each inner panel follows one pattern: loadData writes defaults taken from a new domain
 * object and then overrides them from the given value, and saveData builds a new domain object
 * from the fields. The coloring, size-distribution and injection panels are single instances
 * shared by the generic, fuel and water types, so their values carry over when the user switches
 * among those types.
 */
package eltabex.gui.particle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;

/**
 * Serves as the IEditor for a Particle: init displays a particle, commit writes the edited values
 * back into it, and getEditorPanel returns this panel itself.
 */
public class ParticleParamPanel extends guiPanel implements IEditor<Particle> {
  private final guiTextField         d_fyi;
  private final PartDescCombo        d_particleCombo;

  private final JTabbedPane          d_tabs;

  private final guiDialog            d_parent;

  private DropletsPanel      d_dropletsPanel;
  private SizeDistPanel      d_sizeDistPanel;
  private PropertiesPanel    d_waterPanel;
  private PropertiesPanel    d_genericPanel;
  private FuelPanel          d_fuelPanel;
  private InjectionPanel     d_injectionPanel;
  private TracerPropsPanel   d_tracerPropsPanel;

  /**
   * Field initializers run before the constructor body, so the unit system is already set when the
   * constructor builds the inner panels, which read it for their field units and unit labels. It
   * is read once, so the panels keep the units that were current at construction.
   */
  private UnitSystem         d_currentUS = 
    ((EltaBex)Application.getApp()).getUnitSystem();

  private final ParticleList d_partList;

  /**
   * Translated once per instance; these strings also serve as the tab titles that updateTabs uses.
   */
  private final String WATER        = Intl.__("Water");
  private final String FUEL         = Intl.__("Fuel");

  private final String COLORING          = Intl.__("Coloring");
  private final String SIZE_DISTRIBUTION = Intl.__("Size Distribution");
  private final String PROPERTIES        = Intl.__("Properties");
  private final String INJECTION         = Intl.__("Injection");

  /**
   * Reads the particle list from the mediator, builds every sub-panel, then lays out the
   * description and type rows above the tab pane, which spans three columns and takes all spare
   * space.
   */
  public ParticleParamPanel(guiDialog parent) {
    d_partList = EltaBex.getApp().getMediator().getPartList();
    setLayout(new GridBagLayout());

    d_parent = parent;

    // Each sub-panel is created once and reused; updateTabs only moves these instances in and out
    // of the tab pane, so values typed into one survive type switches. The water PropertiesPanel
    // is built without the evaporation checkbox and the generic one with it.
    d_fyi              = new guiTextField();
    d_dropletsPanel    = new DropletsPanel();
    d_waterPanel       = new PropertiesPanel(false); 
    d_genericPanel     = new PropertiesPanel(true); 
    d_fuelPanel        = new FuelPanel();
    d_injectionPanel   = new InjectionPanel();
    d_tracerPropsPanel = new TracerPropsPanel();
    d_sizeDistPanel    = new SizeDistPanel();

    d_tabs = new JTabbedPane();
    // The pane gets the largest tab size up front, so it keeps its size when updateTabs swaps tab
    // sets. It is measured before the tabs are added, since measuring moves each panel into a
    // throwaway pane.
    d_tabs.setPreferredSize(determineMinimumTabbedPaneSize());
    // The starting tabs are the same set that updateTabs adds for GENERIC.
    d_tabs.addTab(PROPERTIES, d_genericPanel);
    d_tabs.addTab(COLORING, d_dropletsPanel);
    d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
    d_tabs.addTab(INJECTION, d_injectionPanel);

    d_particleCombo = new PartDescCombo();
    // The event's state is not inspected, so deselection events also rebuild the tabs.
    d_particleCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateTabs();
      }
    });

    guiLabel descLabel = new guiLabel(Intl.__("Description:"));
    guiLabel typeLabel = new guiLabel(Intl.__("Particle Type") + ":");

    GridBagUtil.add(this, descLabel,       0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(this, d_fyi,           1, 0, 5, 1, 0, 0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(this, typeLabel,       0, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(this, d_particleCombo, 1, 1, 1, 1, 0, 0, 6, 0, 2, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(this, d_tabs,          0, 2, 3, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0);

    // The whole editor starts disabled and stays so until init receives a non-null particle.
    setEnabled(false);
    setModified(false);
  }

  /**
   * Writes the panel values into p itself and returns that same object. The mediator's task
   * history is cleared and the modified flag reset only after saveParticle returns, so an
   * exception thrown while saving leaves both as they were.
   */
  public Particle commit(Particle p) {
    saveParticle(p);
    EltaBex.getApp().getMediator().getTaskManager().clearHistory();
    setModified(false);
    return p;
  }

  public guiPanel getEditorPanel() {
    return this;
  }

  /**
   * Clearing first keeps a particle from inheriting values from the previously shown one in panels
   * its own type does not load; for example the fuel fields return to defaults when a water
   * particle is shown. With null, the panels show defaults and the editor is disabled.
   */
  public void init(Particle p) {
    setEnabled(p!=null);
    clearPanels();
    if (p != null) {
      loadParticle(p);
    }
    setModified(false);
  }

  /**
   * Rebuilds the tab set for the type in the combo while trying to keep the user on the same
   * panel. Example: with Coloring open, switching from Generic to Fuel keeps Coloring selected
   * because the same d_dropletsPanel instance is added again; switching to Massless Tracer drops
   * that panel, and the pane stays on its first tab.
   */
  private void updateTabs() {
    // Captured before removeAll. The cast holds because every tab component is a guiPanel, and the
    // value is null if the pane had no tabs.
    guiPanel oldComp = (guiPanel)d_tabs.getSelectedComponent();
    String selected = d_particleCombo.getSelectedItem();

    d_tabs.removeAll();
    // The comparison is by reference, so a branch matches only when getSelectedItem returns the
    // very constant object declared on PartDescCombo.
    if (selected == PartDescCombo.GENERIC) {
      d_tabs.addTab(PROPERTIES, d_genericPanel);
      d_tabs.addTab(COLORING, d_dropletsPanel);
      d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
      d_tabs.addTab(INJECTION, d_injectionPanel);
    }
    else if (selected == PartDescCombo.FUEL) {
      d_tabs.addTab(FUEL, d_fuelPanel);
      d_tabs.addTab(COLORING, d_dropletsPanel);
      d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
      d_tabs.addTab(INJECTION, d_injectionPanel);
    }
    else if (selected == PartDescCombo.MASSLESS_TRACER) {
      d_tabs.addTab(PROPERTIES, d_tracerPropsPanel);
    }
    else if (selected == PartDescCombo.WATER) {
      d_tabs.addTab(WATER, d_waterPanel);
      d_tabs.addTab(COLORING, d_dropletsPanel);
      d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
      d_tabs.addTab(INJECTION, d_injectionPanel);
    }
    else {
      // Any other selection, including none, gets a single empty placeholder tab, so the pane
      // never has zero tabs.
      d_tabs.addTab(PROPERTIES, new guiPanel());
    }

    // A null oldComp also ends in the catch below, because a null component is not found in the
    // pane.
    try {
      d_tabs.setSelectedComponent(oldComp);
    }
    catch (IllegalArgumentException e) {
      // do nothing, this exception occurs when oldComp doesn't occur
      // in the current tabbed panel
    }
  }

  /**
   * The checks run in a fixed order and the first match wins. GenericPartDesc is tested last, so a
   * type tested above it takes its own branch even if it is also a GenericPartDesc. For an
   * unrecognised description only the FYI text and the combo are set.
   */
  private void loadParticle(Particle p) {
    d_fyi.setText(p.getFYI());

    if (p.getDescription() instanceof WaterPartDesc) {
      WaterPartDesc wpd = (WaterPartDesc)p.getDescription();

      // Water fills the water PropertiesPanel, which has no evaporation checkbox. useDefault is
      // false, so the injection field shows the stored rate.
      d_waterPanel.loadPyrolysis(wpd.d_pyrolysis);
      d_waterPanel.loadThermProps(wpd.d_thermalProps);
      d_dropletsPanel.loadColorPanel(wpd.d_coloring);
      d_sizeDistPanel.loadData(wpd.d_sizeDist);
      d_injectionPanel.loadInjRate(wpd.d_dropsPerSec, false);
      d_injectionPanel.loadOutput(wpd.d_output);
    }
    else if (p.getDescription() instanceof TracerPartDesc) {
      TracerPartDesc tpd = (TracerPartDesc)p.getDescription();

      d_tracerPropsPanel.loadData(tpd);
    }
    else if (p.getDescription() instanceof FuelPartDesc) {
      FuelPartDesc fpd = (FuelPartDesc)p.getDescription();

      // The fuel description's pyrolysis must be a FuelPyrolysis at run time, or this cast throws
      // ClassCastException.
      d_fuelPanel.loadFuelPyrolysis((FuelPyrolysis)fpd.d_pyrolysis);
      d_fuelPanel.loadThermProps(fpd.d_thermalProps);
      d_dropletsPanel.loadColorPanel(fpd.d_coloring);
      d_sizeDistPanel.loadData(fpd.d_sizeDist);
      d_injectionPanel.loadInjRate(fpd.d_dropsPerSec, false);
      d_injectionPanel.loadOutput(fpd.d_output);
    }
    else if (p.getDescription() instanceof GenericPartDesc) {
      GenericPartDesc gpd = (GenericPartDesc)p.getDescription();

      d_genericPanel.loadPyrolysis(gpd.d_pyrolysis);
      d_genericPanel.loadThermProps(gpd.d_thermalProps);
      d_dropletsPanel.loadColorPanel(gpd.d_coloring);
      d_sizeDistPanel.loadData(gpd.d_sizeDist);
      d_injectionPanel.loadInjRate(gpd.d_dropsPerSec, false);
      d_injectionPanel.loadOutput(gpd.d_output);      
    }
    // The combo is set after every panel is filled, so if this fires its item listener, updateTabs
    // rearranges tabs that already hold the particle's data.
    d_particleCombo.initDesc(p.getDescription());
  }

  /**
   * Resets every sub-panel by passing null, which each loadData treats as "defaults only". The
   * type combo is left unchanged. The injection rate uses useDefault true, so the 0 passed in is
   * ignored.
   */
  private void clearPanels() {
    d_fyi.setText("");
    d_dropletsPanel.loadColorPanel(null);
    d_sizeDistPanel.loadData(null);
    d_waterPanel.loadPyrolysis(null);
    d_waterPanel.loadThermProps(null);
    d_genericPanel.loadPyrolysis(null);
    d_genericPanel.loadThermProps(null);
    d_fuelPanel.loadFuelPyrolysis(null);
    d_fuelPanel.loadThermProps(null);
    d_injectionPanel.loadInjRate(0, true);
    d_injectionPanel.loadOutput(null);
    d_tracerPropsPanel.loadData(null);
  }

  /**
   * The new type comes from the combo, not from the particle's current description, so changing
   * the type in the combo replaces the description with one of the new type. A new description
   * object is built every time; if no constant matches, the description is left as it was.
   */
  private void saveParticle(Particle p) {
    p.setFYI(d_fyi.getText());

    String selected = d_particleCombo.getSelectedItem();
    // Generic, fuel and water descriptions take the same six arguments. Thermal properties and
    // pyrolysis come from the type's own panel, and size, output, coloring and rate come from the
    // shared panels.
    if (selected == PartDescCombo.GENERIC) {
      p.setDescription(new GenericPartDesc(d_genericPanel.saveThermProps(),
                                           d_genericPanel.savePyrolysis(),
                                           d_sizeDistPanel.saveData(),
                                           d_injectionPanel.saveOutput(),
                                           d_dropletsPanel.saveIColoring(),
                                           d_injectionPanel.saveInjRate()));
    }
    else if (selected == PartDescCombo.FUEL) {
      p.setDescription(new FuelPartDesc(d_fuelPanel.saveThermProps(),
                                        d_fuelPanel.savePyrolysis(),
                                        d_sizeDistPanel.saveData(),
                                        d_injectionPanel.saveOutput(),
                                        d_dropletsPanel.saveIColoring(),
                                        d_injectionPanel.saveInjRate()));
    }
    else if (selected == PartDescCombo.MASSLESS_TRACER) {
      // A tracer keeps only a color and output settings, both read from the tracer panel.
      p.setDescription(d_tracerPropsPanel.saveData());
    }
    else if (selected == PartDescCombo.WATER) {
      p.setDescription(new WaterPartDesc(d_waterPanel.saveThermProps(),
                                         d_waterPanel.savePyrolysis(),
                                         d_sizeDistPanel.saveData(),
                                         d_injectionPanel.saveOutput(),
                                         d_dropletsPanel.saveIColoring(),
                                         d_injectionPanel.saveInjRate()));
    }
  }

  /**
   * Measures each panel inside a temporary JTabbedPane, so the result includes the tab strip and
   * borders, and keeps the largest width and the largest height independently. Example: panels
   * measuring 300x200 and 250x350 give 300x350, a size that no single panel needs on its own.
   */
  private Dimension determineMinimumTabbedPaneSize() {
    Dimension minDim = new Dimension(0,0);

    // get the widest panel (minDimPanel) and the tallest panel (not
    // necessarily minDimPanel)
    guiPanel minDimPanel = null;
    Vector<guiPanel> panels = new Vector<guiPanel>();
    panels.add(d_dropletsPanel);
    panels.add(d_waterPanel);
    panels.add(d_genericPanel);
    panels.add(d_fuelPanel);
    panels.add(d_injectionPanel);
    panels.add(d_tracerPropsPanel);
    for (int i=0; i<panels.size(); i++) {
      JTabbedPane tab = new JTabbedPane();

      guiPanel panel = panels.get(i);
      tab.add(panel,"");
      // A pane holding one tab reports that panel's preferred size plus its own tab area and
      // insets.
      Dimension panelDim = tab.getPreferredSize();

      if (panelDim.width > minDim.width) {
        minDim.width = panelDim.width;
        minDimPanel = panel;
      }

      if (panelDim.height > minDim.height) {
        minDim.height = panelDim.height;
      }      
    }

    return minDim;
  }

  /**
   * Shows thermal properties above pyrolysis settings. It serves the generic and water types,
   * which differ only in whether the pyrolysis part offers evaporation.
   */
  private class PropertiesPanel extends guiPanel {
    private ThermPropsPanel d_thermPropsPanel;
    private PyrolysisPanel  d_pyrolysisPanel;

    /**
     * allowEvaporation true adds the evaporate checkbox and the vaporization species combo; false
     * leaves them null, and PyrolysisPanel checks for that on load and save.
     */
    public PropertiesPanel(boolean allowEvaporation) {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_thermPropsPanel = new ThermPropsPanel();
      d_pyrolysisPanel = new PyrolysisPanel(allowEvaporation);

      TitleSeparator ts1 = new TitleSeparator(Intl.__("Thermal Properties"));
      TitleSeparator ts2 = new TitleSeparator(Intl.__("Pyrolysis"));
      GridBagUtil.add(this, ts1, 0, iRow++, 1, 1, 12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, d_thermPropsPanel, 0, iRow++, 1, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, ts2, 0, iRow++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_pyrolysisPanel, 0, iRow++, 1, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.addGlue(this);
    }

    public void loadThermProps(ThermalProps tp) {
      d_thermPropsPanel.loadData(tp);
    }

    public void loadPyrolysis(Pyrolysis p) {
      d_pyrolysisPanel.loadData(p);
    }

    public ThermalProps saveThermProps() {
      return d_thermPropsPanel.saveData();
    }

    public Pyrolysis savePyrolysis() {
      return d_pyrolysisPanel.saveData();
    }
  }

  /**
   * Holds three fixed-unit fields for initial temperature, density and specific heat. Each has a
   * label showing the unit that the unit system gave at construction.
   */
  private class ThermPropsPanel extends guiPanel {
    private guiConstUnitDoubleField d_initTemp;
    private guiConstUnitDoubleField d_density;
    private guiConstUnitDoubleField d_specHeat;

    public ThermPropsPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
      d_initTemp.aliasValue(null,"TMPA","");
      d_density = new guiConstUnitDoubleField(d_currentUS.getDensityUnit());
      d_specHeat = new guiConstUnitDoubleField(d_currentUS.getSpecHeatUnit());

      guiLabel initTemp = new guiLabel(Intl.__("Initial Temperature:"));
      guiLabel density = new guiLabel(Intl.__("Density") + ":");
      guiLabel specHeat = new guiLabel(Intl.__("Specific Heat") + ":");
      
      guiLabel initTempUnit = new guiLabel(d_currentUS.getTempUnit().toString());
      guiLabel densityUnit = new guiLabel(d_currentUS.getDensityUnit().toString());
      guiLabel specHeatUnit = new guiLabel(d_currentUS.getSpecHeatUnit().toString());
      
      GridBagUtil.add(this, initTemp, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_initTemp, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, initTempUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, density, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_density, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, densityUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, specHeat, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_specHeat, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, specHeatUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.addGlue(this);
    }

    /**
     * Defaults from a new ThermalProps are written first, so a null argument leaves the fields at
     * those defaults; otherwise all three are overwritten.
     */
    public void loadData(ThermalProps tp) {
      // load default thermal props
      ThermalProps defTP = new ThermalProps();
      d_density.setValue(defTP.d_density);
      d_specHeat.setValue(defTP.d_specificHeat);
      d_initTemp.setValue(defTP.d_initTemp);

      if (tp==null) {
        return;
      }

      d_density.setValue(tp.d_density);
      d_specHeat.setValue(tp.d_specificHeat);
      d_initTemp.setValue(tp.d_initTemp);      
    }

    /**
     * Builds a new ThermalProps from the current field values, in the constructor order density,
     * specific heat, initial temperature.
     */
    public ThermalProps saveData() {
      UnitDouble initTemp = d_initTemp.getValue();      

      return new ThermalProps(d_density.getValue(),d_specHeat.getValue(),initTemp);
    }
  }

  /**
   * Holds melting temperature, vaporization temperature and heat of vaporization. When evaporation
   * is allowed it adds a checkbox, a species combo and an edit button.
   */
  private class PyrolysisPanel extends guiPanel {
    private guiCheckBox           d_evaporate;
    private ExSpecComboBox        d_evapSpec;
    private guiConstUnitDoubleField d_meltTemp;
    private guiConstUnitDoubleField d_vaporTemp;
    private guiConstUnitDoubleField d_hov;
    private JButton               d_editExSpecBtn;

    public PyrolysisPanel(boolean allowEvaporation) {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_meltTemp  = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
      d_vaporTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
      d_hov       = new guiConstUnitDoubleField(d_currentUS.getHeatOfVaporization());

      guiLabel meltTemp = new guiLabel(Intl.__("Melting Temperature:"));
      guiLabel vaporTemp = new guiLabel(Intl.__("Vaporization Temperature") + ":");
      guiLabel hov = new guiLabel(Intl.__("Heat of Vaporization") + ":");

      guiLabel meltTempUnit = new guiLabel(d_currentUS.getTempUnit().toString());
      guiLabel vaporTempUnit = new guiLabel(d_currentUS.getTempUnit().toString());
      guiLabel hovUnit = new guiLabel(d_currentUS.getHeatOfVaporization().toString());
      
      guiLabel evapSpec = null;

      // Only in this branch are d_evaporate, d_evapSpec and d_editExSpecBtn created. With false
      // they stay null, and every later use is guarded either by allowEvaporation or by a null
      // check on d_evaporate.
      if (allowEvaporation) {
        d_evaporate = new guiCheckBox(Intl.__("Evaporate"));

        evapSpec = new guiLabel(Intl.__("Vaporization Species") + ":");
        d_evapSpec  = new ExSpecComboBox(EltaBex.getApp().getMediator().getExSpecList(),
                                         null, Intl.__("None"));
        LinkStatus.link(d_evaporate, 
                        new Component[] { evapSpec, d_evapSpec, 
                                          vaporTemp, d_vaporTemp, vaporTempUnit,
                                          hov, d_hov, hovUnit });

        // Put an edit button in the pane to open the ExSpec list editor
        d_editExSpecBtn = new JButton(Intl.__("Edit..."));
        // The button passes its event unchanged to the shared ExSpec list action.
        d_editExSpecBtn.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // get the action for editing the ExSpec list
            Actions.getExSpecListAction().actionPerformed(e);
          }

          private guiDialog findDialog(Container cont) {
            if (cont instanceof guiDialog) {
              return (guiDialog)cont;
            }
            else {
              return findDialog(cont.getParent());
            }
          }
        });
      }

      // Now add all the components in order
      GridBagUtil.add(this, meltTemp,  0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_meltTemp,1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, meltTempUnit, 2, iRow++, 1, 1, 0, 0, 6, 0, 0,0, 0, GridBagConstraints.WEST);

      // indent is 18 only when the checkbox row exists, so the rows that depend on it are offset
      // beneath it. Otherwise it is 0 and those rows line up with the melting row.
      int indent = 0;

      if (allowEvaporation) {
        GridBagUtil.add(this, d_evaporate, 0, iRow++, 1, 1, 0, 0, 6, 0, 0,0, 0, GridBagConstraints.WEST);
        indent = 18;
      }

      GridBagUtil.add(this, vaporTemp, 0, iRow, 1, 1, 0, indent, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_vaporTemp, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, vaporTempUnit, 2, iRow++, 1, 1, 0, 0, 6, 0,0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, hov,      0, iRow, 1, 1, 0, indent, 6, 12,0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_hov,    1, iRow, 1, 1, 0, 0, 6, 12,0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, hovUnit, 2, iRow++, 1, 1, 0, 0, 6, 0,0,0,0 , GridBagConstraints.WEST);

      if (allowEvaporation) {
        GridBagUtil.add(this, evapSpec, 0, iRow, 1, 1, 0, indent, 6, 12,0,0,0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_evapSpec, 1, iRow,  1, 1, 0, 0, 6, 12,GridBagConstraints.HORIZONTAL,1,0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_editExSpecBtn, 2, iRow++, 1, 1, 0, 0, 6, 0,0,0,0, GridBagConstraints.WEST);
      }

      // put a glue on the bottom
      GridBagUtil.addGlue(this);

      // Once a preferred size is set explicitly, the combo reports that stored size instead of
      // recomputing it from its items.
      if (allowEvaporation) {
        // fix the combo box's preferred size at its current value
        d_evapSpec.setPreferredSize(d_evapSpec.getPreferredSize());
      }
    }

    /**
     * Loading defaults first matters because loadExplicit writes the vaporization fields and the
     * species only when the pyrolysis evaporates. A non-evaporating p therefore leaves those
     * fields as the default load left them.
     */
    public void loadData(Pyrolysis p) {
      // set the default options first
      Pyrolysis defPyrolysis = new Pyrolysis();
      loadExplicit(defPyrolysis);

      // then load the given data, if any
      if (p==null) {
        return;
      }
      loadExplicit(p);
    }

    private void loadExplicit(Pyrolysis p) {
      d_meltTemp.setValue(p.d_meltingTemp);

      if (d_evaporate!=null) {
        d_evaporate.setSelected(p.evaporates());
      }
      // The checkbox mirrors evaporates() only when it exists. The species combo is set under the
      // same null check because it is created together with the checkbox.
      if (p.evaporates()) {
        d_vaporTemp.setValue(p.d_vapTemp);
        d_hov.setValue(p.d_heatOfVap);

        if (d_evaporate!=null) {
          d_evapSpec.setSelectedItem(p.getVaporizationSpecies());      
        }
      }
    }
    /**
     * With the checkbox present, its state chooses between evapOn, which uses every field plus the
     * chosen species, and evapOff, which uses the melting temperature alone. Without the checkbox
     * the result always evaporates, with a null species and whatever the vaporization fields hold.
     */
    public Pyrolysis saveData() {
      if (d_evaporate!=null) {
        if (d_evaporate.isSelected()) {
          return Pyrolysis.evapOn(d_meltTemp.getValue(), d_vaporTemp.getValue(), d_hov.getValue(),
                                    d_evapSpec.getSelectedItem());
        }
        else {
          return Pyrolysis.evapOff(d_meltTemp.getValue());
        }
      }
      else {
        return Pyrolysis.evapOn(d_meltTemp.getValue(), d_vaporTemp.getValue(), d_hov.getValue(),
                                  null);        
      }
    }
  }

  /**
   * Shows thermal properties plus the fuel pyrolysis panel, whose result is a FuelPyrolysis.
   */
  private class FuelPanel extends guiPanel {
    private ThermPropsPanel  d_thermPropsPanel;
    private FuelPyrolysisPanel   d_fuelPyrolysisPanel;

    public FuelPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_thermPropsPanel = new ThermPropsPanel();
      d_fuelPyrolysisPanel = new FuelPyrolysisPanel();

      TitleSeparator ts1 = new TitleSeparator(Intl.__("Thermal Properties"));
      TitleSeparator ts2 = new TitleSeparator(Intl.__("Fuel Pyrolysis"));

      GridBagUtil.add(this, ts1, 0, iRow++, 1, 1, 12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_thermPropsPanel, 0, iRow++, 1, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, ts2, 0, iRow++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_fuelPyrolysisPanel, 0, iRow++, 1, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.addGlue(this);
    }

    public void loadThermProps(ThermalProps tp) {
      d_thermPropsPanel.loadData(tp);
    }

    public void loadFuelPyrolysis(FuelPyrolysis p) {
      d_fuelPyrolysisPanel.loadData(p);
    }

    public ThermalProps saveThermProps() {
      return d_thermPropsPanel.saveData();
    }

    public FuelPyrolysis savePyrolysis() {
      return d_fuelPyrolysisPanel.saveData();
    }
  }

  /**
   * Reuses a PyrolysisPanel built without the evaporation checkbox and appends a
   * heat-of-combustion row directly into that inner panel's grid.
   */
  private class FuelPyrolysisPanel extends guiPanel {
    private guiConstUnitDoubleField d_hoc;
    private PyrolysisPanel      d_pyrolysisPanel;
    
    public FuelPyrolysisPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_pyrolysisPanel = new PyrolysisPanel(false);
      d_hoc = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());

      guiLabel hoc = new guiLabel(Intl.__("Heat of Combustion:"));
      guiLabel hocUnit = new guiLabel(d_currentUS.getHeatOfCombustion().toString());

      GridBagUtil.add(this, d_pyrolysisPanel, 0, iRow++, 3, 1, 0,0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      // Row 3 is the first free row of a PyrolysisPanel built with false, whose melting,
      // vaporization-temperature and heat-of-vaporization rows use rows 0 to 2. The heat of
      // combustion therefore lines up in the same three columns.
      GridBagUtil.add(d_pyrolysisPanel, hoc, 0, 3, 1, 1, 0,0, 6, 12,0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(d_pyrolysisPanel, d_hoc, 1, 3, 1, 1, 0,0, 6, 12,0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(d_pyrolysisPanel, hocUnit, 2, 3, 1, 1, 0,0, 6, 12,0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.addGlue(this);
    }

    /**
     * A FuelPyrolysis is passed where a Pyrolysis is expected, so the inner panel fills its own
     * fields from it, and the heat of combustion is set here separately. Defaults are loaded first
     * and then overridden, as elsewhere.
     */
    public void loadData(FuelPyrolysis fp) {
      // set the default values
      FuelPyrolysis defFP = new FuelPyrolysis();
      d_hoc.setValue(defFP.d_heatOfCombustion);
      d_pyrolysisPanel.loadData(defFP);

      // load the extra data if needed
      if (fp==null) {
        return;
      }
      d_hoc.setValue(fp.d_heatOfCombustion);
      d_pyrolysisPanel.loadData(fp);
    }

    /**
     * Takes melting temperature, vaporization temperature and heat of vaporization from the
     * Pyrolysis that the inner panel builds, which always goes through evapOn because its checkbox
     * is absent, and adds the heat-of-combustion value.
     */
    public FuelPyrolysis saveData() { 
      Pyrolysis p = d_pyrolysisPanel.saveData();
      return new FuelPyrolysis(p.d_meltingTemp, p.d_vapTemp, p.d_heatOfVap, d_hoc.getValue());
    }
  }

  /**
   * Offers three mutually exclusive modes: default coloring, one fixed color, or coloring by any
   * combination of five droplet properties.
   */
  private class ColorPanel extends guiPanel {
    private ColorButton   d_colorButton;
    private guiRadioButton d_defaultRB;
    private guiRadioButton d_specifyRB;
    private guiRadioButton d_byDropletRB;
    private guiCheckBox    d_ageCB;
    private guiCheckBox    d_tempCB;
    private guiCheckBox    d_diamCB;
    private guiCheckBox    d_velCB;
    private guiCheckBox    d_massCB;
    

    public ColorPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_colorButton = new ColorButton();
      d_defaultRB =  new guiRadioButton(Intl.__("Default"));
      d_defaultRB.setSelected(true);
      d_specifyRB = new guiRadioButton(Intl.__("Specify") + ":");
      d_byDropletRB = new guiRadioButton(Intl.__("By Droplet Property") + ":");

      // The button group keeps exactly one of the three radio buttons selected, and Default starts
      // selected.
      ButtonGroup bg = new ButtonGroup();
      bg.add(d_defaultRB);
      bg.add(d_specifyRB);
      bg.add(d_byDropletRB);

      d_ageCB = new guiCheckBox(Intl.__("Age"));
      d_tempCB = new guiCheckBox(Intl.__("Temperature"));
      d_diamCB = new guiCheckBox(Intl.__("Diameter"));
      d_velCB = new guiCheckBox(Intl.__("Velocity"));
      d_massCB = new guiCheckBox(Intl.__("Mass"));

      guiPanel colorTypes = new guiPanel();
      // A 2x3 grid holds the five property checkboxes, filled row by row, so the sixth cell stays
      // empty.
      colorTypes.setLayout(new GridLayout(2,3));
      colorTypes.add(d_ageCB);
      colorTypes.add(d_velCB);
      colorTypes.add(d_tempCB);
      colorTypes.add(d_massCB);
      colorTypes.add(d_diamCB);

      GridBagUtil.add(this, d_defaultRB, 0, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_specifyRB, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_colorButton, 1, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_byDropletRB, 0, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, colorTypes, 0, iRow++, 2,1, 0, 12, 6, 0, 0, 1, 0, GridBagConstraints.WEST);

      // build a glue
      GridBagUtil.addGlue(this);

      // Do the linking between the radio buttons and the fields
      LinkStatus.link(d_byDropletRB, new Component[] { colorTypes });
      LinkStatus.link(d_specifyRB, new Component[] { d_colorButton });
    }

    // droplet property ids: 0 temperature, 1 diameter, 2 velocity, 3 mass, 4 age
    public void loadData(IColoring ic) {
      // force all "false" first
      d_ageCB.setSelected(false);
      d_tempCB.setSelected(false);
      d_diamCB.setSelected(false);
      d_velCB.setSelected(false);
      d_massCB.setSelected(false);
      // The color button is reset to the panel background, so a non-constant coloring does not
      // show the previous particle's color.
      d_colorButton.setColor(this.getBackground());

      // Null, or any IColoring other than the two handled types, falls through to Default. This
      // matches saveData, which returns null for Default, so a null coloring loads and saves back
      // as null.
      if (ic instanceof ConstColoring) {
        ConstColoring cc = (ConstColoring)ic;
        d_colorButton.setColor(cc.d_color);
        d_specifyRB.setSelected(true);
      }
      else if (ic instanceof DropletColoring) {
        DropletColoring dc = (DropletColoring)ic;
        d_byDropletRB.setSelected(true);

        // Each checkbox reflects whether its property id is in the set; for example, properties
        // {0, 3} check Temperature and Mass.
        d_ageCB.setSelected(dc.d_properties.contains(4));
        d_tempCB.setSelected(dc.d_properties.contains(0));
        d_diamCB.setSelected(dc.d_properties.contains(1));
        d_velCB.setSelected(dc.d_properties.contains(2));
        d_massCB.setSelected(dc.d_properties.contains(3));
      }
      else {
        // default coloring
        d_defaultRB.setSelected(true);
      }      
    }

    /**
     * Returns null when Default is selected, and a new coloring object otherwise.
     */
    public IColoring saveData() {
      if (d_specifyRB.isSelected()) {
        return new ConstColoring(d_colorButton.getColor());
      }
      else if (d_byDropletRB.isSelected()) {
        // Ids are added in ascending order, so the insertion-ordered set always lists them from 0
        // to 4 whatever order the boxes were clicked in. For example, checking Mass and then
        // Temperature gives [0, 3]. With By Droplet Property selected and no box checked, the set
        // is empty. size only sets the initial capacity.
        int size = 5;
        LinkedHashSet<Integer> lhs = new LinkedHashSet<Integer>(size);
        if (d_tempCB.isSelected()) {
          lhs.add(0);
        }
        if (d_diamCB.isSelected()) {
          lhs.add(1);
        }
        if (d_velCB.isSelected()) {
          lhs.add(2);
        }
        if (d_massCB.isSelected()) {
          lhs.add(3);
        }
        if (d_ageCB.isSelected()) {
          lhs.add(4);
        }

        return new DropletColoring(lhs);
      }
      else {
        return null;
      }      
    }
  }



  /**
   * Wraps the ColorPanel under a "Color" title; the generic, fuel and water tab sets all share
   * this one instance.
   */
  private class DropletsPanel extends guiPanel {
    private ColorPanel d_colorPanel;

    public DropletsPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_colorPanel = new ColorPanel();

      TitleSeparator ts1 = new TitleSeparator(Intl.__("Color"));

      GridBagUtil.add(this, ts1, 0, iRow++, 1, 1, 12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_colorPanel, 0, iRow++, 1, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      // build a glue
      GridBagUtil.addGlue(this);
    }

    public void loadColorPanel(IColoring ic) {
      d_colorPanel.loadData(ic);
    }

    public IColoring saveIColoring() {
      return d_colorPanel.saveData();
    }
   }

  /**
   * Holds the median diameter and a choice between a constant and a Rosin-Rammler distribution.
   * For Rosin-Rammler it adds a gamma value and minimum and maximum diameters. All diameters use
   * the unit system's DIAMETER unit.
   */
  private class SizeDistPanel extends guiPanel {
    private guiConstUnitDoubleField d_medianDiam;
    private guiRadioButton          d_constantRB;
    private guiRadioButton          d_rosinRB;
    private guiDoubleField          d_dist;
    private guiConstUnitDoubleField d_minDiam;
    private guiConstUnitDoubleField d_maxDiam;

    public SizeDistPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      Unit lengthUnit = d_currentUS.getUnit(UnitSystem.DIAMETER);
      d_medianDiam = new guiConstUnitDoubleField(lengthUnit);
      d_constantRB = new guiRadioButton(Intl.__("Constant"));
      d_rosinRB = new guiRadioButton(Intl.__("Rosin-Rammler"));
      d_dist = new guiDoubleField();
      d_minDiam = new guiConstUnitDoubleField(lengthUnit);
      d_maxDiam = new guiConstUnitDoubleField(lengthUnit);
      // Only the maximum may be left empty; getMaxDiam turns an empty maximum into positive
      // infinity.
      d_maxDiam.setEmptyAllowed(true);
      
      // all diameters must be above zero
      UnitDoubleVR vr = UnitDoubleVR.above(0.0, lengthUnit, false);
      d_medianDiam.setValueRange(vr);
      d_minDiam.setValueRange(vr);
      d_maxDiam.setValueRange(vr);

      guiLabel medianDiam = new guiLabel(Intl.__("Median Diameter:"));
      guiLabel medianUnit = new guiLabel(lengthUnit.toString());
      guiLabel dist = new guiLabel(Intl.__("Distribution (gamma)") + ":");
      guiLabel minDiam = new guiLabel(Intl.__("Minimum Diameter:"));
      guiLabel maxDiam = new guiLabel(Intl.__("Maximum Diameter:"));
      guiLabel minUnit = new guiLabel(lengthUnit.toString());
      guiLabel maxUnit = new guiLabel(lengthUnit.toString());

      ButtonGroup bg = new ButtonGroup();
      bg.add(d_constantRB);
      bg.add(d_rosinRB);
      LinkStatus.link(d_rosinRB, new Component[] { dist, d_dist,
                                                   minDiam, d_minDiam, minUnit, 
                                                   maxDiam, d_maxDiam, maxUnit });

      // make a fields type panel
      guiPanel fPanel = new guiPanel(new GridBagLayout());
      GridBagUtil.add(fPanel, medianDiam, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_medianDiam, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, medianUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_constantRB, 0, iRow++, 1,1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_rosinRB, 0, iRow++, 1,1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, dist, 0, iRow,1,1, 0,18, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_dist, 1, iRow++, 1,1, 0,0, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, minDiam, 0, iRow,1,1, 0,18, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_minDiam, 1, iRow, 1, 1, 0,0, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, minUnit, 2, iRow++, 1, 1, 0,0, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, maxDiam, 0, iRow,1,1, 0,18, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, d_maxDiam, 1, iRow, 1, 1, 0,0, 6, 12, 0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(fPanel, maxUnit, 2, iRow++, 1, 1, 0,0, 6, 12, 0,0,0, GridBagConstraints.WEST);

      GridBagUtil.addGlue(fPanel);

      GridBagUtil.add(this, fPanel, 0,0,1, 1, 12,12, 0,0, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
    }

    // an empty maximum diameter means no upper limit
    private UnitDouble getMaxDiam() {
      UnitDouble ud = d_maxDiam.getValue();
      if (ud != null) {
        return ud;
      }
      // An empty maximum becomes positive infinity, so the min/max check in validateData passes
      // for any minimum and the saved RosinRammler has no upper limit. The DIAMETER type must match
      // the one given to getUnit in the constructor.
      return SIUS.newud(Double.POSITIVE_INFINITY, UnitSystem.DIAMETER);
    }

    /**
     * Runs the inherited field validation first, then the cross-field check. On failure it shows
     * an error dialog, moves focus to the minimum field and returns false.
     */
    public boolean validateData() {
      if (!super.validateData()) return false;

      // check to make sure min <= max diam
      int cmp = getMaxDiam().compareTo(d_minDiam.getValue());
      if (cmp < 0) {
        JOptionPane.showMessageDialog(ParticleParamPanel.this, 
                      Intl.__("The minimum diameter must be less than or equal to the " +
                              "maximum diameter."),
                      Intl.__("Diameter Range Error"),
                      JOptionPane.ERROR_MESSAGE);
        d_minDiam.grabFocus();
        return false;
      }

      return true;
    }

    /**
     * The Rosin-Rammler fields always receive a default RosinRammler's values and are overwritten
     * only when sd is Rosin-Rammler. Switching a constant distribution to Rosin-Rammler therefore
     * shows defaults rather than values left from an earlier particle.
     */
    public void loadData(SizeDistribution sd) {
      // initialize the default options
      SizeDistribution defSD = new SizeDistribution();
      d_medianDiam.setValue(defSD.d_medianDiameter);
      // Which radio button starts selected follows SizeDistribution's default type rather than
      // being fixed here.
      if (defSD.d_type instanceof SizeDistribution.Constant) {
        d_constantRB.setSelected(true);
      }
      else {
        d_rosinRB.setSelected(true);
      }
      SizeDistribution.RosinRammler rr = new SizeDistribution.RosinRammler();
      d_dist.setValue(rr.d_gammaD);
      d_minDiam.setValue(rr.d_minDiameter);
      d_maxDiam.setValue(rr.d_maxDiameter);

      // Only load if there is data
      if (sd == null) {
        return;
      }

      d_medianDiam.setValue(sd.d_medianDiameter);
      if (sd.d_type instanceof SizeDistribution.Constant) {
        d_constantRB.setSelected(true);
      }
      else {
        // Any type other than Constant is taken to be RosinRammler; another Type subclass would
        // throw ClassCastException here.
        SizeDistribution.RosinRammler r = (SizeDistribution.RosinRammler)sd.d_type;
        d_rosinRB.setSelected(true);
        d_dist.setValue(r.d_gammaD);
        d_minDiam.setValue(r.d_minDiameter);
        d_maxDiam.setValue(r.d_maxDiameter);
      }
    }

    /**
     * Constant ignores the gamma and diameter-limit fields. Rosin-Rammler reads them, with
     * getMaxDiam replacing an empty maximum by positive infinity.
     */
    public SizeDistribution saveData() {
      SizeDistribution.Type type = null;
      if (d_constantRB.isSelected()) {
        type = new SizeDistribution.Constant();
      }
      else {      
        type = new SizeDistribution.RosinRammler(d_dist.getValue(), 
                                                 d_minDiam.getValue(), 
                                                 getMaxDiam());
      }
      return new SizeDistribution(d_medianDiam.getValue(), type);
    }
  }

  /**
   * Places a droplets-per-second row on top of an OutputPanel's duration, interval and sampling
   * rows.
   */
  private class InjectionPanel extends guiPanel {
    private OutputPanel d_outputPanel;
    private guiIntField   d_injRate;

    public InjectionPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;

      d_outputPanel = new OutputPanel();
      d_injRate     = new guiIntField();

      guiLabel injRate = new guiLabel(Intl.__("Droplets per Second") + ":");
      guiLabel injPerSecUnit = new guiLabel(Intl.__("Droplets/s"));

      // These go into row 0 of the output panel, which OutputPanel leaves free by starting its own
      // rows at 1, so the rate row shares the columns of the rows beneath it.
      GridBagUtil.add(d_outputPanel, injRate, 0,0, 1, 1, 0,0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(d_outputPanel, d_injRate, 1,0, 1, 1, 0,0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(d_outputPanel, injPerSecUnit, 2,0, 1, 1, 0,0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_outputPanel, 0, iRow++, 3, 1, 12, 12, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.addGlue(this);
    }

    public void loadOutput(Output o) {
      d_outputPanel.loadData(o);
    }
    /**
     * With useDefault true the rate comes from a new GenericPartDesc's default and iInjPerSec is
     * ignored; clearPanels calls it this way with 0.
     */
    public void loadInjRate(int iInjPerSec, boolean useDefault) {
      if (useDefault) {
        GenericPartDesc gpd = new GenericPartDesc();
        d_injRate.setValue(gpd.d_dropsPerSec);
      }
      else {
        d_injRate.setValue(iInjPerSec);
      }
    }

    public Output saveOutput() {
      return d_outputPanel.saveData();
    }
    public int saveInjRate() {
      return d_injRate.getValue();
    }

  }

  /**
   * Holds duration and insertion interval, both in the unit system's time unit, and an integer
   * sampling factor. The injection tab and the tracer tab each own a separate instance.
   */
  private class OutputPanel extends guiPanel {
    private guiConstUnitDoubleField d_duration;
    private guiConstUnitDoubleField d_dtInsert;
    private guiIntField          d_samplingFactor;

    public OutputPanel() {
      setLayout(new GridBagLayout());
      // Row 0 is left free so that InjectionPanel can add its rate row above these rows.
      int iRow = 1;

      d_duration = new guiConstUnitDoubleField(d_currentUS.getTimeUnit());
      d_dtInsert = new guiConstUnitDoubleField(d_currentUS.getTimeUnit());
      d_samplingFactor = new guiIntField();

      guiLabel duration = new guiLabel(Intl.__("Duration:"));
      guiLabel dtInsert = new guiLabel(Intl.__("Insertion Interval") + ":");
      guiLabel sampling = new guiLabel(Intl.__("Sampling Factor") + ":");

      guiLabel durationUnit = new guiLabel(d_currentUS.getTimeUnit().toString());
      guiLabel dtInsertUnit = new guiLabel(d_currentUS.getTimeUnit().toString());

      GridBagUtil.add(this, duration, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_duration, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, durationUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, dtInsert, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_dtInsert, 1, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, dtInsertUnit, 2, iRow++, 1, 1, 0, 0, 6, 12, 0,0, 0, GridBagConstraints.WEST);

      GridBagUtil.add(this, sampling, 0, iRow, 1, 1, 0, 0, 6, 12, 0,0, 0,GridBagConstraints.WEST);
      GridBagUtil.add(this, d_samplingFactor, 1, iRow++, 1, 1, 0, 0, 6, 12, 0,0,0, GridBagConstraints.WEST);

      // build a glue
      GridBagUtil.addGlue(this);
    }

    /**
     * The duration field maps to the Output's d_age. Defaults are written first, so a null
     * argument keeps them.
     */
    public void loadData(Output o) {
      // Default options
      Output defaultO = new Output();
      d_duration.setValue(defaultO.d_age);
      d_dtInsert.setValue(defaultO.d_dtInsert);
      d_samplingFactor.setValue(defaultO.d_samplingFactor);

      // Only load output if there is an output
      if (o==null) {
        return;
      }

      d_duration.setValue(o.d_age);
      d_dtInsert.setValue(o.d_dtInsert);
      d_samplingFactor.setValue(o.d_samplingFactor);
    }

    /**
     * The constructor arguments are, in order, the duration (stored as d_age), the insertion
     * interval and the sampling factor.
     */
    public Output saveData() {
      return new Output(d_duration.getValue(), d_dtInsert.getValue(), d_samplingFactor.getValue());
    }
  }

  /**
   * Forms the Properties tab for a massless tracer: an optional color switched on by a checkbox,
   * and its own output settings.
   */
  private class TracerPropsPanel extends guiPanel {
    private OutputPanel d_outputPanel;
    private ColorButton   d_colorButton;
    private guiCheckBox   d_colorCB;

    public TracerPropsPanel() {
      setLayout(new GridBagLayout());
      int iRow = 0;
      d_outputPanel = new OutputPanel();
      d_colorButton = new ColorButton();
      d_colorCB = new guiCheckBox(Intl.__("Color") + ":");

      TitleSeparator ts1 = new TitleSeparator(Intl.__("Injection"));

      GridBagUtil.add(this, d_colorCB, 0, iRow, 1, 1, 12, 12, 6, 12,0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_colorButton, 1, iRow++, 1, 1, 12, 12, 6, 12,0,0,0, GridBagConstraints.WEST);
      GridBagUtil.add(this, ts1, 0, iRow++, 2, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_outputPanel, 0, iRow++, 2, 1, 0, 30, 6, 12, 0,0, 0, GridBagConstraints.WEST);
      GridBagUtil.addGlue(this);

      // link the checkbox and color button
      LinkStatus.link(d_colorCB, new Component[] { d_colorButton });
    }

    /**
     * Defaults come from a new TracerPartDesc. When its color is null, the button shows the panel
     * background and the checkbox is cleared.
     */
    public void loadData(TracerPartDesc tpd) {
      // set the defaults
      TracerPartDesc defTPD = new TracerPartDesc();
      if (defTPD.d_color != null) {
        d_colorButton.setColor(defTPD.d_color);
        d_colorCB.setSelected(true);
      }
      else {
        d_colorButton.setColor(this.getBackground());
        d_colorCB.setSelected(false);
      }
      d_outputPanel.loadData(defTPD.d_output);

      // return if this particle has no data
      // defaults should have been loaded above
      if (tpd == null) {
        return;
      }

      // A tracer without a color clears the checkbox but leaves the button showing the default
      // color or background set above, so checking the box again shows that color.
      if (tpd.d_color != null) {
        d_colorButton.setColor(tpd.d_color);
        d_colorCB.setSelected(true);
      }
      else {
        d_colorCB.setSelected(false);
      }

      d_outputPanel.loadData(tpd.d_output);
    }

    /**
     * The color is saved only while the checkbox is checked; otherwise the description gets a null
     * color, which loadData reads back as unchecked.
     */
    public TracerPartDesc saveData() {
      Color c = null;
      if (d_colorCB.isSelected()) {
        c = d_colorButton.getColor();
      }
      return new TracerPartDesc(c, d_outputPanel.saveData());
    }
  }
}
