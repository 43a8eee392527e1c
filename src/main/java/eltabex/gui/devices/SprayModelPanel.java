/*
 * Edits one spray model in a Swing form: a read-only ID, a description, the ejected particle, and
 * a tab pane holding a flow-rate panel and a jet-stream panel. init loads a model into the
 * controls, or only disables the panel when given null. validateData checks the particle after the
 * superclass check, and commit writes every editable control back into the model it is given. Both
 * inner panels read the outer panel's unit system, and the jet panel uses the outer dialog to show
 * its error messages. The flow-rate panel switches between an explicit rate and one computed from
 * pressure and K factor. The jet panel switches between one jet and a table of jets.
 */
package eltabex.gui.devices;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModel.ExplicitFlowRate;
import eltabex.domain.devices.sprayers.SprayModel.FlowRate;
import eltabex.domain.devices.sprayers.SprayModel.Jet;
import eltabex.domain.devices.sprayers.SprayModel.PressurizedFlowRate;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.gui.TimeFunctionEditor;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

/**
 * commit never calls validateData itself and writes whatever the controls hold, so a caller that
 * needs checked input must call validateData first.
 */
public class SprayModelPanel extends guiPanel implements IEditor<SprayModel>
{
    /**
     * Read-only, and only init sets it; saveSprayModel does not write the name back, so this panel
     * never changes a model's ID.
     */
    private final guiTextField           d_sprayID;
    private final guiTextField           d_fyi;
    private final ParticleComboBox       d_particleCombo;
    private final FlowRatePanel          d_flowRatePanel;
    private final JetStreamPanel         d_jetPanel;
    /**
     * Owner dialog for every invalid-entry message, including the ones the inner jet panel shows.
     */
    private final guiDialog              d_parent;
    private final JTabbedPane            d_tabs;
    /**
     * Read once when the panel is built; the field units of both inner panels are fixed from it at
     * construction.
     */
    private final UnitSystem             d_currentUS =
                                             ( (EltaBex) Application.getApp() ).getUnitSystem();
    private final SprayModelMgr          d_sprayMgr  = EltaBex.getApp().getMediator()
                                                              .getSprayModels();

