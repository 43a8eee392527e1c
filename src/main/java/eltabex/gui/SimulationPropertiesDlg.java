/*
 * Builds a tabbed Swing dialog that edits the simulation parameter set held by the application's
 * mediator. Above the tabs sits a title field, and the tabs cover time, output, environment,
 * particles, simulator, radiation and miscellaneous settings. Each inner panel reads its section
 * of SimParams in loadData, which the constructor calls once every panel exists, and writes it
 * back in saveData, which the dialog's saveData calls for all seven in turn. Most optional
 * settings pair a checkbox with a field. Loading checks the box when the stored value differs from
 * a freshly constructed SimParams, and saving stores either the field value or that fresh object's
 * value.
 */
package eltabex.gui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.measure.Measurement;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiValueField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

/**
 * Eltabex user-interface dialog for general simulation properties
 */
public class SimulationPropertiesDlg extends guiDialog {


    /**
     * Mediator taken from the running application. It is handed to every panel, and all of them
     * read and write the same SimParams through its getSimParams().
     */
    private final PyroMod               d_mediator;
    /**
     * Content pane supplied by the base dialog. The title row and the tab pane are laid out in it
     * with a GridBagLayout set in the constructor.
     */
    private final guiPanel              d_dlgPanel;
    /**
     * Each panel wrapper builds its own widgets and exposes the component shown in its tab through
     * getPanel(). The wrapper object itself is not placed in the dialog.
     */
    private final TimePanel             d_timePanel;
    private final EnvironmentPanel      d_envPanel;
    private final ParticlePanel         d_particlePanel;
    private final SimulatorPanel        d_simPanel;
    private final RadPanel              d_radPanel;
    private final OutputPanel           d_outputPanel;
    private final MiscPanel             d_miscPanel;
    /**
     * Free-text simulation title. saveData trims it and stores null for a blank entry, and
     * loadData copies in a non-null stored title.
     */
    private final guiTextField          d_tfSimTitle;


