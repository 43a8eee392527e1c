/*
 * Holds an ordered list of (t, f) entries plus two integer unit-type codes. Equality and hashing
 * cover the entries in order and both codes, and clone copies every entry.
 */
package eltabex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.units.UnitDouble;

public class Ramp implements Serializable, Cloneable
{
  static final long serialVersionUID = 1L;

  private List<Entry> d_rampRecords;
  private int d_tUnitType, d_fUnitType;

  public Ramp(Collection<Entry> records, int tUnitType, int fUnitType)
  {
    // The incoming collection is copied, so later changes to it do not affect the ramp.
    d_rampRecords = new ArrayList<Entry>(records);
    d_tUnitType = tUnitType;
    d_fUnitType = fUnitType;
  }

  public int getTUnitType()
  {
    return d_tUnitType;
  }
  public int getFUnitType()
  {
    return d_fUnitType;
  }

  /**
   * super.clone would share the entry list, so a new list is filled with cloned entries.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Ramp clone = (Ramp)super.clone();
    clone.d_rampRecords = new ArrayList<Entry>(d_rampRecords.size());
    for(Entry entry : d_rampRecords)
    {
      clone.d_rampRecords.add((Entry)entry.clone());
    }
    return clone;
  }

  public boolean equals(Object o)
  {
    if(!(o instanceof Ramp)) return false;

    Ramp ramp = (Ramp)o;
    return d_rampRecords.equals(ramp.d_rampRecords) &&
           d_tUnitType == ramp.d_tUnitType &&
           d_fUnitType == ramp.d_fUnitType;
  }

  public int hashCode()
  {
    // Reads only the fields that equals compares, so equal ramps get equal hashes.
    return d_rampRecords.hashCode() + d_tUnitType + d_fUnitType;
  }

  public List<Entry> getRecords()
  {
    // Returns the internal list, so callers can change the ramp's records directly.
    return d_rampRecords;
  }

  public static class Entry implements Serializable, Cloneable
  {
    static final long serialVersionUID = 1L;

    public final UnitDouble t, f;

    public Entry(UnitDouble t, UnitDouble f)
    {
      this.t = t;
      this.f = f;
    }

    public Object clone()
    {
      // The fields are final, so the copy is built through the constructor from cloned values
      // instead of through super.clone.
      return new Entry((UnitDouble)t.clone(), (UnitDouble)f.clone());
    }

    public boolean equals(Object o)
    {
      if(!(o instanceof Entry)) return false;

      Entry rec = (Entry)o;
      return t.equals(rec.t) && f.equals(rec.f);
    }

    public int hashCode()
    {
      return t.hashCode() + f.hashCode();
    }
  }
}
