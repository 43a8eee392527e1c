package eltabex.domain.devices;

/**
 * Base for devices with output pins.
 */
public abstract class ASourceDevice extends ADevice implements ISourceDevice {

    static final long serialVersionUID = 1L;

    public ASourceDevice(String name) {
        super(name);
    }

}