    /**
     * Constructor
     */
    public SimulationPropertiesDlg (JFrame parent)
    {
        // The dialog title is passed through Intl for translation. The third argument is handed to
        // the base dialog unchanged.
        super (parent, Intl.__("Simulation Parameters"), 9); //NOI18N

        // The cast requires the running application to be an EltaBex instance, or a
        // ClassCastException is raised here before any widget is built.
        d_mediator = ((EltaBex) Application.getApp()).getMediator();
        d_dlgPanel = getDialogPane();
        // Replacing the layout of the base dialog's pane lets the title row and the tab pane share
        // one grid.
        d_dlgPanel.setLayout (new GridBagLayout());

        // All seven panels are created before any of them loads data. The values the user sees are
        // filled in by the loadData calls at the end of this constructor.
        d_timePanel = new TimePanel (d_mediator);
        d_envPanel = new EnvironmentPanel (d_mediator);
        d_particlePanel = new ParticlePanel (d_mediator);
        d_simPanel = new SimulatorPanel (d_mediator);
        d_radPanel = new RadPanel (d_mediator);
        d_outputPanel = new OutputPanel (d_mediator);
        d_miscPanel = new MiscPanel (d_mediator);
        d_tfSimTitle = new guiTextField();

        // The tab order here is what the user sees. It differs from the order of the fields and of
        // the loadData calls, which does not matter because no widget is shared between panels.
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.addTab (Intl.__("Time"), d_timePanel.getPanel()); //NOI18N
        tabPanel.addTab (Intl.__("Output"), d_outputPanel.getPanel()); //NOI18N
        tabPanel.addTab (Intl.__("Environment"), d_envPanel.getPanel());//NOI18N
        tabPanel.addTab (Intl.__("Particles"), d_particlePanel.getPanel()); // NOI18N
        tabPanel.addTab (Intl.__("Simulator"), d_simPanel.getPanel());//NOI18N
        tabPanel.addTab (Intl.__("Radiation"), d_radPanel.getPanel());//NOI18N
        tabPanel.addTab (Intl.__("Misc."), d_miscPanel.getPanel());//NOI18N

        // Only the width is forced, to 280 pixels. The height is taken from the text field's own
        // preferred size, so the row keeps its natural height.
        Dimension dim = d_tfSimTitle.getPreferredSize();
        d_tfSimTitle.setPreferredSize (new Dimension (280, dim.height));

        // Row 0 holds the title label and the title field. Row 1 holds the tab pane, which spans
        // both columns.
        int row = 0;
        guiLabel titleLabel = new guiLabel (Intl.__("Simulation Title") + ":"); // NOI18N
        GridBagUtil.add (d_dlgPanel, titleLabel,
                        0, row, 1, 1, 0, 0,
                        6, 12, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add (d_dlgPanel, d_tfSimTitle,
                        1, row, 1, 1, 0, 0,
                        6, 0, GridBagConstraints.HORIZONTAL,
                        1.0, 0.0, GridBagConstraints.WEST);

        row++;
        // The tab pane is given BOTH fill and full weight in both directions. When the dialog is
        // resized, extra space therefore goes to the tabs rather than to the title row.
        GridBagUtil.add (d_dlgPanel, tabPanel,
                        0, row, 2, 1, 0, 0,
                        0, 0, GridBagConstraints.BOTH,
                        1.0, 1.0, GridBagConstraints.WEST);

        // Loading runs after the layout is complete, so every widget the panels touch already
        // exists. The dialog's own loadData, which handles only the title, runs last.
        d_timePanel.loadData();
        d_envPanel.loadData();
        d_particlePanel.loadData();
        d_simPanel.loadData();
        d_radPanel.loadData();
        d_outputPanel.loadData();
        d_miscPanel.loadData();
        loadData();
    }


    private void addDefault () { }

    /**
     * Writes the title and then delegates to every panel. No validation happens here; validateData
     * is a separate step.
     */
    public void saveData ()
    {
        // The values are written into the mediator's live SimParams. If a later panel throws, the
        // title and the panels saved before it have already been stored.
        SimParams pm = d_mediator.getSimParams();
            //JOBTITLE
        String title = d_tfSimTitle.getText();
        // Null and whitespace-only titles both clear the job title. For example, "  Run A  " is
        // stored as "Run A", while "   " trims to an empty string and is stored as null.
        if (title!=null){
            title = title.trim();
            if (!title.equals("")){
                pm.setJobTitle (title);
            } else {
                pm.setJobTitle(null);
            }
        }else{
            pm.setJobTitle(null);
        }

        // Each panel writes through a different SimParams section getter: time, environment,
        // particles, calculations, radiation transport, file output and misc.
        d_timePanel.saveData();
        d_envPanel.saveData();
        d_particlePanel.saveData();
        d_simPanel.saveData();
        d_radPanel.saveData();
        d_outputPanel.saveData();
        d_miscPanel.saveData();

    }


        //JOBTITLE
    private void loadData ()
    {
        // Only a non-null stored title is copied into the field. With a null title, the field
        // keeps whatever text it already holds.
        SimParams pm = d_mediator.getSimParams();
        String title = pm.getJobTitle();
        if (title!=null){
            d_tfSimTitle.setText(title);
        }
    }

    /**
     * Stops at the first failing check. The inherited validation runs first, and the simulator
     * panel's min/max check runs only if that passes. No other panel adds a check here.
     */
    @Override
    public boolean validateData()
    {
        if (!super.validateData()){
            return false;
        }

        if (!d_simPanel.validateData()){
            return false;
        }
        return true;
    }


    /**
     * This is the listener for the checkboxes
     */
    public class CheckedListener implements ActionListener
    {
        /**
         * Field that receives focus when the linked checkbox is clicked. It is fixed at
         * construction.
         */
        private guiValueField d_field;
        /**
         * Constructor for this one.
         */
        public CheckedListener (guiValueField field)
        {
            d_field = field;
        }

        /**
         * Every checkbox-and-field pair in the dialog uses this listener, and a click moves
         * keyboard focus to the linked field. An action event fires whether the box is being
         * checked or cleared, so focus moves either way. For vector inputs, the listener is given
         * the X component field.
         */
        @Override
        public void actionPerformed (ActionEvent ev)
        {
                //move the focus to the field linked to the checkbox
            d_field.requestFocusInWindow();
        }
    }



    /**
     * Inner class of SimulationPropertiesDlg for the miscellaneous
     * settings of the sim params
     */
    private class MiscPanel extends guiPanel
    {
        /**
         * Mediator used both to read current misc settings and to reach the surface manager when
         * building reference SimParams objects.
         */
        private final PyroMod                  d_pyroMod;
        private final UnitSystem                d_system;
        /**
         * Component shown in the Misc. tab. d_texpan below is a nested grid holding the three
         * texture-origin rows, so the origin checkbox can govern them as one block.
         */
        private final guiPanel                    d_miscPanel;
        private final JPanel                    d_texpan;

        private final guiLabel                    d_defMatComboL;
        /**
         * Combo of surfaces, built from the mediator's surface manager and the current default
         * surface.
         */
        private final guiComboBox<Surface>        d_surfCombo;
        private final guiCheckBox                 d_cbForceMixFrac;
        /**
         * Checked means the stored texture origin is taken from the three fields below. Cleared
         * means the reference origin is stored.
         */
        private final guiCheckBox                 d_cbTexOrigin;
        /**
         * Texture origin components are entered in the unit system's length unit and combined into
         * one UnitPoint3D on save.
         */
        private final guiDoubleField              d_dfTexOriginX;
        private final guiDoubleField              d_dfTexOriginY;
        private final guiDoubleField              d_dfTexOriginZ;

        /**
         * Length unit read once at construction. The same unit is used for the unit labels, for
         * converting the stored origin into the fields, and for tagging the point built on save.
         */
        private final Unit                      d_lengthUnit;

        /**
         * Constructor
         */
        public MiscPanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            // The unit system is fetched from the application once. All conversions in this panel
            // use the units it reports at that moment.
            d_system = ((EltaBex) Application.getApp()).getUnitSystem();
            // The current misc settings seed the surface combo and the origin fields here.
            // loadData later refreshes them from the same section.
            SimParams.Misc misc = d_pyroMod.getSimParams().getMisc();

            d_texpan = new JPanel (new GridBagLayout());
            d_miscPanel = new guiPanel();

            d_defMatComboL = new guiLabel (Intl.__("Default Surface Type"));//NOI18N
            d_cbForceMixFrac = new guiCheckBox (Intl.__("Force the Mixture Fraction Model (If Needed)"));//NOI18N
            d_cbTexOrigin = new guiCheckBox (Intl.__("Specify Texture Origin"));//NOI18N
            d_surfCombo = new SurfaceComboBox (d_pyroMod.getSurfaceMgr(), misc.getSurfDefault());

            d_lengthUnit = d_system.getLengthUnit();

            // A throwaway six-column text field supplies a preferred size, so the three origin
            // fields come out equally narrow.
            JTextField tmp = new JTextField (6);
            d_dfTexOriginX = new guiDoubleField (misc.getTextureOrigin().x (d_lengthUnit));
            d_dfTexOriginY = new guiDoubleField (misc.getTextureOrigin().y (d_lengthUnit));
            d_dfTexOriginZ = new guiDoubleField (misc.getTextureOrigin().z (d_lengthUnit));
            d_dfTexOriginX.setPreferredSize (tmp.getPreferredSize());
            d_dfTexOriginY.setPreferredSize (tmp.getPreferredSize());
            d_dfTexOriginZ.setPreferredSize (tmp.getPreferredSize());

            // Clicking the origin checkbox sends focus to the X field, the first of the three.
            d_cbTexOrigin.addActionListener (new CheckedListener (d_dfTexOriginX));

            buildMiscPanel();
        }


        private void buildMiscPanel()
        {
            // Row 0 holds the surface label and combo, row 1 the mixture-fraction checkbox, and
            // row 2 the texture-origin checkbox with the nested origin grid beside it.
            d_miscPanel.setLayout (new GridBagLayout());

            int row = 0;

            GridBagUtil.add (d_miscPanel, d_defMatComboL,
                0, row, 1, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_miscPanel, d_surfCombo,
                1, row++, 2, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_miscPanel, d_cbForceMixFrac,
                0, row++, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_miscPanel, d_cbTexOrigin,
                0, row, 1, 1, 0, 12, 12, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            // Nested grid with one row per axis. Each row has an axis label in column 0, the value
            // field in column 1 and the length unit label in column 2.
            GridBagUtil.add (d_texpan, new guiLabel (Intl.__("X dir") + ":"),//NOI18N
                0, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_texpan, d_dfTexOriginX,
                1, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_texpan, new guiLabel (d_lengthUnit + ""),
                2, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_texpan, new guiLabel (Intl.__("Y dir") + ":"),//NOI18N
                0, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_texpan, d_dfTexOriginY,
                1, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_texpan, new guiLabel (d_lengthUnit + ""),
                2, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_texpan, new guiLabel (Intl.__("Z dir") + ":"),//NOI18N
                0, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_texpan, d_dfTexOriginZ,
                1, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_texpan, new guiLabel (d_lengthUnit + ""),
                2, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            // The nested grid is added as a single component that starts on the checkbox's row and
            // spans three rows.
            GridBagUtil.add (d_miscPanel, d_texpan,
                1, row, 1, 3, 0, -6, 12, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.NORTHWEST);

            GridBagUtil.addGlue (d_miscPanel);

            // Linking the checkbox to d_texpan rather than to the individual fields lets one
            // checkbox govern the whole origin block, labels included.
            LinkStatus.link (d_cbTexOrigin, new Component[] {d_texpan});
        }


        /**
         * Writes the surface, the texture origin and the mixture-fraction flag into the live misc
         * section. A freshly constructed SimParams supplies the reference values for settings left
         * unchanged.
         */
        public void saveData()
        {
            SimParams.Misc misc = d_pyroMod.getSimParams().getMisc();
            // A new SimParams is built on each save just to read reference values, and it is not
            // kept.
            SimParams.Misc defMisc = new SimParams (d_pyroMod.getSurfaceMgr()).getMisc();

            Surface surf = d_surfCombo.getSelectedItem();
            // A null selection, or one equal to the reference surface, stores the reference
            // surface. Any other selection is stored as chosen.
            if (surf!=null && !surf.equals (defMisc.getSurfDefault())){
                misc.setSurfDefault (d_surfCombo.getSelectedItem());
            }else{
                misc.setSurfDefault (defMisc.getSurfDefault());
            }

            // The point is assembled from the fields in the length unit before the checkbox is
            // tested. It is stored only when the box is checked and the point differs from the
            // reference origin. For example, with the box checked and fields 1, 2 and 0, the
            // origin (1, 2, 0) is stored. With the box cleared, the reference origin is stored
            // whatever the fields hold.
            UnitPoint3D origin = new UnitPoint3D (d_dfTexOriginX.getValue().doubleValue(),
                                                  d_dfTexOriginY.getValue().doubleValue(),
                                                  d_dfTexOriginZ.getValue().doubleValue(),
                                                  d_lengthUnit);
            if (d_cbTexOrigin.isSelected() && !origin.equals (defMisc.getTextureOrigin())){
                misc.setTextureOrigin (origin);
            }else{
                misc.setTextureOrigin (defMisc.getTextureOrigin());
            }

            // The mixture-fraction flag has no reference comparison; the checkbox state is stored
            // directly.
            misc.setForceMixFracFlag (d_cbForceMixFrac.isSelected());
        }


        /**
         * Mirrors saveData. A stored value equal to the reference leaves the matching checkbox
         * cleared, so saving again without changes writes the same reference value back.
         */
        public void loadData()
        {
            SimParams.Misc misc = d_pyroMod.getSimParams().getMisc();

            Surface surf = misc.getSurfDefault();
            // A null default surface falls back to the mediator's default surface, so the combo
            // shows a selection even when the misc section holds none.
            if (surf!=null){
                d_surfCombo.setSelectedItem (surf);
            }else{
                d_surfCombo.setSelectedItem (d_pyroMod.getDefaultSurface());
            }

            UnitPoint3D origin = misc.getTextureOrigin();
            // The texture checkbox is checked only when an origin exists and differs from that of
            // a new SimParams. In that case the three fields are refreshed in the length unit;
            // otherwise the fields keep the values they already hold.
            if (origin!=null && !origin.equals (new SimParams (d_pyroMod.getSurfaceMgr()).getMisc().getTextureOrigin())){
                d_cbTexOrigin.setSelected (true);
                d_dfTexOriginX.setValue (origin.x (d_lengthUnit));
                d_dfTexOriginY.setValue (origin.y (d_lengthUnit));
                d_dfTexOriginZ.setValue (origin.z (d_lengthUnit));
            }else{
                d_cbTexOrigin.setSelected (false);
            }

            // The mixture-fraction checkbox mirrors the stored flag directly.
            d_cbForceMixFrac.setSelected (misc.getForceMixFracFlag());
        }


        public guiPanel getPanel()
        {
            return d_miscPanel;
        }


        public void setDefaults() { }
    }



    /**
     * Inner class of SimulationPropertiesDlg for setting the
     * Output field for the sim params
     */
    private class OutputPanel extends guiPanel
    {
        private final PyroMod                           d_pyroMod;
        private final UnitSystem                        d_system;

        /**
         * Component shown in the Output tab. All rows of this panel are added to it.
         */
        private final guiPanel                            d_outputPanel;
        private final guiPanel                            d_massPanel;
        private final guiPanel                            d_plotPanel;

        /**
         * Time unit shared by every write-interval field and its unit label.
         */
        private final Unit                              d_timeUnit;

        private final guiLabel                            d_timeLabel1;
        private final guiLabel                            d_timeLabel2;

            //these are for the miscellaneous output flags
        private final guiCheckBox                         d_cbSmokeView;
        /**
         * Stored as the limit-CSV-columns flag. Like the 3D smoke flag, it has no reference
         * comparison.
         */
        private final guiCheckBox                         d_cbColDumpLimit;
        private final guiCheckBox                         d_cbNumFrames;
        private final guiCheckBox                         d_cbSpeciesMassFile;
        private final guiCheckBox                         d_cbWritePlot3dFile;
        /**
         * Heading drawn above the per-file write-interval rows.
         */
        private final TitleSeparator                    d_fileWriteInterval;

        /**
         * Each of these checkboxes turns on a custom write interval for one output file type.
         * Cleared means the interval from a new SimParams is saved instead.
         */
        private final guiCheckBox                         d_cbBoundaryFile;
        private final guiCheckBox                         d_cbDeviceFiles;
        private final guiCheckBox                         d_cbHeatReleaseRateFiles;
        private final guiCheckBox                         d_cbIsofFiles;
        private final guiCheckBox                         d_cbMassFiles;
        private final guiCheckBox                         d_cbParticleFiles;
        private final guiCheckBox                         d_cbProfileDumpInterval;
        private final guiCheckBox                         d_cbRestartFile;
        private final guiCheckBox                         d_cbSliceFiles;
        private final guiCheckBox                         d_cbPlot3dFile;

        /**
         * Choice of smoke quantity, restricted by a filter built from
         * SimParams.FileOutput.isValidSmokeQuantity.
         */
        private final MeasurementComboBox               d_smokeQuantity;
        /**
         * Output frame count, bounded by SimParams.FileOutput.NUM_FRAMES_RANGE.
         */
        private final guiIntField                         d_ifNumFrames;

        /**
         * Interval fields carry their time unit and return UnitDouble values. These go straight
         * into the file-output setters, with no conversion in this panel.
         */
        private final guiConstUnitDoubleField             d_dfBoundaryFile;
        private final guiConstUnitDoubleField             d_dfDeviceFiles;
        private final guiConstUnitDoubleField             d_dfHeatReleaseRateFiles;
        private final guiConstUnitDoubleField             d_dfIsofFiles;
        private final guiConstUnitDoubleField             d_dfMassFiles;
        private final guiConstUnitDoubleField             d_dfParticleFiles;
        private final guiConstUnitDoubleField             d_dfProfileDumpInterval;
        private final guiConstUnitDoubleField             d_dfRestartFile;
        private final guiConstUnitDoubleField             d_dfSliceFiles;
        private final guiConstUnitDoubleField             d_dfPlot3dFile;



        /**
         * Constructor
         */
        public OutputPanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            // The unit system comes from the application; only its time unit is used in this
            // panel.
            d_system = ((EltaBex) Application.getApp()).getUnitSystem();

            d_outputPanel = new guiPanel();
            d_massPanel = new guiPanel();
            d_plotPanel = new guiPanel();

            //SETTING TIME UNITS FOR WRITE INTERVALS

            d_timeUnit = d_system.getTimeUnit();
            d_timeLabel1 = new guiLabel (d_timeUnit + "");
            d_timeLabel2 = new guiLabel (d_timeUnit + "");

                //SMOKEVIEW
            d_cbSmokeView = new guiCheckBox (Intl.__("Enable 3D Smoke Visualization"));//NOI18N
            d_cbColDumpLimit = new guiCheckBox (Intl.__("Limit Text Output to 255 Columns")); //NOI18N

                //NUMBER OF FRAMES
            d_cbNumFrames = new guiCheckBox (Intl.__("Number of Output Data Frames")+":"); // NOI18N

                //GAS SPECIES MASS FILE
            d_cbSpeciesMassFile = new guiCheckBox (Intl.__("Write Gas Species Mass File"));//NOI18N


             //PLOT3D
            d_cbWritePlot3dFile = new guiCheckBox (Intl.__("Write Plot3d XYZ File"));//NOI18N

                //WRITE INTERVALS
            d_fileWriteInterval = new TitleSeparator (Intl.__("Output File Write Intervals"));//NOI18N
            d_cbBoundaryFile = new guiCheckBox (Intl.__("Boundary")+":");//NOI18N
            d_cbDeviceFiles = new guiCheckBox (Intl.__("Device")+":");//NOI18N
            d_cbHeatReleaseRateFiles = new guiCheckBox (Intl.__("Heat Release Rate")+":");//NOI18N
            d_cbIsofFiles = new guiCheckBox (Intl.__("Isosurface")+":");//NOI18N
            d_cbParticleFiles = new guiCheckBox (Intl.__("Particles")+":");//NOI18N
            d_cbProfileDumpInterval = new guiCheckBox (Intl.__("Profile")+":");//NOI18N
            d_cbRestartFile = new guiCheckBox (Intl.__("Restart")+":");//NOI18N
            d_cbSliceFiles = new guiCheckBox (Intl.__("Slice")+":");//NOI18N
            d_cbPlot3dFile   = new guiCheckBox (Intl.__("Plot3D")+":");//NOI18N
            // This checkbox sets the write interval of the species mass file. It sits indented
            // under the species checkbox and is enabled only while that checkbox is checked.
            d_cbMassFiles = new guiCheckBox (Intl.__("Specify Write Interval") + ":"); // NOI18N

            // The current file-output settings seed only the frame count here. The interval fields
            // start without a value and are filled by loadData.
            SimParams params = d_pyroMod.getSimParams();
            SimParams.FileOutput fileOut = params.getFileOutput();

                //NUMBER OF FRAMES
            int numFrames = fileOut.getNumOutputFrames();
            // Starts at the stored frame count, within the allowed range.
            d_ifNumFrames = new guiIntField (numFrames,
                                                    SimParams.FileOutput.NUM_FRAMES_RANGE);

                //WRITE INTERVALS
            d_dfBoundaryFile = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            // All ten interval fields share TIME_RANGE_FILE_OUT as their allowed range.
            d_dfDeviceFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfHeatReleaseRateFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfIsofFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfParticleFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfProfileDumpInterval = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfRestartFile = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfSliceFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfMassFiles = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            d_dfPlot3dFile = new guiConstUnitDoubleField (d_timeUnit,
                                                    SimParams.FileOutput.TIME_RANGE_FILE_OUT);
            // Empty input is allowed on every interval field, so any of them may be left blank.
            d_dfBoundaryFile.setEmptyAllowed (true);
            d_dfDeviceFiles.setEmptyAllowed (true);
            d_dfHeatReleaseRateFiles.setEmptyAllowed (true);
            d_dfIsofFiles.setEmptyAllowed (true);
            d_dfParticleFiles.setEmptyAllowed (true);
            d_dfProfileDumpInterval.setEmptyAllowed (true);
            d_dfRestartFile.setEmptyAllowed (true);
            d_dfSliceFiles.setEmptyAllowed (true);
            d_dfMassFiles.setEmptyAllowed (true);
            d_dfPlot3dFile.setEmptyAllowed (true);

            // Keeps the mass-interval controls in line with the species mass file option. The
            // interval checkbox is usable only while that file is on, and its field only while
            // both are checked. Swing fires this listener on every selection change, including
            // programmatic setSelected calls that change the state.
            d_cbSpeciesMassFile.addItemListener (new ItemListener () {
                    @Override
                    public void itemStateChanged (ItemEvent ignored) {
                        d_cbMassFiles.setEnabled (d_cbSpeciesMassFile.isSelected());
                        d_dfMassFiles.setEnabled (d_cbMassFiles.isSelected() &&
                                                                    d_cbSpeciesMassFile.isSelected());
                    }
                });


            // Each checkbox focuses its own field when clicked.
            d_cbNumFrames.addActionListener (new CheckedListener (d_ifNumFrames));
            d_cbMassFiles.addActionListener (new CheckedListener (d_dfMassFiles));
            d_cbBoundaryFile.addActionListener (new CheckedListener (d_dfBoundaryFile));
            d_cbDeviceFiles.addActionListener (new CheckedListener (d_dfDeviceFiles));
            d_cbHeatReleaseRateFiles.addActionListener
                                    (new CheckedListener (d_dfHeatReleaseRateFiles));
            d_cbIsofFiles.addActionListener (new CheckedListener (d_dfIsofFiles));
            d_cbParticleFiles.addActionListener (new CheckedListener (d_dfParticleFiles));
            d_cbProfileDumpInterval.addActionListener (
                                                new CheckedListener (d_dfProfileDumpInterval));
            d_cbRestartFile.addActionListener (new CheckedListener (d_dfRestartFile));
            d_cbSliceFiles.addActionListener (new CheckedListener (d_dfSliceFiles));
            d_cbPlot3dFile.addActionListener (new CheckedListener (d_dfPlot3dFile));

            // Measurements come from the mediator. A translated text built from "Soot Mass
            // Fraction" and "Default" is passed along with them and a filter.
            d_smokeQuantity = new MeasurementComboBox ( d_pyroMod.getMeasurements(),
                        Intl.__("Soot Mass Fraction") + " (" + Intl.__("Default") + ")", //NOI18N
                                                        new IObjectFilter<Measurement>() {
                    @Override
                    public boolean shouldFilter (Measurement m) {
                        // shouldFilter is the inverse of the SimParams check. It returns false for
                        // a valid smoke quantity and true for any other measurement.
                        if (SimParams.FileOutput.isValidSmokeQuantity (m)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });


                //now build the panel
            buildOutputPanel();
        }


        /**
         * Lays out the general flags first, then the mass-interval row, then a heading, then one
         * row per file interval. Each interval row holds a checkbox, a field and a unit label, and
         * the row counter advances only after the row's last cell.
         */
        private void buildOutputPanel()
        {
            d_outputPanel.setLayout (new GridBagLayout());
            int row = 0;

            // Kept as a local variable but passed to LinkStatus at the end, so the label follows
            // the smoke checkbox together with the combo.
            guiLabel fileCondLabel
                            = new guiLabel (Intl.__("Smoke Quantity:")); //NOI18N

            GridBagUtil.add (d_outputPanel, d_cbSmokeView,
                                        0, row++, 1, 1,
                                        12, 12, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            // The smoke quantity row uses a larger left inset than the top-level checkboxes,
            // marking it as part of the smoke option.
            GridBagUtil.add (d_outputPanel, fileCondLabel,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_smokeQuantity, 1, row++, 2, 1,
                                        0, 0, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbColDumpLimit,
                                        0, row++, 1, 1,
                                        0, 12, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);


            GridBagUtil.add (d_outputPanel, d_cbNumFrames,
                                        0, row, 1, 1,
                                        0, 12, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_ifNumFrames,
                                        1, row++, 1, 1,
                                        0, 0, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);


            GridBagUtil.add (d_outputPanel, d_cbWritePlot3dFile,
                                        0, row++, 1, 1,
                                        0, 12, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);


            GridBagUtil.add (d_outputPanel, d_cbSpeciesMassFile,
                                        0, row++, 1, 1,
                                        0, 12, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);


            // Indented the same way as the smoke quantity row, because this row depends on the
            // species mass file checkbox just above.
            GridBagUtil.add (d_outputPanel, d_cbMassFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfMassFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            // The heading spans all three columns and fills horizontally.
            GridBagUtil.add (d_outputPanel, d_fileWriteInterval,
                                        0, row++, 3, 1,
                                        0, 12, 6, 0,
                                        GridBagConstraints.HORIZONTAL, 1.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbBoundaryFile,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfBoundaryFile,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbDeviceFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfDeviceFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbHeatReleaseRateFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfHeatReleaseRateFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbIsofFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfIsofFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbParticleFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfParticleFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbProfileDumpInterval,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfProfileDumpInterval,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbRestartFile,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfRestartFile,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbSliceFiles,
                                        0, row, 1, 1,
                                        0, 30, 6, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfSliceFiles,
                                        1, row, 1, 1,
                                        0, 0, 6, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 6, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.add (d_outputPanel, d_cbPlot3dFile,
                                        0, row, 1, 1,
                                        0, 30, 12, 12,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, d_dfPlot3dFile, 1, row, 1, 1,
                                        0, 0, 12, 3,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);
            GridBagUtil.add (d_outputPanel, new guiLabel (d_timeUnit + ""),
                                        2, row++, 1, 1,
                                        0, 3, 12, 0,
                                        GridBagConstraints.NONE, 0.0, 0.0,
                                        GridBagConstraints.WEST);

            GridBagUtil.addGlue (d_outputPanel);

            // Each interval checkbox governs its own field, and the frame count box governs the
            // frame field.
            LinkStatus.link (d_cbNumFrames, new Component[] {d_ifNumFrames});
            LinkStatus.link (d_cbBoundaryFile, new Component[] {d_dfBoundaryFile});
            LinkStatus.link (d_cbDeviceFiles, new Component[] {d_dfDeviceFiles});
            LinkStatus.link (d_cbHeatReleaseRateFiles, new Component[] {d_dfHeatReleaseRateFiles});
            LinkStatus.link (d_cbIsofFiles, new Component[] {d_dfIsofFiles});
            LinkStatus.link (d_cbMassFiles, new Component[] {d_dfMassFiles});
            LinkStatus.link (d_cbParticleFiles, new Component[] {d_dfParticleFiles});
            LinkStatus.link (d_cbPlot3dFile, new Component[] {d_dfPlot3dFile});
            LinkStatus.link (d_cbProfileDumpInterval, new Component[] {d_dfProfileDumpInterval});
            LinkStatus.link (d_cbRestartFile, new Component[] {d_dfRestartFile});
            LinkStatus.link (d_cbSliceFiles, new Component[] {d_dfSliceFiles});

            // The mass-interval checkbox follows the species mass file checkbox. The item listener
            // also sets its enabled state.
            LinkStatus.link (d_cbSpeciesMassFile, new Component[] {d_cbMassFiles});

            // The smoke quantity label and combo both follow the 3D smoke checkbox.
            LinkStatus.link (d_cbSmokeView, new Component[] {fileCondLabel, d_smokeQuantity});
        }


        /**
         *  Store the panel values in the simulation parameters
         */
        private void saveData()
        {
            // Writes every output option into the live file-output section. For each interval, a
            // checked box stores the field value and a cleared box stores the value of a new
            // SimParams.
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.FileOutput fmo = simParams.getFileOutput();
            SimParams defaults = new SimParams (d_pyroMod.getSurfaceMgr());
            // Reference values come from a SimParams built on this call. The smoke quantity just
            // below is stored from the combo selection with no comparison.
            SimParams.FileOutput defFmo = defaults.getFileOutput();

                //SMOKEVIEW
            fmo.setSmokeQuantity (d_smokeQuantity.getSelectedItem());

                //WRITE INTERVALS
            if (d_cbBoundaryFile.isSelected()){
                // For example, a checked box with 5 in the time field stores 5 of that unit. A
                // cleared box stores the reference interval even if the field holds 5.
                fmo.setDtBoundaryFile (d_dfBoundaryFile.getValue());
            }else{
                fmo.setDtBoundaryFile (defFmo.getDtBoundaryFile());
            }

            if (d_cbDeviceFiles.isSelected()){
                fmo.setDtDeviceFiles (d_dfDeviceFiles.getValue());
            }else{
                fmo.setDtDeviceFiles (defFmo.getDtDeviceFiles());
            }

            if (d_cbHeatReleaseRateFiles.isSelected()){
                fmo.setDtHeatReleaseRateFiles (d_dfHeatReleaseRateFiles.getValue());
            }else{
                fmo.setDtHeatReleaseRateFiles (defFmo.getDtHeatReleaseRateFiles());
            }

            if (d_cbIsofFiles.isSelected()){
                fmo.setDtIsofFiles (d_dfIsofFiles.getValue());
            }else{
                fmo.setDtIsofFiles (defFmo.getDtIsofFiles());
            }

            if (d_cbParticleFiles.isSelected()){
                fmo.setDtParticleFiles (d_dfParticleFiles.getValue());
            }else{
                fmo.setDtParticleFiles (defFmo.getDtParticleFiles());
            }

            if (d_cbSliceFiles.isSelected()){
                fmo.setDtSliceFiles (d_dfSliceFiles.getValue());
            }else{
                fmo.setDtSliceFiles (defFmo.getDtSliceFiles());
            }

            if (d_cbProfileDumpInterval.isSelected()){
                fmo.setDtProfileDumpInterval (d_dfProfileDumpInterval.getValue());
            }else{
                fmo.setDtProfileDumpInterval (defFmo.getDtProfileDumpInterval());
            }

            if (d_cbRestartFile.isSelected()){
                fmo.setDtRestartFile (d_dfRestartFile.getValue());
            }else{
                fmo.setDtRestartFile (defFmo.getDtRestartFile());
            }
            // The 3D smoke and column-limit flags are stored directly, with no reference
            // comparison.
            fmo.setVisualize3dSmoke (d_cbSmokeView.isSelected());
            fmo.setLimitCSVColumns (d_cbColDumpLimit.isSelected());

            // A checked box stores the frame field as an int; a cleared box stores the reference
            // count.
            if ( d_cbNumFrames.isSelected() ) {
                fmo.setNumOutputFrames (d_ifNumFrames.getValue().intValue());
            } else {
                fmo.setNumOutputFrames (defFmo.getNumOutputFrames());
            }
            // The species flag is saved before its interval. The interval is custom only when both
            // the species box and the interval box are checked, so turning the species file off
            // also resets its interval to the reference.
            fmo.setWriteSpeciesMassFile (d_cbSpeciesMassFile.isSelected());

            if ( d_cbSpeciesMassFile.isSelected() && d_cbMassFiles.isSelected() ){
                fmo.setDtMassFiles (d_dfMassFiles.getValue());
            } else {
                fmo.setDtMassFiles (defFmo.getDtMassFiles());
            }

            // The Plot3D XYZ flag and the Plot3D write interval are saved independently. The
            // interval follows its own checkbox, whether or not the XYZ file is written.
            fmo.setWritePlot3dXYZFile (d_cbWritePlot3dFile.isSelected());
            if ( d_cbPlot3dFile.isSelected() ){
                fmo.setDtPlot3dFile (d_dfPlot3dFile.getValue());
            } else {
                fmo.setDtPlot3dFile (defFmo.getDtPlot3dFile());
            }
        }


        /**
         * Fill the panel from the simulation parameters
         */
        private void loadData()
        {
            // Fills the panel from the live file-output section. Each interval field receives the
            // stored value even when it matches the reference. Its checkbox is checked only for a
            // non-null value that differs from that reference.
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.FileOutput fmo = simParams.getFileOutput();
            SimParams defaults = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.FileOutput defFmo = defaults.getFileOutput();



                //SMOKEVIEW
            d_cbSmokeView.setSelected (fmo.isVisualize3dSmoke());
            // Smoke checkbox and combo take the stored flag and quantity with no reference
            // comparison.
            d_smokeQuantity.setSelectedItem (fmo.getSmokeQuantity());

                //COLUMN OUTPUT LIMIT
            d_cbColDumpLimit.setSelected (fmo.isLimitCSVColumns());
            //NUMBER OF FRAMES
            int numFrames = fmo.getNumOutputFrames();
            // A frame count that differs from the reference checks the box and fills the field.
            // Otherwise the box is cleared and the field keeps its earlier value. For instance, a
            // stored count equal to the reference count leaves the box cleared.
            if ( numFrames != defFmo.getNumOutputFrames() ) {
                d_cbNumFrames.setSelected (true);
                d_ifNumFrames.setValue (numFrames);
            } else {
                d_cbNumFrames.setSelected (false);
            }

                //GAS SPECIES MASS FILE
            d_cbSpeciesMassFile.setSelected (fmo.isWriteSpeciesMassFile());
            // Enabled states are set explicitly because setSelected fires the item listener only
            // when the selection changes. If the species box already had the stored state, these
            // lines still bring the mass-interval controls in line. The mass-interval checkbox's
            // own selection is loaded further down.
            d_cbMassFiles.setEnabled (d_cbSpeciesMassFile.isSelected());
            d_dfMassFiles.setEnabled (d_cbMassFiles.isSelected() &&
                                                    d_cbSpeciesMassFile.isSelected());


                //PLOT3D
            d_cbWritePlot3dFile.setSelected (fmo.isWritePlot3dXYZFile());

                //WRITE INTERVALS

            UnitDouble dt = fmo.getDtBoundaryFile();
            // The field is filled before the test, so it shows the stored interval even when the
            // box stays cleared. A null interval leaves the box cleared.
            d_dfBoundaryFile.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtBoundaryFile()) ) {
                d_cbBoundaryFile.setSelected (true);
            } else {
                d_cbBoundaryFile.setSelected (false);
            }

            dt = fmo.getDtDeviceFiles();
            d_dfDeviceFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtDeviceFiles()) ) {
                d_cbDeviceFiles.setSelected (true);
            } else {
                d_cbDeviceFiles.setSelected (false);
            }

            dt = fmo.getDtHeatReleaseRateFiles();
            d_dfHeatReleaseRateFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtHeatReleaseRateFiles()) ) {
                d_cbHeatReleaseRateFiles.setSelected (true);
            } else {
                d_cbHeatReleaseRateFiles.setSelected (false);
            }

            dt = fmo.getDtIsofFiles();
            d_dfIsofFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtIsofFiles()) ) {
                d_cbIsofFiles.setSelected (true);
            } else {
                d_cbIsofFiles.setSelected (false);
            }

