/*
 * Manages SprinklerLinkModel entries through ADepPyroUniqueMap; addDefaults creates one localized
 * "Default" model and runs its add task immediately.
 */
package eltabex.domain.devices.detectors;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class SprinklerLinkModelMgr extends ADepPyroUniqueMap<SprinklerLinkModel> implements java.io.Serializable {
	static final long serialVersionUID = 1L;

	public SprinklerLinkModelMgr() {
		super(false);
	}

	public void addDefaults() {
		taskAdd(new SprinklerLinkModel(Intl.__("Default"))).run();
	}
}
