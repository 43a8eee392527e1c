package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.EltaBex;
import eltabex.domain.geom.TexOrigin;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

/**
  * Simple panel that contains options for texture origin information.
  */
public class TexOriginPanel extends guiPanel {
    private final Point3DPanel d_loc;
    private final guiMultiStateCheckBox d_objRelativeCB;

    /**
      * Constructor
      */
    public TexOriginPanel() {
        super();

        setLayout(new GridBagLayout());

        // Initialize stuff 
        d_loc = new Point3DPanel(null, true);
        d_objRelativeCB = new guiMultiStateCheckBox(__("Relative to object"));

        // The panel lays itself out starting at row 0.
        addToPanel(this, 0);
    }

    /**
      * Add to panel given the last row used
      */
    public int addToPanel(guiPanel panel, int iRow) {
        int i = iRow;

        // Get the unit system
        UnitSystem us = EltaBex.getApp().getUnitSystem();

        // Add the separator that describes this pane
        TitleSeparator tsep = new TitleSeparator(String.format(__("Texture Origin (%s)"), 
                    us.getLengthUnit().toString()));
        GridBagUtil.add(panel, tsep, 0, i, 10, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL,
                1., 0., GridBagConstraints.WEST);

        // Add the location
        GridBagUtil.add(panel, d_objRelativeCB, 0, ++i, 1, 1, 0, 12, 6, 12,
                                        GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(panel, d_loc, 0, ++i, 1, 1, 0, 12, 0, 0,
                                        GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        return i;
    }

    /**
      * Load incoming texture origin
      */
    public void load(TexOrigin texOrigin) {
        // A null origin clears the location and puts the checkbox in state 2, which reads back as
        // undetermined.
        if(texOrigin != null) {
            d_loc.load(texOrigin.getLocal());
            d_objRelativeCB.setSelected(texOrigin.isRelativeToObj());
        } else {
            d_loc.load(null);
            d_objRelativeCB.setState(2);
        }
    }

    /**
      * Obtain the texture origin
      */
    public UnitPoint3D getTexOrigin() {
        // Return the contents of the Point3DPanel
        return d_loc.save();
    }

    /**
      * True if relative to obstruction, false if not, null if undetermined.
      */
    public Boolean isRelativeToObj() {
        // Checkbox states map as 0 = false, 1 = true and 2 = undetermined (null).
        switch(d_objRelativeCB.getState()) {
            case 0:
                return Boolean.FALSE;
            case 1:
                return Boolean.TRUE;
            case 2:
                return null;
            default:
                assert(false);
                return null;
        }
    }

    /**
      * Save the texture origin
      */
    public TexOrigin save() {
      UnitPoint3D texOrigin = getTexOrigin();
      Boolean isRelative = isRelativeToObj();
      // Builds an origin only when both the location and the relative flag are determined.
      // Otherwise it returns null.
      return (texOrigin != null && isRelative != null) ?
              new TexOrigin(texOrigin, isRelative) : null;
    }
}
