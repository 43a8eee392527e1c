package eltabex.domain;

import java.io.Serializable;

import eltabex.PyroMod;

import melvotra.gui.IDomainObject;

/**
 * An object of the model: it belongs to a PyroMod, can be enabled or disabled and tells whether
 * it needs the mixture fraction combustion model.
 */
public interface IPyroObject extends IDomainObject<PyroMod>, Serializable, Cloneable
{
  public Object clone();

  public boolean isEnabled();

  public void setEnabled(boolean b);

  public boolean isMixFracOnly();

  public boolean invokesMixFrac();
}
