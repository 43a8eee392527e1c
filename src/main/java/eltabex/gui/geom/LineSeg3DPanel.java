package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.units.UnitLineSeg3D;

/**
 * Lets the user enter the two end points of a line segment, such as a beam path, in the
 * project's length unit.
 */
public class LineSeg3DPanel extends guiPanel {
	private final Point3DPanel d_p1 = new Point3DPanel(Intl.__("Point 1"));
	private final Point3DPanel d_p2 = new Point3DPanel(Intl.__("Point 2"));

	public LineSeg3DPanel() {
		setLayout(new GridBagLayout());
		GridBagUtil.add(this, d_p1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_p2, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
	}

	public void load(UnitLineSeg3D seg) {
		d_p1.load(seg.getP1());
		d_p2.load(seg.getP2());
	}

	/**
	 * @return the segment as entered; the fields must hold valid values
	 */
	public UnitLineSeg3D getBeamLoc() {
		return new UnitLineSeg3D(d_p1.save(), d_p2.save());
	}
}
