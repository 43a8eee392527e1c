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
public class RampFuncDlg extends guiDialog
{
   //==============================================================================================
   // Private Instance Data

   private guiTableEditor d_editor;
   /**
    * Units are resolved once from the unit system; table cells hold values in these units, and the
    * codes are kept to build the returned Ramp.
    */
   private final Unit     d_tUnit;
   private final Unit     d_fUnit;
   private final int      d_unit1;
   private final int      d_unit2;
   private final Ramp     d_ramp;

   //==============================================================================================
   // Public Constructors

   /**
    * Constructor.
    * @param ramp The function record to display (may be null if none exists).
    * @param n1   The unit of the first column.
    * @param n2   The unit of the second column.
    * @param tCol The heading of the first column.
    * @param fCol The heading of the second column.
    */
   public RampFuncDlg(Ramp ramp, int n1, int n2, String tCol, String fCol)
   {
      super(Application.getApp().getActiveFrame(), Intl.__("Ramping Function Values"), 9);
       
      guiPanel    p;
      String      tx, fx;
      String    []head = new String[2];
      Class     []cls  = new Class [] { Double.class, Double.class };
      
      d_ramp  = ramp;

      UnitSystem bundle = ((EltaBex) Application.getApp()).getUnitSystem();
      d_unit1 = n1;
      d_unit2= n2;
      d_tUnit = bundle.getUnit(n1);
      d_fUnit = bundle.getUnit(n2);

      // An empty unit name adds no suffix; otherwise the heading becomes e.g. "Time (s)".
      tx = d_tUnit.toString().length() > 0? " (" + d_tUnit.toString() + ")" : "";
      fx = d_fUnit.toString().length() > 0? " (" + d_fUnit.toString() + ")" : "";
      head[0] = tCol + tx;
      head[1] = fCol + fx;

      p = getDialogPane();
      p.setLayout(new GridBagLayout());
      
      // Build the table
      d_editor = new guiTableEditor(guiTableUtil.fixedColumnTable(head, cls), 30);
      d_editor.setPreferredSize(new Dimension(410, 250));
            
      // Add the components to the interface
      GridBagUtil.add(p, d_editor, 0, 0, 2, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.WEST);

      // Rows are loaded before autoSizeColumns so column widths fit the loaded values.
      loadData();
      d_editor.getTable().autoSizeColumns(200);
      setResizable(true);
      setMinimumSizeEnabled(true);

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
    * The purpose of this method is to verify that any entered fraction is between 0 and 1
    * @return True if a fraction is outside 0 to 1, false otherwise.
    */
   private boolean fracBad(TableModel model)
   {
      double tmp;
      for(int r=0, rc=model.getRowCount(); r<rc; r++)
      {
         tmp =  guiTableUtil.getDouble(model, r, 1);
         if (tmp < 0.0 || tmp > 1.0)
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
      
      // Runs before the duplicate check, so that check sees only filled cells.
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

         // Passes on the unit codes given to the constructor.
         return new Ramp(v, d_unit1, d_unit2);
      }
      else
         return null;
   }
}
