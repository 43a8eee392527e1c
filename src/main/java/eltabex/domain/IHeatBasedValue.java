/*
 * Holds a value given either as a Ramp in Custom or as one UnitDouble in Constant. equals needs
 * the same variant and an equal value, and toString shows the wrapped value. A null value makes
 * equals throw.
 */
package eltabex.domain;

import java.io.Serializable;

import melvotra.units.UnitDouble;

public interface IHeatBasedValue extends Serializable
{
  public static class Custom implements IHeatBasedValue
  {
    static final long serialVersionUID = 1L;

    public final Ramp value;

    public Custom(Ramp value)
    {
      this.value = value;
    }

    public boolean equals(Object o)
    {
      return (o instanceof Custom) &&
             value.equals(((Custom)o).value);
    }

    public String toString()
    {
      return value.toString();
    }
  }

  public static class Constant implements IHeatBasedValue
  {
    static final long serialVersionUID = 1L;

    public final UnitDouble value;

    public Constant(UnitDouble value)
    {
      this.value = value;
    }

    public boolean equals(Object o)
    {
      return (o instanceof Constant) &&
             value.equals(((Constant)o).value);
    }

    public String toString()
    {
      return value.toString();
    }
  }
}
