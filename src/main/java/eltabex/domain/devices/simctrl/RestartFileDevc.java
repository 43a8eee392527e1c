package eltabex.domain.devices.simctrl;

/**
 * Writes a restart file when its input is activated (FDS control function RESTART).
 */
public class RestartFileDevc extends ASimCtrlDevice {
	static final long serialVersionUID = 1L;

	public RestartFileDevc(String aName) {
		super(aName);
	}

	public boolean equals(Object o_) {
		return o_ instanceof RestartFileDevc && super.equals(o_);
	}
}
