/*
 * Manages HeatLinkModel entries through ADepPyroUniqueMap; addDefaults builds one localized
 * "Default" model and runs its add task immediately.
 */
package eltabex.domain.devices.detectors;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class HeatLinkModelMgr extends ADepPyroUniqueMap<HeatLinkModel> implements java.io.Serializable {
	static final long serialVersionUID = 1L;

	public HeatLinkModelMgr() {
		super(false);
	}

	public void addDefaults() {
		taskAdd(new HeatLinkModel(Intl.__("Default"))).run();
	}
}
