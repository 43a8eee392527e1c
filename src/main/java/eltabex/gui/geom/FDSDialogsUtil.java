package eltabex.gui.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.TexOrigin;
import eltabex.gui.comboboxes.SurfaceComboBox;

import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiTextField;

/**
 * Utility methods for loading and saving FDSObject properties in dialogs.
 */
public class FDSDialogsUtil {

    /**
     * Reads and writes a value of an FDSObject.
     */
    public interface Field<DataType, ObjType extends FDSObject> {

        /**
         * Returns the attribute of obj. loadDoubles only reads the result. saveDoubles edits the
         * returned array and hands it back through setValue.
         */
        public DataType getValue(ObjType obj);

        public void setValue(ObjType obj, DataType val);

    }

    /**
     * Displays the name of the FDSObjects.
     */
    public static void loadName(Collection<? extends FDSObject> objs, guiTextField field) {
        // A single object shows its real name. Any other count, including zero, shows a
        // placeholder such as "<3 Objects Selected>".
        if (objs.size() == 1) {
            field.setText(objs.iterator().next().getName());
        } else {
            field.setText("<" + objs.size() + " Objects Selected>");
        }
    }

    /**
     * Displays the color of the FDSObjects.
     */
    public static void loadColor(Collection<? extends FDSObject> objs, guiMultiStateCheckBox colorCheckBox, ColorButton colorButton) {
        // Each FDSComposite query is given a fresh iterator, because every query walks the objects
        // from the start.
        if (FDSComposite.isUniformColor(objs.iterator())) {
            Color color = FDSComposite.getColor(objs.iterator());
            // A null color means the default color, shown by clearing the checkbox. The button
            // keeps whatever color it already had.
            if (color == null) {
                // Default color.
                colorCheckBox.setSelected(false);
            } else {
                // Explicit color.
                colorCheckBox.setSelected(true);
                colorButton.setColor(color);
            }
        } else {
            // Non-uniform color (indeterminate state).
            colorCheckBox.setState(2);
        }
    }

    /**
     * Displays the texture origin of the FDSObjects.
     */
    public static void loadTextureOrigin(
            Collection<? extends FDSObject> objs, TexOriginPanel texOriginPanel) {
        // Stays null when the origins differ, so a mixed selection loads the panel with null.
        TexOrigin texOrigin = null;
        if (FDSComposite.isUniformTextureOrigin(objs.iterator())) {
            texOrigin = FDSComposite.getTextureOrigin(objs.iterator());
        }
        texOriginPanel.load(texOrigin);
    }

    /**
     * Loads the current surface into a combobox.
     * @return true if a uniform surface was found
     */
    public static boolean loadSurface(Collection<? extends FDSObject> objs, guiComboBox<Surface> comboBox) {
        // Mixed surfaces clear the combobox and return false, so callers can tell "mixed" apart
        // from "uniform".
        if (!FDSComposite.isUniformSurface(objs.iterator())) {
            comboBox.setSelectedItem(null);
            return false;
        }
        // Unlike the other queries here, getSurface takes the collection itself.
        Surface srf = FDSComposite.getSurface(objs);
        if (srf != null) {
            comboBox.setSelectedItem(srf);
        } else {
            comboBox.setSelectedItem(null);
        }
        return true;
    }

    /**
     * Sets a multistate checkbox based on whether the obstructions contain smoothed surfaces.
     */
    public static void loadIsSmoothed(Collection<? extends FDSObject> objs, guiMultiStateCheckBox checkBox) {
        // The checkbox means "smoothed", which is the inverse of the sawtoothed flag.
        // saveIsSmoothed negates it back.
        if (FDSComposite.isUniformSawtoothed(objs.iterator())) {
            checkBox.setSelected(
                    !FDSComposite.isSawtoothed(objs.iterator()));
        } else {
            // State 2 is the indeterminate state, used when the objects disagree. The matching
            // save methods skip that state, so mixed values are left alone.
            checkBox.setState(2);
        }
    }

    /**
     * Sets a multistate checkbox based on whether the obstructions contain thickened surfaces.
     */
    public static void loadIsThickened(Collection<? extends FDSObject> objs, guiMultiStateCheckBox checkBox) {
        if (FDSComposite.isUniformThickened(objs.iterator())) {
            checkBox.setSelected(
                    FDSComposite.isThickened(objs.iterator()));
        } else {
            checkBox.setState(2);
        }
    }

