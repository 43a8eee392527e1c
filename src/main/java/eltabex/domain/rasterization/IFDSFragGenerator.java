/*
 * Gives FDS fragment generators their property source and the cell priority they report.
 */
package eltabex.domain.rasterization;

import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFDSProperties;

import melvotra.rasterization.IFragGenerator;

public interface IFDSFragGenerator extends IFragGenerator<FDSObject> {
  public IFDSProperties getProps();
  public int getCellPriority();
}
