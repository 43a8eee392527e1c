/*
 * Builds a tabbed Swing editor for a Reaction. A description field sits above four tabs: Fuel,
 * Fire Suppression, Byproducts and Soot. init enables the editor and fills the tabs from a
 * Reaction, or disables it when given null. commit writes the fields back into that same Reaction
 * through saveReaction, clears the task manager's history and resets the modified flag. The soot
 * data is never loaded or saved directly: the Byproducts tab delegates to the Soot tab, and it
 * adds or removes the Soot tab as the soot yield moves above or back to zero.
 */
package eltabex.gui.reaction;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.reaction.Soot;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;

/**
 * Displays panels for configuring a fuel's reaction properties
 */
public class ReactionConfigPanel extends guiPanel implements IEditor<Reaction>
{
   /**
    * Field initializers run in textual order, so this must stay above the sub-panel fields; their
    * constructors read it to pick units, and moving it below them would leave it null there.
    */
   private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();

   private guiTextField d_fyiFld;
   private ReactionList d_reacList = EltaBex.getApp().getMediator().getReactions();

   /**
    * Holds four tabs when the Soot tab is shown and three when it is not; ByproductsPanel uses
    * exactly these counts to decide whether to add or remove that tab, so adding any other
    * removable tab would break that check.
    */
   private final JTabbedPane d_tabs;
   private FuelPanel d_fuelPanel = new FuelPanel();
   private FireSupPanel d_fireSupPanel = new FireSupPanel();
   private ByproductsPanel d_byproductsPanel = new ByproductsPanel();
   /**
    * Constructed after d_byproductsPanel, so the ByproductsPanel constructor must not touch it;
    * only that panel's caret listener and loadData use it, and both run later.
    */
   private SootPanel d_sootPanel = new SootPanel();

   public ReactionConfigPanel()
   {
      // Init components.
      d_tabs = new JTabbedPane();
      // The Soot tab starts last; when ByproductsPanel re-adds it, addTab also appends it at the
      // end, so the tab order stays the same.
      d_tabs.addTab(Intl.__("Fuel"),d_fuelPanel);
      d_tabs.addTab(Intl.__("Fire Suppression"),d_fireSupPanel);
      d_tabs.addTab(Intl.__("Byproducts"),d_byproductsPanel);
      d_tabs.addTab(Intl.__("Soot"),d_sootPanel);

      // Construct panel.
      getEditorPanel().setLayout(new GridBagLayout());
      d_fyiFld = new guiTextField();
      // Row 0 holds the description label and its field; only the field takes horizontal weight,
      // so it stretches while the label keeps its size.
      GridBagUtil.add(this,new guiLabel(Intl.__("Description:")),0,0,1,1,0,0,12,6,GridBagConstraints.NONE,0.0,0.0,GridBagConstraints.WEST);
      GridBagUtil.add(this,d_fyiFld,1,0,1,1,0,0,12,0,GridBagConstraints.HORIZONTAL,1.0,0.0,GridBagConstraints.WEST);

      // The tabs span both columns of row 1 and take all extra space in both directions.
      GridBagUtil.add(this,d_tabs,0,1,2,1,0,0,0,0,GridBagConstraints.BOTH,1.0,1.0,GridBagConstraints.WEST);

      // Starts disabled and unmodified until init is given a non-null Reaction.
      setEnabled(false);
      setModified(false);
   }

   /**
    * Cascades the enabled state to the description field and to all four sub-panels, so init(null)
    * locks every input in one call.
    */
   public void setEnabled( boolean enabled )
   {
      super.setEnabled(enabled);
      d_fyiFld.setEnabled(enabled);
      d_sootPanel.setEnabled(enabled);
      d_byproductsPanel.setEnabled(enabled);
      d_fireSupPanel.setEnabled(enabled);
      d_fuelPanel.setEnabled(enabled);
   }

   /**
    * Writes into the Reaction passed in and returns that same object, so callers keep their
    * reference.
    */
   public Reaction commit( Reaction reac )
   {
      saveReaction(reac);
      // Clears the task manager's history after the save, so changes made before the commit are no
      // longer in that history.
      EltaBex.getApp().getMediator().getTaskManager().clearHistory();
      setModified(false);
      return reac;
   }

