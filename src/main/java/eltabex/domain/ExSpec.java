/*
 * Holds the settings of one extra species: initial mass fraction, molecular weight, absorption
 * flag, one of three DNS property modes and an optional mass extinction coefficient. Its setters
 * report edits through changedEvt so the owning domain can react. A static initializer registers
 * six measurement capabilities once, when the class loads, and getMeasurements and getMeasurement
 * then build ObjectMsr views keyed by the MSR_ ids. Copying goes through the copy constructor,
 * which clone reuses, and readObject adjusts data read from older files by stream version.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * The class is used to store settings for extra species.
 */
public class ExSpec extends NamedPyroObject implements Serializable, Cloneable,
   IMsrProducer {
   static final long serialVersionUID = 1L;

   /**
    * The MSR_ ids 0 to 5 key the registered capabilities, and MAX_MSRS is their count, which
    * getMeasurements passes to Util.getMeasurements; a new id must stay below it, and the count
    * must grow with it.
    */
   public static final int MSR_MASS_FRACTION = 0;
   public static final int MSR_VOLUME_FRACTION = 1;
   public static final int MSR_MASS_FLUX_X = 2;
   public static final int MSR_MASS_FLUX_Y = 3;
   public static final int MSR_MASS_FLUX_Z = 4;
   public static final int MSR_MASS_FLUX = 5;
   public static final int MAX_MSRS = 6;

   /**
    * getDNSType returns one of these. setDNSNone, setDNSLJ and setDNSAlt are the only writers of
    * d_dnsType, and the last two store their property values in the same call.
    */
   public static final int DNS_NONE = 0;
   public static final int DNS_LJ = 1;
   public static final int DNS_ALT = 2;

   /**
    * May be null; getFYI turns null into an empty string, and equals does not compare this field.
    */
   private String d_fyi;

   private boolean d_isPredefined;
   private double d_massFrac0;
   private UnitDouble d_molWt;
   private boolean d_absorb;
   private int d_dnsType;
   private UnitDouble d_sigma; // used for DNS_LJ
   private UnitDouble d_epsilonK; // used for DNS_LJ
   private UnitDouble d_visc; // used for DNS_ALT
   private UnitDouble d_con; // used for DNS_ALT
   private UnitDouble d_diff; // used for DNS_ALT
   /**
    * Null means unset. The constructor starts it at null, and equals compares it with
    * theUtil.equal rather than calling equals on a field that may be null.
    */
   private UnitDouble d_massExtCoeff;

   static {
      // Runs once per class load, before any instance exists, so the capabilities for every MSR_
      // id are registered before getMeasurements can be called.
      registerMsrCaps();
   }

   /** Creates a new species with defaults */
   public ExSpec(String name, boolean isPredefined) {
      super(name);
      // Defaults are in the SI unit system: molecular weight 29.0, all DNS property values 0.0,
      // and DNS_NONE so that none of those values applies yet.
      UnitSystem us = SIUS.getInstance();
      d_isPredefined = isPredefined;
      d_massFrac0 = 0.0;
      d_molWt = new UnitDouble(29.0, us.getMolecularWeightUnit());
      d_absorb = false;
      d_dnsType = DNS_NONE;
      d_sigma = new UnitDouble(0.0, us.getLJSigmaUnit());
      d_epsilonK = new UnitDouble(0.0, us.getLJEpsilonKUnit());
      d_visc = new UnitDouble(0.0, us.getViscosityUnit());
      d_con = new UnitDouble(0.0, us.getConductivityUnit());
      d_diff = new UnitDouble(0.0, us.getDiffusionUnit());
      d_massExtCoeff = null;
   }

   /** Copies another extra species */
   public ExSpec(ExSpec rhs) {
      taskSetName(rhs.getName()).run();
      d_isPredefined = rhs.d_isPredefined;
      d_massFrac0 = rhs.d_massFrac0;
      // Molecular weight, viscosity, conductivity, diffusivity and a non-null extinction
      // coefficient are copied into new UnitDouble objects, while d_sigma and d_epsilonK are
      // assigned the same references that rhs holds.
      d_molWt = new UnitDouble(rhs.d_molWt);
      d_absorb = rhs.d_absorb;
      d_dnsType = rhs.d_dnsType;
      d_sigma = rhs.d_sigma;
      d_epsilonK = rhs.d_epsilonK;
      d_visc = new UnitDouble(rhs.d_visc);
      d_con = new UnitDouble(rhs.d_con);
      d_diff = new UnitDouble(rhs.d_diff);
      d_massExtCoeff = rhs.d_massExtCoeff == null ? null : new UnitDouble(
         rhs.d_massExtCoeff);
   }

   private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {
      // Only EltaBex streams carry a version; other streams skip the legacy adjustment.
      s.defaultReadObject();

      // Hack to handle loading legacy files.
      if (s instanceof EltaBexObjectInputStream) {
         // Example: a stream at version 27 that holds a coefficient of 0.0 loads with
         // d_massExtCoeff set to null, while the same value at version 28 or later is kept as 0.0.
         int version = ((EltaBexObjectInputStream)s).getVersion();
         if (version < 28) {
            // In files prior to version 28, a zero mass extinction coeff is
            // treated as unset.
            if (d_massExtCoeff != null
                  && d_massExtCoeff.getValueNoUnit() == 0.0)
               d_massExtCoeff = null;
         }
      }
   }

   public String getFYI() {
      return d_fyi == null ? "" : d_fyi;
   }

   public void setFYI(String fyi) {
      d_fyi = fyi;
      // Reports the change even if the text is unchanged; an object without a domain reports
      // nothing.
      changedEvt();
   }

   /** Clones this object */
   public Object clone() {
      // Builds the copy with the copy constructor instead of super.clone, so it gets that
      // constructor's field-by-field copying.
      return new ExSpec(this);
   }

   public boolean equals(Object obj) {
      if (!(obj instanceof ExSpec)) return false;
      ExSpec rhs = (ExSpec)obj;
      // Compares the name and every stored setting field; d_fyi and any domain state are left out.
      return
         getName().equals(rhs.getName()) &&
         d_isPredefined == rhs.d_isPredefined &&
         d_massFrac0 == rhs.d_massFrac0 &&
         d_molWt.equals(rhs.d_molWt) &&
         d_absorb == rhs.d_absorb &&
         d_dnsType == rhs.d_dnsType &&
         d_sigma.equals(rhs.d_sigma) &&
         d_epsilonK.equals(rhs.d_epsilonK) &&
         d_visc.equals(rhs.d_visc) &&
         d_con.equals(rhs.d_con) &&
         d_diff.equals(rhs.d_diff) &&

         theUtil.equal(d_massExtCoeff, rhs.d_massExtCoeff);
   }

   public boolean getAbsorb() {
      return d_absorb;
   }

   public void setAbsorb(boolean absorb) {
      // Unlike the other setters, this one fires changedEvt only when the value actually changes.
      if (d_absorb != absorb) {
         d_absorb = absorb;
         changedEvt();
      }
   }

   public UnitDouble getConductivity() {
      return d_con;
   }

   public UnitDouble getDiffusivity() {
      return d_diff;
   }

   public UnitDouble getEpsilonK() {
      return d_epsilonK;
   }

   public boolean isPredefined() {
      return d_isPredefined;
   }

   public double getMassFrac0() {
      return d_massFrac0;
   }

   public UnitDouble getMolWt() {
      return d_molWt;
   }

   public UnitDouble getSigma() {
      return d_sigma;
   }

   public UnitDouble getViscosity() {
      return d_visc;
   }

   public int getDNSType() {
      return d_dnsType;
   }

   public void setMassFraction0(double massFraction) {
      // Takes any double without a range check and reports a change even if the value is the same.
      d_massFrac0 = massFraction;

      changedEvt();
   }

   public void setMolWt(UnitDouble molWt) {
      // Stores a new UnitDouble built from the argument, not the argument itself.
      d_molWt = new UnitDouble(molWt);

      changedEvt();
   }

   public void setDNSNone() {
      d_dnsType = DNS_NONE;

      changedEvt();
   }

   public void setDNSLJ(UnitDouble sigma, UnitDouble epsilonK) {
      d_dnsType = DNS_LJ;
      // These two values are stored as the given objects, while setDNSAlt wraps each of its values
      // in a new UnitDouble. Values for the other mode are kept but go unused.
      d_sigma = sigma;
      d_epsilonK = epsilonK;

      changedEvt();
   }

   public void setDNSAlt(UnitDouble visc, UnitDouble con, UnitDouble diff) {
      d_dnsType = DNS_ALT;
      d_visc = new UnitDouble(visc);
      d_con = new UnitDouble(con);
      d_diff = new UnitDouble(diff);

      changedEvt();
   }

   public UnitDouble getMassExtinctionCoeff() {
      return d_massExtCoeff;
   }

   public void setMassExtinctionCoeff(UnitDouble coeff) {
      // Null is accepted and marks the coefficient as unset.
      d_massExtCoeff = coeff;

      changedEvt();
   }

   public List<ObjectMsr<ExSpec>> getMeasurements() {
      return Util.getMeasurements(this, MAX_MSRS);
   }

   public ObjectMsr<ExSpec> getMeasurement(int msrID) {
      // Builds a new ObjectMsr on each call; msrID is not range-checked here.
      return new ObjectMsr<ExSpec>(this, msrID);
   }

   private static void registerMsrCaps() {
      // The first five ids are gas measurements, with volume fraction listed next to mass
      // fraction; only MSR_MASS_FLUX is registered as a solid measurement.
      registerGasMsrCaps(MSR_MASS_FRACTION, Intl.__("Mass Fraction"),
                         UnitSystem.MASS_FRACTION, Measurement.STAT_GAS_1D);
      registerGasMsrCaps(MSR_VOLUME_FRACTION, Intl.__("Volume Fraction"),
                         UnitSystem.VOLUME_FRACTION, Measurement.STAT_GAS_1D);

      registerGasMsrCaps(MSR_MASS_FLUX_X,
                         Intl.__("Mass Flux in X Direction"),
                         UnitSystem.MASS_FLUX,
                         Measurement.STAT_GAS_2D);
      registerGasMsrCaps(MSR_MASS_FLUX_Y,
                         Intl.__("Mass Flux in Y Direction"),
                         UnitSystem.MASS_FLUX,
                         Measurement.STAT_GAS_2D);
      registerGasMsrCaps(MSR_MASS_FLUX_Z,
                         Intl.__("Mass Flux in Z Direction"),
                         UnitSystem.MASS_FLUX,
                         Measurement.STAT_GAS_2D);

      registerSolidMsrCaps(MSR_MASS_FLUX,
                           Intl.__("Mass Flux"),
                           UnitSystem.MASS_FLUX,
                           Measurement.STAT_SOLID_1D);
   }

   /**
    * Fixes quantity type GAS and base flags D1IPS for gas measurements, so callers pass only their
    * extra flags.
    */
   private static void registerGasMsrCaps(int msrID, String name,
                                          int msrUnit, int nonSolidFlags) {
      registerMsrCaps(msrID, name, msrUnit, Measurement.GAS, Measurement.D1IPS | nonSolidFlags);
   }

   private static void registerSolidMsrCaps(int msrID, String name,
                                            int msrUnit, int solidFlags) {
      // Solid measurements use quantity type SOLID and base flags BD1.
      registerMsrCaps(msrID, name, msrUnit, Measurement.SOLID, Measurement.BD1 | solidFlags);
   }

   private static void registerMsrCaps(int msrID, String name, int msrUnit,
                                       int quantityType, int msrTypeOptionFlags) {
      // Every capability is filed under the "Extra Species" group for ExSpec.class, with the same
      // final argument of false.
      ObjectMsr.registerCaps(ExSpec.class, msrID, Intl.__("Extra Species"),
                             name, msrUnit, quantityType,
                             msrTypeOptionFlags, false);
   }
}