            // The mass interval is loaded like the others, after the enabled states above were
            // computed from the species checkbox.
            dt = fmo.getDtMassFiles();
            d_dfMassFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtMassFiles()) ) {
                d_cbMassFiles.setSelected (true);
            } else {
                d_cbMassFiles.setSelected (false);
            }

            dt = fmo.getDtParticleFiles();
            d_dfParticleFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtParticleFiles()) ) {
                d_cbParticleFiles.setSelected (true);
            } else {
                d_cbParticleFiles.setSelected (false);
            }

            // The Plot3D interval is read from its own getter, separate from the XYZ flag loaded
            // earlier.
            dt = fmo.getDtPlot3dFile();
            d_dfPlot3dFile.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtPlot3dFile()) ) {
                d_cbPlot3dFile.setSelected (true);
            } else {
                d_cbPlot3dFile.setSelected (false);
            }

            dt = fmo.getDtProfileDumpInterval();
            d_dfProfileDumpInterval.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtProfileDumpInterval()) ) {
                d_cbProfileDumpInterval.setSelected (true);
            } else {
                d_cbProfileDumpInterval.setSelected (false);
            }

            dt = fmo.getDtRestartFile();
            d_dfRestartFile.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtRestartFile()) ) {
                d_cbRestartFile.setSelected (true);
            } else {
                d_cbRestartFile.setSelected (false);
            }

            dt = fmo.getDtSliceFiles();
            d_dfSliceFiles.setValue (dt);
            if ( dt != null && !dt.equals (defFmo.getDtSliceFiles()) ) {
                d_cbSliceFiles.setSelected (true);
            } else {
                d_cbSliceFiles.setSelected (false);
            }

        }


        /**
         * Returns the component shown in the Output tab, not this wrapper object.
         */
        private guiPanel getPanel()
        {
            return d_outputPanel;
        }

    }






    /**
     * Inner class of SimulationPropertiesDlg for setting the
     * atmospheric properties for the sim params
     */
    private class EnvironmentPanel extends guiPanel
    {
        /**
         * Mediator used for the live environment section and for building reference SimParams.
         */
        private final PyroMod                  d_pyroMod;
        private final UnitSystem                d_system;
        private final guiPanel                    d_envPanel;
        /**
         * Nested grids for the wind and gravity vectors. Each one is linked to its checkbox as a
         * single unit.
         */
        private final JPanel                    d_velpan;
        private final JPanel                    d_gravpan;

        /**
         * One checkbox per optional environment setting. Checked means the field value is stored;
         * cleared means the reference value is stored.
         */
        private final guiCheckBox                 d_cbSpecTMPA;
        private final guiCheckBox                 d_cbSpecPRESSAMB;
        private final guiCheckBox                 d_cbAtmTempLapse;
        private final guiCheckBox                 d_cbRelHum;
        private final guiCheckBox                 d_cbSpecWIND;
        private final guiCheckBox                 d_cbSpecGravity;
        /**
         * Scalar and vector-component fields hold plain doubles in the unit system's units.
         * saveData wraps them back with the same unit.
         */
        private final guiDoubleField              d_dfTMPA;
        private final guiDoubleField              d_dfPRESSAMB;
        private final guiDoubleField              d_dfRelHum;
        private final guiDoubleField              d_dfU0;
        private final guiDoubleField              d_dfV0;
        private final guiDoubleField              d_dfW0;
        private final guiDoubleField              d_dfGvecX;
        private final guiDoubleField              d_dfGvecY;
        private final guiDoubleField              d_dfGvecZ;
        private final guiDoubleField              d_dfAtmTempLapse;

        /**
         * Units captured at construction. Values are converted into them for display and tagged
         * with them on save, so a value round-trips through the unit it was shown in.
         */
        private final Unit                      d_tempUnit;
        private final Unit                      d_velUnit;
        private final Unit                      d_pressUnit;
        private final Unit                      d_atmUnit;
        private final Unit                      d_accelUnit;

        /**
         * Constructor
         */
        public EnvironmentPanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            d_system = ((EltaBex) Application.getApp()).getUnitSystem();
            d_velpan = new JPanel (new GridBagLayout());
            d_gravpan = new JPanel (new GridBagLayout());

            d_envPanel = new guiPanel();

            d_cbSpecTMPA = new guiCheckBox (Intl.__("Ambient Temperature") + ":");//NOI18N
            d_cbSpecPRESSAMB = new guiCheckBox (Intl.__("Ambient Pressure")+ ":");//NOI18N
            d_cbAtmTempLapse = new guiCheckBox (Intl.__("Atmospheric Lapse Rate")+ ":");//NOI18N
            d_cbRelHum = new guiCheckBox (Intl.__("Relative Humidity") + ":");//NOI18N
            d_cbSpecWIND = new guiCheckBox (Intl.__("Initial Wind Velocity"));//NOI18N
            d_cbSpecGravity = new guiCheckBox (Intl.__("Specify Gravity"));//NOI18N

            d_tempUnit = d_system.getTempUnit();
            d_velUnit = d_system.getVelocityUnit();
            d_pressUnit = d_system.getAmbientPressureUnit();
            d_atmUnit = d_system.getAtmGradUnit();
            d_accelUnit = d_system.getAccelUnit();

            // The current environment seeds the fields below.
            SimParams.Environment atmParam = d_pyroMod.getSimParams().getEnvironment();

            // Fields start with the current values converted to display units. The temperature and
            // pressure ranges are converted too, so bounds are checked in the units the user
            // types.
            d_dfTMPA = new guiDoubleField (atmParam.getAmbTemp().getValue (d_tempUnit),
                    SimParams.Environment.TEMPERATURE_RANGE.getDoubleRange (d_tempUnit));
            d_dfPRESSAMB = new guiDoubleField (atmParam.getAmbPressure().getValue (d_pressUnit),
                    SimParams.Environment.AMBIENT_PRESSURE_RANGE.getDoubleRange (d_pressUnit));
            // The lapse rate field has no range passed in.
            d_dfAtmTempLapse = new guiDoubleField (atmParam.getAtmLapseRate().getValue (d_atmUnit));
            // Relative humidity is a plain double with no unit conversion. The row shows "%"
            // beside it.
            d_dfRelHum = new guiDoubleField (atmParam.getRelHumidity(),
                    SimParams.Environment.RELATIVE_HUMIDITY_RANGE);
            d_dfU0 = new guiDoubleField (atmParam.getAmbVel().x (d_velUnit));
            d_dfV0 = new guiDoubleField (atmParam.getAmbVel().y (d_velUnit));
            d_dfW0 = new guiDoubleField (atmParam.getAmbVel().z (d_velUnit));
            d_dfGvecX = new guiDoubleField (atmParam.getGravityAccel().x (d_accelUnit));
            d_dfGvecY = new guiDoubleField (atmParam.getGravityAccel().y (d_accelUnit));
            d_dfGvecZ = new guiDoubleField (atmParam.getGravityAccel().z (d_accelUnit));

            // Six-column reference width applied to the six vector component fields.
            JTextField tmp = new JTextField (6);
            d_dfU0.setPreferredSize (tmp.getPreferredSize());
            d_dfV0.setPreferredSize (tmp.getPreferredSize());
            d_dfW0.setPreferredSize (tmp.getPreferredSize());
            d_dfGvecX.setPreferredSize (tmp.getPreferredSize());
            d_dfGvecY.setPreferredSize (tmp.getPreferredSize());
            d_dfGvecZ.setPreferredSize (tmp.getPreferredSize());




            d_cbSpecTMPA.addActionListener (new CheckedListener (d_dfTMPA));
            d_cbSpecPRESSAMB.addActionListener (new CheckedListener (d_dfPRESSAMB));
            d_cbAtmTempLapse.addActionListener (new CheckedListener (d_dfAtmTempLapse));
            d_cbRelHum.addActionListener (new CheckedListener (d_dfRelHum));
            // Vector checkboxes send focus to their X component field.
            d_cbSpecWIND.addActionListener (new CheckedListener (d_dfU0));
            d_cbSpecGravity.addActionListener (new CheckedListener (d_dfGvecX));


            buildEnvironmentPanel();
        }


        //Set up the Atmospheric Conditions panel
        private void buildEnvironmentPanel()
        {
            // Rows run in this order: temperature, pressure, lapse rate and humidity, then the
            // wind checkbox with a three-row velocity grid, then the gravity checkbox with a
            // three-row gravity grid.
            d_envPanel.setLayout (new GridBagLayout());

            int row = 0;
            GridBagUtil.add (d_envPanel, d_cbSpecTMPA,
                    0, row, 1, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, d_dfTMPA,
                    1, row, 1, 1, 12, 0, 6, 3, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, new guiLabel (d_tempUnit + ""),
                    2, row++, 1, 1, 12, 3, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_envPanel, d_cbSpecPRESSAMB,
                    0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, d_dfPRESSAMB,
                    1, row, 1, 1, 0, 0, 6, 3, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, new guiLabel (d_pressUnit + ""),
                    2, row++, 1, 1, 0, 3, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_envPanel, d_cbAtmTempLapse,
                    0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, d_dfAtmTempLapse,
                    1, row, 1, 1, 0, 0, 6, 3, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, new guiLabel (d_atmUnit + ""),
                    2, row++, 1, 1, 0, 3, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_envPanel, d_cbRelHum,
                    0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, d_dfRelHum,
                    1, row, 1, 1, 0, 0, 6, 3, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_envPanel, new guiLabel ("%"),
                    2, row++, 1, 1, 0, 3, 6, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_envPanel, d_cbSpecWIND,
                    0, row, 1, 1, 0, 12, 6, 12,
                    GridBagConstraints.NONE, 0.0, 0.0,
                    GridBagConstraints.WEST);

            GridBagUtil.add (d_velpan, new guiLabel (Intl.__("X dir") + ":"),//NOI18N
                    0, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_velpan, d_dfU0,
                    1, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_velpan, new guiLabel (d_velUnit + ""),
                    2, 0, 1, 1, 3, 3, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_velpan, new guiLabel (Intl.__("Y dir") + ":"),//NOI18N
                    0, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_velpan, d_dfV0,
                    1, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_velpan, new guiLabel (d_velUnit + ""),
                    2, 1, 1, 1, 3, 3, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_velpan, new guiLabel (Intl.__("Z dir") + ":"),//NOI18N
                    0, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_velpan, d_dfW0, 1, 2, 1, 1, 3, 6, 3, 6,
                    GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_velpan, new guiLabel (d_velUnit + ""),
                    2, 2, 1, 1, 3, 3, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            // The velocity grid spans three rows starting on the wind checkbox row. The counter
            // then jumps by three so the gravity checkbox lands below the grid.
            GridBagUtil.add (d_envPanel, d_velpan,
                    1, row, 2, 3, 0, -12, 6, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.NORTHWEST);
            row = row + 3;

            GridBagUtil.add (d_envPanel, d_cbSpecGravity,
                    0, row, 1, 1, 0, 12, 12, 12, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);


            GridBagUtil.add (d_gravpan, new guiLabel (Intl.__("X dir") + ":"),//NOI18N
                    0, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_gravpan, d_dfGvecX, 1, 0, 1, 1, 3, 6, 3, 6,
                    GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_gravpan, new guiLabel (d_accelUnit + ""),
                    2, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_gravpan, new guiLabel (Intl.__("Y dir") + ":"),//NOI18N
                    0, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_gravpan, d_dfGvecY, 1, 1, 1, 1, 3, 6, 3, 6,
                    GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_gravpan, new guiLabel (d_accelUnit + ""),
                    2, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_gravpan, new guiLabel (Intl.__("Z dir") + ":"),
                    0, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_gravpan, d_dfGvecZ, 1, 2, 1, 1, 3, 6, 3, 6,
                    GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_gravpan, new guiLabel (d_accelUnit + ""),
                    2, 2, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_envPanel, d_gravpan,
                    1, row, 2, 3, 0, -12, 12, 6, GridBagConstraints.NONE,
                    0.0, 0.0, GridBagConstraints.NORTHWEST);

            GridBagUtil.addGlue (d_envPanel);


            // Scalar checkboxes govern single fields, while the wind and gravity checkboxes govern
            // their whole nested grids.
            LinkStatus.link (d_cbSpecTMPA, new Component[] {d_dfTMPA});
            LinkStatus.link (d_cbSpecPRESSAMB, new Component[] {d_dfPRESSAMB});
            LinkStatus.link (d_cbAtmTempLapse, new Component[] {d_dfAtmTempLapse});
            LinkStatus.link (d_cbRelHum, new Component[] {d_dfRelHum});
            LinkStatus.link (d_cbSpecWIND, new Component[] {d_velpan});
            LinkStatus.link (d_cbSpecGravity, new Component[] {d_gravpan});
        }


        /**
         * Each setting stores the field value in its display unit when its box is checked, or the
         * value from a new SimParams when it is cleared.
         */
        public void saveData()
        {
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.Environment env = simParams.getEnvironment();
            SimParams def = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Environment dfEnv = def.getEnvironment();

                //AMBIENT CONDITIONS
            if (d_cbAtmTempLapse.isSelected()){
                // The lapse rate is stored as a UnitDouble in the atmospheric gradient unit, the
                // same unit used to fill the field.
                env.setAtmLapseRate (new UnitDouble (d_dfAtmTempLapse.getValue().doubleValue(), d_atmUnit));
            }else{
                env.setAtmLapseRate (dfEnv.getAtmLapseRate());
            }
            if (d_cbSpecTMPA.isSelected()){
                // For example, if the field shows 20, the stored ambient temperature is 20 in the
                // unit system's temperature unit, with no conversion at this point.
                env.setAmbTemp (new UnitDouble (d_dfTMPA.getValue().doubleValue(),
                                                    d_tempUnit));
            }else{
                env.setAmbTemp (dfEnv.getAmbTemp());
            }

            if (d_cbSpecPRESSAMB.isSelected()){
                env.setAmbPressure (new UnitDouble (d_dfPRESSAMB.getValue().doubleValue(),
                                                    d_pressUnit));
            }else{
                env.setAmbPressure (dfEnv.getAmbPressure());
            }

            if (d_cbRelHum.isSelected()){
                // Humidity is stored as a bare double, matching how it is read back.
                env.setRelHumidity (d_dfRelHum.getValue().doubleValue());
            }else{
                env.setRelHumidity (dfEnv.getRelHumidity());
            }

            if (d_cbSpecWIND.isSelected()){
                // All three velocity components are read together. A cleared wind box replaces the
                // whole vector with the reference vector.
                env.setAmbVel (new UnitPoint3D (d_dfU0.getValue().doubleValue(),
                                                d_dfV0.getValue().doubleValue(),
                                                d_dfW0.getValue().doubleValue(),
                                                d_velUnit));
            }else{
                env.setAmbVel (dfEnv.getAmbVel());
            }

            if (d_cbSpecGravity.isSelected()){
                // Gravity follows the same rule as wind, with its components tagged in the
                // acceleration unit.
                env.setGravityAccel (new UnitPoint3D (d_dfGvecX.getValue().doubleValue(),
                                                      d_dfGvecY.getValue().doubleValue(),
                                                      d_dfGvecZ.getValue().doubleValue(),
                                                      d_accelUnit));
            }else{
                env.setGravityAccel (dfEnv.getGravityAccel());
            }

        }


        /**
         * Fill the panel from the environment held by the mediator
         */
        public void loadData()
        {
            // Checks each box when the stored value is non-null and not equal to the reference.
            // Only then are its fields refreshed, so an unchanged setting keeps what the fields
            // held from construction.
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.Environment env = simParams.getEnvironment();
            SimParams def = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Environment dfEnv = def.getEnvironment();

                //Atmospheric conditions
            UnitPoint3D pt;
            // Reused in turn for the lapse rate, temperature and pressure values.
            UnitDouble v;

            v = env.getAtmLapseRate();
            if (v!=null && !v.equals (dfEnv.getAtmLapseRate())){
                d_cbAtmTempLapse.setSelected (true);
                d_dfAtmTempLapse.setValue (v.getValue (d_atmUnit));
            }else{
                d_cbAtmTempLapse.setSelected (false);
            }

            pt = env.getAmbVel();
            // Vectors are compared as a whole. A single differing component is enough to check the
            // box and refresh all three fields.
            if (pt!=null && !pt.equals (dfEnv.getAmbVel())){
                d_dfU0.setValue (pt.x(d_velUnit));
                d_dfV0.setValue (pt.y(d_velUnit));
                d_dfW0.setValue (pt.z(d_velUnit));
                d_cbSpecWIND.setSelected (true);
            }else{
                d_cbSpecWIND.setSelected (false);
            }

            pt = env.getGravityAccel();
            if (pt!=null && !pt.equals (dfEnv.getGravityAccel())){
                d_dfGvecX.setValue (pt.x (d_accelUnit));
                d_dfGvecY.setValue (pt.y (d_accelUnit));
                d_dfGvecZ.setValue (pt.z (d_accelUnit));
                d_cbSpecGravity.setSelected (true);
            }else{
                d_cbSpecGravity.setSelected (false);
            }

            v = env.getAmbTemp();
            if (v!=null && !v.equals (dfEnv.getAmbTemp())){
                d_cbSpecTMPA.setSelected (true);
                d_dfTMPA.setValue (v.getValue (d_tempUnit));
            }else{
                d_cbSpecTMPA.setSelected (false);
            }

            v = env.getAmbPressure();
            if (v!=null && !v.equals (dfEnv.getAmbPressure())){
                d_cbSpecPRESSAMB.setSelected (true);
                d_dfPRESSAMB.setValue (v.getValue (d_pressUnit));
            }else{
                d_cbSpecPRESSAMB.setSelected (false);
            }

            double hum = env.getRelHumidity();
            double defHum = dfEnv.getRelHumidity();
            // Humidity uses exact double comparison. For instance, 40.0 against a reference of
            // 40.0 leaves the box cleared, while 40.000001 checks it.
            if ( hum != defHum ){
                d_cbRelHum.setSelected (true);
                d_dfRelHum.setValue (hum);
            }else{
                d_cbRelHum.setSelected (false);
            }
        }

        /**
         * Returns the component shown in the Environment tab.
         */
        public guiPanel getPanel()
        {
            return d_envPanel;
        }
    }








    /**
     * Inner class of SimulationPropertiesDlg for setting the
     * particle properties for the sim params
     */
    private class ParticlePanel extends guiPanel
    {

        private final PyroMod                  d_pyroMod;

        private final guiPanel                    d_partPanel;

        /**
         * The porous-floor checkbox maps straight to the stored flag. The max-particles checkbox
         * controls whether the limit field is used.
         */
        private final guiCheckBox                 d_cbPorousFloor;
        private final guiCheckBox                 d_cbMaxPartPerMesh;
        private final guiIntField                 d_ifMaxPartPerMesh;



        /**
         * Constructor
         */
        public ParticlePanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            d_partPanel = new guiPanel();

            d_cbMaxPartPerMesh = new guiCheckBox (Intl.__("Max Particles per Mesh")+":");//NOI18N
                //POROUSFLOOR
            d_cbPorousFloor = new guiCheckBox (Intl.__("Droplets Disappear at Floor"));//NOI18N
            // The max-particles field starts at the reference count from a new SimParams, not at
            // the current setting. loadData overwrites it when the current count differs.
            int maxPart = new SimParams (d_pyroMod.getSurfaceMgr()).getParticles().getMaxParticlesPerMesh();
            d_ifMaxPartPerMesh = new guiIntField (maxPart,
                    SimParams.Particles.MAX_PARTICLES_PER_MESH);

            d_cbMaxPartPerMesh.addActionListener (new CheckedListener (d_ifMaxPartPerMesh));

            buildParticlePanel();
        }


        /**
         * Row 0 holds the porous-floor checkbox; row 1 holds the max-particles checkbox and its
         * field.
         */
        private void buildParticlePanel()
        {
            d_partPanel.setLayout (new GridBagLayout());

            int row = 0;

            GridBagUtil.add (d_partPanel, d_cbPorousFloor,
                0, row++, 1, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_partPanel, d_cbMaxPartPerMesh,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_partPanel, d_ifMaxPartPerMesh,
                1, row++, 1, 1, 0, 0, 6, 3, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.NORTHWEST);

            GridBagUtil.addGlue (d_partPanel);

            LinkStatus.link (d_cbMaxPartPerMesh, new Component[] {d_ifMaxPartPerMesh});
        }


        public guiPanel getPanel()
        {
            return d_partPanel;
        }


        /**
         * The porous-floor flag is stored directly. The per-mesh particle limit follows the
         * checkbox rule, with a cleared box restoring the reference count.
         */
        public void saveData()
        {
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.Particles particles = simParams.getParticles();

                //POROUS FLOOR
            particles.setPourousFloor (d_cbPorousFloor.isSelected());

            if ( d_cbMaxPartPerMesh.isSelected() ) {
                particles.setMaxParticlesPerMesh (d_ifMaxPartPerMesh.getValue().intValue());
            } else {
                // The reference SimParams is built only on this path, when the limit is not taken
                // from the field.
                SimParams.Particles def = new SimParams (d_pyroMod.getSurfaceMgr()).getParticles();
                particles.setMaxParticlesPerMesh (def.getMaxParticlesPerMesh());
            }
        }


        public void loadData()
        {
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.Particles particles = simParams.getParticles();

                //POROUSFLOOR
            d_cbPorousFloor.setSelected (particles.isPourousFloor());

            // For instance, a stored limit of 500 against a reference of 1000 checks the box and
            // shows 500. Equal values leave the box cleared.
            int maxPart = particles.getMaxParticlesPerMesh();
            SimParams.Particles def = new SimParams (d_pyroMod.getSurfaceMgr()).getParticles();
            if ( maxPart != def.getMaxParticlesPerMesh() ) {
                d_cbMaxPartPerMesh.setSelected (true);
                d_ifMaxPartPerMesh.setValue (maxPart);
            } else {
                d_cbMaxPartPerMesh.setSelected (false);
            }
        }

    }






    /**
     * Inner class of SimulationPropertiesDlg for the time panel of the
     * simulation parameters
     */
    private class TimePanel extends guiPanel
    {

        private final PyroMod                  d_pyroMod;
        private final UnitSystem                d_system;
        /**
         * Component shown in the Time tab.
         */
        private final guiPanel                    d_timePanel;
        /**
         * Governs only the initial time step field. The start time, end time and wall increment
         * have no checkbox.
         */
        private final guiCheckBox                 d_cbSpecTimeStep;
        private final guiConstUnitDoubleField     d_dfStartTime;
        private final guiConstUnitDoubleField     d_dfEndTime;
        private final guiConstUnitDoubleField     d_dfTimeStep;
        /**
         * Wall update increment, shown with a "frames" label beside it.
         */
        private final guiIntField                 d_wallIncFld;
        private final Unit                      d_timeUnit;


        /**
         * Constructor
         */
        public TimePanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            d_system = ((EltaBex) Application.getApp()).getUnitSystem();

            d_timeUnit = d_system.getTimeUnit();
            // A bare SimParams.Time, not the mediator's, supplies only the initial start and stop
            // values. loadData replaces them.
            SimParams.Time timeParam = new SimParams.Time();

            d_timePanel = new guiPanel();

            d_cbSpecTimeStep = new guiCheckBox (Intl.__("Initial Time Step:"));//NOI18N
            d_dfEndTime = new guiConstUnitDoubleField (d_timeUnit, timeParam.getStopTime(),
                                                             SimParams.Time.TIME_RANGE);
            d_dfStartTime = new guiConstUnitDoubleField (d_timeUnit, timeParam.getStartTime(),
                                                        SimParams.Time.TIME_RANGE);
            // The initial time step field has no starting value and may be left empty.
            d_dfTimeStep = new guiConstUnitDoubleField (d_timeUnit,
                                                        SimParams.Time.TIME_STEP_RANGE);
            d_dfTimeStep.setEmptyAllowed (true);
            // Starts at 2 within WALL_INC_RANGE until loadData sets the stored increment.
            d_wallIncFld = new guiIntField (2, SimParams.Time.WALL_INC_RANGE);

            d_cbSpecTimeStep.addActionListener (new CheckedListener (d_dfTimeStep));


            buildTimePanel();
        }


        private void buildTimePanel()
        {

            // Four rows: start time, end time, the optional initial time step, and the wall
            // increment. Each row has a unit or "frames" label in column 2.
            d_timePanel.setLayout (new GridBagLayout());
            guiLabel startTimeLabel = new guiLabel (Intl.__("Start Time:"));
            guiLabel endTimeLabel = new guiLabel (Intl.__("End Time:"));
            guiLabel wallTimeLabel = new guiLabel (Intl.__("Wall Update Increment:"));
            guiLabel frameLabel = new guiLabel (Intl.__("frames"));

            int row = 0;

            GridBagUtil.add (d_timePanel, startTimeLabel,
                0, row, 1, 1, 12, 12, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, d_dfStartTime,
                1, row, 1, 1, 12, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, new guiLabel (d_timeUnit.toString()),
                2, row++, 1, 1, 12, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_timePanel, endTimeLabel,
                0, row, 1, 1, 0, 12, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, d_dfEndTime,
                1, row, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, new guiLabel (d_timeUnit.toString()),
                2, row++, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_timePanel, d_cbSpecTimeStep,
                0, row, 1, 1, 0, 12, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, d_dfTimeStep,
                1, row, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, new guiLabel (d_timeUnit.toString()),
                2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_timePanel, wallTimeLabel,
                0, row, 1, 1, 0, 12, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, d_wallIncFld,
                1, row, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_timePanel, frameLabel,
                2, row++, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.addGlue (d_timePanel);

            LinkStatus.link (d_cbSpecTimeStep, new Component[] {d_dfTimeStep});
        }


        /**
         * Start time, stop time and wall increment are written from their fields unconditionally.
         * Only the initial time step depends on its checkbox.
         */
        public void saveData()
        {
            SimParams.Time time =  d_pyroMod.getSimParams().getTime();
            SimParams simParams = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Time defultTim = simParams.getTime();

            time.setStartTime (d_dfStartTime.getValue());
            time.setStopTime (d_dfEndTime.getValue());
            // A checked box stores the field's UnitDouble, for example 0.01 of the time unit. A
            // cleared box stores the initial step of a new SimParams.
            if (d_cbSpecTimeStep.isSelected()){
                time.setInitTimeStep (d_dfTimeStep.getValue());
            }else{
                time.setInitTimeStep (defultTim.getInitTimeStep());
            }
            time.setWallIncrement (d_wallIncFld.getValue().intValue());
        }


        /**
         * Start, stop and wall increment are copied in directly. The initial step also decides the
         * checkbox.
         */
        public void loadData()
        {
            SimParams.Time time =  d_pyroMod.getSimParams().getTime();
            SimParams simParams = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Time defultTim = simParams.getTime();

            d_dfStartTime.setValue (time.getStartTime());
            d_dfEndTime.setValue (time.getStopTime());
            UnitDouble  val = time.getInitTimeStep();
            // The step field shows the stored value, which may be null, before the checkbox is
            // decided. A null step, or one equal to the reference, leaves the box cleared.
            d_dfTimeStep.setValue (val);
            if (val!=null && !val.equals (defultTim.getInitTimeStep())){
                d_cbSpecTimeStep.setSelected (true);
            }else{
                d_cbSpecTimeStep.setSelected (false);
            }
            d_wallIncFld.setValue (time.getWallIncrement());
        }


        public guiPanel getPanel()
        {
            return d_timePanel;
        }


    }






    /**
     * Inner class of SimulationPropertiesDlg for setting a simulator
     *  for the sim params
     */
    private class SimulatorPanel extends guiPanel
    {

        /**
         * Isothermal and flame-extinction checkboxes map straight to stored flags. The others
         * choose between a field value and the reference.
         */
        private final guiCheckBox                 d_cbIsothermal;
        private final guiCheckBox                 d_cbGPFlameExt;
        private final guiCheckBox                 d_cbSmag;
        private final guiCheckBox                 d_cbCFLStability;
        private final guiCheckBox                 d_cbVNStability;
        private final guiCheckBox                 d_cbSchmidt;
        private final guiCheckBox                 d_cbPrandtl;
        private final guiCheckBox                 d_cbNeglectBaroclinic;

        private final guiDoubleField              d_dfSmag;
        private final guiDoubleField              d_dfCFLMin;
        private final guiDoubleField              d_dfCFLMax;
        private final guiDoubleField              d_dfVNMin;
        private final guiDoubleField              d_dfVNMax;
        private final guiDoubleField              d_dfSchmidt;
        private final guiDoubleField              d_dfPrandtl;

        /**
         * Raw combo holding the two translated mode names, LES and DNS.
         */
        private final guiComboBox d_cbSimulations;

        private final PyroMod d_pyroMod;

        private final guiPanel    d_simPanel;
        private final JPanel    d_cflPanel;
        private final JPanel    d_vonNeumannPanel;
        /**
         * Card container switched between the LES options card and the empty DNS card.
         */
        private final guiPanel    d_cardPanel;
        private final CardLayout d_cards;

        private final guiPanel d_card1;
        private final guiPanel d_card2;

        /**
         * Translated mode names used both as combo items and as CardLayout card names. The item
         * listener relies on the selected item matching a card name.
         */
        private final String LES;
        private final String DNS;

        /**
         * Constructor
         */
        public SimulatorPanel (PyroMod mediator)
        {
            d_pyroMod = mediator;

            LES = Intl.__("Large Eddy (LES)"); //NOI18N
            DNS = Intl.__("Direct Numerical (DNS)"); //NOI18N


            d_cards = new CardLayout();
            d_card1 = new guiPanel (new GridBagLayout());
            // The DNS card holds no controls, so selecting DNS shows an empty area.
            d_card2 = new guiPanel();

            d_simPanel = new guiPanel();
            d_cflPanel = new JPanel (new GridBagLayout());
            d_vonNeumannPanel = new JPanel (new GridBagLayout());
            d_cardPanel = new guiPanel (d_cards);


            d_cbIsothermal = new guiCheckBox (Intl.__("Isothermal Calculation"));//NOI18N
            d_cbGPFlameExt = new guiCheckBox (Intl.__("Include Gas Phase Flame Extinction"));//NOI18N
            d_cbSmag = new guiCheckBox (Intl.__("Specify Smagorinsky Constant") + ":");//NOI18N
            d_cbCFLStability = new guiCheckBox (Intl.__("Specify CFL Region"));//NOI18N
            d_cbVNStability = new guiCheckBox (Intl.__("Specify Von Neumann Region"));//NOI18N
            d_cbSchmidt = new guiCheckBox (Intl.__("Specify Schmidt Number") + ":");//NOI18N
            d_cbPrandtl = new guiCheckBox (Intl.__("Specify Prandtl Number") + ":");//NOI18N
            d_cbNeglectBaroclinic = new guiCheckBox (Intl.__("Neglect Baroclinic Torque"));//NOI18N

            // Fields start with the reference calculation values from a new SimParams. loadData
            // replaces them with current values where those differ.
            SimParams def = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Calculations defCalc = def.getCalculations();
            d_dfSmag = new guiDoubleField (defCalc.getCsmag(),
                                SimParams.Calculations.CSMAG_RANGE);
            // The range getters return two-element arrays, index 0 being the minimum and index 1
            // the maximum, matching the order passed to the range setters.
            d_dfCFLMin = new guiDoubleField (defCalc.getCflRange()[0]);
            d_dfCFLMax = new guiDoubleField (defCalc.getCflRange()[1]);
            d_dfVNMin = new guiDoubleField (defCalc.getVnRange()[0]);
            d_dfVNMax = new guiDoubleField (defCalc.getVnRange()[1]);
            d_dfSchmidt = new guiDoubleField (defCalc.getSchmidtNum(),
                                SimParams.Calculations.SC_RANGE);
            d_dfPrandtl = new guiDoubleField (defCalc.getPrandtlNum(),
                                SimParams.Calculations.PR_RANGE);

            //Set up the simulator panel
            JTextField tmp = new JTextField (6);
            d_dfCFLMin.setPreferredSize (tmp.getPreferredSize());
            d_dfCFLMax.setPreferredSize (tmp.getPreferredSize());
            d_dfVNMin.setPreferredSize (tmp.getPreferredSize());
            d_dfVNMax.setPreferredSize (tmp.getPreferredSize());

            d_cbSimulations = new guiComboBox();
            d_cbSimulations.addItem (LES);
            d_cbSimulations.addItem (DNS);

            // Changing the combo shows the card named by the selected string. The listener also
            // fires during loadData when the stored mode changes the selection.
            d_cbSimulations.addItemListener (new ItemListener() {
                    @Override
                    public void itemStateChanged (ItemEvent e){
                        d_cards.show (d_cardPanel, (String) d_cbSimulations.getSelectedItem());
                    }
                });

            // Range checkboxes send focus to their minimum field.
            d_cbSmag.addActionListener (new CheckedListener (d_dfSmag));
            d_cbCFLStability.addActionListener (new CheckedListener (d_dfCFLMin));
            d_cbVNStability.addActionListener (new CheckedListener (d_dfVNMin));
            d_cbSchmidt.addActionListener (new CheckedListener (d_dfSchmidt));
            d_cbPrandtl.addActionListener (new CheckedListener (d_dfPrandtl));

            buildSimPanel();
        }


        private void buildSimPanel()
        {
            // Rows run in this order: isothermal, flame extinction, Smagorinsky, the CFL grid, the
            // Von Neumann grid, the simulation type combo, a separator, and then the card area.
            d_simPanel.setLayout (new GridBagLayout());

            int row = 0;

            GridBagUtil.add (d_simPanel, d_cbIsothermal,
                0, row++, 3, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_simPanel, d_cbGPFlameExt,
                0, row++, 3, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_simPanel, d_cbSmag,
                0, row, 2, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_simPanel, d_dfSmag,
                2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_simPanel, d_cbCFLStability,
                0, row, 1, 1, 0, 12, 12, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_cflPanel, new guiLabel (Intl.__("Min") + ":"),//NOI18N
                0, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_cflPanel, d_dfCFLMin,
                1, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_cflPanel, new guiLabel (Intl.__("Max") + ":"),//NOI18N
                0, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_cflPanel, d_dfCFLMax,
                1, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);

            // The CFL grid spans two rows starting on its checkbox row, so the counter jumps by
            // two afterwards. The Von Neumann grid does the same.
            GridBagUtil.add (d_simPanel, d_cflPanel,
                1, row, 2, 2, 0, -1, 12, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.NORTHWEST);
            row = row + 2;

            GridBagUtil.add (d_simPanel, d_cbVNStability,
                0, row, 1, 1, 0, 12, 12, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_vonNeumannPanel, new guiLabel (Intl.__("Min") + ":"),//NOI18N
                0, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_vonNeumannPanel, d_dfVNMin,
                1, 0, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);
            GridBagUtil.add (d_vonNeumannPanel, new guiLabel (Intl.__("Max") + ":"),//NOI18N
                0, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);
            GridBagUtil.add (d_vonNeumannPanel, d_dfVNMax,
                1, 1, 1, 1, 3, 6, 3, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.CENTER);

            GridBagUtil.add (d_simPanel, d_vonNeumannPanel,
                1, row, 2, 2, 0, -1, 12, 6, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.NORTHWEST);
            row = row + 2;

            GridBagUtil.add (d_simPanel, new guiLabel (Intl.__("Simulation Type") + ":"),//NOI18N
                0, row, 1, 1, 6, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_simPanel, d_cbSimulations,
                1, row++, 2, 1, 6, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.EAST);

            GridBagUtil.add (d_simPanel, new JSeparator (JSeparator.HORIZONTAL),
                0, row++, 3, 1, 0, 12, 6, 12,
                GridBagConstraints.HORIZONTAL, 0.0, 0.0,
                GridBagConstraints.CENTER);

            // The card rows continue the shared row counter. That only fixes their order inside
            // d_card1.
            GridBagUtil.add (d_card1, d_cbNeglectBaroclinic, 0, row++, 2, 1, 0, 30, 6, 12,
                             GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_card1, d_cbSchmidt, 0, row, 2, 1, 0, 30, 6, 12,
                             GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_card1, d_dfSchmidt, 2, row++, 1, 1, 0, 12, 6, 12,
                             GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.EAST);

            GridBagUtil.add (d_card1, d_cbPrandtl, 0, row, 2, 1, 0, 30, 12, 12,
                             GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add (d_card1, d_dfPrandtl, 2, row++, 1, 1, 0, 12, 12, 12,
                             GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.EAST);

            // Cards are registered under the same strings the combo holds.
            d_cardPanel.add (d_card1, LES);
            d_cardPanel.add (d_card2, DNS);

            GridBagUtil.add (d_simPanel, d_cardPanel, 0, row, 3, 3,
                             0, 0, 0, 0, GridBagConstraints.NONE, 0.0, 0.0,
                             GridBagConstraints.NORTHWEST);

            GridBagUtil.addGlue (d_simPanel);

            // Each checkbox governs its field or range grid.
            LinkStatus.link (d_cbSmag, new Component[] {d_dfSmag});
            LinkStatus.link (d_cbSchmidt, new Component[] {d_dfSchmidt});
            LinkStatus.link (d_cbPrandtl, new Component[] {d_dfPrandtl});
            LinkStatus.link (d_cbCFLStability, new Component[] {d_cflPanel});
            LinkStatus.link (d_cbVNStability, new Component[] {d_vonNeumannPanel});
        }


        /**
         * Writes calculation settings into the live calculations section, taking reference values
         * from a new SimParams for any setting whose box is cleared.
         */
        public void saveData()
        {
            SimParams def = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Calculations defCal = def.getCalculations();
            SimParams.Calculations calc = d_pyroMod.getSimParams().getCalculations();

            calc.setCalcIsothermal (d_cbIsothermal.isSelected());
            calc.setGPFlameExtinction (d_cbGPFlameExt.isSelected());

            // Exact field value when checked, reference Smagorinsky constant when cleared.
            if (d_cbSmag.isSelected()){
                calc.setCsmag (d_dfSmag.getValue().doubleValue());
            }else{
                calc.setCsmag (defCal.getCsmag());
            }
            // CFL and Von Neumann ranges are saved as min/max pairs. A cleared box restores both
            // reference bounds.
            if (d_cbCFLStability.isSelected()){
                calc.setCflRange (d_dfCFLMin.getValue().doubleValue(),
                                  d_dfCFLMax.getValue().doubleValue());
            }else{
                calc.setCflRange (defCal.getCflRange()[0], defCal.getCflRange()[1]);
            }
            if (d_cbVNStability.isSelected()){
                calc.setVnRange (d_dfVNMin.getValue().doubleValue(),
                                 d_dfVNMax.getValue().doubleValue());
            }else{
                calc.setVnRange (defCal.getVnRange()[0], defCal.getVnRange()[1]);
            }

            // Schmidt and Prandtl numbers come from their fields only when the checkbox reports
            // visible and is selected. Any other state stores the reference number.
            if (d_cbSchmidt.isVisible() && d_cbSchmidt.isSelected()){
                calc.setSchmidtNum (d_dfSchmidt.getValue().doubleValue());
            }else{
                calc.setSchmidtNum (defCal.getSchmidtNum());
            }

            if (d_cbPrandtl.isVisible() && d_cbPrandtl.isSelected()){
                calc.setPrandtlNum (d_dfPrandtl.getValue().doubleValue());
            }else{
                calc.setPrandtlNum (defCal.getPrandtlNum());
            }
            // DNS mode is stored as a boolean that is true exactly when the DNS string is
            // selected.
            calc.setCalcDNS (d_cbSimulations.getSelectedItem().equals (DNS));
            // Baroclinic correction is on only in LES mode with Neglect cleared. LES with Neglect
            // cleared stores true, LES with Neglect checked stores false, and DNS stores false
            // regardless of the checkbox.
            if (d_cbSimulations.getSelectedItem().equals (LES) && !d_cbNeglectBaroclinic.isSelected()){
                calc.setCorrectBaroclinicTorque (true);
            } else {
                calc.setCorrectBaroclinicTorque (false);
            }
        }


        /**
         * Fills the simulator tab from the live calculations section, comparing each optional
         * value with a new SimParams.
         */
        public void loadData()
        {
            SimParams def = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.Calculations defCal = def.getCalculations();
            SimParams.Calculations calc = d_pyroMod.getSimParams().getCalculations();
            d_cbIsothermal.setSelected (calc.calcIsothermal());
            d_cbGPFlameExt.setSelected (calc.getGPFlameExtinction());

            // The mode is set first, so the card and the LES test below use the stored mode.
            if (calc.calcDNS()){
                d_cbSimulations.setSelectedItem (DNS);
            }else{
                d_cbSimulations.setSelectedItem (LES);
            }

            double v = calc.getCsmag();
            // Exact double comparison with the reference Smagorinsky constant decides the
            // checkbox.
            if (v!=defCal.getCsmag()){
                d_cbSmag.setSelected (true);
                d_dfSmag.setValue (v);
            }else{
                d_cbSmag.setSelected (false);
            }

            double[] rng = calc.getCflRange();
            // If either bound differs, the box is checked and both fields are filled. For
            // instance, stored {0.7, 1.0} against reference {0.8, 1.0} checks it, while identical
            // pairs leave it cleared.
            if ( (rng[0]!=defCal.getCflRange()[0]) ||
                 (rng[1]!=defCal.getCflRange()[1])){
                d_cbCFLStability.setSelected (true);
                d_dfCFLMin.setValue (rng[0]);
                d_dfCFLMax.setValue (rng[1]);
            }else{
                d_cbCFLStability.setSelected (false);
            }

            rng = calc.getVnRange();
            if ((rng[0]!=defCal.getVnRange()[0]) ||
                (rng[1]!=defCal.getVnRange()[1])){
                d_cbVNStability.setSelected (true);
                d_dfVNMin.setValue (rng[0]);
                d_dfVNMax.setValue (rng[1]);
            }else{
                d_cbVNStability.setSelected (false);
            }

            // Neglect is the inverse of the stored correction flag. This also holds in DNS mode,
            // where saveData stores false.
            d_cbNeglectBaroclinic.setSelected (!calc.isCorrectBaroclinicTorque());

            // Schmidt and Prandtl checkboxes are updated only in LES mode. In DNS mode they keep
            // their earlier state.
            if (d_cbSimulations.getSelectedItem().equals (LES)){

                v = calc.getSchmidtNum();
                if (v!=defCal.getSchmidtNum()){
                    d_cbSchmidt.setSelected (true);
                    d_dfSchmidt.setValue (v);
                }else{
                    d_cbSchmidt.setSelected (false);
                }

                v = calc.getPrandtlNum();
                if (v!=defCal.getPrandtlNum()){
                    d_cbPrandtl.setSelected (true);
                    d_dfPrandtl.setValue (v);
                }else{
                    d_cbPrandtl.setSelected (false);
                }
            }

        }

        /**
         * Rejects a CFL or Von Neumann minimum larger than its maximum, focusing the minimum field
         * and showing a message; equal bounds pass. The check is skipped when either field is
         * empty, and it runs whatever the range checkbox state. For example, min 1.2 with max 1.0
         * fails, while 1.0 with 1.0 passes.
         */
        @Override
        public boolean validateData(){
            if (!d_dfCFLMax.isEmpty() && !d_dfCFLMin.isEmpty()
                    && d_dfCFLMin.getValue().doubleValue()>d_dfCFLMax.getValue().doubleValue()){
                d_dfCFLMin.requestFocus();
                // SimulationPropertiesDlg.this reaches the enclosing dialog, whose showMessageBox
                // reports the error.
                SimulationPropertiesDlg.this.showMessageBox (Intl.__("Min must be less than or equal to Max") + ".");//NOI18N
                return false;
            }

            if (!d_dfVNMax.isEmpty() && !d_dfVNMin.isEmpty()
                    && d_dfVNMin.getValue().doubleValue()>d_dfVNMax.getValue().doubleValue()){
                d_dfVNMin.requestFocus();
                SimulationPropertiesDlg.this.showMessageBox (Intl.__("Min must be less than or equal to Max") + ".");//NOI18N
                return false;
            }

            return true;

        }


        /**
         * Returns the component shown in the Simulator tab.
         */
        public guiPanel getPanel()
        {
            return d_simPanel;
        }
    }







    /**
     * Inner class of SimulationPropertiesDlg for setting the
     * radiation properties for the sim params
     */
    private class RadPanel
    {
        private final PyroMod                  d_pyroMod;
        private final UnitSystem                d_uSys;
        /**
         * Component shown in the Radiation tab. This wrapper is a plain class, not a guiPanel.
         */
        private final guiPanel                    d_panel;

        /**
         * Master switch for radiation transport. Every other control and label in this panel is
         * linked to it.
         */
        private final guiCheckBox                 d_radi;
        private final guiCheckBox                 d_wideBand;
        private final guiCheckBox                 d_addBands;
        private final guiIntField                 d_radSolidAngs;
        private final guiIntField                d_radPolarAngs;
        private final guiIntField                 d_tsInc;
        private final guiIntField                 d_angInc;
        private final guiDoubleField              d_srcTemp;
        private final guiDoubleField              d_absorbC;
        private final guiDoubleField              d_radLosFrac;

        private final guiConstUnitDoubleField     d_dfPathLen;

        /**
         * Constructor
         */
        public RadPanel (PyroMod mediator)
        {
            d_pyroMod = mediator;
            // Unit system reached through EltaBex.getApp(), used for temperature, absorption and
            // length units.
            d_uSys = EltaBex.getApp().getUnitSystem();

            d_radi = new guiCheckBox (Intl.__("Enable Radiation Transport Solver"));
            d_wideBand = new guiCheckBox (Intl.__("Use Wide Band Model (slower)"));
            d_addBands = new guiCheckBox (Intl.__("Use Additional Fuel Bands"));


            // Reference values from a new SimParams seed every field. loadData then overwrites all
            // of them with the current values.
            SimParams tmpDef = new SimParams (d_pyroMod.getSurfaceMgr());
            SimParams.RadiationTransport tmp = tmpDef.getRadiTransport();

            d_tsInc = new guiIntField (tmp.getTimeStepInc(),
                                        SimParams.RadiationTransport.TIME_STEP_RANGE);

            // Solid and polar angle counts share ANGLE_NUM_RANGE.
            d_radSolidAngs = new guiIntField (tmp.getNumSolidAngles(),
                                        SimParams.RadiationTransport.ANGLE_NUM_RANGE);

            d_radPolarAngs = new guiIntField (tmp.getNumPolarAngles(),
                                        SimParams.RadiationTransport.ANGLE_NUM_RANGE);

            d_angInc = new guiIntField (tmp.getAngleIncrement(),
                                        SimParams.RadiationTransport.ANGLE_INCREMENT_RANGE);

            // Source temperature is shown in the unit system's temperature unit, with its allowed
            // range converted to that unit.
            d_srcTemp = new guiDoubleField (tmp.getAssumedRadSourceTemp().getValue (d_uSys.getTempUnit()),
                                    SimParams.RadiationTransport.TEMPERATURE_RANGE.getDoubleRange (d_uSys.getTempUnit()));

            // The absorption coefficient field has no range passed in.
            d_absorbC = new guiDoubleField (tmp.getConstAbsorptionCoef().getValue (d_uSys.getAbsorptionCoefficientUnit()));

            d_radLosFrac = new guiDoubleField (tmp.getRadiativeLossFraction(),
                                    SimParams.RadiationTransport.RADIATIVE_FRACTION_RANGE);

            // Path length has no initial value and may be left empty.
            d_dfPathLen = new guiConstUnitDoubleField (d_uSys.getLengthUnit());
            d_dfPathLen.setEmptyAllowed (true);
            //hook up the GUI

            guiLabel tiStepLabel = new guiLabel (Intl.__("Time Step Increment")+":");//NOI18N
            guiLabel angIncLabel = new guiLabel (Intl.__("Angle Increment")+":"); // NOI18N
            guiLabel angNumSol = new guiLabel (Intl.__("Number of Solid Angles")+":"); // NOI18N
            guiLabel angNumPol = new guiLabel (Intl.__("Number of Polar Angles")+":"); // NOI18N
            guiLabel srcTempLabel = new guiLabel (Intl.__("Assumed Radiative Source Temp.")+":"); // NOI18N
            guiLabel absorbCLabel = new guiLabel (Intl.__("Constant Absorption Coefficient")+":"); // NOI18N
            guiLabel radLosFracLabel = new guiLabel (Intl.__("Radiative Loss Fraction")+":"); // NOI18N
            guiLabel pathLenLabel = new guiLabel (Intl.__("Path Length")+":");//NOI18N
            // Unit labels are built once. They are included in the link list, so they follow the
            // radiation checkbox together with the fields.
            guiLabel tempULabel = new guiLabel (d_uSys.getTempUnit().toString());
            guiLabel kapUnit = new guiLabel (d_uSys.getKappa0Unit().toString());
            guiLabel lenUnit = new guiLabel (d_uSys.getLengthUnit().toString());

                    //the radiation controls follow the solver checkbox
            LinkStatus.link (d_radi, new Component[] {d_wideBand, d_addBands, d_tsInc, d_angInc,
                     d_radSolidAngs, d_radPolarAngs, d_srcTemp, d_absorbC, d_radLosFrac,
                     d_dfPathLen, tiStepLabel, angIncLabel, angNumSol, angNumPol,
                     srcTempLabel, absorbCLabel, radLosFracLabel, pathLenLabel, tempULabel,
                     kapUnit, lenUnit});

                //make panel
            d_panel = new guiPanel (new GridBagLayout());

            // Three checkboxes come first, then one row per numeric setting. The temperature,
            // absorption and path length rows add a unit label in column 2.
            int row = 0;

            GridBagUtil.add (d_panel, d_radi,
                0, row++, 2, 1, 12, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_wideBand,
                0, row++, 2, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_addBands,
                0, row++, 2, 1, 0, 12, 12, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, tiStepLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_tsInc,
                1, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, angIncLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_angInc,
                1, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, angNumSol,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_radSolidAngs,
                1, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, angNumPol,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_radPolarAngs,
                1, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, srcTempLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_srcTemp,
                1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, tempULabel,
                2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, absorbCLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_absorbC,
                1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, kapUnit,
                2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, radLosFracLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_radLosFrac,
                1, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, pathLenLabel,
                0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, d_dfPathLen,
                1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add (d_panel, lenUnit, 2, row++, 1, 1,
                             0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0,
                             GridBagConstraints.WEST);

            GridBagUtil.addGlue (d_panel);
        }


        /**
         * Return GUI Panel
         */
        public guiPanel getPanel()
        {
            return d_panel;
        }


        /**
         *  Store the panel values in the radiation parameters
         */
        public void saveData()
        {
            // Unlike the other panels, there are no per-setting checkboxes here. Every field is
            // written as it stands, whether the radiation box is checked or not.
            Unit tempUnit = d_uSys.getTempUnit();
            Unit absorbUnit = d_uSys.getKappa0Unit();
            Unit lengthUnit = d_uSys.getLengthUnit();
            // This is the live parameter set from the mediator, not a defaults object. Every setter
            // below writes straight into the model.
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.RadiationTransport radTrans = simParams.getRadiTransport();

            radTrans.setRadiationOn (d_radi.isSelected());
            radTrans.setNonGrayGasAssumption (d_wideBand.isSelected());
            radTrans.setIncludeExtraFuelBands (d_addBands.isSelected());
            // Integer settings are read with intValue from their range-bounded fields.
            radTrans.setNumSolidAngles (d_radSolidAngs.getValue().intValue());
            radTrans.setTimeStepInc (d_tsInc.getValue().intValue());
            radTrans.setAngleIncrement (d_angInc.getValue().intValue());

            // ud wraps the field's double in the given unit. For example, a source temperature
            // field showing 900 is stored as 900 in the unit system's temperature unit.
            radTrans.setAssumedRadSourceTemp (ud(d_srcTemp, tempUnit));
            radTrans.setNumPolarAngles (d_radPolarAngs.getValue().intValue());
            radTrans.setConstAbsorptionCoef (ud(d_absorbC, absorbUnit));
            radTrans.setRadiativeLossFraction (d_radLosFrac.getValue().doubleValue());
            // Path length is passed as the field's own UnitDouble, and that field accepts empty
            // input.
            radTrans.setRadCalcPathLen (d_dfPathLen.getValue());
        }

        /**
         * Builds a UnitDouble from the field's current numeric value tagged with unit u. No
         * conversion is done.
         */
        private UnitDouble ud (guiDoubleField field, Unit u){
            return new UnitDouble (field.getValue().doubleValue(), u);
        }


        /**
         * Fill the panel from the radiation parameters
         */
        public void loadData()
        {
            // Fills every control from the current radiation settings, converting unit-bearing
            // values into display units before they are shown.
            Unit tempUnit = d_uSys.getTempUnit();
            Unit absorbUnit = d_uSys.getKappa0Unit();
            Unit lengthUnit = d_uSys.getLengthUnit();
            SimParams simParams = d_pyroMod.getSimParams();
            SimParams.RadiationTransport radTrans = simParams.getRadiTransport();

            d_radi.setSelected (radTrans.isRadiationOn());
            d_wideBand.setSelected (radTrans.isNonGrayGasAssumption());
            d_addBands.setSelected (radTrans.isIncludeExtraFuelBands());
            d_radSolidAngs.setValue (radTrans.getNumSolidAngles());
            d_tsInc.setValue (radTrans.getTimeStepInc());
            d_angInc.setValue (radTrans.getAngleIncrement());

            // Temperature and absorption coefficient are converted with the same units that
            // saveData uses to tag them.
            d_srcTemp.setValue (radTrans.getAssumedRadSourceTemp().getValue (tempUnit));

            d_radPolarAngs.setValue (radTrans.getNumPolarAngles());
            d_absorbC.setValue (radTrans.getConstAbsorptionCoef().getValue (absorbUnit));
            d_radLosFrac.setValue (radTrans.getRadiativeLossFraction());
            // Path length is handed to the field as a UnitDouble.
            d_dfPathLen.setValue (radTrans.getRadCalcPathLen());
        }

    }
}