    /**
     * Sets a multistate checkbox based on whether the obstructions permit holes.
     */
    public static void loadPermitsHoles(Collection<? extends FDSObject> objs, guiMultiStateCheckBox checkBox) {
        if (FDSComposite.isUniformPermitsHole(objs.iterator())) {
            checkBox.setSelected(
                    FDSComposite.permitsHole(objs.iterator()));
        } else {
            checkBox.setState(2);
        }
    }

    /**
     * A non-uniform value shows as an empty field. saveDouble and saveDoubles treat an empty field
     * as "leave unchanged".
     */
    private static void setDFValue(guiDoubleField field, double val, boolean uniform) {
        if (uniform) {
            field.setValue(val);
        } else {
            // empty.
            field.setText("");
        }
    }

    /**
     * Sets multiple double fields based on the values of an array attribute of several objects.
     * All objects must have the same size array.
     * @param f accesses the attribute
     */
    public static <T extends FDSObject> void loadDoubles(Collection<? extends T> objs,
            Field<double[], T> f, guiDoubleField... field) {
        // An empty selection leaves the fields untouched.
        if (objs.isEmpty()) {
            return;
        }

        Iterator<? extends T> i = objs.iterator();
        T prevObj = i.next();
        // The first object's values are copied into a new array, so later getValue calls cannot
        // change the reference values.
        double[] prevVal = new double[field.length];
        double[] currVal = f.getValue(prevObj);
        // Each array must have one entry per field. This is checked only when assertions are
        // enabled.
        assert currVal.length == field.length;
        for (int k = 0; k < prevVal.length; ++k) {
            prevVal[k] = currVal[k];
        }
        boolean[] uniform = new boolean[prevVal.length];
        Arrays.fill(uniform, true);

        // Every object is compared against the first object, not the previous one, and a component
        // that differs once stays non-uniform. For example, {1,2}, {1,3}, {1,2} shows 1 in the
        // first field and leaves the second empty.
        while (i.hasNext()) {
            T currObj = i.next();
            currVal = f.getValue(currObj);
            assert currVal.length == prevVal.length;
            for (int j = 0; j < prevVal.length; ++j) {
                if (uniform[j] && currVal[j] != prevVal[j]) {
                    uniform[j] = false;
                }
            }
        }
        // Non-uniform components still pass the first value, but setDFValue ignores it.
        for (int j = 0; j < field.length; ++j) {
            setDFValue(field[j], prevVal[j], uniform[j]);
        }
    }

    /**
     * Sets a double field based on the values of some attribute of several objects.
     * @param f accesses the attribute
     */
    public static <T extends FDSObject> void loadDouble(Collection<? extends T> objs,
            Field<Double, T> f, guiDoubleField field) {
        if (objs.isEmpty()) {
            return;
        }

        Iterator<? extends T> i = objs.iterator();
        // The first object's value is the reference. The loop stops at the first mismatch, because
        // the field is then left empty.
        Double prevVal = f.getValue(i.next());

        while (i.hasNext()) {
            T currObj = i.next();
            Double currVal = f.getValue(currObj);
            if (!prevVal.equals(currVal)) {
                setDFValue(field, prevVal, false);
                return;
            }
        }
        setDFValue(field, prevVal, true);
    }

    /**
     * Applies a new name to all selected objects if the name field was modified by the user,
     * or if the force parameter is true.
     */
    public static void saveName(boolean force,
            Collection<? extends FDSObject> objs, guiTextField field) {
        // Without force, an unedited field is not applied. A multi-object selection therefore
        // keeps its own names instead of taking the placeholder text.
        if (force || field.isModified()) {
            for (FDSObject obj : objs) {
                // A rename task runs immediately for each object.
                obj.taskSetName(field.getText()).run();
            }
        }
    }

    /**
     * Applies a new color to all objects.
     */
    public static void saveColor(PyroMod mediator, Collection<? extends FDSObject> objs,
            guiMultiStateCheckBox colorCheckBox, ColorButton colorButton) {
        // Indeterminate leaves each object's color as it is.
        if (colorCheckBox.getState() != 2) {
            // Updates are paused so the batch of changes is seen as one, and every pause is
            // matched by a resume.
            mediator.pauseUpdates();
            if (colorCheckBox.isSelected()) {
                for (FDSObject c : objs) {
                    c.setColor(colorButton.getColor());
                }
            } else {
                // Set the color to null.
                for (FDSObject c : objs) {
                    c.setColor(null);
                }
            }
            mediator.resumeUpdates();
        }
    }

