/*
 * Header renderer that wraps another renderer and puts a fixed icon, loaded from a class-path
 * resource, on the east side of what that renderer draws. Each call builds a new panel around the
 * wrapped component and the one shared icon label.
 */
package melvotra.gui.table;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class IconHeader implements TableCellRenderer
{
    private TableCellRenderer d_oldRenderer;
    private JLabel d_iconLabel;
    
    public IconHeader(TableCellRenderer oldRenderer, String location)
    {
        // The location is resolved relative to this class through getResource.
        d_iconLabel = new JLabel(new ImageIcon(getClass().getResource(location)));
        d_oldRenderer = oldRenderer;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean b1, boolean b2, int i, int j)
    {
        Component c = d_oldRenderer.getTableCellRendererComponent(table, obj, b1, b2, i, j);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(d_iconLabel, BorderLayout.EAST);
        panel.add(c, BorderLayout.CENTER);
        return panel;
    }
}
