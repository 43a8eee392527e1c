package eltabex.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Ramp;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;

/**
 * The dialog that allows input of a ramp function.
 */
public class RampTimeDlg extends guiDialog
{
   //==============================================================================================
   // Private Instance Data

   private guiTableEditor d_editor;
   /**
    * Time is shown in the unit system's time unit and the fraction as unitless.
    */
   private final Unit     d_tUnit;
   private final Unit     d_fUnit;
   private final Ramp     d_ramp;

   //==============================================================================================
   // Public Constructors

   /**
    * Constructor.
    * @param ramp The function record to display (may be null if none exists).
    */
   public RampTimeDlg(Ramp ramp)
   {
      super(Application.getApp().getActiveFrame(), Intl.__("Ramping Function Values"), 9);
       
      guiPanel    p;
      String      tx;
      String    []head = new String[2];
      Class     []cls  = new Class [] { Double.class, Double.class };
      
      d_ramp  = ramp;

      UnitSystem bundle = ((EltaBex) Application.getApp()).getUnitSystem();
      d_tUnit = bundle.getTimeUnit();
      d_fUnit = bundle.getUnitlessUnit();

      tx = d_tUnit.toString().length() > 0? " (" + d_tUnit.toString() + ")" : "";
      // Headings are fixed and carry no unit suffix.
      head[0] = Intl.__("Time");
      head[1] = Intl.__("Fraction");

      p = getDialogPane();
      p.setLayout(new GridBagLayout());
      
      // Build the table
      d_editor = new guiTableEditor(guiTableUtil.fixedColumnTable(head, cls), 30);
      d_editor.setPreferredSize(new Dimension(410, 250));
            
      // Add the components to the interface
      GridBagUtil.add(p, d_editor, 0, 0, 2, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.WEST);

      loadData();
      d_editor.getTable().autoSizeColumns(200);
      setResizable(true);
      setMinimumSizeEnabled(true);
      // Restores the size that doModal stores under the same keys.
      loadPreferredSize("Dialog.size.x.ramp", "Dialog.size.y.ramp");

      super.center();
   }
   
   //==============================================================================================
   // Overridden Public Instance Methods

   /**
    * @shortdesc Displays the modal dialog.
    */
   public int doModal()
   {
      int ans = super.doModal();
      // The size is stored whatever the dialog result.
      savePreferredSize("Dialog.size.x.ramp", "Dialog.size.y.ramp");
      return ans;
   }

   /**
    * The purpose of this method is to verify that no two rows of the table
    * are the same.
    * @return True if no duplicates, false otherwise.
    */
   private boolean noDuplicates(TableModel model)
   {
      // Compares each row with every earlier row; a row counts as a duplicate only when both
      // columns match exactly, so equal times with different values pass.
      for(int r=0, rc=model.getRowCount(); r<rc; r++)
      {
         for(int r2=0; r2<r; r2++)
         {
            if (guiTableUtil.getDouble(model, r, 0) == guiTableUtil.getDouble(model, r2, 0) &&
                guiTableUtil.getDouble(model, r, 1) == guiTableUtil.getDouble(model, r2, 1))
               return false;
         }
      }
      return true;      
   }

   /**
    * The purpose of this method is to verify that no entered fraction is negative
    * @return True if a fraction is negative, false otherwise.
    */
   private boolean fracBad(TableModel model)
   {
      // Only negative values fail; zero and values above 1 are accepted.
      for(int r=0, rc=model.getRowCount(); r<rc; r++)
      {
         if (guiTableUtil.getDouble(model, r, 1) < 0.0)
            return true;
      }
      return false;      
   }
   
   /**
    * The purpose of this method is to verify that time zero is included in the
    * ramp
    * @return True if a time of zero is present, false otherwise.
    */
   private boolean containTimeZero(TableModel model)
   {
      // Exact comparison; -0.0 also matches because it equals 0.0 in Java.
      for(int r=0, rc=model.getRowCount(); r<rc; r++)
      {
         if(guiTableUtil.getDouble(model, r, 0) == 0.0)
            return true;
      }
      return false;
   }
   
   /**
    * Overridden to verify that the data is valid.
    * @return true if data is valid, false otherwise.
    */
   public boolean validateData()
   {
      // The base result is kept and returned last, so the table checks can only add failures.
      boolean valid = super.validateData();

      // Commits any cell still being edited so its value takes part in the checks.
      d_editor.getTable().commitEditing();
      TableModel model = d_editor.getTable().getModel();
      
      if (model.getRowCount() == 0)
      {
         showMessageBox(Intl.__("Error: At least one point must be entered for the function."));
         requestFocusHack();
         return false;
      }
      
      // Checks run in order: row count, blanks, duplicates, negative fractions, time zero; blanks
      // are rejected before any check reads cell values.
      if (guiTableUtil.containsNull(model))
      {
         showMessageBox
         (
            Intl.__("Error: Blank cell values are not permitted.") + "\n" +
            Intl.__("Please enter all data for each time point of the function.")
         );
         requestFocusHack();
         return false;
      }

      if (!noDuplicates(model))
      {
         showMessageBox("Error: Duplicate function time points are not permitted.");
         requestFocusHack();
         return false;
      }
      
      if (fracBad(model))
      {
         showMessageBox("Error: Fraction must be positive.");
         requestFocusHack();
         return false; 
      }
      
      // At least one row must have a time of exactly 0.
      if (!containTimeZero(model))
      {
         showMessageBox("Error: Function must contain an entry for t = 0.");
         requestFocusHack();
         return false; 
      }

      return valid;
   }
   
   //==============================================================================================
   // Public Instance Methods

   /**
    * Loads the data passed into the dialog into the table.
    */
   public void loadData()
   {
      int  i = 0;

      // load the table rows from d_ramp
      guiDefaultTableModel dm = (guiDefaultTableModel) d_editor.getTable().getModel();
      // A null ramp leaves the table empty.
      if (d_ramp != null)
         {
         for (Ramp.Entry r : d_ramp.getRecords())
            {
            UnitDouble t = r.t;
            UnitDouble f = r.f;
            
            dm.setValueAt(new Double(t.getValue(d_tUnit)), i,   0);
            // The row index advances only after both cells of the entry are set.
            dm.setValueAt(new Double(f.getValue(d_fUnit)), i++, 1);
         }
      } 
   }

   /**
    * @return The ramp function created by the dialog or null if none filled out.
    */
   public Ramp getRamp()
   {
      // Relies on validateData having rejected blank cells; every cell is read as a Double.
      TableModel  dmr = d_editor.getTable().getModel();
      int         c   = dmr.getRowCount();

      if (c > 0)
         {
         Vector v = new Vector(c);
         for(int i = 0; i < c; i++)
            {
            UnitDouble t = new UnitDouble(((Double) dmr.getValueAt(i, 0)).doubleValue(), d_tUnit);
            UnitDouble f = new UnitDouble(((Double) dmr.getValueAt(i, 1)).doubleValue(), d_fUnit);
            
            v.add(new Ramp.Entry(t, f));
         }

         // The unit codes passed here are fixed values, not taken from the dialog's units.
         return new Ramp(v, UnitSystem.TIME, UnitSystem.UNITLESS);
      }
      else
         return null;
   }
};
