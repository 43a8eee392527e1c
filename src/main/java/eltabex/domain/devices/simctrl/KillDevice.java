package eltabex.domain.devices.simctrl;

/**
 * Stops the simulation when its input is activated (FDS control function KILL).
 */
public class KillDevice extends ASimCtrlDevice {
	static final long serialVersionUID = 1L;

	public KillDevice(String aName) {
		super(aName);
	}

	public boolean equals(Object o_) {
		return o_ instanceof KillDevice && super.equals(o_);
	}
}
