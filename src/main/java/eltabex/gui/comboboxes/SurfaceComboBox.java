/*
 * Combo box for the surfaces of a SurfaceManager with its own cell renderer. The inherited
 * renderer sets each entry's text. This renderer then uses a plain font for predefined surfaces
 * and a bold font for the others, adds the surface's icon, and greys the entries when the box is
 * disabled.
 */
package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;

@SuppressWarnings("serial")
public class SurfaceComboBox extends PyroComboBox <Surface>
{
    public SurfaceComboBox(SurfaceManager manager, Surface selected) {
        super(manager, selected, Surface.class);
    }
    
    /**
     * Create a cell renderer that uses a bold font for user-defined
     * surfaces, and an icon for all surfaces.
     */
    protected ListCellRenderer createRenderer() {
        // The PyroComboBox constructor calls this method before the subclass constructor body
        // runs.
        return this.new MaterialCellRenderer();
    }

    private class MaterialCellRenderer extends UniqueObjCBRenderer
    {
        private Font d_predefFont = new Font("Sans Serif", Font.PLAIN, 11);
        private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);
        
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // Sets the display name first, so only font, icon and enabled state are added below.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            Surface obj = (Surface)value;
            // A null entry keeps the inherited rendering, with no font change or icon.
            if(obj == null)
                return this;
            if(obj.isPredefined())
                setFont(d_predefFont);
            else
                setFont(d_normalFont);
            setIcon(obj.getIcon());
            // Cells follow the box's enabled state, so the list looks disabled along with it.
            setEnabled(SurfaceComboBox.this.isEnabled());
            
            return this;
        }
        
    }
}
