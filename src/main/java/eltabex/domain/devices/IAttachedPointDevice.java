package eltabex.domain.devices;

import eltabex.domain.geom.AttachedPointLoc;

/**
 * A device located at a point attached to a solid object.
 */
public interface IAttachedPointDevice extends IDevice {

    public AttachedPointLoc getAttachedLocation();

    public void setLocation(AttachedPointLoc loc);

}
