package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * The goal of this renderer is to render the SPEC NAMELIST
 * records. It renders ONLY the ExSpec objects in the sim.
 *
 */
public class ExSpecRenderer extends AFDS5Renderer
{

   /**
    * The render index given to the next spec
    */
   private int d_renderIx = 0;
   /**
    * A mapping of each rendered ExSpec object to its render index
    */
   private final Map<ExSpec, Integer> d_specRenderOrder =
      new theHashMap<ExSpec, Integer>(new PtrHasher());

   public ExSpecRenderer()
   {
   }

   @Override
   public void getPyroTypes(Set<Class<? extends IPyroObject>> types)
   {
      types.add(ExSpec.class);
   }

   @Override
   public boolean render(PrintWriter out,
                         FDSRenderProps props,
                         IPyroObject object)
   {
      // The cast holds because getPyroTypes registers ExSpec as the only type.
      ExSpec ex = (ExSpec)object;

      // build SPEC record
      FDSRenderRecord recRnd = FDS5Const.newRenderRecord("SPEC");

      // add name field
      recRnd.setValue("ID", ex.getName());
      // add FYI field
      recRnd.setValue("FYI", ex.getFYI(), false);
      // add MASS_FRACTION_0 field
      recRnd.setValue("MASS_FRACTION_0", ex.getMassFrac0(), false);

      // add additional information if the species is user defined
      if (!ex.isPredefined())
      {
         // MW
         recRnd.setValue("MW", ex.getMolWt(), false);

         // DNS type 1 needs the Lennard-Jones parameters for the species
         if (ex.getDNSType() == ExSpec.DNS_LJ)
         {
            // SIGMALJ LJ std of collisions
            recRnd.setValue(
               "SIGMALJ",
               ex.getSigma(),
               false);
            // EPSILONKLJ LJ energy of collisions
            recRnd.setValue(
               "EPSILONKLJ",
               ex.getEpsilonK(),
               false);
         }

         // DNS type 2 needs the transport parameters for the species
         if (ex.getDNSType() == ExSpec.DNS_ALT)
         {
            // VISCOSITY
            recRnd.setValue(
               "VISCOSITY",
               ex.getViscosity(),
               false);
            // CONDUCTIVITY
            recRnd.setValue(
               "CONDUCTIVITY",
               ex.getConductivity(),
               false);
            // DIFFUSIVITY
            recRnd.setValue(
               "DIFFUSIVITY",
               ex.getDiffusivity(),
               false);
         }

         // ABSORBING
         recRnd.setValue(
            "ABSORBING",
            ex.getAbsorb(),
            false);
      }


      // MASS_EXTINCTION_COEFFICIENT - written for predefined
      // species as well

      if (ex.getMassExtinctionCoeff() != null)
      {
         // The extinction coefficient is written only when set, whether or not the species is
         // predefined.
         recRnd.setValue(
            "MASS_EXTINCTION_COEFFICIENT",
            ex.getMassExtinctionCoeff(),
            true);
      }

      FDS5Renderer.writeRecords(out, props, recRnd);

      // Indices start at 0 and follow render order; they are keyed by object identity, not
      // equality. Rendering the same spec again replaces its index but still advances the counter.
      d_specRenderOrder.put(ex, d_renderIx++);
      return true;
   }

   /**
    * Counts distinct specs rendered, which may be lower than the next index if a spec rendered
    * twice.
    */
   public int getNumRendered()
   {
      return d_specRenderOrder.size();
   }

   /**
    * For a spec this instance never rendered, the map returns null and unboxing throws
    * NullPointerException.
    */
   public int getRenderIndex(ExSpec spec)
   {
      return d_specRenderOrder.get(spec).intValue();
   }
}
