package eltabex.domain.devices;

import melvotra.units.UnitAABox;

/**
 * A device sensitive to an axis-aligned box.
 */
public interface IAABoxDevice extends IDevice {

    public UnitAABox getBox();

}
