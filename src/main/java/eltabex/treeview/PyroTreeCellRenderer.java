/*
 * Draws each node of the simulation tree as a label with a name, an icon and a font that marks its
 * state. Container nodes get fixed, translated captions and icons, while leaf objects show their
 * own names and icons. The default surface and active reactions are bold, objects that are not
 * enabled are struck through, and objects that are disabled or hidden are greyed out. The static
 * iconFor is also used by PyroTreeCellEditor, so a node keeps the same icon while it is being
 * edited.
 */
package eltabex.treeview;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IGeom;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

/**
 * Renders items that go into the simulation tree.
 */
public class PyroTreeCellRenderer extends DefaultTreeCellRenderer
{
   /**
    * Loaded once, when the class is first used, from the system class path.
    */
   private static final Icon ICON_GRID = new ImageIcon( ClassLoader
         .getSystemResource( "eltabex/icons/3dgrid_smooth16.gif" ) );

   private static final Icon ICON_SURFDB = new ImageIcon( ClassLoader
         .getSystemResource( "eltabex/icons/surf2a.gif" ) );

   private static final Icon ICON_REACT = new ImageIcon( ClassLoader
         .getSystemResource( "eltabex/icons/reaction16.gif" ) );

   private static final Icon ICON_MATLDB = new ImageIcon( ClassLoader
         .getSystemResource( "eltabex/icons/surfacedb16.gif" ) );

   private static final Icon ICON_DEVICE = new ImageIcon( ClassLoader
         .getSystemResource( "eltabex/icons/sprk3.gif" ) );

   private final PyroTreeView d_treeView;

   private final PyroMod d_mediator;

   private static Font d_plain = new Font( "Sans Serif", Font.PLAIN, 11 );

   private static Font d_bold = new Font( "Sans Serif", Font.BOLD, 11 );

   // Plain font with strikethrough, used for disabled objects
   private static Font d_strike = null;
   /**
    * Copies the plain font's attributes and turns strikethrough on, so d_strike has the same face
    * and size as d_plain.
    */
   static
   {
      Map map = new HashMap( d_plain.getAttributes() );
      map.put( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
      d_strike = d_plain.deriveFont( map );
   }

   public PyroTreeCellRenderer( PyroTreeView treeView, final PyroMod mediator )
   {
      d_treeView = treeView;

      d_mediator = mediator;
   }

   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected,
         boolean expanded, boolean leaf, int row, boolean hasFocus )
   {
      // An empty string is passed so the superclass does not set text from the value's toString;
      // the branches below set the text.
      JLabel label = (JLabel) super.getTreeCellRendererComponent( tree, "", selected, expanded,
            leaf, row, hasFocus );

      // The superclass returns the same label for every row, so the font is reset here; otherwise
      // bold or strikethrough from an earlier row would carry over.
      label.setFont( d_plain );
      label.setIcon( iconFor( value ) );

      if (value instanceof PyroMod)
         label.setText( "PyroMod" );
      else if (value instanceof GridList)
         label.setText( Intl.__( "Meshes" ) );
      else if (value instanceof Grid)
         label.setText( ((Grid) value).getName() );

      else if ((value instanceof FDSObject) || (value instanceof FDSComposite))
         label.setText( ((FDSObject) value).getName() );

      else if (value instanceof MaterialManager)
         label.setText( Intl.__( "Materials" ) );

      else if (value instanceof Material)
         label.setText( ((Material) value).getName() );

      else if (value instanceof SurfaceManager)
         label.setText( Intl.__( "Surfaces" ) );

      else if (value instanceof Surface)
      {
         label.setText( ((Surface) value).getName() );
         // Compares by identity, so only the exact Surface object set as the default in the
         // simulation's misc parameters is bold.
         if (value == d_mediator.getSimParams().getMisc().getSurfDefault())
            label.setFont( d_bold );
      }
      else if (value instanceof ReactionList)
         label.setText( Intl.__( "Reactions" ) );

      else if (value instanceof Reaction)
      {
         final Reaction rx = (Reaction) value;
         label.setText( rx.getName() );
         if (rx.isActive())
            label.setFont( d_bold );
      }

      else if (value instanceof DeviceManager)
         label.setText( Intl.__( "Devices" ) );

      else if (value instanceof IDevice)
         label.setText( ((IDevice) value).getName() );

      else
         System.err.println( value.getClass().getName() );

      // Starts true, and each interface the value implements can only turn it false; for example,
      // an enabled but hidden IGeom is still greyed out.
      boolean enabled = true;
      if (value instanceof IPyroObject)
         enabled &= ((IPyroObject) value).isEnabled();
      if (value instanceof IGeom)
         enabled &= ((IGeom) value).isVisible();
      label.setEnabled( enabled );

      // Couple of one-offs
      if (value instanceof IPyroObject)
         label.setFont( ((IPyroObject) value).isEnabled() ? this.getFont() : d_strike );

      return label;

   }

   /**
    * Returns the object's own icon for leaf objects and a fixed icon for each container type; any
    * other value, including null, gets null and so is drawn with no icon.
    */
   public static final Icon iconFor( Object value )
   {
      if (value instanceof Grid)
         return ((Grid) value).getIcon();

      else if (value instanceof GridList)
         return ICON_GRID;

      else if (value instanceof Surface)
         return ((Surface) value).getIcon();

      else if (value instanceof SurfaceManager)
         return ICON_SURFDB;

      else if (value instanceof Reaction)
         return ((Reaction) value).getIcon();

      else if (value instanceof ReactionList)
         return ICON_REACT;

      else if (value instanceof FDSObject)
         return ((FDSObject) value).getIcon();

      else if (value instanceof MaterialManager)
         return ICON_MATLDB;

      else if (value instanceof Material)
         return ((Material) value).getIcon();

      else if (value instanceof DeviceManager)
         return ICON_DEVICE;

      else if (value instanceof IDevice)
         return ((IDevice) value).getIcon();

      else
         return null;
   }

}
