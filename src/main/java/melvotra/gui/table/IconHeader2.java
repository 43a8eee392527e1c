/*
 * Header renderer that draws the header text centred with an optional icon, taking foreground,
 * background and font from the table's header so it matches the standard headers. One renderer
 * instance is reconfigured and returned on every call.
 */
package melvotra.gui.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

class IconHeader2 extends DefaultTableCellRenderer
{
    private Icon d_icon;
    
    public IconHeader2(String location)
    {
      // A null location leaves the renderer without an icon.
      d_icon = (location == null ? null : new ImageIcon(getClass().getResource(location)));
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean b1, boolean b2, int i, int j)
    {
        if (table != null)
        {
            JTableHeader header = table.getTableHeader();
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }
        setText((obj == null) ? "" : obj.toString() );
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setIcon(d_icon);
        setHorizontalAlignment(SwingConstants.CENTER);
        // LEADING puts the text before the icon, so in a left-to-right layout the icon appears
        // after the text.
        setHorizontalTextPosition(SwingConstants.LEADING);
        return this;
    }
}
