package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

/**
 * A device located at a free point.
 */
public interface IFreePointDevice extends IDevice {

    public FreePointLoc getLocation();

    public void setLocation(FreePointLoc loc);

}
