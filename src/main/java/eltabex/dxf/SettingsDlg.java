/*
 * Builds a two-tab preferences dialog for DXF import and moves values between its widgets and a
 * Settings object. The General tab holds colour, empty-layer and background-image switches plus
 * default wall width and height. The Entities tab holds one checkbox per entity type. Callers fill
 * the widgets with init, show the dialog, then call saveInto to write the widgets back; both calls
 * are passed on to each tab panel in the same order.
 */
package eltabex.dxf;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.Unit;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

public class SettingsDlg extends guiDialog
{
   private final TempEntitiesPanel d_pEnt;
   private final GeneralPanel d_pGen;
   
   /**
    * The General tab is added first, so it is the tab shown when the dialog opens; the tabbed pane
    * fills the centre of the dialog pane.
    */
   public SettingsDlg( JDialog owner )
   {
      super( owner, Intl.__("DXF Import Preferences"), 9 );
      d_pGen = new GeneralPanel();
      d_pEnt = new TempEntitiesPanel( this );
      JTabbedPane tabbed = new JTabbedPane();
      tabbed.addTab( Intl.__("General"), d_pGen );
      tabbed.addTab( Intl.__("Entities"), d_pEnt );
      getDialogPane().setLayout( new BorderLayout() );
      getDialogPane().add( tabbed, BorderLayout.CENTER );
   }

   /**
    * Copies each stored value into its widget, General tab first; call it before showing the
    * dialog so the widgets reflect the current settings.
    */
   public void init( Settings settings )
   {
      d_pGen.init( settings );
      d_pEnt.init( settings );
   }
   
   /**
    * Writes each widget's state back under the same keys init read, so calling init and then
    * saveInto with no edits leaves the boolean settings as they were.
    */
   public void saveInto( Settings settings )
   {
      d_pGen.saveInto( settings );
      d_pEnt.saveInto( settings );
   }

   /**
    * Contract for a widget group that loads from and stores into Settings; in this file only
    * EditorImportOption implements it.
    */
   private interface EntEditor
   {
      void init( Settings settings );
      void saveInto( Settings settings );
   }
   
   /**
    * A single checkbox bound to one boolean settings key, placed in row 0 with glue added after
    * it.
    */
   private static class EditorImportOption extends guiPanel
                                           implements EntEditor
   {
      private final String key;
      private final guiCheckBox cbImport;

      public EditorImportOption( String key, String label )
      {
         this.key = key;
         cbImport = new guiCheckBox( label );
         
         setLayout( new GridBagLayout() );
         GridBagUtil.add( this, cbImport, 0, 0, 1, 1,
                          12, 12, 6, 12 );
         GridBagUtil.addGlue( this );
      }
      
      public void init( Settings settings )
      {
         cbImport.setSelected( settings.getBoolVal( key ) );
      }
      
      public void saveInto( Settings settings )
      {
         settings.set( key, cbImport.isSelected() );
      }
      
   }
   
   /**
    * A column of checkboxes, one per entity type, each stored in d_options under its settings key
    * so init and saveInto can loop over the map instead of naming each field.
    */
   private static class TempEntitiesPanel extends guiPanel
   {
      // indexed by settings keys
      private final Map<String, guiCheckBox> d_options;
      
      public TempEntitiesPanel( JDialog parent )
      {
         setLayout( new GridBagLayout() );
         
         d_options = new HashMap<String, guiCheckBox>();
         // y is post-incremented, so the options fill rows 0 to 6 in the order listed, whatever
         // order the HashMap later iterates in.
         int y = 0;
         addOption( y++, "dxf.import.3dface", Intl.__("Import 3DFACEs") );
         addOption( y++, "dxf.import.line", Intl.__("Import LINEs") );
         addOption( y++, "dxf.import.lwpolyline", Intl.__("Import LWPOLYLINEs") );
         addOption( y++, "dxf.import.polyline", Intl.__("Import POLYLINEs") );
         addOption( y++, "dxf.import.block", Intl.__("Import BLOCKs") );
         addOption( y++, "dxf.import.solid", Intl.__("Import SOLIDs") );
         addOption( y++, "dxf.import.trace", Intl.__("Import TRACE") );
         
         GridBagUtil.addGlue( this );
      }
      
      /**
       * Only row 0 gets a top inset of 12; later rows get 0, so the bottom inset of 6 alone spaces
       * them. A repeated key would replace the map entry, leaving the earlier checkbox on screen
       * but never loaded or saved.
       */
      private void addOption( int y, String key, String label )
      {
         final guiCheckBox cb = new guiCheckBox( label );
         d_options.put( key, cb );
         GridBagUtil.add( this, cb, 0, y, 1, 1,
                          (y == 0 ? 12 : 0), 12, 6, 12 );
      }
      
      /**
       * HashMap order does not match row order, but each key is looked up on its own, so the order
       * does not matter.
       */
      public void init( Settings settings )
      {
         for( Map.Entry<String, guiCheckBox> entry : d_options.entrySet() )
            entry.getValue().setSelected( settings.getBoolVal( entry.getKey() ) );
      }
      
      public void saveInto( Settings settings )
      {
         for( Map.Entry<String, guiCheckBox> entry : d_options.entrySet() )
            settings.set( entry.getKey(), entry.getValue().isSelected() );
      }
   }
   