    /**
     * Builds all controls and both inner panels before loading a blank model, because loadSpray
     * needs both inner panels to exist. The panel ends disabled and unmodified until init gets a
     * real model.
     */
    public SprayModelPanel( guiDialog parent )
    {
        d_parent = parent;

        // Controls
        guiLabel ejectedParticle = new guiLabel( __( "Ejected Particle" ) + ":" );
        d_sprayID = new guiTextField();
        d_sprayID.setEditable( false );
        guiLabel fyiLab = new guiLabel( __( "Description:" ) );
        d_fyi = new guiTextField();
        d_particleCombo = new ParticleComboBox( EltaBex.getApp().getMediator().getPartList() );
        d_particleCombo.setFilter( SprayModel.getParticleFilter() );
        JButton edit = new JButton( __( "Edit Particles" ) + "..." );
        edit.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // If the combo has no selection after the particle editor returns but still has
                // items, the first item is selected, so a particle stays selected whenever one
                // exists.
                Actions.editParticles( d_particleCombo.getSelectedItem() );
                if ( d_particleCombo.getSelectedItem() == null
                     && d_particleCombo.getItemCount() > 0 )
                {
                    d_particleCombo.setSelectedIndex( 0 );
                }
            }
        } );

        // Layout
        setLayout( new GridBagLayout() );
        int gridy = 0;
        // The last add of each row post-increments gridy, so the next row starts one grid row
        // lower.
        GridBagUtil.add( this, new guiLabel( __( "Spray Model ID" ) + ":" ), 0, gridy, 1, 1, 0, 0,
                         6, 12, 0, 0, 0, 17 );
        GridBagUtil.add( this, d_sprayID, 1, gridy++, 3, 1, 0, 0, 6, 1, 2, 1, 0, 17 );
        GridBagUtil.add( this, fyiLab, 0, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
        GridBagUtil.add( this, d_fyi, 1, gridy++, 3, 1, 0, 0, 6, 1, 2, 1, 0, 17 );
        // The inner panels are created here because the tab pane below and the loadSpray call at
        // the end of the constructor both use them.
        d_flowRatePanel = new FlowRatePanel();
        d_jetPanel = new JetStreamPanel();
        GridBagUtil.add( this, ejectedParticle, 0, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
        GridBagUtil.add( this, d_particleCombo, 1, gridy, 1, 1, 0, 0, 6, 12, 2, 0, 0, 17 );
        GridBagUtil.add( this, edit, 2, gridy++, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );

        d_tabs = new JTabbedPane();
        d_tabs.addTab( __( "Flow Rate" ), d_flowRatePanel );
        d_tabs.addTab( __( "Jet Streams" ), d_jetPanel );
        // The tab pane gets a row of its own below the particle row and spans three grid columns.
        GridBagUtil.add( this,
                         d_tabs,
                         0,
                         gridy++,
                         3,
                         1,
                         0,
                         0,
                         6,
                         0,
                         GridBagConstraints.HORIZONTAL,
                         1.0,
                         0.0,
                         GridBagConstraints.WEST );

        // Init
        loadSpray( new SprayModel( "", null ) );
        // The blank model loaded just before this only fills the controls with defaults. Disabling
        // the panel and clearing the modified flag keep it inert until init runs.
        setEnabled( false );
        setModified( false );
    }

    /**
     * Writes into the same object it is given and returns it. The task manager's history is
     * cleared on every commit, whether or not anything changed.
     */
    @Override
    public SprayModel commit( SprayModel data )
    {
        saveSprayModel( data );
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        setModified( false );
        return data;
    }

    /**
     * FlowRatePanel.save and saveJets build new objects on every call, so the model receives fresh
     * flow-rate and jet data rather than sharing the editors' state. The offset comes from the jet
     * panel but is stored on its own.
     */
    private void saveSprayModel( SprayModel data )
    {
        data.setFYI( d_fyi.getText() );
        // May store null when no particle is selected; only validateData rejects that case.
        data.setParticle( d_particleCombo.getSelectedItem() );
        data.setFlowRate( d_flowRatePanel.save() );
        data.setJets( d_jetPanel.saveJets() );
        data.setSprayOffset( d_jetPanel.saveOffset() );
    }

    @Override
    public guiPanel getEditorPanel()
    {
        return this;
    }

    /**
     * With null, only the enabled state and the modified flag change, so the controls keep
     * whatever they last showed. The modified flag is cleared last so that loading does not count
     * as an edit.
     */
    @Override
    public void init( SprayModel data )
    {
        setEnabled( data != null );
        if ( data != null )
        {
            loadSpray( data );
            d_sprayID.setText( data.getName() );
        }
        setModified( false );
    }

    /**
     * Does not set the ID or touch the modified flag; init does both. When the model has no
     * particle, the combo keeps its current selection, as it does for the blank model loaded in
     * the constructor.
     */
    public void loadSpray( SprayModel data )
    {
        d_fyi.setText( data.getFYI() );
        d_flowRatePanel.load( data.getFlowRate() );
        d_jetPanel.load( data.getSprayOffset(), data.getJets() );
        if ( data.getParticle() != null )
        {
            d_particleCombo.setSelectedItem( data.getParticle() );
        }
    }

    /**
     * Stops at the first failure: superclass check, then a missing particle, then a massless one.
     * Each particle failure shows a message on the owner dialog and focuses the combo.
     */
    @Override
    public boolean validateData()
    {
        if ( !super.validateData() )
        {
            return false;
        }

        // Particle required
        if ( d_particleCombo.getSelectedItem() == null )
        {
            String s = __( "An ejected particle is required." );
            guiDialog.showInvalidEntryMessage( d_parent, s );
            d_particleCombo.requestFocus();
            return false;
        }
        // Runs only after the null check above, so isMassless is never called on a missing
        // selection.
        if ( d_particleCombo.getSelectedItem().isMassless() )
        {
            String s = __( "The ejected particle cannot be massless." );
            guiDialog.showInvalidEntryMessage( d_parent, s );
            d_particleCombo.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Holds a flow rate in one of two modes chosen by radio buttons: an explicit rate, or pressure
     * p and factor K whose product K√p is previewed live. The ramp-up time function applies in
     * both modes.
     */
    public class FlowRatePanel extends guiPanel
    {
        private final guiRadioButton d_specifyRB;
        private final guiRadioButton d_calculateRB;
        /**
         * In the unit system's pipe-pressure unit, with a DoubleVR.above(0.0, true) range
         * attached.
         */
        private final guiConstUnitDoubleField d_pressure;
        /**
         * Always in litres per minute per square-root bar, whatever the unit system, so that K√p
         * with p in bar comes out in litres per minute.
         */
        private final guiConstUnitDoubleField d_kFactor;
        private final guiConstUnitDoubleField d_flowRate;
        /**
         * Preview only; the computed product is never saved.
         */
        private final guiLabel               d_flowCalcLab;
        private final TimeFunctionEditor     d_rampTimeEditor;

        public FlowRatePanel()
        {
            // Controls
            setLayout( new GridBagLayout() );
            int gridy = 0;
            d_specifyRB = new guiRadioButton( __( "Specify" ) + ":" );
            d_calculateRB = new guiRadioButton( __( "Calculate" ) );
            // Starts with 0.0 formatted by %g, so it shows 0.000000 until the caret listener first
            // updates it.
            d_flowCalcLab = new guiLabel( String.format( __( "<html> (Flow Rate (K&#8730p) = %g)</html>" ),
                                                         (Double) 0.0 ) );
            d_flowRate = new guiConstUnitDoubleField( d_currentUS.getVolumeFlowrateUnit() );
            d_pressure = new guiConstUnitDoubleField( d_currentUS.getPipePressureUnit(),
                                                      DoubleVR.above( 0.0, true ) );
            d_kFactor = new guiConstUnitDoubleField( NonSI.LITER.divide( NonSI.MINUTE )
                                                          .divide( NonSI.BAR.root( 2 ) ) );
            guiLabel flowRateUnitLab = new guiLabel( d_flowRate.getUnit().toString() );
            guiLabel pressure = new guiLabel( __( "Operating Pressure (p)" ) + ":" );
            guiLabel kFactor = new guiLabel( __( "K Factor (K)" ) + ":" );
            guiLabel pressureUnit = new guiLabel( d_pressure.getUnit().toString() );
            guiLabel kFactorUnit = new guiLabel( d_kFactor.getUnit().toString() );

            // Layout
            GridBagUtil.add( this,
                             d_specifyRB,
                             0,
                             gridy,
                             2,
                             1,
                             12,
                             12,
                             6,
                             12,
                             0,
                             0,
                             0,
                             17 );
            GridBagUtil.add( this, d_flowRate, 2, gridy, 1, 1, 12, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, flowRateUnitLab, 3, gridy++, 1, 1, 12, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_calculateRB, 0, gridy, 1, 1, 0, 12, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_flowCalcLab, 1, gridy++, 3, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, pressure, 0, gridy, 2, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_pressure, 2, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, pressureUnit, 3, gridy++, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, kFactor, 0, gridy, 2, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_kFactor, 2, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, kFactorUnit, 3, gridy++, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            d_rampTimeEditor = newTimeFuncEditor();
            // The ramp-up time editor adds its own controls on the row after the K factor row.
            d_rampTimeEditor.addToPanel( this, 0, gridy++, 0, 12, 0, 12 );
            GridBagUtil.addGlue( this );

            // Groupings
            ButtonGroup group = new ButtonGroup();
            group.add( d_specifyRB );
            group.add( d_calculateRB );

            // Each mode's fields and labels are linked to their own radio button with LinkStatus.
            LinkStatus.link( d_specifyRB, new Component[] { d_flowRate } );
            LinkStatus.link( d_specifyRB, new Component[] { flowRateUnitLab } );
            LinkStatus.link( d_calculateRB, new Component[] { pressure } );
            LinkStatus.link( d_calculateRB, new Component[] { d_pressure } );
            LinkStatus.link( d_calculateRB, new Component[] { pressureUnit } );
            LinkStatus.link( d_calculateRB, new Component[] { kFactor } );
            LinkStatus.link( d_calculateRB, new Component[] { d_kFactor } );
            LinkStatus.link( d_calculateRB, new Component[] { kFactorUnit } );

            // Listeners
            CaretListener listener = new CaretListener()
            {
                @Override
                public void caretUpdate( CaretEvent e )
                {
                    try
                    {
                        if ( d_pressure.validateData( false, false )
                             && d_kFactor.validateData( false, false ) )
                        {
                            // Pressure is taken in bar to match K, and the product is shown in
                            // the flow-rate unit. The label is only a preview; save stores
                            // pressure and K, not this product.
                            double p = d_pressure.getValue().getValue( NonSI.BAR );
                            // K is taken as a bare number because its field unit is fixed.
                            double K = d_kFactor.getValue().getValueNoUnit();
                            // A negative pressure shows "?" instead of the square root of a
                            // negative number. Example: K = 2 and p = 4 bar give 2 × √4 = 4 L/min,
                            // which is then converted to the flow-rate field's unit.
                            if ( p >= 0 )
                            {
                                double flowRate = new UnitDouble( K * Math.sqrt( p ),
                                                                  NonSI.LITER.divide( NonSI.MINUTE ) )
                                                          .getValue( d_flowRate.getUnit() );
                                d_flowCalcLab.setText( String.format( __( "<html> (Flow Rate (K&#8730p) = %g)</html>" ),
                                                                      flowRate ) );
                            }
                            else
                            {
                                d_flowCalcLab.setText( __( "<html> (Flow Rate (K&#8730p) = ?)</html>" ) );
                            }
                        }
                    }
                    catch ( NumberFormatException nfe )
                    {
                        d_flowCalcLab.setText( __( "<html> (Flow Rate (K&#8730p) = ?)</html>" ) );
                    }
                }
            };
            d_pressure.addCaretListener( listener );
            d_kFactor.addCaretListener( listener );

            // Init
            load( new ExplicitFlowRate() );
        }


        /**
         * The ramp is loaded in both modes. The inactive mode's fields get the defaults of a new
         * instance of the other flow-rate class, so switching the radio shows defaults rather than
         * values left from an earlier model. A FlowRate of any other subclass updates only the
         * ramp.
         */
        public void load( FlowRate fr )
        {
            d_rampTimeEditor.loadFunction( fr.d_ramp );
            if ( fr instanceof ExplicitFlowRate )
            {
                ExplicitFlowRate efr = (ExplicitFlowRate) fr;
                d_specifyRB.setSelected( true );
                d_flowRate.setValue( efr.d_rate );
                d_pressure.setValue( new PressurizedFlowRate().d_opPressure );
                d_kFactor.setValue( new PressurizedFlowRate().d_kFactor );
            }
            else if ( fr instanceof PressurizedFlowRate )
            {
                PressurizedFlowRate pfr = (PressurizedFlowRate) fr;
                d_calculateRB.setSelected( true );
                d_pressure.setValue( pfr.d_opPressure );
                d_kFactor.setValue( pfr.d_kFactor );
                d_flowRate.setValue( new ExplicitFlowRate().d_rate );
            }
        }

        /**
         * Only the selected mode's values are saved; the other mode's field values are dropped.
         */
        public FlowRate save()
        {
            if ( d_specifyRB.isSelected() )
            {
                return new ExplicitFlowRate( d_flowRate.getValue(),
                                             d_rampTimeEditor.saveFunction() );
            }
            else
            {
                return new PressurizedFlowRate( d_pressure.getValue(),
                                                d_kFactor.getValue(),
                                                d_rampTimeEditor.saveFunction() );
            }
        }

        /**
         * Gives the single ramp editor its "Ramp-Up Time" label.
         */
        private TimeFunctionEditor newTimeFuncEditor()
        {
            return newTimeFuncEditor( __( "Ramp-Up Time" ) );
        }

        private TimeFunctionEditor newTimeFuncEditor( String label )
        {
            return new TimeFunctionEditor( label, 29 );
        }
    }

    /**
     * Holds the jet-stream offset, shared by both modes, plus either one jet (velocity and two
     * latitude angles) or a six-column table of jets (flow fraction, velocity, Lat1, Lat2, Long1,
     * Long2). The single-jet fields and the table each have their own editors, and load chooses
     * the mode from the jets it is given.
     */
    public class JetStreamPanel extends guiPanel
    {
        private final guiConstUnitDoubleField d_offset;
        private final guiConstUnitDoubleField    d_latAngle1;
        private final guiConstUnitDoubleField    d_latAngle2;
        private final guiConstUnitDoubleField d_velocity;
        private final guiRadioButton d_singleJetRB;
        private final guiRadioButton d_multipleJetRB;
        private final guiTable           d_table;

        public JetStreamPanel()
        {
            // Controls
            setLayout( new GridBagLayout() );
            int gridy = 0;
            guiLabel jetOffset = new guiLabel( __( "Jet Stream Offset" ) + ":" );
            d_offset = new guiConstUnitDoubleField( d_currentUS.getLengthUnit() );
            guiLabel jetOffsetUnit = new guiLabel( d_offset.getUnit().toString() );
            d_singleJetRB = new guiRadioButton( __( "Single Jet Stream" ) );
            d_multipleJetRB = new guiRadioButton( __( "Multiple Jet Streams" ) );
            guiLabel velocity = new guiLabel( __( "Velocity" ) + ":" );
            // The single-jet fields start with the values of a newly built Jet.
            d_velocity = new guiConstUnitDoubleField( d_currentUS.getVelocityUnit(),
                                                      new Jet().d_velocity );
            guiLabel velocityUnit = new guiLabel( d_velocity.getUnit().toString() );
            guiLabel latitude1Ang = new guiLabel( __( "Latitude Angle 1" ) + ":" );
            guiLabel latitude2Ang = new guiLabel( __( "Latitude Angle 2" ) + ":" );
            d_latAngle1 = new guiConstUnitDoubleField( NonSI.DEGREE_ANGLE, new Jet().d_lat1 );
            d_latAngle2 = new guiConstUnitDoubleField( NonSI.DEGREE_ANGLE, new Jet().d_lat2 );
            guiLabel latAng1Unit = new guiLabel( d_latAngle1.getUnit().toString() );
            guiLabel latAng2Unit = new guiLabel( d_latAngle2.getUnit().toString() );
            
            // Layout
            GridBagUtil.add( this,
                             jetOffset,
                             0,
                             gridy,
                             1,
                             1,
                             12,
                             12,
                             6,
                             12,
                             0,
                             0,
                             0,
                             17 );
            GridBagUtil.add( this, d_offset, 1, gridy, 1, 1, 12, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, jetOffsetUnit, 2, gridy++, 1, 1, 12, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_singleJetRB, 0, gridy++, 3, 1, 0, 12, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, velocity, 0, gridy, 1, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_velocity, 1, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, velocityUnit, 2, gridy++, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, latitude1Ang, 0, gridy, 1, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_latAngle1, 1, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, latAng1Unit, 2, gridy++, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, latitude2Ang, 0, gridy, 1, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_latAngle2, 1, gridy, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.add( this, latAng2Unit, 2, gridy++, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17 );
            GridBagUtil.add( this, d_multipleJetRB, 0, gridy++, 3, 1, 0, 12, 6, 0, 0, 0, 0, 17 );

            // Column 0 holds plain Double flow fractions. Column 1 holds velocities in the unit
            // system's velocity unit, and columns 2 to 5 hold angles in degrees. Each column's
            // editor parses text in that column's unit, and its renderer converts stored values to
            // that unit for display.
            d_table = new guiTable( new MultipleJetStreamTable(), 24 );
            d_table.getColumnModel().getColumn( 0 ).setCellRenderer( new DoubleRenderer() );
            d_table.getColumnModel().getColumn( 0 ).setCellEditor( new DoubleEditor() );
            d_table.getColumnModel().getColumn( 1 )
                    .setCellEditor( new UnitDoubleEditor( d_currentUS.getVelocityUnit() ) );
            d_table.getColumnModel().getColumn( 1 )
                    .setCellRenderer( new UnitDoubleRenderer( d_currentUS.getVelocityUnit() ) );
            d_table.getColumnModel().getColumn( 2 )
                    .setCellEditor( new UnitDoubleEditor( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 2 )
                    .setCellRenderer( new UnitDoubleRenderer( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 3 )
                    .setCellEditor( new UnitDoubleEditor( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 3 )
                    .setCellRenderer( new UnitDoubleRenderer( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 4 )
                    .setCellEditor( new UnitDoubleEditor( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 4 )
                    .setCellRenderer( new UnitDoubleRenderer( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 5 )
                    .setCellEditor( new UnitDoubleEditor( NonSI.DEGREE_ANGLE ) );
            d_table.getColumnModel().getColumn( 5 )
                    .setCellRenderer( new UnitDoubleRenderer( NonSI.DEGREE_ANGLE ) );

            // The four angle columns are given a preferred width before autoSizeColumns runs.
            d_table.getColumnModel().getColumn( 2 ).setPreferredWidth( 25 );
            d_table.getColumnModel().getColumn( 3 ).setPreferredWidth( 25 );
            d_table.getColumnModel().getColumn( 4 ).setPreferredWidth( 25 );
            d_table.getColumnModel().getColumn( 5 ).setPreferredWidth( 25 );

            d_table.autoSizeColumns();
            // The table's editor panel is fixed at 90 pixels high and made 15 pixels wider than
            // its preferred width.
            guiTableEditor multipleJetStreamsPanel = new guiTableEditor( d_table, 0 );
            Dimension size = multipleJetStreamsPanel.getPreferredSize();
            size.height = 90;
            size.width += 15;
            multipleJetStreamsPanel.setPreferredSize( size );

            GridBagUtil.add( this, multipleJetStreamsPanel, 
                             0, gridy++, 3, 1, 0, 30, 6, 12, 0, 0, 0, 17 );
            GridBagUtil.addGlue( this );

            // Groupings
            ButtonGroup group = new ButtonGroup();
            group.add( d_singleJetRB );
            group.add( d_multipleJetRB );
            // Single-jet mode is selected until load picks a mode.
            d_singleJetRB.setSelected( true );
            LinkStatus.link( d_singleJetRB, new Component[] { velocity } );
            LinkStatus.link( d_singleJetRB, new Component[] { d_velocity } );
            LinkStatus.link( d_singleJetRB, new Component[] { velocityUnit } );
            LinkStatus.link( d_singleJetRB, new Component[] { latitude1Ang } );
            LinkStatus.link( d_singleJetRB, new Component[] { d_latAngle1 } );
            LinkStatus.link( d_singleJetRB, new Component[] { latAng1Unit } );
            LinkStatus.link( d_singleJetRB, new Component[] { latitude2Ang } );
            LinkStatus.link( d_singleJetRB, new Component[] { d_latAngle2 } );
            LinkStatus.link( d_singleJetRB, new Component[] { latAng2Unit } );
            LinkStatus.link( d_multipleJetRB, new Component[] { multipleJetStreamsPanel } );
        }


        /**
         * jets must hold at least one element, because get(0) throws on an empty list. The table
         * is emptied first so rows from a previously loaded model do not pile up.
         */
        public void load( UnitDouble offset, List<Jet> jets )
        {
            d_table.selectAll();
            d_table.removeSelectedRows();
            d_table.clearSelection();
            d_offset.setValue( offset );
            Jet j0 = jets.get( 0 );
            // Single-jet mode is chosen only for exactly one jet whose two longitudes are at least
            // 360 apart, compared on their raw stored values. For example, longitudes 0 and 360
            // give a difference of 360 and choose single mode, while 0 and 180 fill the table.
            if ( jets.size() == 1 && Math.abs( j0.d_long1.d_value - j0.d_long2.d_value ) >= 360 )
            {
                d_singleJetRB.setSelected( true );
                d_velocity.setValue( j0.d_velocity );
                d_latAngle1.setValue( j0.d_lat1 );
                d_latAngle2.setValue( j0.d_lat2 );
            }
            else
            {
                // In table mode the single-jet fields get a new Jet's defaults, so switching back
                // to single mode shows defaults.
                d_velocity.setValue( new SprayModel.Jet().d_velocity );
                d_latAngle1.setValue( new SprayModel.Jet().d_lat1 );
                d_latAngle2.setValue( new SprayModel.Jet().d_lat2 );
                d_multipleJetRB.setSelected( true );
                ResizableTableModel model = (ResizableTableModel) d_table.getModel();
                int row = 0;
                // Rows are inserted in list order, and row tracks the next insertion index.
                for ( Iterator it = jets.iterator(); it.hasNext(); ++row )
                {
                    Jet j = (Jet) it.next();
                    // The cell order follows the table columns: fraction, velocity, Lat1, Lat2,
                    // Long1, Long2. Values keep their stored units, and the renderers convert them
                    // for display.
                    Object obj[] = new Object[6];
                    obj[0] = j.d_flowFrac;
                    obj[1] = j.d_velocity;
                    obj[2] = j.d_lat1;
                    obj[3] = j.d_lat2;
                    obj[4] = j.d_long1;
                    obj[5] = j.d_long2;
                    model.insertRow( row, obj );
                }
            }
        }

        public UnitDouble saveOffset()
        {
            return d_offset.getValue();
        }

        /**
         * Single mode always returns a one-element list holding a jet with flow fraction 1.0,
         * built with the four-argument Jet constructor, which is passed no longitudes. Table mode
         * reads the rows as they stand, so cells left blank reach the Jet constructor unless
         * validateData ran first.
         */
        public List<Jet> saveJets()
        {
            if ( d_multipleJetRB.isSelected() )
            {
                return ( (MultipleJetStreamTable) d_table.getModel() ).getJets();
            }
            else
            {
                List<Jet> list = new ArrayList<Jet>( 1 );
                list.add( new Jet( d_velocity.getValue(), 1.0, d_latAngle1.getValue(),
                                   d_latAngle2.getValue() ) );
                return list;
            }
        }

        /**
         * Single-jet mode skips every table check. In table mode, the checks run in this order:
         * every pending cell edit is committed, then the table must be non-empty, have no blank
         * cells, have each fraction in (0, 1], and have fractions that sum to at most 1.
         */
        @Override
        public boolean validateData()
        {
            if ( !super.validateData() )
            {
                return false;
            }
            if ( d_singleJetRB.isSelected() )
            {
                return true;
            }

            TableModel table = d_table.getModel();

            // --- Make sure everything is pushed down out of the cell editors
            //     and into the table model
            boolean pushedDownValues = d_table.getColumnModel().getColumn( 0 ).getCellEditor()
                                               .stopCellEditing()
                                        && d_table.getColumnModel().getColumn( 1 ).getCellEditor()
                                                   .stopCellEditing()
                                        && d_table.getColumnModel().getColumn( 2 ).getCellEditor()
                                                   .stopCellEditing()
                                        && d_table.getColumnModel().getColumn( 3 ).getCellEditor()
                                                   .stopCellEditing()
                                        && d_table.getColumnModel().getColumn( 4 ).getCellEditor()
                                                   .stopCellEditing()
                                        && d_table.getColumnModel().getColumn( 5 ).getCellEditor()
                                                   .stopCellEditing();
            if ( !pushedDownValues )
            {
                return false;
            }


            // Must be some data
            if ( table.getRowCount() == 0 )
            {
                String s = __( "At least one jet must be entered." );
                guiDialog.showInvalidEntryMessage( d_parent, s );
                d_table.requestFocus();
                return false;
            }

            // Check for null values
            if ( guiTableUtil.containsNull( table ) )
            {
                String s1 = __( "Blank cell values are not permitted." );
                String s2 = s1 + '\n' + __( "Please enter all data for each jet." );
                guiDialog.showInvalidEntryMessage( d_parent, s2 );
                d_table.requestFocus();
                return false;
            }

            // Check flow fractions
            if ( fracBad( table ) )
            {
                guiDialog.showInvalidEntryMessage( d_parent,
                                                   "Flow fraction must be > 0 and <= 1." );
                d_table.requestFocus();
                return false;
            }
            // Each fraction can pass on its own while the total fails. For example, 0.5 and 0.6
            // each pass fracBad, but their sum of 1.1 fails here.
            if ( fracSumBad( table ) )
            {
                guiDialog.showInvalidEntryMessage( d_parent,
                                                   "Fractions must add up to 1 or less." );
                d_table.requestFocus();
                return false;
            }

            return true;
        }

        /**
         * Returns null instead of throwing; DoubleEditor reads null as text it cannot accept.
         */
        private Double parseD( String val )
        {
            try
            {
                return Global.parseDouble( val );
            }
            catch ( ParseException pe )
            {
                return null;
            }
        }

        /**
         * Shows the value converted to the given unit through Double's string form, for example
         * 2.5. Null shows as an empty string.
         */
        private String renderUD( JTable table, int row, int col, UnitDouble ud, Unit unit )
        {
            if ( ud != null )
            {
                return "" + ud.getValue( unit );
            }
            else
            {
                return "";
            }
        }


        /**
         * The text is read as a number in the column's unit, so "90" in a degree column becomes 90
         * degrees. Text that cannot be parsed gives null.
         */
        private UnitDouble parseUD( String val, Unit unit )
        {
            try
            {
                double value = Global.parseDouble( val );
                return new UnitDouble( value, unit );
            }
            catch ( ParseException nfe )
            {
                return null;
            }
        }


        /**
         * Rejects any flow fraction in column 0 outside (0, 1]: 0 fails, 1.0 passes.
         */
        private boolean fracBad( TableModel table )
        {
            int n = table.getRowCount();
            for ( int row = 0;row < n;++row )
            {
                double val = guiTableUtil.getDouble( table, row, 0 );
                if ( val <= 0.0 || val > 1.0 )
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * A total of exactly 1 passes. For example, 0.25 + 0.25 + 0.5 = 1.0 is accepted.
         */
        private boolean fracSumBad( TableModel table )
        {
            int n = table.getRowCount();
            double fracSum = 0.0;
            for ( int row = 0;row < n;++row )
            {
                fracSum += guiTableUtil.getDouble( table, row, 0 );
            }
            return fracSum > 1.0;
        }

        /**
         * One editor instance per column, bound to that column's unit. d_ud holds the value that
         * getCellEditorValue hands back to the table once editing stops.
         */
        private class UnitDoubleEditor extends AbstractCellEditor implements TableCellEditor
        {
            private JTextField d_field = new JTextField();
            private UnitDouble d_ud;
            private Unit d_unit;

            public UnitDoubleEditor( Unit unit )
            {
                d_unit = unit;
            }

            @Override
            public Component getTableCellEditorComponent( JTable table, Object val,
                                                          boolean sel, int r, int c )
            {
                // The cell's value is shown converted to this column's unit. A re-edited cell
                // therefore comes back expressed in that unit.
                d_ud = (UnitDouble) val;
                d_field.setText( renderUD( table, r, c, d_ud, d_unit ) );
                return d_field;
            }

            @Override
            public boolean stopCellEditing()
            {
                // An empty field stores null, which makes the cell blank; validateData later
                // rejects blank cells.
                if ( d_field.getText().equals( "" ) )
                {
                    d_ud = null;
                    super.stopCellEditing();
                    return true;
                }
                else
                {
                    UnitDouble val = parseUD( d_field.getText(), d_unit );
                    if ( val == null )
                    {
                        // Returning false without calling super keeps the editor open, and the
                        // cell keeps its old value.
                        return false; // no stopCellEditing
                    }
                    d_ud = val;
                    // In Swing, AbstractCellEditor.stopCellEditing notifies the table, which then
                    // reads getCellEditorValue and stores it in the model. d_ud must therefore be
                    // set before this call.
                    super.stopCellEditing();
                    return true;
                }
            }

            @Override
            public Object getCellEditorValue()
            {
                return d_ud;
            }
        }

        /**
         * Displays a cell's value in this column's unit, whatever unit the value is stored in.
         */
        private class UnitDoubleRenderer extends DefaultTableCellRenderer
        {
            private Unit d_unit;
            public UnitDoubleRenderer( Unit unit )
            {
                super();
                d_unit = unit;
            }

            @Override
            public Component getTableCellRendererComponent( JTable table, Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                Component retVal = super.getTableCellRendererComponent( table, value, isSelected,
                                                                        hasFocus, row, column );
                // Blank cells render as empty text.
                if ( value == null )
                {
                    setText( "" );
                }
                else
                {
                    UnitDouble ud = (UnitDouble) value;
                    setText( renderUD( table, row, column, ud, d_unit ) );
                }

                return retVal;
            }
        }

        /**
         * Edits the flow-fraction column as a plain Double. It follows the same empty, unparseable
         * and accepted cases as UnitDoubleEditor.
         */
        private class DoubleEditor extends AbstractCellEditor implements TableCellEditor
        {
            private JTextField d_field = new JTextField();
            private Double d_val;

            public DoubleEditor()
            {
                super();
                d_field.setHorizontalAlignment( JTextField.LEFT );
            }

            @Override
            public Component getTableCellEditorComponent( JTable table, Object val,
                                                          boolean sel, int r, int c )
            {
                // For a blank cell only the text is cleared. An empty field then sets d_val to
                // null when editing stops.
                if ( val == null )
                {
                    d_field.setText( "" );
                }
                else
                {
                    d_val = (Double) val;
                    d_field.setText( d_val.toString() );
                }
                return d_field;
            }

            @Override
            public boolean stopCellEditing()
            {
                if ( d_field.getText().equals( "" ) )
                {
                    d_val = null;
                    super.stopCellEditing();
                    return true;
                }
                else
                {
                    Double val = parseD( d_field.getText() );
                    if ( val == null )
                    {
                        // Text parseD cannot read keeps the editor open, and the cell keeps its
                        // old value.
                        return false; // no stopCellEditing
                    }
                    d_val = val;
                    super.stopCellEditing();
                    return true;
                }
            }

            @Override
            public Object getCellEditorValue()
            {
                return d_val;
            }
        }


        /**
         * Left-aligns flow fractions to match the left-aligned DoubleEditor field.
         */
        private class DoubleRenderer extends DefaultTableCellRenderer
        {
            public DoubleRenderer()
            {
                super();
                setHorizontalAlignment( DefaultTableCellRenderer.LEFT );
            }
        }

        /**
         * Fixes the table at six columns. getJets passes the columns to the Jet constructor in a
         * different order from the display: velocity, fraction, Long1, Long2, Lat1, Lat2.
         */
        private class MultipleJetStreamTable extends guiDefaultTableModel
        {
            @Override
            public String getColumnName( int col )
            {
                switch ( col )
                {
                case 0:
                    return __( "Flow Fraction" );
                case 1:
                    // Velocity and angle headings show the units that the editors and renderers
                    // use for their columns.
                    return String.format( __( "Velocity (%s)" ), d_currentUS.getVelocityUnit() );
                case 2:
                    return String.format( __( "Lat1 (%s)" ), NonSI.DEGREE_ANGLE.toString() );
                case 3:
                    return String.format( __( "Lat2 (%s)" ), NonSI.DEGREE_ANGLE.toString() );
                case 4:
                    return String.format( __( "Long1 (%s)" ), NonSI.DEGREE_ANGLE.toString() );
                case 5:
                    return String.format( __( "Long2 (%s)" ), NonSI.DEGREE_ANGLE.toString() );
                }
                // Any column outside 0 to 5 has no name.
                return null;
            }

            @Override
            public Class getColumnClass( int col )
            {
                switch ( col )
                {
                case 0:
                    return Double.class;
                case 1:
                    return UnitDouble.class;
                case 2:
                    return UnitDouble.class;
                case 3:
                    return UnitDouble.class;
                case 4:
                    return UnitDouble.class;
                case 5:
                    return UnitDouble.class;
                }
                // Any column outside 0 to 5 fails the assert when assertions are enabled, and
                // returns null otherwise.
                assert ( false );
                return null;
            }

            @Override
            public int getColumnCount()
            {
                return 6;
            }

            /**
             * Builds one Jet per row in row order. The casts assume each cell holds the class
             * getColumnClass reports, or null.
             */
            public List<Jet> getJets()
            {
                int n = getRowCount();
                List<Jet> list = new ArrayList<Jet>( n );
                for ( int i = 0;i < n;++i )
                {
                    list.add( new Jet( (UnitDouble) getValueAt( i, 1 ),
                                       (Double) getValueAt( i, 0 ),
                                       (UnitDouble) getValueAt( i, 4 ),
                                       (UnitDouble) getValueAt( i, 5 ),
                                       (UnitDouble) getValueAt( i, 2 ),
                                       (UnitDouble) getValueAt( i, 3 ) ) );
                }

                return list;
            }
        }
    }

}
