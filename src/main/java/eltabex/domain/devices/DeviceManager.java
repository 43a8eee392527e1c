/*
 * Device registry that handles clocks on their own: a clock is never stored, adding one still
 * reports success, and looking one up always returns the shared Clock.INSTANCE.
 */
package eltabex.domain.devices;

import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class DeviceManager extends ADepPyroUniqueMap<IDevice> {

    static final long serialVersionUID = -3790241886979659396L;

    public DeviceManager() {
        super(false);
    }

    @Override
    protected boolean add(IDevice d) {
        if(Clock.isClock(d))
            return true;
        else
            return super.add(d);
    }

    @Override
    public IDevice getExisting(IDevice obj) {
        if(Clock.isClock(obj))
            return Clock.INSTANCE;
        else
            return super.getExisting(obj);
    }

}
