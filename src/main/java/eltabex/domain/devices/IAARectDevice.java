package eltabex.domain.devices;

import eltabex.domain.geom.AARectangle;

/**
 * Interface for devices that have an associated axis-aligned rectangle to which they are sensitive. Must be a rect
 * aligned to one of the axes.
 */
public interface IAARectDevice {

        /**
         * The rectangle lies in a plane aligned to one axis.
         */
        public AARectangle getRect();

}
