/*
 * Lets a user rename an object in the simulation tree in place, using the standard Swing tree
 * editor with the object's name as the starting text. Swing asks isCellEditable whether an event
 * may start editing, and only then builds the editor through getTreeCellEditorComponent. The
 * editor shows the same icon that PyroTreeCellRenderer gives the node, because both use its static
 * iconFor.
 */
package eltabex.treeview;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import eltabex.domain.INamed;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;

/**
 * Edits the names of objects shown in the simulation tree.
 */
public class PyroTreeCellEditor extends DefaultTreeCellEditor implements TreeCellEditor
{
   private Object d_curVal;

   public PyroTreeCellEditor( PyroTreeView tree, PyroTreeCellRenderer renderer )
   {
      super( tree, renderer );
   }

   /**
    * The superclass is handed the object's name rather than the object, so the text field starts
    * with the name instead of the object's toString text; a node that is neither an FDSObject nor
    * an INamed starts with an empty string.
    */
   public Component getTreeCellEditorComponent( JTree tree, Object value, boolean selected,
         boolean expanded, boolean leaf, int row )
   {
      // Straighten out the actual editing value.
      String realVal = "";
      if (value instanceof FDSObject)
         realVal = ((FDSObject) value).getName();
      else if (value instanceof INamed)
         realVal = ((INamed) value).getName();

      // Finish getting the editor component, let the parent class handle most of the work
      Component comp = super.getTreeCellEditorComponent( tree, realVal, selected, expanded,
            leaf, row );
      // This runs after the superclass call, which sets its own editing icon, so the node's own
      // icon replaces it.
      editingIcon = PyroTreeCellRenderer.iconFor( value );
      return comp;
   }

   /**
    * Editing starts only when exactly one node is selected, that node is not a predefined Surface,
    * it is an FDSObject or INamed, and the superclass also accepts the event.
    */
   public boolean isCellEditable( EventObject event )
   {
      PyroTreeView tree = (PyroTreeView) this.tree;

      if (tree.getSelectionCount() != 1)
         return false;

      // Predefined surfaces cannot be renamed
      Object obj = tree.getSelectionPath().getLastPathComponent();
      if ((obj instanceof Surface) && ((Surface) obj).isPredefined())
         return false;

      return (super.isCellEditable( event ) && ((obj instanceof FDSObject) || (obj instanceof INamed)));

   }

   private Object objectFor( EventObject event )
   {
      if (event instanceof MouseEvent)
      {

         MouseEvent me = (MouseEvent) event;

         TreePath path = tree.getPathForLocation( me.getX(), me.getY() );

         if (path == null)
            return null;

         return path.getLastPathComponent();
      }

      return null;

   }

}
