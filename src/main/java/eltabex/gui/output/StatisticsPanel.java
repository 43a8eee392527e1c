/*
 * Edits one measurement statistic: the quantity's description in a disabled field, one checkbox
 * per statistic id, and a card area for where it is recorded. SolidMsrStat uses the mesh card;
 * GasMsrStat uses the volume box card or, when Area Integral is checked, the rectangle card. init
 * loads a model into these widgets, and commit writes the visible, checked ids and the current
 * geometry back. d_currentCard records the card last shown by updateGasGeomVis, the constructor or
 * init, and commit relies on it to decide which gas geometry to save.
 */
package eltabex.gui.output;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.gui.comboboxes.GridComboBox;
import eltabex.gui.geom.AABoxPanel;
import eltabex.gui.geom.AARectanglePanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitAABox;

public class StatisticsPanel extends guiPanel implements IEditor<IMeasurementStat> {

    private final PyroMod d_model;

    private final guiTextField d_msrField;
    /**
     * LinkedHashMap keeps insertion order, so checkboxes are laid out and scanned in the order
     * addStatCB added them; keys are the ids used by getStats, setStats and canOutput.
     */
    private final LinkedHashMap<Integer, StatCB> d_stats;

    private final guiLabel d_gridLbl;
    private final GridComboBox d_gridCombo;
    private final AABoxPanel d_boxPanel;
    private final AARectanglePanel d_rectPanel;

    private final guiPanel d_geomPanel;
    private final CardLayout d_geomLayout;
    private String d_currentCard;
    private static final String CARD_GRID = "CG";
    private static final String CARD_VOL = "CV";
    private static final String CARD_AREA = "CA";

