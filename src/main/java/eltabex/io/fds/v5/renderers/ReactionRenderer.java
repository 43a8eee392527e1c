/*
 * Turns one Reaction into a single &REAC record. render sets the ID and FYI, then three helpers
 * write fuel composition, suppression limits and byproduct energy and yields into that same
 * record. The record is then written with multi-line rendering turned on for this call only. Soot
 * properties join the record only when the soot yield is positive, and MW_OTHER only when an
 * "other" fuel fraction is present.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Soot;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

public class ReactionRenderer extends AFDS5Renderer
{
    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> sink)
    {
        sink.add(Reaction.class);
    }

    @Override
    public boolean render(PrintWriter writer,
                          FDSRenderProps props,
                          IPyroObject obj)
    {
        // The cast relies on the dispatcher passing only the types listed in getPyroTypes, which
        // here is just Reaction.
        Reaction reac = (Reaction)obj;

        FDSRenderRecord rec = FDS5Const.newRenderRecord("REAC");
        rec.setValue("ID", reac.getName());
        rec.setValue("FYI", reac.getFYI(), false);

        renderFuel(rec, reac.getFuel());
        renderSuppression(rec, reac.getSuppression());
        renderByproducts(rec, reac.getByproducts());

        // The push/pop pair around the write limits the multi-line setting to this record, so
        // later users of the same props see their earlier setting.
        props.pushProps();
        props.setRenderMultiLine(true);
        FDS5Renderer.writeRecords(writer, props, rec);
        props.popProps();

        // Every path reports that something was written; this renderer never returns false.
        return true;
    }

    private void renderFuel(FDSRenderRecord rec, Fuel fuel)
    {
        rec.setValue("C", fuel.d_carbon, true);
        rec.setValue("H", fuel.d_hydrogen, true);
        rec.setValue("O", fuel.d_oxygen, true);
        rec.setValue("N", fuel.d_nitrogen, true);

        rec.setValue("OTHER", fuel.d_other, false);
        // A molecular weight for the "other" component is written only when that fraction is
        // positive, and the assert states that it must then be non-null.
        if (fuel.d_other > 0)
        {
            assert fuel.d_mwOther != null;
            rec.setValue("MW_OTHER", fuel.d_mwOther, true);
        }

        rec.setValue("Y_O2_INFTY", fuel.d_ambMassFracO2, false);
        rec.setValue("Y_F_INLET", fuel.d_massFracFuel, false);

        rec.setValue("HRRPUA_SHEET", fuel.d_hrrpuaUpperLimit, false);
    }

    private void renderSuppression(FDSRenderRecord rec,
                                   FireSuppression suppression)
    {
        if (suppression == null)
        {
            // No suppression settings: always write a zero limiting oxygen index
            rec.setValue("X_O2_LL", 0.0, true);
        }
        else
        {
            // When suppression settings exist, both the limiting oxygen index and
            // CRITICAL_FLAME_TEMPERATURE are written; the null branch above writes only the zero
            // index and no flame temperature.
            rec.setValue("X_O2_LL", suppression.d_limitingOxygenIndex, false);
            rec.setValue("CRITICAL_FLAME_TEMPERATURE",
                         suppression.d_criticalFlameTemp,
                         false);
        }
    }

    private void renderByproducts(FDSRenderRecord rec,
                                  Byproducts byproducts)
    {
        rec.setValue("IDEAL", byproducts.d_energy.d_ideal, false);

        // Exactly one of HEAT_OF_COMBUSTION or EPUMO2 is written. Any energy object that is not a
        // FuelEnergy is cast to OxygenEnergy, so another subtype would throw ClassCastException.
        if (byproducts.d_energy instanceof Byproducts.FuelEnergy)
        {
            rec.setValue("HEAT_OF_COMBUSTION",
                         ((Byproducts.FuelEnergy)byproducts.d_energy).d_heatOfCombustion,
                         true);
        }
        else
        {
            rec.setValue("EPUMO2",
                         ((Byproducts.OxygenEnergy)byproducts.d_energy).d_epumo2,
                         false);
        }
        
        rec.setValue("CO_YIELD", byproducts.d_coYield, false);
        rec.setValue("H2_YIELD", byproducts.d_h2Yield, false);

        rec.setValue("SOOT_YIELD", byproducts.d_sootYield, false);
        // With a zero or negative soot yield, none of the four soot keys below are written, and
        // d_soot is not touched.
        if (byproducts.d_sootYield > 0)
        {
            assert byproducts.d_soot != null;
            renderSoot(rec, byproducts.d_soot);
        }
    }

    /**
     * Adds the soot properties to the caller's REAC record instead of starting a separate record.
     */
    private void renderSoot(FDSRenderRecord rec, Soot soot)
    {
        rec.setValue("SOOT_H_FRACTION", soot.d_hydrogenFrac, false);
            
        rec.setValue("MAXIMUM_VISIBILITY", soot.d_maxVisibility, false);
        rec.setValue("MASS_EXTINCTION_COEFFICIENT",
                     soot.d_massExtCoeff,
                     false);
        rec.setValue("VISIBILITY_FACTOR", soot.d_visFactor, false);
    }
}
