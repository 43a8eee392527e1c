/*
 * Builds a form for editing one sprinkler link model: a read-only name, a description, an optional
 * initial temperature switched by a check box, and activation temperature, response time index and
 * C factor, each shown in a unit from the current unit system with a unit label beside it. init
 * copies a model's values into the fields. commit writes the fields back into a given model
 * through save, then clears the task manager's history and resets the modified flag. The
 * constructor ends by loading a model with an empty name and then disabling the panel, so it stays
 * disabled until init receives a non-null model.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;

public class SprinklerLinkModelPanel extends guiPanel implements IEditor<SprinklerLinkModel> {
    private final SprinklerLinkModelMgr d_sprinklerLMMgr;
    private final guiDialog d_parent;
    private final UnitSystem d_currentUS;
    private final guiTextField d_name, d_fyi;
    private final guiCheckBox d_initTempCB;
    private final guiConstUnitDoubleField d_initTemp, d_activTemp, d_respTimeInd, d_cFactor;

    public SprinklerLinkModelPanel(guiDialog parent) {

        EltaBex app = EltaBex.getApp();

        d_sprinklerLMMgr = app.getMediator().getSprinklerLinkModels();
        d_currentUS = app.getUnitSystem();
        d_parent = parent;

        /* -- Initialize fields & components ------------------------------- */
        d_name = new guiTextField();
        // save never writes the name back, so only init sets what this field shows.
        d_name.setEditable(false);
        d_fyi = new guiTextField();

        /* -- Layout components -------------------------------------------- */
        setLayout(new GridBagLayout());

        d_initTempCB = new guiCheckBox(Intl.__("Initial Temperature") + ":");
        // Each numeric field gets its unit from the unit system once, here; the unit labels built
        // below read their text from these fields at that same moment.
        d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_activTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_respTimeInd = new guiConstUnitDoubleField(d_currentUS.getRtiUnit());
        d_cFactor = new guiConstUnitDoubleField(d_currentUS.getUnit(UnitSystem.C_FACTOR));

        // Each section places its cells at the current row, and its last add uses row++, so the
        // next section starts one row lower.
        int row = 0;

        /* ID */
        guiLabel idLabel = new guiLabel(Intl.__("Sprinkler Link Model ID") + ":");
        GridBagUtil.add(this, idLabel, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);
        // The ID and description fields start in column 1 and span three columns, while the
        // numeric rows below use columns 0 to 2 for label, field and unit label.
        GridBagUtil.add(this, d_name, 1, row++, 3, 1, 0, 0, 6, 1,
                GridBagConstraints.HORIZONTAL,
                1, 0,
                GridBagConstraints.WEST);
                
        /* Description (User notes)*/            
        guiLabel fyiLabel = new guiLabel(Intl.__("Description") + ":");
        GridBagUtil.add(this, fyiLabel, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_fyi, 1, row++, 3, 1, 0, 0, 6, 1,
                GridBagConstraints.HORIZONTAL, 1, 0,
                GridBagConstraints.WEST);
                
        /* Initial Temperature */                
        GridBagUtil.add(this, d_initTempCB, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_initTemp, 1, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        // The label text is the field's unit as a string, so it matches the unit the field was
        // built with.
        guiLabel initTempUnitLabel = new guiLabel(d_initTemp.getUnit().toString());
        GridBagUtil.add(this, initTempUnitLabel,
                2, row++, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);
        
        /* Activation Temperature */ 
        guiLabel activTempLabel = new guiLabel(Intl.__("Activation Temperature") + ":");
        GridBagUtil.add(this, activTempLabel, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_activTemp, 1, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        guiLabel activTempUnitLabel = new guiLabel(d_activTemp.getUnit().toString());
        GridBagUtil.add(this, activTempUnitLabel,
                2, row++, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);
                
        /*RTI*/
        guiLabel respTimeIndLabel = new guiLabel(Intl.__("Response Time Index") + ":");
        GridBagUtil.add(this, respTimeIndLabel, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_respTimeInd, 1, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        guiLabel respTimeIndUnitLabel = new guiLabel(d_respTimeInd.getUnit().toString());
        GridBagUtil.add(this, respTimeIndUnitLabel,
               2, row++, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);
        
        /* C_Factor */ 
        guiLabel cFactorLabel = new guiLabel(Intl.__("C Factor") + ":");
        GridBagUtil.add(this, cFactorLabel, 0, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_cFactor, 1, row, 1, 1, 0, 0, 6, 12,
                GridBagConstraints.NONE, 0, 0,
                GridBagConstraints.WEST);
        guiLabel cFactorUnitLabel = new guiLabel(d_cFactor.getUnit().toString());
        GridBagUtil.add(this, cFactorUnitLabel,
                2, row++, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        /* -- Glue components ---------------------------------------------- */
        GridBagUtil.addGlue(this);

        /* -- Set up enabled/disable mechanism for initial temp ------------ */
        LinkStatus.link(d_initTempCB, new Component[]{d_initTemp});
        // Per the section heading, ticking or clearing the check box enables or disables both the
        // initial-temperature field and its unit label; each link call ties one component.
        LinkStatus.link(d_initTempCB, new Component[]{initTempUnitLabel});

        /* -- Finalize configuration --------------------------------------- */
        init(new SprinklerLinkModel(""));
        setEnabled(false);
        setModified(false);
    }

    @Override
    public SprinklerLinkModel commit(SprinklerLinkModel slm) {
        // The same object passed in is changed in place and returned; save runs before the history
        // is cleared.
        save(slm);

        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        setModified(false);
        return slm;

    }

    private void save(SprinklerLinkModel slm) {
        slm.setFYI(d_fyi.getText());
        // initTemp stays null unless the box is ticked, and init reads a null initial temperature
        // as an unticked box, so that state survives a save and reload.
        UnitDouble initTemp = null;
        UnitDouble cFactor, activTemp, respTimeInd;
        
        if (d_initTempCB.isSelected()) {
            initTemp = d_initTemp.getValue();
        }
        
        cFactor = d_cFactor.getValue();
        activTemp = d_activTemp.getValue();
        respTimeInd = d_respTimeInd.getValue();

        slm.setCFactor(cFactor);
        slm.setActivationTemp(activTemp);
        slm.setRti(respTimeInd);
        slm.setInitialTemp(initTemp);
    }

    @Override
    public guiPanel getEditorPanel() {
        return this;
    }

    @Override
    public void init(SprinklerLinkModel slm) {
        // A null model disables the panel and leaves every field as it was, but the modified flag
        // is still reset below.
        setEnabled(slm != null);

        if (slm != null) {
            d_name.setText(slm.getName());
            d_fyi.setText(slm.getFYI());
            if (slm.getInitialTemp() != null) {
                d_initTempCB.setSelected(true);
                d_initTemp.setValue(slm.getInitialTemp());
            } else {
                d_initTempCB.setSelected(false);
                // With no stored initial temperature, the field shows 20.0 °C beside an unticked
                // box. save stores it only if the user ticks the box.
                UnitDouble defaultTemp = new UnitDouble(20.0, SI.CELSIUS);
                d_initTemp.setValue(defaultTemp);
            }
            d_activTemp.setValue(slm.getActivationTemp());
            d_respTimeInd.setValue(slm.getRti());
            d_cFactor.setValue(slm.getCFactor());
        }
        // Loading resets the modified flag, so values put in by init do not count as user edits.
        setModified(false);
    }
}