   public guiPanel getEditorPanel()
   {
      return this;
   }

   /**
    * A null reaction disables the editor and leaves the fields as they were; a non-null one
    * enables it and reloads every tab. Both paths end unmodified, so loading does not count as an
    * edit.
    */
   public void init( Reaction reac )
   {
      setEnabled(reac != null);
      if (reac != null)
         loadReactions(reac);
      setModified(false);
   }

   /**
    * Soot is not loaded here; d_byproductsPanel.loadData passes the Byproducts soot on to the Soot
    * tab and sets that tab's visibility.
    */
   public void loadReactions( Reaction reac )
   {
      d_fyiFld.setText(reac.getFYI());

      //  Fuel panel
      d_fuelPanel.loadData(reac.getFuel());

      //  Fire suppression parameters
      d_fireSupPanel.loadData(reac.getSuppression());

      //  Combustion products
      d_byproductsPanel.loadData(reac.getByproducts());
   }

   /**
    * Mirrors loadReactions: soot is saved as part of the Byproducts value, and only when the soot
    * yield is above zero.
    */
   public void saveReaction( Reaction reac )
   {
      reac.setFYI(d_fyiFld.getText());
      reac.setFuel(d_fuelPanel.saveData());
      reac.setSuppression(d_fireSupPanel.saveData());
      reac.setByproducts(d_byproductsPanel.saveData());
   }

   /**
    * Edits the hydrogen fraction and the visibility inputs. The mass extinction coefficient is
    * enabled and saved only while the visibility factor is above zero.
    */
   private class SootPanel extends guiPanel
   {
      private guiConstUnitDoubleField d_maxVisibility;
      private guiConstUnitDoubleField d_massExtinctionCoeff;
      private guiDoubleField d_hydrogenFraction;
      private guiDoubleField d_visibilityFactor;

      private Unit d_mvUnit;
      private Unit d_meUnit;

      private guiLabel d_massExtCoeffLab;
      private guiLabel d_massExtCoeffUnitLab;
      private JMathComponent d_equation;

      public SootPanel()
      {
         setLayout(new GridBagLayout());

         // Units are read from the unit system once, at construction; the fields and unit labels
         // keep these units even if the application's unit system changes later.
         d_mvUnit = d_currentUS.getVisibilityUnit();
         d_meUnit = d_currentUS.getMassExtinctionCoeff();
         // Init components.
         d_maxVisibility = new guiConstUnitDoubleField(d_mvUnit,UnitDoubleVR.above(0.0,d_mvUnit,true));

         d_massExtinctionCoeff = new guiConstUnitDoubleField(d_meUnit,UnitDoubleVR.above(0.0,d_meUnit,false));
         // Empty input is allowed because this field is ignored when the visibility factor is
         // zero.
         d_massExtinctionCoeff.setEmptyAllowed(true);

         // Accepts only values from 0 to 1.
         d_hydrogenFraction = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));

         d_visibilityFactor = new guiDoubleField(DoubleVR.above(0.0,true));

