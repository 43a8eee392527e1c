package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import eltabex.domain.geom.FDSComposite;

import melvotra.gui.guiComboBox;

/**
 * Lists a composite and every composite nested under it, parents before children, each row
 * indented by its nesting depth.
 */
public class FDSCompositeComboBox extends guiComboBox {

    // Constructors

    public FDSCompositeComboBox() {
        super();
        setRenderer(new CompositeListRenderer());
    }

    public FDSCompositeComboBox(FDSComposite root) {
        this();
        setRoot(root);
    }

    /**
     * Displays root and all its descendants
     */
    public void setRoot(FDSComposite root) {
        // Store the selected composite, rebuild the list, then restore the selection
        FDSComposite selectedComp = getSelectedComposite();
        // The previous selection is restored by identity after the rebuild; if that composite is
        // not under the new root, nothing is reselected.
        removeAllItems();
        buildGroupList(this, root, 0); // 0 is the "depth" level (for drawing indentations)
        if(null != selectedComp) setSelectedComposite(selectedComp);
    }

    public Dimension getPreferredSize() {
        Dimension result = super.getPreferredSize();
        // Keeps the box at least 150 pixels wide even when every name is short.
        if(result.width < 150) result.width = 150;
        return result;
    }


    /**
     * Helper method for setRoot(FDSComposite)
     */
    private void buildGroupList(JComboBox result,  FDSComposite group, int depth) {
        // Pre-order walk: a parent is added before its children, so a root with children A
        // (holding A1) and B lists as root(0), A(1), A1(2), B(1). Non-composite children are
        // skipped.
        result.addItem(new CompositeItem(group, depth));
        int child_count = group.size();
        for(int i = 0; i < child_count; ++i) {
            if(group.get(i) instanceof FDSComposite) {
                buildGroupList(result, (FDSComposite)group.get(i), depth + 1);
            }
        }
    }

    /**
     * Selects the item holding the given composite, if it is in the list
     */
    public void setSelectedComposite(FDSComposite comp) {
        CompositeItem item = itemFromComposite(comp);
        if(null != item) this.setSelectedItem(item);
    }

    public FDSComposite getSelectedComposite() {
        // The cast holds because setRoot only ever adds CompositeItem entries.
        CompositeItem item = (CompositeItem)this.getSelectedItem();
        if(null != item) return item.composite;
        else return null;
    }

    private CompositeItem itemFromComposite(FDSComposite comp) {
        DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
        int size = model.getSize();
        CompositeItem item = null;
        for(int i = 0; i < size; ++i) {
            // Matches by reference, not equals, and stops at the first match; returns null when
            // the composite is not listed.
            if(((CompositeItem)model.getElementAt(i)).composite == comp) {
                item = (CompositeItem)model.getElementAt(i);
                break;
            }
        }
        return item;
    }


    /**
     * Stores a composite and its depth in the tree in which case the depth can be used
     * to manage the indentation
     */
    class CompositeItem {
        public FDSComposite composite;
        public int depth;

        public CompositeItem(FDSComposite comp, int depth) {
            this.composite = comp;
            this.depth = depth;
        }
    }

    /**
     * Renders a cell with its name, icon and left indentation
     */
    class CompositeListRenderer extends DefaultListCellRenderer {

        // Constants

        private static final int OFFSET = 16;


        // Overrides DefaultListCellRenderer

        public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel lbl = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value instanceof CompositeItem) {
                CompositeItem item = (CompositeItem)value;
                lbl.setText(item.composite.getName());
                lbl.setIcon(item.composite.getIcon());
                // Left padding is the current left inset plus 16 pixels per level, so depth 2 with
                // a 1 pixel inset gives 33 pixels.
                lbl.setBorder(BorderFactory.createEmptyBorder(0, lbl.getInsets().left + item.depth * OFFSET, 0, 0));
            }
            return lbl;
        }
    }



}
