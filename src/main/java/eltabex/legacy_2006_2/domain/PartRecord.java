/*
 * Holds the settings of one particle type: its ID plus a flat set of unit values, numbers, flags
 * and a quantity name, each returned by a getter named after the field. Primitive fields start at
 * zero or false, and object fields start at null.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A particle type (PART) of the 2006.2 model.
 */
public class PartRecord implements Serializable, IDependedOn {
  static final long serialVersionUID = 1L;
  /**
   * PartList.nameOf returns this ID, so the list names and finds particle types by it.
   */
  private String d_id;
  private UnitDouble d_age;
  private int d_sample;
  private boolean d_massless;
  private UnitDouble d_diameter;
  /**
   * d_gamma is the only plain double; the other real quantities carry their units as UnitDouble.
   */
  private double d_gamma;
  private boolean d_initTempFDS;
  private UnitDouble d_initTemp;
  private UnitDouble d_density;
  private UnitDouble d_specificHeat;
  private String d_quantity;
  private int d_dropSec;
  private UnitDouble d_meltTemp;
  private UnitDouble d_vapTemp;
  private UnitDouble d_heatVap;
  private boolean d_fuel;
  private UnitDouble d_heatCombust;
  private boolean d_water;
  private boolean d_initDropFDS;
  private int d_initDrop;
  private UnitDouble d_massVol;
  private boolean d_static;

  public String getID() { return d_id; }
  public UnitDouble getAge() { return d_age; }
  public int getSample() { return d_sample; }
  public boolean getMassless() { return d_massless; }
  public UnitDouble getDiameter() { return d_diameter; }
  public double getGamma() { return d_gamma; }
  public boolean getInitTempFDS() { return d_initTempFDS; }
  public UnitDouble getInitTemp() { return d_initTemp; }
  public UnitDouble getDensity() { return d_density; }
  public UnitDouble getSpecificHeat() { return d_specificHeat; }
  public String getQuantity() { return d_quantity; }
  public int getDropSec() { return d_dropSec; }
  public UnitDouble getMeltTemp() { return d_meltTemp; }
  public UnitDouble getVapTemp() { return d_vapTemp; }
  public UnitDouble getHeatVap() { return d_heatVap; }
  public boolean getFuel() { return d_fuel; }
  public UnitDouble getHeatCombust() { return d_heatCombust; }
  public boolean getWater() { return d_water; }
  public boolean getInitDropFDS() { return d_initDropFDS; }
  public int getInitDrop() { return d_initDrop; }
  public UnitDouble getMassVol() { return d_massVol; }
  public boolean getStatic() { return d_static; }
}
