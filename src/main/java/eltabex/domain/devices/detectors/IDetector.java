package eltabex.domain.devices.detectors;

import eltabex.domain.devices.ISourceDevice;

/**
 * A detector responds to changes in the problem's environment.
 */
public interface IDetector extends ISourceDevice
{
}
