/*
 * Builds a modal preferences form whose check boxes and executable path fields mirror application
 * preferences and the FDS render properties. The constructor lays out the components row by row
 * and then calls loadValues to fill them from stored settings. When the dialog closes with result
 * 1 or 2, doModal calls saveData, which writes every field back and then fires a model-changed
 * event on the mediator. Each executable path is handled by a small helper that owns a label, a
 * read-only text field and a browse button tied to one preference key.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.io.fds.FDSRenderProps;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.io.ExampleFileFilter;

/**
 * The preferences dialog for the application.
 *
 */
public class PreferencesDialog extends guiDialog
{
   //==============================================================================================
   // Private Instance Data

   private final PyroMod              d_pyroMod      = ((EltaBex) Application.getApp()).getMediator();
   /**
    * Reflects the easy-read flag held in FDSRenderProps rather than a preference key.
    */
   private final guiCheckBox          d_easyReadFormatBox;
   /**
    * Six path panels, one per preference key; only the three matching the running VM's
    * architecture are laid out, but all six are loaded and saved.
    */
   private final ExeFileChooserPanel  d_svExe;
   private final ExeFileChooserPanel  d_fdsExe;
   private final ExeFileChooserPanel  d_parallelFDSExe;
   private final ExeFileChooserPanel  d_svExe_x64;
   private final ExeFileChooserPanel  d_fdsExe_x64;
   private final ExeFileChooserPanel  d_parallelFDSExe_x64;
   private final guiCheckBox          d_runSV;
   private final guiCheckBox          d_useFastColorRedraws;
   private final guiCheckBox          d_useFastDepthRedraws;
   private final guiCheckBox          d_useVertexBuffers;

   /**
    * Shared by every path panel's browse button and created once, when the class is initialised,
    * through the system class loader.
    */
   private static final Icon          OPEN_ICON = new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/Open16.gif"));
   
   //==============================================================================================
   // Public Constructors