    /**
     * Applies a new texture origin to all objects.
     */
    public static void saveTexOrigin(PyroMod mediator, Collection<? extends FDSObject> objs,
            TexOriginPanel texOriginPanel) {
        TexOrigin texOrig = texOriginPanel.save();
        // A null result from the panel leaves the origins unchanged.
        if (texOrig != null) {
            FDSComposite.setTextureOrigin(texOrig, objs.iterator(), mediator);
        }
    }

    /**
     * Applies the isSmoothed setting to all objects.
     */
    public static void saveIsSmoothed(PyroMod mediator, Collection<? extends FDSObject> objs,
            guiMultiStateCheckBox checkBox) {
        if (checkBox.getState() != 2) {
            // Negated because the checkbox means smoothed while the model stores sawtoothed.
            FDSComposite.setIsSawtoothed(
                    !checkBox.isSelected(), objs.iterator(), mediator);
        }
    }

    /**
     * Applies the isThickened setting to all objects.
     */
    public static void saveIsThickened(PyroMod mediator, Collection<? extends FDSObject> objs,
            guiMultiStateCheckBox checkBox) {
        if (checkBox.getState() != 2) {
            FDSComposite.setIsThickened(
                    checkBox.isSelected(), objs.iterator(), mediator);
        }
    }

    /**
     * Applies the permitsHole setting to all objects
     */
    public static void savePermitsHoles(PyroMod mediator, Collection<? extends FDSObject> objs,
            guiMultiStateCheckBox checkBox) {
        if (checkBox.getState() != 2) {
            FDSComposite.setPermitsHole(
                    checkBox.isSelected(), objs.iterator(), mediator);
        }
    }

    /**
     * Applies the surface selected in a combobox to all objects.
     */
    public static void saveSurface(PyroMod mediator, Collection<? extends FDSObject> objs,
            guiComboBox<Surface> comboBox) {
        Surface srf = comboBox.getSelectedItem();
        // With no selection, which is also how mixed surfaces are shown, every object keeps its
        // surface.
        if (srf != null) {
            mediator.pauseUpdates();
            for (FDSObject obj : objs) {
                obj.setSurface(srf);
            }
            mediator.resumeUpdates();
        }
    }

    /**
     * Applies the selected surfaces to their respective faces.
     */
    public static void saveFaceSurfaces(PyroMod mediator,
            Collection<? extends FDSObject> objs, SurfaceComboBox... comboBoxs) {
        mediator.pauseUpdates();
        // The box index is the face index. A box with no selection leaves that face unchanged on
        // every object.
        for (int i = 0; i < comboBoxs.length; ++i) {
            Surface srf = comboBoxs[i].getSelectedItem();
            if (srf != null) {
                for (FDSObject obj : objs) {
                    obj.setSurface(i, srf);
                }
            }
        }
        mediator.resumeUpdates();
    }

    /**
     * Sets the non-empty elements of the array for all the objects.
     */
    public static <T extends FDSObject> void saveDoubles(PyroMod mediator,
            Collection<? extends T> objs, Field<double[], T> f,
            guiDoubleField... field) {
        mediator.pauseUpdates();
        for (T obj : objs) {
            boolean changed = false;
            double[] val = f.getValue(obj);
            assert val.length == field.length;
            for (int k = 0; k < val.length; ++k) {
                // Only filled fields overwrite. Empty ones keep each object's own value, so mixed
                // components survive.
                if (!field[k].isEmpty()) {
                    changed = true;
                    val[k] = field[k].getValue();
                }
            }
            // The array is written back for every object, even when no field was filled.
            f.setValue(obj, val);
        }
        mediator.resumeUpdates();
    }

    /**
     * Sets the value for all the objects.
     */
    public static <T extends FDSObject> void saveDouble(PyroMod mediator,
            Collection<? extends T> objs, Field<Double, T> f, guiDoubleField field) {
        // An empty field means mixed values were loaded or the user cleared the field. Nothing is
        // written.
        if (field.isEmpty()) {
            return;
        }

        mediator.pauseUpdates();
        for (T obj : objs) {
            f.setValue(obj, field.getValue());
        }
        mediator.resumeUpdates();
    }

}
