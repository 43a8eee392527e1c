/*
 * Edits a point attached to a solid's face: a Point3DPanel for the location, three plain fields
 * for the face normal's components, and a rotation field fixed to degrees. The constructor lays
 * these out in rows and fills them from a default AttachedPointLoc. load copies a location
 * object's fields into the widgets, and getAttachedPointLoc builds a new object from the current
 * widget values.
 */
package eltabex.gui.geom;

import java.awt.GridBagLayout;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

public class AttachedPointLocPanel extends guiPanel {
    private final UnitSystem d_currentUS;
    private Point3DPanel d_locPanel;
    private guiConstUnitDoubleField d_rotation;
    private guiDoubleField d_xOrien;
    private guiDoubleField d_yOrien;
    private guiDoubleField d_zOrien;

    public AttachedPointLocPanel() {
        this.d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
        this.setLayout(new GridBagLayout());
        // Row counter: the location panel is given row 0, the normal fields the next row, and the
        // rotation field the row after.
        int row = 0;
        guiLabel normalLabel = new guiLabel(Intl.__("Normal of Solid"));
        guiLabel rotationLabel = new guiLabel(Intl.__("Rotation") + ":");
        this.d_rotation = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE);
        guiLabel rotationUnitLabel = new guiLabel(this.d_rotation.getUnit().toString());
        this.d_locPanel = new Point3DPanel(Intl.__("Location"));
        guiLabel xNormalLabel = new guiLabel(Intl.__("X") + ":");
        guiLabel yNormalLabel = new guiLabel(Intl.__("Y") + ":");
        guiLabel zNormalLabel = new guiLabel(Intl.__("Z") + ":");
        this.d_xOrien = new guiDoubleField();
        this.d_yOrien = new guiDoubleField();
        this.d_zOrien = new guiDoubleField();
        this.d_locPanel.addToPanel(this, 0, row++);
        // Fill 0 and anchor 17 are the AWT values of GridBagConstraints.NONE and WEST.
        GridBagUtil.add(this, normalLabel, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, xNormalLabel, 1, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, this.d_xOrien, 2, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, yNormalLabel, 3, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, this.d_yOrien, 4, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, zNormalLabel, 5, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, this.d_zOrien, 6, row++, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, rotationLabel, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        // The rotation field sits in column 2, under the X normal field, so column 1 stays empty
        // on this row.
        GridBagUtil.add(this, this.d_rotation, 2, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, rotationUnitLabel, 3, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        // Loading a default object puts initial values into every widget.
        this.load(new AttachedPointLoc());
    }

    public void load(AttachedPointLoc loc) {
        // Reads the location object's public fields directly and passes each normal component to
        // its own field.
        this.d_locPanel.load(loc.d_location);
        this.d_xOrien.setValue(loc.d_faceNormal.x);
        this.d_yOrien.setValue(loc.d_faceNormal.y);
        this.d_zOrien.setValue(loc.d_faceNormal.z);
        this.d_rotation.setValue(loc.d_rotation);
    }

    public AttachedPointLoc getAttachedPointLoc() {
        UnitPoint3D location = this.d_locPanel.save();
        // A new object is built on each call from the location panel's saved point and the three
        // normal values as entered.
        Vector3d faceNormal = new Vector3d(this.d_xOrien.getValue(), this.d_yOrien.getValue(), this.d_zOrien.getValue());
        return new AttachedPointLoc(location, faceNormal, this.d_rotation.getValue());
    }
}