         TitleSeparator vis_sep = new TitleSeparator(Intl.__("Visibility"));
         guiLabel hf_lab = new guiLabel(Intl.__("Hydrogen Fraction")+":");
         guiLabel max_vis_lab = new guiLabel(Intl.__("Maximum Visibility")+":");
         guiLabel max_vis_unit_lab = new guiLabel(d_mvUnit.toString());
         guiLabel vis_fact_lab = new guiLabel(Intl.__("Visibility Factor (C):"));
         d_massExtCoeffLab = new guiLabel(Intl.__("<html>Mass Extinction Coefficient (K<sub>m</sub>):</html>"));
         d_massExtCoeffUnitLab = new guiLabel(d_meUnit.toString());
         d_equation = new JMathComponent();
         // The empty border adds 10 pixels above and below the rendered equation.
         d_equation.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));

         // Construct panel.
         int row = 0;
         // row advances only after the last cell of a line, so each label, field and unit label
         // share one grid row; the separator and the equation span all four columns.
         GridBagUtil.add(this,hf_lab,0,row,1,1,12,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hydrogenFraction,1,row++,1,1,12,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,vis_sep,0,row++,4,1,0,12,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_equation,0,row++,4,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,max_vis_lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_maxVisibility,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,max_vis_unit_lab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,vis_fact_lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_visibilityFactor,2,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_massExtCoeffLab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_massExtinctionCoeff,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_massExtCoeffUnitLab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.addGlue(this);

         // Re-evaluates on every caret move, so the coefficient inputs switch on or off while the
         // user types the factor.
         d_visibilityFactor.addCaretListener(new CaretListener()
         {
            public void caretUpdate( CaretEvent evt )
            {
               try
               {
                  // Acts only on input that passes validation; invalid or unparseable text, whose
                  // exception is swallowed below, leaves the enabled states as they were.
                  if (d_visibilityFactor.validateData(false,false))
                  {
                     boolean enabled = d_visibilityFactor.getValue().doubleValue() > 0.0;
                     d_massExtCoeffLab.setEnabled(enabled);
                     d_massExtinctionCoeff.setEnabled(enabled);
                     d_massExtCoeffUnitLab.setEnabled(enabled);
                  }
               }
               catch (NumberFormatException nfe)
               {
               }
            }
         });

         // Builds MathML for the fraction C over K_m p Y_s. C and K_m are shown in blue to match
         // the labels "Visibility Factor (C)" and "Mass Extinction Coefficient (K_m)".
         String content_start = "<mstyle mathsize=\"6mm\"><mfrac><mrow><mstyle mathcolor=\"blue\"><mo>C</mo></mstyle><mo> </mo></mrow>";
         String content_end = "</mrow></mfrac></mstyle>";
         String den_start = "<mrow><mstyle mathcolor=\"blue\">";
         String den_end = "</mstyle>";
         String kmCoeff = "<msub><mo>K</mo><mo>m</mo></msub>";
         String variable = "<mo>Y</mo>";
         // The denominator is made of the blue K_m, then p, then Y with subscript s, all closed
         // inside the fraction by content_end.
         String content = content_start+den_start+kmCoeff+den_end+"<mo>p</mo><msub>"+variable+"<mo>s</mo></msub>"+content_end;
         d_equation.setContent(content);
      }

      /**
       * A null soot fills every field from a default Soot and enables the coefficient inputs only
       * if the default visibility factor is above zero.
       */
      public void loadData( Soot soot )
      {
         Soot default_soot = new Soot();
         if (soot == null)
         {
            d_hydrogenFraction.setValue(default_soot.d_hydrogenFrac);
            d_maxVisibility.setValue(default_soot.d_maxVisibility);
            d_visibilityFactor.setValue(default_soot.d_visFactor);
            d_massExtinctionCoeff.setValue(default_soot.d_massExtCoeff);
            d_massExtCoeffLab.setEnabled(default_soot.d_visFactor > 0.0);
            d_massExtinctionCoeff.setEnabled(default_soot.d_visFactor > 0.0);
            d_massExtCoeffUnitLab.setEnabled(default_soot.d_visFactor > 0.0);
         }
         else
         {
            // Defaults are written first so that fields the given soot leaves untouched keep a
            // value. For example, a soot with visibility factor 0 leaves the coefficient field
            // showing the default Soot's coefficient, disabled.
            d_hydrogenFraction.setValue(default_soot.d_hydrogenFrac);
            d_maxVisibility.setValue(default_soot.d_maxVisibility);
            d_visibilityFactor.setValue(default_soot.d_visFactor);
            d_massExtinctionCoeff.setValue(default_soot.d_massExtCoeff);
            d_massExtCoeffLab.setEnabled(default_soot.d_visFactor > 0.0);
            d_massExtinctionCoeff.setEnabled(default_soot.d_visFactor > 0.0);
            d_massExtCoeffUnitLab.setEnabled(default_soot.d_visFactor > 0.0);
            d_hydrogenFraction.setValue(soot.d_hydrogenFrac);
            d_maxVisibility.setValue(soot.d_maxVisibility);
            d_visibilityFactor.setValue(soot.d_visFactor);
            // The stored coefficient is copied only when the factor is positive, matching
            // saveData, which stores null in that case.
            if (soot.d_visFactor > 0.0)
               d_massExtinctionCoeff.setValue(soot.d_massExtCoeff);
            // Enabled states follow the loaded factor, not the default one, so the final state is
            // the same as if the user had typed this factor.
            d_massExtCoeffLab.setEnabled(soot.d_visFactor > 0.0);
            d_massExtinctionCoeff.setEnabled(soot.d_visFactor > 0.0);
            d_massExtCoeffUnitLab.setEnabled(soot.d_visFactor > 0.0);
         }
      }

      /**
       * Builds a new Soot from the current field values. The coefficient is passed as null unless
       * the visibility factor is above zero, for example factor 0 gives a null coefficient.
       */
      public Soot saveData()
      {
         UnitDouble massExtCoeff = null;
         if (d_visibilityFactor.getValue().doubleValue() > 0.0)
            massExtCoeff = d_massExtinctionCoeff.getValue();
         return new Soot(d_hydrogenFraction.getValue().doubleValue(),d_maxVisibility.getValue(),massExtCoeff,
                         d_visibilityFactor.getValue().doubleValue());
      }
   }

   /**
    * Edits how combustion energy is given (per unit mass of oxygen or as a heat of combustion),
    * the ideal flag, and the CO, H2 and soot yields. It also owns whether the Soot tab is shown.
    */
   private class ByproductsPanel extends guiPanel
   {
      private guiRadioButton d_epumRB;
      private guiRadioButton d_hocRB;
      private guiCheckBox d_ideal;
      private guiConstUnitDoubleField d_epum;
      private guiConstUnitDoubleField d_hoc;
      private guiDoubleField d_co;
      private guiDoubleField d_h2;
      private guiDoubleField d_soot;
      private guiLabel d_epumUnitLab;
      private guiLabel d_hocUnitLab;

      public ByproductsPanel()
      {
         setLayout(new GridBagLayout());

         // Init components.
         guiLabel energy_lab = new guiLabel(Intl.__("Energy Released")+":");
         d_epumRB = new guiRadioButton(Intl.__("Specify release per unit mass oxygen")+":");
         d_hocRB = new guiRadioButton(Intl.__("Specify heat of combustion")+":");
         // Both energy fields use the unit system's heat-of-combustion unit; only the one whose
         // radio button is selected is saved.
         d_epum = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
         d_hoc = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
         // One checkbox serves both energy modes; its state goes into whichever energy object is
         // saved.
         d_ideal = new guiCheckBox(Intl.__("<html>Energy is Ideal (does not account for yields of CO, H<sub>2</sub>, or Soot)</html>"));

         d_epumUnitLab = new guiLabel(d_epum.getUnit().toString());
         d_hocUnitLab = new guiLabel(d_hoc.getUnit().toString());

         // Each yield is limited to 0 through 1 on its own; validateData also limits their sum.
         d_co = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));
         d_h2 = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));
         d_soot = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));

         guiLabel co_lab = new guiLabel(Intl.__("<html>CO Yield (Y<sub>co</sub>):</html>"));
         guiLabel h2_lab = new guiLabel(Intl.__("<html>H<sub>2</sub> Yield (Y<sub>H<sub>2</sub></sub>):</html>"));
         guiLabel soot_lab = new guiLabel(Intl.__("<html>Soot Yield (Y<sub>s</sub>):</html>"));

         // Construct panel.
         int row = 0;
         // Radio buttons span two columns so their value fields line up in column 2 with the unit
         // labels in column 3; the yield rows use only columns 0 and 1.
         GridBagUtil.add(this,energy_lab,0,row++,1,1,12,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_epumRB,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_epum,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_epumUnitLab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hocRB,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hoc,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hocUnitLab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_ideal,0,row++,4,1,0,30,12,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,co_lab,0,row,1,1,0,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_co,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,h2_lab,0,row,1,1,0,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_h2,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,soot_lab,0,row,1,1,0,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_soot,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.addGlue(this);

         // Keeps the Soot tab in step with the soot yield as it is typed, using the three-or-four
         // tab count convention of d_tabs.
         d_soot.addCaretListener(new CaretListener()
         {
            public void caretUpdate( CaretEvent evt )
            {
               try
               {
                  if (d_soot.validateData(false,false))
                  {
                     double soot_yield = d_soot.getValue().doubleValue();
                     // The count checks stop the tab from being added twice or removed when it is
                     // already gone. For example, typing 0.05 with three tabs adds Soot back as
                     // the fourth tab.
                     if (soot_yield > 0.0 && d_tabs.getTabCount() == 3)
                        d_tabs.addTab(Intl.__("Soot"),d_sootPanel);
                     // A yield of exactly zero also hides the tab, because saveData only keeps
                     // soot data when the yield is above zero.
                     if (soot_yield <= 0.0 && d_tabs.getTabCount() == 4)
                        d_tabs.remove(d_sootPanel);
                  }
               }
               catch (NumberFormatException nfe)
               {
                  // Unparseable text hides the Soot tab. Text that parses but fails validation,
                  // such as 1.5, leaves the tab as it was.
                  if (d_tabs.getTabCount() == 4)
                     d_tabs.remove(d_sootPanel);

               }
            }
         });

         // Construct selection group.
         ButtonGroup group = new ButtonGroup();
         // The group makes the two energy modes mutually exclusive.
         group.add(d_epumRB);
         group.add(d_hocRB);

         // Each radio button is linked through LinkStatus to the value field and the unit label on
         // its own row, one component per call.
         LinkStatus.link(d_epumRB,new Component[]{d_epum});
         LinkStatus.link(d_epumRB,new Component[]{d_epumUnitLab});
         LinkStatus.link(d_hocRB,new Component[]{d_hoc});
         LinkStatus.link(d_hocRB,new Component[]{d_hocUnitLab});
      }

      /**
       * Selects the energy mode from the runtime type of d_energy and fills only that mode's
       * field; the other field keeps whatever it held before.
       */
      private void loadData( Byproducts br )
      {
         if (br.d_energy instanceof Byproducts.OxygenEnergy)
         {
            d_epumRB.setSelected(true);
            d_epum.setValue(((Byproducts.OxygenEnergy)br.d_energy).d_epumo2);
            d_ideal.setSelected(((Byproducts.OxygenEnergy)br.d_energy).d_ideal);
         }
         else
         {
            // Any energy that is not an OxygenEnergy is read as a FuelEnergy here.
            d_hocRB.setSelected(true);
            d_hoc.setValue(((Byproducts.FuelEnergy)br.d_energy).d_heatOfCombustion);
            d_ideal.setSelected(((Byproducts.FuelEnergy)br.d_energy).d_ideal);
         }
         d_co.setValue(br.d_coYield);
         d_h2.setValue(br.d_h2Yield);
         d_soot.setValue(br.d_sootYield);

         // The Soot tab is loaded even when the yield is zero, so its fields hold the stored
         // values, or the defaults for a null soot, if the tab is later shown.
         d_sootPanel.loadData(br.d_soot);

         // Syncs the tab directly instead of relying on the caret listener, so a loaded yield of 0
         // removes the tab and a positive one restores it.
         if (br.d_sootYield > 0.0 && d_tabs.getTabCount() == 3)
            d_tabs.addTab(Intl.__("Soot"),d_sootPanel);
         else if (br.d_sootYield <= 0.0 && d_tabs.getTabCount() == 4)
            d_tabs.remove(d_sootPanel);

      }

      /**
       * Builds a new Byproducts from the fields. The Soot value is passed as null unless the soot
       * yield is above zero, and the energy type follows the selected radio button.
       */
      public Byproducts saveData()
      {
         Soot soot = null;
         if (d_soot.getValue().doubleValue() > 0.0)
            soot = d_sootPanel.saveData();

         Byproducts.Energy energy = null;
         // If neither radio button is selected, this falls through to the heat-of-combustion
         // branch.
         if (d_epumRB.isSelected())
            energy = new Byproducts.OxygenEnergy(d_epum.getValue(),d_ideal.isSelected());
         else
            energy = new Byproducts.FuelEnergy(d_hoc.getValue(),d_ideal.isSelected());

         return new Byproducts(d_co.getValue().doubleValue(),d_h2.getValue().doubleValue(),
                               d_soot.getValue().doubleValue(),soot,energy);
      }

      /**
       * Runs the inherited field checks first, then enforces that the three yields sum to at most
       * one.
       */
      @Override
      public boolean validateData()
      {
         if (!super.validateData())
            return false;
         // For example, 0.4 + 0.3 + 0.4 = 1.1 is rejected, while 0.5 + 0.25 + 0.25 = 1.0 passes
         // because the check is strictly greater than 1.0.
         if (d_co.getValue().doubleValue()+d_h2.getValue().doubleValue()+d_soot.getValue().doubleValue() > 1.0)
         {
            guiDialog.showInvalidEntryMessage(this,Intl.__("Yield values must add up to one or less."));
            // Brings the Byproducts tab to the front so the user sees the fields the message
            // refers to.
            d_tabs.setSelectedComponent(d_byproductsPanel);
            return false;
         }
         return true;
      }
   }

   /**
    * Edits optional fire suppression settings; an unchecked box means there is no FireSuppression,
    * and a checked box saves the limiting oxygen index and the critical flame temperature.
    */
   private class FireSupPanel extends guiPanel
   {
      private guiCheckBox d_fireSupCB;
      private guiConstUnitDoubleField d_critFlameTemp;
      private guiDoubleField d_limitO2Index;
      private guiLabel d_limitO2Lab;
      private guiLabel d_critFlameLab;
      private guiLabel d_critFlameUnitLab;

      public FireSupPanel()
      {
         setLayout(new GridBagLayout());

         // Init components.
         d_fireSupCB = new guiCheckBox(Intl.__("Enable Fire Suppression"));

         d_critFlameTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
         // Empty input is allowed for the flame temperature.
         d_critFlameTemp.setEmptyAllowed(true);
         // Created without a range validator, so any number is accepted for the limiting oxygen
         // index.
         d_limitO2Index = new guiDoubleField();
         d_limitO2Lab = new guiLabel(Intl.__("Limiting Oxygen Index")+":");
         d_critFlameLab = new guiLabel(Intl.__("Critical Flame Temperature")+":");
         d_critFlameUnitLab = new guiLabel(d_currentUS.getTempUnit().toString());

         // Construct panel.
         int row = 0;
         GridBagUtil.add(this,d_fireSupCB,0,row,1,1,12,12,6,6,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,new JSeparator(SwingConstants.HORIZONTAL),1,row++,3,1,12,0,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_limitO2Lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_limitO2Index,2,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_critFlameLab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_critFlameTemp,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_critFlameUnitLab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.addGlue(this);

         // The checkbox is linked through LinkStatus to each of the five suppression labels and
         // inputs, one per call.
         LinkStatus.link(d_fireSupCB,new Component[]{d_limitO2Lab});
         LinkStatus.link(d_fireSupCB,new Component[]{d_limitO2Index});
         LinkStatus.link(d_fireSupCB,new Component[]{d_critFlameLab});
         LinkStatus.link(d_fireSupCB,new Component[]{d_critFlameTemp});
         LinkStatus.link(d_fireSupCB,new Component[]{d_critFlameUnitLab});
      }

      /**
       * A non-null suppression checks the box and shows its values; null unchecks it and shows the
       * values of a new FireSuppression, so the fields are filled if the user enables suppression
       * later.
       */
      public void loadData( FireSuppression suppression )
      {
         if (suppression != null)
         {
            d_fireSupCB.setSelected(true);
            d_critFlameTemp.setValue(suppression.d_criticalFlameTemp);
            d_limitO2Index.setValue(suppression.d_limitingOxygenIndex);
         }
         else
         {
            d_fireSupCB.setSelected(false);
            FireSuppression fs = new FireSuppression();
            d_critFlameTemp.setValue(fs.d_criticalFlameTemp);
            d_limitO2Index.setValue(fs.d_limitingOxygenIndex);
         }
      }

      /**
       * Returns null when the box is unchecked, which is the same state loadData maps to an
       * unchecked box, so null survives a load and save unchanged.
       */
      public FireSuppression saveData()
      {
         if (d_fireSupCB.isSelected())
            return new FireSuppression(d_limitO2Index.getValue().doubleValue(),
                                       d_critFlameTemp.getValue());

         return null;
      }
   }

   /**
    * Edits the fuel's atom counts, the molecular weight of other atoms, and the fuel stream
    * inputs. The molecular weight is enabled and saved only while the other-atom count is above
    * zero.
    */
   private class FuelPanel extends guiPanel
   {
      private final guiDoubleField d_carbon;
      private final guiDoubleField d_hydrogen;
      private final guiDoubleField d_oxygen;
      private final guiDoubleField d_nitrogen;
      private final guiDoubleField d_other;

      private final guiDoubleField d_ambMassFracO2;
      private final guiDoubleField d_massFracFuel;
      private final guiConstUnitDoubleField d_molWeight;
      private final guiConstUnitDoubleField d_hrrpuaUpLimit;

      private final guiLabel d_molWeightLab;
      private final guiLabel d_molWeightUnitLab;

      private Unit d_molWeightUnit;
      private Unit d_hrrpuaUnit;

      public FuelPanel()
      {
         setLayout(new GridBagLayout());

         // The HRRPUA unit is looked up by key from the unit system, unlike the other units, which
         // have their own getters.
         d_molWeightUnit = d_currentUS.getMolecularWeightUnit();
         d_hrrpuaUnit = d_currentUS.getUnit(UnitSystem.HRRPUA);
         //  Compostion of the fuel
         d_carbon = new guiDoubleField(DoubleVR.above(0.0,true));
         d_hydrogen = new guiDoubleField(DoubleVR.above(0.0,true));
         d_oxygen = new guiDoubleField(DoubleVR.above(0.0,true));
         d_nitrogen = new guiDoubleField(DoubleVR.above(0.0,true));
         d_other = new guiDoubleField(DoubleVR.above(0.0,true));
         // Empty input is allowed because this field is ignored when the other-atom count is zero.
         d_molWeight = new guiConstUnitDoubleField(d_molWeightUnit,UnitDoubleVR.above(0.0,d_molWeightUnit,false));
         d_molWeight.setEmptyAllowed(true);

         //  Other stuff
         d_ambMassFracO2 = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));
         // Both mass fractions are limited to values from 0 to 1.
         d_massFracFuel = new guiDoubleField(DoubleVR.between(0.0,1.0,true,true));
         d_hrrpuaUpLimit = new guiConstUnitDoubleField(d_hrrpuaUnit);

         TitleSeparator species_sep = new TitleSeparator(Intl.__("Species"));
         TitleSeparator fuel_sep = new TitleSeparator(Intl.__("Fuel Stream"));

         guiLabel carbon_lab = new guiLabel(Intl.__("Carbon atoms")+":");
         guiLabel hydrogen_lab = new guiLabel(Intl.__("Hydrogen atoms")+":");
         guiLabel oxygen_lab = new guiLabel(Intl.__("Oxygen atoms")+":");
         guiLabel nitrogen_lab = new guiLabel(Intl.__("Nitrogen atoms")+":");
         guiLabel other_lab = new guiLabel(Intl.__("Other atoms")+":");
         d_molWeightLab = new guiLabel(Intl.__("Molecular Weight")+":");
         d_molWeightUnitLab = new guiLabel(d_molWeightUnit.toString());
         guiLabel o2_lab = new guiLabel(Intl.__("Ambient Oxygen Mass Fraction")+":");
         guiLabel frac_lab = new guiLabel(Intl.__("Mass Fraction of Fuel in Burner")+":");
         guiLabel hrrpua_upper_lim_lab = new guiLabel(Intl.__("Upper limit on flame heat release rate:"));
         guiLabel hrrpua_unit_lab = new guiLabel(d_hrrpuaUnit.toString());

         // Construct panel.
         int row = 0;
         // The separators span all five columns. Each atom label and count share a row, and the
         // Other atoms row also holds the molecular weight field and its unit in columns 2 to 4.
         GridBagUtil.add(this,species_sep,0,row++,5,1,12,12,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,carbon_lab,0,row,1,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_carbon,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,hydrogen_lab,0,row,1,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hydrogen,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,oxygen_lab,0,row,1,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_oxygen,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,nitrogen_lab,0,row,1,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_nitrogen,1,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,other_lab,0,row,1,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_other,1,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_molWeightLab,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_molWeight,3,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_molWeightUnitLab,4,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,fuel_sep,0,row++,5,1,0,12,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,o2_lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_ambMassFracO2,2,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,frac_lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_massFracFuel,2,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,hrrpua_upper_lim_lab,0,row,2,1,0,30,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,d_hrrpuaUpLimit,2,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
         GridBagUtil.add(this,hrrpua_unit_lab,3,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);

         GridBagUtil.addGlue(this);

         // Enables the molecular weight inputs only while a valid other-atom count above zero is
         // typed; unparseable text leaves them as they were.
         d_other.addCaretListener(new CaretListener()
         {
            public void caretUpdate( CaretEvent evt )
            {
               try
               {
                  if (d_other.validateData(false,false))
                  {
                     boolean enabled = d_other.getValue().doubleValue() > 0.0;
                     d_molWeightLab.setEnabled(enabled);
                     d_molWeight.setEnabled(enabled);
                     d_molWeightUnitLab.setEnabled(enabled);
                  }
               }
               catch (NumberFormatException nfe)
               {
               }
            }
         });
      }

      /**
       * Copies every stored value into the fields. The molecular weight is handled separately
       * below because it only applies when there are other atoms.
       */
      public void loadData( Fuel fuel )
      {
         d_carbon.setValue(fuel.d_carbon);
         d_hydrogen.setValue(fuel.d_hydrogen);
         d_oxygen.setValue(fuel.d_oxygen);
         d_nitrogen.setValue(fuel.d_nitrogen);
         d_other.setValue(fuel.d_other);

         d_ambMassFracO2.setValue(fuel.d_ambMassFracO2);
         d_massFracFuel.setValue(fuel.d_massFracFuel);
         // With other atoms present, the stored molecular weight is shown and enabled.
         if (fuel.d_other > 0)
         {
            d_molWeight.setValue(fuel.d_mwOther);
            d_molWeightLab.setEnabled(true);
            d_molWeight.setEnabled(true);
            d_molWeightUnitLab.setEnabled(true);
         }
         else
         {
            // With no other atoms, the default Fuel's molecular weight is shown disabled, so the
            // field has a value if the user later enters other atoms.
            d_molWeight.setValue(new Fuel().d_mwOther);
            d_molWeightLab.setEnabled(false);
            d_molWeight.setEnabled(false);
            d_molWeightUnitLab.setEnabled(false);
         }
         d_hrrpuaUpLimit.setValue(fuel.d_hrrpuaUpperLimit);
      }

      /**
       * Builds a new Fuel from the fields. The molecular weight is passed as null unless the
       * other-atom count is above zero, for example 0 other atoms gives a null molecular weight.
       */
      public Fuel saveData()
      {
         UnitDouble molWeight = null;
         if (d_other.getValue().doubleValue() > 0.0)
            molWeight = d_molWeight.getValue();

         return new Fuel(d_carbon.getValue().doubleValue(),
                         d_hydrogen.getValue().doubleValue(),
                         d_oxygen.getValue().doubleValue(),
                         d_nitrogen.getValue().doubleValue(),
                         d_other.getValue().doubleValue(),
                         molWeight,
                         d_ambMassFracO2.getValue().doubleValue(),
                         d_massFracFuel.getValue().doubleValue(),
                         d_hrrpuaUpLimit.getValue());
      }
   }

}
