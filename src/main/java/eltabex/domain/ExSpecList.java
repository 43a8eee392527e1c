/*
 * Keeps the extra species as a unique map and keeps a shared Measurements set in step with it:
 * adding a species adds its measurements, and removing one removes them first. A static table of
 * ten predefined species, each with a molecular weight and Lennard-Jones sigma and epsilon/k, is
 * built in insertion order when the class loads. Static lookups tell which names are predefined,
 * fetch a predefined species, or list the predefined names not yet used in this list.
 */
package eltabex.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;

/**
 * Holds extra species.
 */
public class ExSpecList extends ADepPyroUniqueMap<ExSpec> {
   static final long serialVersionUID = 1L;

   public static final String AIR = "AIR";
   public static final String CARBON_DIOXIDE = "CARBON DIOXIDE";
   public static final String CARBON_MONOXIDE = "CARBON MONOXIDE";
   public static final String HELIUM = "HELIUM";
   public static final String HYDROGEN = "HYDROGEN";
   public static final String METHANE = "METHANE";
   public static final String NITROGEN = "NITROGEN";
   public static final String OXYGEN = "OXYGEN";
   public static final String PROPANE = "PROPANE";
   public static final String WATER_VAPOR = "WATER VAPOR";

   /**
    * LinkedHashMap keeps the order of the initPredef calls; getPredefinedSpecies returns the
    * stored instance itself, not a copy.
    */
   public static final Map<String, ExSpec> PREDEFINED
      = new LinkedHashMap<String, ExSpec>();

   static {
      // all distances in angstroms, epsilon_k in K, molWt in g/mol
      initPredef(AIR, 29.0, 3.711, 78.6);
      initPredef(CARBON_DIOXIDE, 44.0, 3.941, 195.2);
      initPredef(CARBON_MONOXIDE, 28.0, 3.690, 91.7);
      initPredef(HELIUM, 4.0, 2.551, 10.22);
      initPredef(HYDROGEN, 2.0, 2.827, 59.7);
      initPredef(METHANE, 16.0, 3.758, 148.6);
      initPredef(NITROGEN, 28.0, 3.798, 71.4);
      initPredef(OXYGEN, 32.0, 3.467, 106.7);
      initPredef(PROPANE, 44.0, 5.118, 237.1);
      initPredef(WATER_VAPOR, 18.0, 2.641, 809.1);

      assert PREDEFINED.size() == 10;
   }

   private static void initPredef(String name, double molWt, double sigmaAA,
                                  double epsKK) {
      @SuppressWarnings("unchecked")
      Unit<?> molWtUnit = ((Unit)SI.GRAM).divide((Unit)SI.MOLE);

      Unit<?> sigmaUnit = NonSI.ANGSTROM;
      BaseUnit epsilonKUnit = SI.KELVIN;

      // Each table entry is flagged as predefined and switched to DNS_LJ mode with the given sigma
      // and epsilon/k.
      ExSpec s = new ExSpec(name, true);
      s.setMolWt(new UnitDouble(molWt, molWtUnit));
      s.setDNSLJ(new UnitDouble(sigmaAA, sigmaUnit),
                 new UnitDouble(epsKK, epsilonKUnit));
      PREDEFINED.put(name, s);
   }

   private final Measurements d_measurements;

   /**
    * @param msrs measurement set which will contain the measurements of all
    *           extra species in this list.
    */
   public ExSpecList(Measurements msrs) {
      super(false);
      d_measurements = msrs;
   }

   /** @return a list of predefined species names which are unused */
   public List<String> getPredefinedSpeciesNamesFree() {
      // Example: if the list holds AIR, OXYGEN and a custom species, the result is the other eight
      // predefined names in alphabetical order; names that are not predefined are ignored.
      List<String> r = new ArrayList<String>(PREDEFINED.keySet());
      for (ExSpec exSpec: this) {
         String name = exSpec.getName();
         if (r.contains(name)) r.remove(name);
      }
      Collections.sort(r);
      return r;
   }

   public static boolean isPredefinedSpecies(String name) {
      return PREDEFINED.containsKey(name);
   }

   public static ExSpec getPredefinedSpecies(String name) {
      // The assertion fires only when assertions are enabled; otherwise an unknown name gets null
      // from the map.
      assert isPredefinedSpecies(name);
      return PREDEFINED.get(name);
   }

   // --- hooks methods
   @Override
   protected boolean add(ExSpec exSpec) {
      // Measurements are added only when the map accepts the species, so a rejected add leaves the
      // measurement set untouched.
      if (super.add(exSpec)) {
         d_measurements.taskAddAll(exSpec.getMeasurements()).run();
         return true;
      }

      return false;
   }

   @Override
   protected boolean remove(ExSpec exSpec) {
      // Measurements are removed before the map removal and whatever its result, so this runs even
      // for a species that is not in the list.
      d_measurements.taskRemoveAll(exSpec.getMeasurements(), null).run();
      return super.remove(exSpec);
   }
}
