/*
 * Edits a FreePointLoc through a location sub-panel, three plain double fields for an orientation
 * vector, and a rotation field whose unit is fixed to degrees. The constructor lays these out on a
 * grid and then loads a default-constructed FreePointLoc so every field starts filled. load copies
 * an existing value into the fields, and getFreePointLoc builds a new FreePointLoc from whatever
 * the fields hold at that moment. The panel keeps no FreePointLoc of its own, so the fields are
 * the only state.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.geom.FreePointLoc;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

/** Set the orientation and location of a FreePointLoc. */
public class FreePointLocPanel extends guiPanel
{
    private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
    private Point3DPanel d_locPanel;
    private guiDoubleField d_xOrien;
    private guiDoubleField d_yOrien;
    private guiDoubleField d_zOrien;
    /**
     * Built with NonSI.DEGREE_ANGLE, so it loads and returns rotation in degrees; the unit label
     * text beside it is taken from this field's unit.
     */
    private guiConstUnitDoubleField d_rotation;


    public FreePointLocPanel()
    {
        setLayout(new GridBagLayout());
        int row = 0;
        guiLabel topLabel = new guiLabel(Intl.__("Orientation"));
        guiLabel rotationLabel = new guiLabel(Intl.__("Rotation") + ":");
        d_rotation = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE);
        guiLabel rotationUnitLabel = new guiLabel(d_rotation.getUnit().toString());
        d_locPanel = new Point3DPanel(Intl.__("Location"));
        guiLabel xLabel = new guiLabel(Intl.__("X") + ":");
        guiLabel yLabel = new guiLabel(Intl.__("Y") + ":");
        guiLabel zLabel = new guiLabel(Intl.__("Z") + ":");
        d_xOrien = new guiDoubleField();
        d_yOrien = new guiDoubleField();
        d_zOrien = new guiDoubleField();
        // The location panel is placed from row 0, and row then advances so the orientation
        // controls sit on the next row.
        d_locPanel.addToPanel(this, 0, row++);
        GridBagUtil.add(this, topLabel, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, xLabel, 1, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_xOrien, 2, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, yLabel, 3, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_yOrien, 4, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, zLabel, 5, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        // The X, Y and Z labels and fields fill columns 1 to 6 of the orientation row; row++ on
        // the Z field moves the rotation controls to a new row, where the rotation field reuses
        // column 2 under the X field.
        GridBagUtil.add(this, d_zOrien, 6, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, rotationLabel, 0, row, 1, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_rotation, 2, row, 1, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, rotationUnitLabel, 3, row, 1, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
        // Loading a default FreePointLoc puts its values into every field, so getFreePointLoc
        // gives those values until load is called with another object.
        load(new FreePointLoc());    
    }


    /**
     * Reads the public fields of current directly, so current must not be null; the orientation
     * vector is split into its x, y and z components, one per field.
     */
    public void load(FreePointLoc current)
    {
        d_locPanel.load(current.d_location);
        d_xOrien.setValue(current.d_orientation.x);
        d_yOrien.setValue(current.d_orientation.y);
        d_zOrien.setValue(current.d_orientation.z);
        d_rotation.setValue(current.d_rotation);
    }


    /**
     * Each call creates a new Vector3d and FreePointLoc from the current field contents, so the
     * result shares no vector with the panel.
     */
    public FreePointLoc getFreePointLoc()
    {
        UnitPoint3D location = d_locPanel.save();
        Vector3d orientation = new Vector3d(d_xOrien.getValue().doubleValue(),
                                            d_yOrien.getValue().doubleValue(),
                                            d_zOrien.getValue().doubleValue());
        return new FreePointLoc(location, orientation, d_rotation.getValue());
    }
}
