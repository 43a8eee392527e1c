/*
 * Edits a 3D point as three numeric fields in the application's current length unit, with an
 * optional leading label that names the unit. The constructor builds the fields, places them in a
 * single grid row of this panel and then loads the origin. load and save convert between a
 * UnitPoint3D and the fields; the single-axis getters and setters bypass that conversion.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class Point3DPanel extends guiPanel {
	private final guiLabel d_locLabel;
	private final guiConstUnitDoubleField d_xLoc, d_yLoc, d_zLoc;
	
	public Point3DPanel(String label) {
		this(label, false);
	}
	
	/**
	 * allowBlank is passed to every coordinate field; only a panel built with true is meant to
	 * accept empty fields.
	 */
	public Point3DPanel(String label, boolean allowBlank) {
		setLayout(new GridBagLayout());
		
		UnitSystem u = EltaBex.getApp().getUnitSystem();
	
		// With the label "Origin" and a length unit that prints as m, the text reads "Origin (m)";
		// a null label means no label cell.
		d_locLabel = (label != null) ? new guiLabel(label + " (" + u.getLengthUnit().toString() + ")") : null;
		d_xLoc = new guiConstUnitDoubleField(u.getLengthUnit());
		d_yLoc = new guiConstUnitDoubleField(u.getLengthUnit());
		d_zLoc = new guiConstUnitDoubleField(u.getLengthUnit());
		d_xLoc.setEmptyAllowed(allowBlank);
		d_yLoc.setEmptyAllowed(allowBlank);
		d_zLoc.setEmptyAllowed(allowBlank);
		
		// add stuff
		addToPanel(this, 0, 0);
		
		// load default
		load(new UnitPoint3D(0.0, 0.0, 0.0, SI.METER));
	}
	
	/**
	 * Adds one grid row starting at column x, with col++ after each cell. With a label and x = 0,
	 * the label is at column 0, X label at 1 and the Z field at 6; without a label the Z field is
	 * at 5. New axis labels are made on each call, and adding the fields to another Swing
	 * container moves them out of this panel.
	 */
	public void addToPanel(guiPanel pane, int x, int y) {
		guiLabel xLabel = new guiLabel(Intl.__("X") + ":");
		guiLabel yLabel = new guiLabel(Intl.__("Y") + ":");
		guiLabel zLabel = new guiLabel(Intl.__("Z") + ":");
		
		int row = y;
		int col = x;
		if (d_locLabel != null) 
			GridBagUtil.add(pane, d_locLabel, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, xLabel, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_xLoc, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, yLabel, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_yLoc, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, zLabel, col++, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_zLoc, col++, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
	}
	
	/**
	 * A null point clears all three fields; otherwise each field takes the point's coordinate with
	 * its own unit.
	 */
	public void load(UnitPoint3D point) {
		if (point == null) {
			d_xLoc.setValue(null);
			d_yLoc.setValue(null);
			d_zLoc.setValue(null);
		} else {
			d_xLoc.setValue(point.xu());
			d_yLoc.setValue(point.yu());
			d_zLoc.setValue(point.zu());
		}
	}

	/**
	 * Returns the field's value as it stands, without the emptiness check that save performs.
	 */
	public UnitDouble x() {
		return d_xLoc.getValue();
	}

	public UnitDouble y() {
		return d_yLoc.getValue();
	}

	public UnitDouble z() {
		return d_zLoc.getValue();
	}
		
	public void setX(UnitDouble x) {
		d_xLoc.setValue(x);
	}

	public void setY(UnitDouble y) {
		d_yLoc.setValue(y);
	}

	public void setZ(UnitDouble z) {
		d_zLoc.setValue(z);
	}

	/**
	 * Returns null when any single field is empty, so a partly filled point never yields a
	 * UnitPoint3D.
	 */
	public UnitPoint3D save() {
		if (d_xLoc.isEmpty() || d_yLoc.isEmpty() || d_zLoc.isEmpty()) {
			return null;
		} else {
			return new UnitPoint3D(
				d_xLoc.getValue(),
				d_yLoc.getValue(),
				d_zLoc.getValue()
			);
		}
	}
}
