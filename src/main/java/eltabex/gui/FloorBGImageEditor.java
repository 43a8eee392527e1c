/*
 * Shows and edits the background image of one floor in a single row: a read-only field with the
 * image ID, an edit button and a remove button. Clicks go to editBGImage or deleteBGImage. Each
 * changes the current floor, refreshes the row through updateComponents, then notifies the
 * registered edited or deleted listeners. The floor can be swapped at any time with
 * setEditingFloor. Choosing the new image is delegated to the EditBGImageAction passed in.
 */
package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import eltabex.Intl;
import eltabex.domain.Floor;
import eltabex.domain.texture.ModelImage;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.util.Disposable;

/**
 * This is a panel with three controls for editing a single background image for
 * a floor:
 * - a read-only textfield displaying the floor image name
 * - an "Edit" button to replace the image
 * - a "Delete" button to remove the image
 */
public class FloorBGImageEditor extends guiPanel {
    /**
     * Null means no floor is being edited. Edit and remove then do nothing, and the row is
     * blanked.
     */
    private Floor d_floor = null;
    
    private EditBGImageAction d_editAction;
    
    private guiTextField d_fileName = new guiTextField();
    private JButton d_editButton = new JButton("...");
    private JButton d_deleteButton = new JButton(Intl.__("Remove"));
    
    /**
     * Listeners are called in registration order, each with a null event, so they must not read
     * the event.
     */
    private LinkedList d_floorEditedListeners = new LinkedList();
    private LinkedList d_floorDeletedListeners = new LinkedList();
    
    public FloorBGImageEditor(Floor editingFloor, EditBGImageAction editAction) {
        super();
        setLayout(new GridBagLayout());

        d_editAction = editAction;
        // Keeps only the field's left and right border insets as empty space. This drops its frame
        // and vertical padding so the text lines up flush with the buttons.
        Insets insets = d_fileName.getBorder().getBorderInsets(d_fileName);
        d_fileName.setBorder(BorderFactory.createEmptyBorder(0, insets.left, 0, insets.right));
        d_fileName.setEditable(false);
        
        d_editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                editBGImage();
            }
        });
        d_deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                deleteBGImage();
            }
        });
        // One Insets object with 2-pixel left and right sides is set on both buttons, so they
        // share the same narrow horizontal margin.
        Insets buttonInsets = d_editButton.getMargin();
        buttonInsets.right = 2;
        buttonInsets.left = 2;
        d_editButton.setMargin(buttonInsets);
        d_deleteButton.setMargin(buttonInsets);
        
        GridBagUtil.add(this, d_fileName, 0, 0, 1, 1,
                0, 0, 0, 0, 1,
                1.0, 0.0, 17);
        GridBagUtil.add(this, d_editButton, 1, 0, 1, 1,
                0, 0, 0, 0, 3,
                0.0, 1.0, 13);
        GridBagUtil.add(this, d_deleteButton, 2, 0, 1, 1,
                0, 0, 0, 0, 3,
                0.0, 1.0, 13);

        // Called last so the field and tooltips reflect the initial floor, which may be null.
        setEditingFloor(editingFloor);
    } /* FloorBGImageEditor() */
    
    public void setEditingFloor(Floor floor) {
        d_floor = floor;
        updateComponents();
    } /* setEditingFloor() */
    
    public Floor getEditingFloor() {
        return d_floor;
    } /* getEditingFloor() */
    
    public void addFloorEditedListener(ActionListener listener) {
        d_floorEditedListeners.add(listener);
    } /* addFloorEditedListener() */
    
    public void addFloorDeletedListener(ActionListener listener) {
        d_floorDeletedListeners.add(listener);
    } /* addFloorDeletedListener() */
    
    protected void deleteBGImage() {
        if (d_floor == null) {
            return;
        }
        // Clearing the image also disables the remove button in the refresh below.
        d_floor.setBgImage(null);
        
        updateComponents();
        
        for (Iterator i = d_floorDeletedListeners.iterator(); i.hasNext(); ) {
            ((ActionListener)i.next()).actionPerformed(null);
        }
    } /*  deleteBGImage() */
    
    protected void editBGImage() {
        if (d_floor == null) {
            return;
        }
        
        // Only a true result from the action refreshes the row and notifies the edited listeners;
        // false leaves both untouched. The action must be non-null whenever a floor is set.
        if (d_editAction.editFloor(d_floor)) {
            updateComponents();
            
            for (Iterator i = d_floorEditedListeners.iterator(); i.hasNext(); ) {
                ((ActionListener)i.next()).actionPerformed(null);
            }
        }
    } /*  editBGImage() */
    
    public guiTextField getFilenameTextField() {
        return d_fileName;
    } /* getFilenameTextField() */
    
    public JButton getEditButton() {
        return d_editButton;
    } /* getEditButton() */
    
    public JButton getDeleteButton() {
        return d_deleteButton;
    }
    
    protected void updateComponents() {
        ModelImage img = d_floor != null ? d_floor.getBgImage() : null;
        
        d_deleteButton.setEnabled(img != null);
        
        // The image ID serves as both text and tooltip. With no image, both become null and the
        // field is empty.
        String tip = img != null ? img.getID() : null;
        d_fileName.setText(tip);
        d_fileName.setToolTipText(tip);
        // Moves the caret to the start so a long ID shows its beginning rather than its end.
        d_fileName.setCaretPosition(0);
        
        if (d_floor != null) {
            d_editButton.setToolTipText("Edit the background image for the "
                    + "\"" + d_floor.getName() + "\" floor.");
            d_deleteButton.setToolTipText("Remove the background image from "
                    + "the \"" + d_floor.getName() + "\" floor.");
        } else {
            d_editButton.setToolTipText(null);
            d_deleteButton.setToolTipText(null);
        }
    } /* updateComponents() */
    
    /**
     * Applies the colour to every direct child as well, so the field and buttons match the panel.
     */
    public void setBackground(Color col) {
        super.setBackground(col);
        for (int i = 0; i < getComponentCount(); ++i) {
            getComponent(i).setBackground(col);
        }
    }
    
    private class FocusTP extends FocusTraversalPolicy {

        /**
         * Forward order is edit button, remove button, file field, then null. Any other component
         * leads to the edit button.
         */
        public Component getComponentAfter(Container ctnr, Component component) {
            if (component.equals(d_editButton)) {
                return d_deleteButton;
            } else if (component.equals(d_deleteButton)) {
                return d_fileName;
            } else if (component.equals(d_fileName)) {
                return null;
            } else {
                return d_editButton;
            }
        }

        /**
         * The reverse of the forward order, with null before the edit button and the edit button
         * for any other component.
         */
        public Component getComponentBefore(Container ctnr, Component component) {
            if (component.equals(d_editButton)) {
                return null;
            } else if (component.equals(d_deleteButton)) {
                return d_editButton;
            } else if (component.equals(d_fileName)) {
                return d_deleteButton;
            } else {
                return d_editButton;
            }
        }

        public Component getDefaultComponent(Container ctnr) {
            return d_editButton;
        }

        public Component getLastComponent(Container ctnr) {
            return d_fileName;
        }

        public Component getFirstComponent(Container ctnr) {
            return d_editButton;
        }
        
    }
    
    public interface EditBGImageAction extends Disposable {
        public boolean editFloor(Floor floor);
    }
}