   /**
    * Three switches that span two columns, followed by two rows, each with a label, a number field
    * and a unit label, for default wall width and height.
    */
   private static class GeneralPanel extends guiPanel
   {
      private final guiCheckBox d_cbColors;
      private final guiCheckBox d_cbLayers;
      private final guiCheckBox d_cbBgImage;
      private final guiDoubleField d_dfWallWid;
      private final guiLabel d_lblWidUnit;
      private final guiDoubleField d_dfWallHt;
      private final guiLabel d_lblHtUnit;
      
      public GeneralPanel()
      {
         d_cbColors = new guiCheckBox( Intl.__("Import Colors") );
         d_cbLayers = new guiCheckBox( Intl.__("Import Empty Layers") );
         d_cbBgImage = new guiCheckBox( Intl.__("Import Background Image"));
         
         guiLabel lblWid = new guiLabel( Intl.__("Default Wall Width:") );
         d_dfWallWid = new guiDoubleField();
         d_lblWidUnit = new guiLabel();
         
         guiLabel lblHt = new guiLabel( Intl.__("Default Wall Height:") );
         d_dfWallHt = new guiDoubleField();
         d_lblHtUnit = new guiLabel();
         
         setLayout( new GridBagLayout() );
         // Rows 0 to 2 hold the switches; the third has a bottom inset of 12 that separates it
         // from the wall rows at rows 3 and 4.
         int y = 0;
         GridBagUtil.add( this, d_cbColors, 0, y++, 2, 1,
                          12, 12, 6, 12, 0, 0.0, 0.0 );
         GridBagUtil.add( this, d_cbLayers, 0, y++, 2, 1,
                          0, 12, 6, 12, 0, 0.0, 0.0 );
         GridBagUtil.add( this, d_cbBgImage, 0, y++, 2, 1,
                          0, 12, 12, 12, 0, 0.0, 0.0 );
         GridBagUtil.add( this, lblWid, 0, y, 1, 1,
                          0, 12, 6, 12, 0, 0.0, 0.0,
                          17 );
         GridBagUtil.add( this, d_dfWallWid, 1, y, 1, 1,
                          0, 0, 6, 6, 0, 0.0, 0.0 );
         GridBagUtil.add( this, d_lblWidUnit, 2, y, 1, 1,
                          0, 0, 6, 12, 0, 0.0, 0.0,
                          17 );
         y++;
         GridBagUtil.add( this, lblHt, 0, y, 1, 1,
                          0, 12, 12, 12, 0, 0.0, 0.0,
                          17 );
         GridBagUtil.add( this, d_dfWallHt, 1, y, 1, 1,
                          0, 0, 12, 6, 0, 0.0, 0.0 );
         GridBagUtil.add( this, d_lblHtUnit, 2, y, 1, 1,
                          0, 0, 6, 12, 0, 0.0, 0.0,
                          17 );
         y++;
         GridBagUtil.addGlue( this );
      }
      
      /**
       * Both wall values are shown in the unit stored under dxf.import.unit: each stored
       * UnitDouble is read with getValue(unit), and the unit's toString fills the label beside
       * each field.
       */
      public void init( Settings settings )
      {
         d_cbColors.setSelected( settings.getBoolVal("dxf.import.colors") );
         d_cbLayers.setSelected( settings.getBoolVal("dxf.import.emptylayers") );
         d_cbBgImage.setSelected( settings.getBoolVal("dxf.import.bgimage") );
         
         Unit unit = settings.getUnitVal("dxf.import.unit");
         
         UnitDouble wid = settings.getUDVal("dxf.import.wallwid");
         d_dfWallWid.setValue( wid.getValue(unit) );
         d_lblWidUnit.setText( unit.toString() );
         
         UnitDouble ht = settings.getUDVal("dxf.import.wallht");
         d_dfWallHt.setValue( ht.getValue(unit) );
         d_lblHtUnit.setText( unit.toString() );
      }
      
      /**
       * Reads dxf.import.unit again instead of keeping the unit from init, and tags the typed
       * numbers with it. A width field showing 10 is saved as a UnitDouble of 10 in that unit,
       * with no conversion.
       */
      public void saveInto( Settings settings )
      {
         settings.set( "dxf.import.colors", boolFor(d_cbColors) );
         settings.set( "dxf.import.emptylayers", boolFor(d_cbLayers) );
         settings.set( "dxf.import.bgimage", boolFor(d_cbBgImage) );
         
         Unit unit = settings.getUnitVal("dxf.import.unit");
         settings.set( "dxf.import.wallwid", udFor(unit,d_dfWallWid) );
         settings.set( "dxf.import.wallht", udFor(unit,d_dfWallHt) );
      }
   }
   
   /**
    * Wraps the field's number in the given unit as it stands; for example, 2.5 in the field
    * becomes a UnitDouble of 2.5 in that unit.
    */
   private static UnitDouble udFor( Unit unit, guiDoubleField df )
   {
      return new UnitDouble( df.getValue().doubleValue(), unit );
   }
   
   /**
    * Returns one of the shared Boolean constants for the checkbox state, so set receives a Boolean
    * object.
    */
   private static Boolean boolFor( guiCheckBox cb )
   {
      return cb.isSelected() ? Boolean.TRUE : Boolean.FALSE;
   }
   
}