    public StatisticsPanel(PyroMod model) {

        setLayout(new GridBagLayout());

        d_model = model;

        d_msrField = new guiTextField();
        d_msrField.setEnabled(false);
        d_msrField.setColumns(30);

        d_gridLbl = new guiLabel(Intl.__("Recording Mesh:"));
        d_gridCombo = new GridComboBox(model.getGridManager());

        // geometry panels
        TitleSeparator volSep = new TitleSeparator(Intl.__("Recording Volume"));
        d_boxPanel = new AABoxPanel(this, true);
        TitleSeparator areaSep = new TitleSeparator(Intl.__("Recording Area"));
        d_rectPanel = new AARectanglePanel(this);

        // get Statistics
        d_stats = new LinkedHashMap<Integer, StatCB>();
        // Each label is paired with the id the model stores; these ids are both the map keys and
        // the values passed to Measurement.canOutput.
        addStatCB(Intl.__("Minimum"), 65536);
        addStatCB(Intl.__("Maximum"), 131072);
        addStatCB(Intl.__("Mean"), 262144);
        addStatCB(Intl.__("Volume Mean"), 524288);
        addStatCB(Intl.__("Mass Mean"), 1048576);
        addStatCB(Intl.__("Volume Integral"), 2097152);
        addStatCB(Intl.__("Area Integral"), 4194304);
        addStatCB(Intl.__("Surface Integral"), 8388608);
        // the area integral switches between the area and volume geometry
        d_stats.get(4194304).addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateGasGeomVis();
                }
            }
        );

        // add components
        int row = 0;

        guiLabel msrLbl = new guiLabel(Intl.__("Quantity:"));
        TitleSeparator statSep = new TitleSeparator(Intl.__("Statistics"));
        row++;
        GridBagUtil.add(this,
                        msrLbl,
                        0, row,
                        1, 1,
                        0, 0, 6, 6,
                        GridBagConstraints.NONE,
                        0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(this,
                        d_msrField,
                        1, row,
                        1, 1,
                        0, 0, 6, 0,
                        GridBagConstraints.HORIZONTAL,
                        1, 0,
                        GridBagConstraints.WEST);
        row++;
        GridBagUtil.add(this,
                        statSep,
                        0, row,
                        10, 1,
                        0, 0, 6, 0,
                        GridBagConstraints.HORIZONTAL,
                        1, 0,
                        GridBagConstraints.WEST);
        // Each checkbox gets its own row, indented 12 pixels, in map order.
        for (StatCB cb : d_stats.values()) {
            row++;
            GridBagUtil.add(this,
                cb,
                0, row,
                2, 1,
                0, 12, 6, 0,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);
        }

        guiPanel g = new guiPanel(new GridBagLayout());
            GridBagUtil.add(g,
                            d_gridLbl,
                            0, 0,
                            1, 1,
                            0, 0, 0, 6,
                            GridBagConstraints.NONE,
                            0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(g,
                            d_gridCombo,
                            1, 0,
                            10, 1,
                            0, 0, 0, 0,
                            GridBagConstraints.NONE,
                            0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.addGlue(g);

        guiPanel v = new guiPanel(new GridBagLayout());
            GridBagUtil.add(v,
                            volSep,
                            0, 0,
                            10, 1,
                            0, 0, 6, 0,
                            GridBagConstraints.HORIZONTAL,
                            1, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(v,
                            d_boxPanel,
                            0, 1,
                            10, 1,
                            0, 12, 0, 0,
                            GridBagConstraints.NONE,
                            0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.addGlue(v);

        guiPanel a = new guiPanel(new GridBagLayout());
            GridBagUtil.add(a,
                            areaSep,
                            0, 0,
                            10, 1,
                            0, 0, 6, 0,
                            GridBagConstraints.HORIZONTAL,
                            1, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(a,
                            d_rectPanel,
                            0, 1,
                            10, 1,
                            0, 12, 0, 0,
                            GridBagConstraints.NONE,
                            0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.addGlue(a);

        d_geomLayout = new CardLayout(0, 0);
        d_geomPanel = new guiPanel(d_geomLayout);
        // Each panel is added to the card container under its name and also registered with the
        // layout, so show can find it by that name.
        d_geomPanel.add(g, CARD_GRID);
        d_geomLayout.addLayoutComponent(g, CARD_GRID);
        d_geomPanel.add(v, CARD_VOL);
        d_geomLayout.addLayoutComponent(v, CARD_VOL);
        d_geomPanel.add(a, CARD_AREA);
        d_geomLayout.addLayoutComponent(a, CARD_AREA);
        // The grid card is first in the layout and is the one recorded here.
        d_currentCard = CARD_GRID;
        row++;
        GridBagUtil.add(this,
                        d_geomPanel,
                        0, row,
                        10, 1,
                        0, 0, 0, 0,
                        GridBagConstraints.HORIZONTAL,
                        1, 1,
                        GridBagConstraints.WEST);
        GridBagUtil.addGlue(this);

        // init(null) puts the panel in its disabled, empty state with every checkbox visible
        // before its preferred size is taken as the minimum.
        init(null);
        setMinimumSize(getPreferredSize());
    }

    private void addStatCB(String label, int id) {
        // Adding a second box with an existing id would replace the first in the map.
        d_stats.put(id, new StatCB(label, id));
    }

    private static class StatCB extends guiCheckBox {
        public final int outputID; // stat id
        public StatCB(String label, int id) {
            super(label);
            outputID = id;
        }
    }

    private void updateGasGeomVis() {
        // Area Integral checked shows the rectangle card; unchecked shows the volume box card. The
        // choice is saved in d_currentCard for commit.
        if ((d_stats.get(4194304)).isSelected()) {
            d_geomLayout.show(d_geomPanel, CARD_AREA);
            d_currentCard = CARD_AREA;
        } else {
            d_geomLayout.show(d_geomPanel, CARD_VOL);
            d_currentCard = CARD_VOL;
        }
    }

    // IEditor implementation: ------------------------------------------------
    public guiPanel getEditorPanel() { return this; }

    public void init(IMeasurementStat model) {
        // Every checkbox is unchecked first, so ticks from a previously shown statistic do not
        // carry over.
        setEnabled(model != null);
        Measurement msr = (model != null) ? model.getMeasurement() : null;
        // defaults
        d_msrField.setEnabled(false);
        d_msrField.setValue("");
        for (StatCB statcb : d_stats.values()) {
            // With no measurement every box is visible; otherwise only the ids the measurement can
            // output are shown.
            statcb.setVisible((msr != null) ? msr.canOutput(statcb.outputID) : true);
            statcb.setSelected(false);
        }
        // view quantity statistic data
        if (model != null) {
            d_msrField.setValue(model.getMeasurement().getDescription());
            // Each id in the model's stats checks the box stored under that key.
            for (Integer integer : model.getStats())
                d_stats.get(integer).setSelected(true);
            if (model instanceof SolidMsrStat) {
                SolidMsrStat solidmodel = (SolidMsrStat)model;
                d_gridCombo.setSelectedItem(solidmodel.getGrid());
                // Solid statistics always show the mesh card.
                d_geomLayout.show(d_geomPanel, CARD_GRID);
            } else if (model instanceof GasMsrStat) {
                GasMsrStat gasmodel = (GasMsrStat)model;
                // This must follow the checkbox loop, since the card choice comes from the Area
                // Integral box that loop just set from the model.
                updateGasGeomVis();
                GasMsrStat.IGeom geom = gasmodel.getGeom();
                // The stored geometry is loaded into whichever panel matches its type; a geometry
                // of another type loads nothing.
                if (geom instanceof GasMsrStat.AreaGeom) {
                    assert d_rectPanel.isVisible();
                    d_rectPanel.load(((GasMsrStat.AreaGeom)geom).rect);
                } else if (geom instanceof GasMsrStat.VolumeGeom) {
                    assert d_boxPanel.isVisible();
                    d_boxPanel.load(((GasMsrStat.VolumeGeom)geom).box);
                }
            }
        }
        // Loading counts as no user change, so the modified flag is cleared afterwards.
        setModified(false);
    }

    public IMeasurementStat commit(IMeasurementStat model) {
        // get statistics selection
        List<Integer> stats = new ArrayList<Integer>(d_stats.size());
        for (StatCB cb : d_stats.values())
            if (cb.isVisible() && cb.isSelected()) stats.add(cb.outputID);
        model.setStats(stats);
        // get geometry data
        if (model instanceof SolidMsrStat) {
            ((SolidMsrStat)model).setGrid(d_gridCombo.getSelectedItem());
        } else if (model instanceof GasMsrStat) {
            GasMsrStat gasmodel = (GasMsrStat)model;
            // Reference comparison works because d_currentCard is only ever assigned these
            // constants; if the grid card is current, a gas model's geometry is left unchanged.
            if (d_currentCard == CARD_AREA) {
                AARectangle rect = d_rectPanel.saveData();
                gasmodel.setGeom(new GasMsrStat.AreaGeom(rect));
            } else if (d_currentCard == CARD_VOL) {
                UnitAABox box = d_boxPanel.save();
                gasmodel.setGeom(new GasMsrStat.VolumeGeom(box));
            }
        }
        // The model now matches the widgets, so the panel reports no pending edits.
        setModified(false);
        return model;
    }
    // end IEditor implementation ---------------------------------------------
}