   public PreferencesDialog()
   {
      super(Application.getApp().getActiveFrame(), Intl.__("Preferences"), 9);
       
      guiPanel    p;

      p = getDialogPane();
      p.setLayout(new GridBagLayout());
      
      TitleSeparator fdsTitle = new TitleSeparator(Intl.__("FDS File Format"));
      d_easyReadFormatBox = new guiCheckBox(Intl.__("Format FDS file for easy reading"));
      
      d_svExe = new ExeFileChooserPanel(this, "SVLocation", Intl.__("Smokeview Location:"));
      d_fdsExe = new ExeFileChooserPanel(this, "FDSLocation", Intl.__("FDS 5 Location:"));
      d_parallelFDSExe = new ExeFileChooserPanel(this, "FDSMPILocation", Intl.__("Parallel FDS 5 Location:"));
      
      d_svExe_x64 = new ExeFileChooserPanel(this, "SVLocation_x64", Intl.__("Smokeview Location:"));
      d_fdsExe_x64 = new ExeFileChooserPanel(this, "FDSLocation_x64", Intl.__("FDS 5 Location (x64):"));
      d_parallelFDSExe_x64 = new ExeFileChooserPanel(this, "FDSMPILocation_x64", Intl.__("Parallel FDS 5 Location (x64):"));        
      
      TitleSeparator runTitle = new TitleSeparator(Intl.__("FDS Execution"));
      // The default of true matters because loadValues only overrides it when a RunSV preference
      // already exists.
      d_runSV = new guiCheckBox(Intl.__("Run Smokeview when FDS simulation completes"), true);
      
      TitleSeparator hwTitle = new TitleSeparator(Intl.__("Hardware Drawing Options"));
      d_useFastColorRedraws = new guiCheckBox
      (
         Intl.__("Hardware accelerated drawing (uncheck if there are display problems)"),
         false
      );
      d_useFastDepthRedraws = new guiCheckBox
      (
         Intl.__("Hardware accelerated 3D editing (only available on some hardware)"),
         false
      );
      d_useVertexBuffers = new guiCheckBox
      (
         Intl.__("Hardware accelerated vertex buffers (available on most hardware)")
      );                     
      LinkStatus.link(d_useFastColorRedraws, new Component[] { d_useFastDepthRedraws });
      
      // Keeps the depth option from staying selected after the user unchecks colour-buffer
      // drawing.
      d_useFastColorRedraws.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e) 
            {
               if (!d_useFastColorRedraws.isSelected())
                  d_useFastDepthRedraws.setSelected(false);
            }
         }
      );
      
      // Chooses which set of three path panels is shown.
      final boolean is64Bit = EltaBex.is64BitVM();
      // Each direct add post-increments row, and addToPanel returns the row after the one it used,
      // so the components stack without gaps.
      int row = 0;

      // Add the components to the interface
      GridBagUtil.add(p, fdsTitle, 0, row++, 9, 1, 0, 0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.WEST);
      GridBagUtil.add(p, d_easyReadFormatBox, 0, row++, 2, 1, 0, 12, 6, 6, 1, 1.0, 1.0, GridBagConstraints.WEST);
      
      GridBagUtil.add(p, runTitle, 0, row++, 9, 1, 12, 0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.WEST);
      // The panel from the other architecture is never added to the pane, yet its value still
      // passes through loadValues and saveData.
      row = is64Bit ? d_fdsExe_x64.addToPanel(p, row) : d_fdsExe.addToPanel(p, row);
      row = is64Bit ? d_parallelFDSExe_x64.addToPanel(p, row) : d_parallelFDSExe.addToPanel(p, row);
      row = is64Bit ? d_svExe_x64.addToPanel(p, row) : d_svExe.addToPanel(p, row);
      GridBagUtil.add(p, d_runSV, 0, row++, 2, 1, 0, 12, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
      
      GridBagUtil.add(p, hwTitle, 0, row++, 9, 1, 12, 0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.WEST);
      GridBagUtil.add(p, d_useFastColorRedraws, 0, row++, 9, 1, 0, 12, 6, 6, 0, 1.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(p, d_useFastDepthRedraws, 0, row++, 9, 1, 0, 12, 6, 6, 0, 1.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(p, d_useVertexBuffers, 0, row++, 9, 1, 0, 12, 6, 6, 0, 1.0, 0.0, GridBagConstraints.WEST);
      
      // Must run after every component exists, since it writes into all of them.
      loadValues();
   }
   
   //==============================================================================================
   // Overridden Public Instance Methods

   public int doModal()
   {
      // Only results 1 and 2 persist the form; any other result discards edits.
      int ans = super.doModal();
      if (ans == 1 || ans == 2)
      {
         saveData();
      }
      return ans;
   }
   
   //==============================================================================================
   // Public Instance Methods

   public void loadValues()
   {
      FDSRenderProps fdsRenderProps = EltaBex.getApp().getFDSRenderProps();
      d_easyReadFormatBox.setSelected(fdsRenderProps.getEasyReadFormat());
      
      // All six panels are loaded, so the hidden architecture's paths keep their stored text when
      // saveData writes them back.
      d_fdsExe.load(EltaBex.getApp());
      d_parallelFDSExe.load(EltaBex.getApp());
      d_svExe.load(EltaBex.getApp());
      d_fdsExe_x64.load(EltaBex.getApp());
      d_parallelFDSExe_x64.load(EltaBex.getApp());
      d_svExe_x64.load(EltaBex.getApp());

      // A missing key leaves the check box at its constructor default of true instead of whatever
      // getBooleanPreference would give for an absent value.
      if (melvotra.gui.Application.getApp().getPreference("RunSV") != null)
      {
         boolean runSV = melvotra.gui.Application.getApp().getBooleanPreference("RunSV");
         d_runSV.setSelected(runSV);
      }
      
      boolean fastEnabled = melvotra.gui.Application.getApp().getBooleanPreference("EnableColorBufferDrawing");
      d_useFastColorRedraws.setSelected(fastEnabled);

      boolean fastDepthEnabled = melvotra.gui.Application.getApp().getBooleanPreference("EnableDepthBufferDrawing");
      d_useFastDepthRedraws.setSelected(fastDepthEnabled);
      
      boolean enableVertexBuffers = melvotra.gui.Application.getApp().getBooleanPreference("UseVertexBuffers");
      d_useVertexBuffers.setSelected(enableVertexBuffers);
   }
   
   /**
    * Runs only from doModal; it writes the FDS render flag, the six paths and the four boolean
    * preferences, and only then fires the event.
    */
   private void saveData()
   {
      EltaBex eltaBex = EltaBex.getApp();
      
      eltaBex.getFDSRenderProps().setEasyReadFormat(d_easyReadFormatBox.isSelected());
      
      // A hidden panel whose key was absent now stores an empty string, because load turned null
      // into "".
      d_fdsExe.save(EltaBex.getApp());
      d_parallelFDSExe.save(EltaBex.getApp());
      d_svExe.save(EltaBex.getApp());
      d_fdsExe_x64.save(EltaBex.getApp());
      d_parallelFDSExe_x64.save(EltaBex.getApp());
      d_svExe_x64.save(EltaBex.getApp());

      Application.getApp().setBooleanPreference("RunSV", d_runSV.isSelected());
      Application.getApp().setBooleanPreference("EnableColorBufferDrawing", d_useFastColorRedraws.isSelected());
      Application.getApp().setBooleanPreference("EnableDepthBufferDrawing", d_useFastDepthRedraws.isSelected());
      Application.getApp().setBooleanPreference("UseVertexBuffers", d_useVertexBuffers.isSelected());
      
      // Fired after every value is written, so listeners that read the preferences during the
      // event see the new settings.
      d_pyroMod.getEvents().changed(d_pyroMod, PyroMod.EVT_MODEL_CHANGED);
   }
   
   //==============================================================================================
   // Private Inner Classes

   private static class ExeFileChooserPanel
   {
      /**
       * The single preference key this panel reads in load and writes in save.
       */
      private final String        d_preferenceKey;
      private final guiLabel      d_label;
      private final guiTextField  d_locationTF;
      private final JButton       d_locationBtn; 
      
      /**
       * The parent dialog is captured by the button listener so the file chooser opens over it.
       */
      public ExeFileChooserPanel(final guiDialog parent, String preferenceKey, String labelText)
      {
         d_preferenceKey = preferenceKey;
         d_label = new guiLabel(labelText);
         d_locationTF = new guiTextField();
         // Read-only, so the path changes only through getFile or load.
         d_locationTF.setEditable(false);
         d_locationTF.setColumns(30);
         d_locationBtn = new JButton(OPEN_ICON);
         d_locationBtn.addActionListener(
            new ActionListener() 
            {
               public void actionPerformed(ActionEvent e) 
               {
                  getFile(parent);
               }
            }
         );
      }
      
      /**
       * Fills exactly one row with the label, text field and button, and returns row + 1 so calls
       * can be chained.
       */
      public int addToPanel(guiPanel p, int row)
      {
         GridBagUtil.add(p, d_label, 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
         GridBagUtil.add(p, d_locationTF, 1, row, 1, 1, 0, 0, 6, 6, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
         GridBagUtil.add(p, d_locationBtn, 2, row++, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
         return row;
      }
      
      public void load(EltaBex app)
      {
         String fdsPath = app.getPreference(d_preferenceKey);
         // Normalises a missing preference to "", so the text field never holds null and save
         // writes back an empty string.
         if (fdsPath == null)
            fdsPath = "";
         d_locationTF.setText(fdsPath);
      }
      
      public void save(EltaBex app)
      {
         String fdsPath = d_locationTF.getText();
         app.setPreference(d_preferenceKey, fdsPath);
      }
      
      /**
       * Opens a chooser filtered to "exe" files but still offering the accept-all filter, starting
       * from the current path.
       */
      public void getFile(guiDialog parent)
      {
         guiFileChooser chooser = new guiFileChooser();
         ExampleFileFilter filter = new ExampleFileFilter("exe", "Executable Files");
         chooser.addChoosableFileFilter(filter);
         chooser.setAcceptAllFileFilterUsed(true);
         chooser.setFileFilter(filter);
         chooser.setMustExist(true);
         // With empty text, or a bare file name, getParentFile returns null, so the chooser gets
         // no starting directory from this path.
         File file = new File(d_locationTF.getText());
         chooser.setCurrentDirectory(file.getParentFile());
         chooser.setSelectedFile(file);
      
         int result = chooser.showOpenDialog(parent);
         // A result of 0 copies the chosen file's absolute path; any other result leaves the field
         // unchanged.
         if (result == 0) 
         {
            file = chooser.getSelectedFile();
            d_locationTF.setText(file.getAbsolutePath());
         }
      }
   }
}
