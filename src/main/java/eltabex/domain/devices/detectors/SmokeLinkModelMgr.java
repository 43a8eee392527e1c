/*
 * Manages SmokeLinkModel entries through ADepPyroUniqueMap and can seed five defaults, four Cleary
 * and one Heskestad, each added by running its task at once.
 */
package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

import melvotra.units.UnitDouble;

public class SmokeLinkModelMgr extends ADepPyroUniqueMap<SmokeLinkModel> implements java.io.Serializable {
	static final long serialVersionUID = 1L;

	public SmokeLinkModelMgr() {
		super(false);
	}

	public void addDefaults() {
		// Takes the obscuration from a throwaway model built with the name-only constructor, so
		// all defaults share its 3.28 obscuration value.
		UnitDouble actObsc = new SmokeLinkModel("default").getActivationObscuration();

		// Every default passes a null smoke species, so its takeDepSnapshot records no dependency.
		taskAdd(new SmokeLinkModel(Intl.__("Cleary Ionization I1"), actObsc, null, new SmokeLinkModel.Cleary(0.8, -0.9, 2.5, -0.7))).run();
		taskAdd(new SmokeLinkModel(Intl.__("Cleary Ionization I2"), actObsc, null, new SmokeLinkModel.Cleary(1.0, -0.8, 1.8, -1.1))).run();
		taskAdd(new SmokeLinkModel(Intl.__("Cleary Photoelectric P1"), actObsc, null, new SmokeLinkModel.Cleary(1.0, -0.8, 1.8, -1.0))).run();
		taskAdd(new SmokeLinkModel(Intl.__("Cleary Photoelectric P2"), actObsc, null, new SmokeLinkModel.Cleary(0.8, -0.8, 1.8, -0.8))).run();
		taskAdd(new SmokeLinkModel(Intl.__("Heskestad Ionization"), actObsc, null, new SmokeLinkModel.Heskestad(new UnitDouble(1.8, SI.METER)))).run();
	}
}
