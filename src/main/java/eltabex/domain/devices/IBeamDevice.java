package eltabex.domain.devices;

import melvotra.units.UnitLineSeg3D;

/**
 * A device sensitive along a line segment (a beam).
 */
public interface IBeamDevice extends IDevice {

    public UnitLineSeg3D getBeam();

}
