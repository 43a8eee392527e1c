/*
 * Device contract: a named, geometric domain object that can provide an icon.
 */
package eltabex.domain.devices;

import javax.swing.Icon;

import eltabex.domain.IGeom;
import eltabex.domain.INamed;

public interface IDevice extends INamed, IGeom {

    public Icon getIcon();

}
