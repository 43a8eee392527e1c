/*
 * Converts a REAC record into a Reaction in the container's reaction list, or declines it. A
 * record carrying any finite-rate field gets a warning and a false return, so it goes to the
 * additional-records section. Any other record has its fuel, byproducts and suppression parsed
 * from the same record by the private helpers. The assembled reaction then passes existsStatus and
 * is added through a task and flagged as added.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Soot;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class ReactionParser extends AFDS5Parser {
    
    public ReactionParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }
    
    public void getRecordTypes(Set<String> types) {
        types.add("REAC");
    }
    
    public void getUnsupportedFields(String recordType, Set<String> fields) {
    }
    
    public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        // Any one of these fields rejects the whole record, and none of its other fields are read.
        if (record.contains("BOF") || record.contains("E") || record.contains("FUEL") || record.contains("N_S") || record.contains("NU") || record.contains("OXIDIZER")) {
            addWarning(record, Intl.__("EltaBex does not currently support finite-rate reactions."), Intl.__("Adding reaction to additional records section."));
            return false;
        } else {
            String id = (String)record.get("ID");
            // A missing or blank ID is replaced by a name built from the REAC label that is unique
            // among the existing reactions.
            if (id == null || id.trim().equals(""))
                id = Util.getUniqueName(getContainer().getReactions(), Intl.__("REAC"));

            Reaction reac = new Reaction(id);

            reac.setFYI(record.getString("FYI", false));
            reac.setFuel(parseFuel(record));
            reac.setByproducts(parseByproducts(record));
            reac.setSuppression(parseSuppression(record));
            // The duplicate check runs only after the reaction is fully built, because
            // existsStatus receives the object. Any status other than VALID is turned into the
            // return value by convertToReturn, and the reaction is not added.
            int alreadyExists = existsStatus(record, reac, Reaction.class);
            if (alreadyExists != VALID) {
                return convertToReturn(alreadyExists);
            }
            // The add takes effect only because the task returned by taskAdd is run here.
            // flagObjectAdded follows only after that.
            getContainer().getReactions().taskAdd(reac).run();
            flagObjectAdded(reac);
            return true;
        }
    }
    
    private Fuel parseFuel(FDSParseRecord record) {
        // Each field is cast to Double and unboxed into a primitive before the Fuel is
        // constructed.
        double c = (Double)record.get("C", true);
        double h = (Double)record.get("H", true);
        double o = (Double)record.get("O", true);
        double n = (Double)record.get("N", true);
        double otherVal = (Double)record.get("OTHER", true);
        // MW_OTHER is read only when OTHER is positive. With an OTHER of 0, mwOther stays null.
        UnitDouble mwOther = otherVal > 0 ? record.getUnitDouble("MW_OTHER", true) : null;
        double yO2Infty = (Double)record.get("Y_O2_INFTY", true);
        double yFInlet = (Double)record.get("Y_F_INLET", true);
        UnitDouble hrrpuaSheet = record.getUnitDouble("HRRPUA_SHEET", true);
        
        return new Fuel(c, h, o, n, otherVal, mwOther, yO2Infty, yFInlet, hrrpuaSheet);
    }

    private FireSuppression parseSuppression(FDSParseRecord record) {
        double x_O2_LL = (Double)record.get("X_O2_LL", true);
        // An X_O2_LL of exactly 0.0 yields no suppression object, and CRITICAL_FLAME_TEMPERATURE
        // is then never read. A value of 0.15 gives a FireSuppression holding 0.15 and the
        // temperature.
        if (x_O2_LL == 0.0)
            return null;
        UnitDouble criticalFlameTemperature = (UnitDouble)record.get("CRITICAL_FLAME_TEMPERATURE", true);

        return new FireSuppression(x_O2_LL, criticalFlameTemperature);
    }
    
    private Byproducts parseByproducts(FDSParseRecord record) {
        double coYield = (Double)record.get("CO_YIELD", true);
        double h2Yield = (Double)record.get("H2_YIELD", true);
        double sootYield = (Double)record.get("SOOT_YIELD", true);
        // Soot details are parsed only for a positive SOOT_YIELD; a zero or negative yield leaves
        // soot null.
        Soot soot = sootYield > 0 ? parseSoot(record) : null;        
        boolean ideal = (Boolean)record.get("IDEAL", true);
        Byproducts.Energy energyObj = null;
        // HEAT_OF_COMBUSTION takes precedence and yields a FuelEnergy. Only when it is absent is
        // EPUMO2 read, yielding an OxygenEnergy. Both carry the IDEAL flag.
        if (record.contains("HEAT_OF_COMBUSTION")) {
            UnitDouble heat = (UnitDouble)record.get("HEAT_OF_COMBUSTION", false);
            energyObj = new Byproducts.FuelEnergy(heat, ideal);
        } else {
            UnitDouble epumo2 = (UnitDouble)record.get("EPUMO2", true);
            energyObj = new Byproducts.OxygenEnergy(epumo2, ideal);
        }
        return new Byproducts(coYield, h2Yield, sootYield, soot, energyObj);
    }
    
    private Soot parseSoot(FDSParseRecord record) {
        double h = (Double)record.get("SOOT_H_FRACTION", true);
        UnitDouble maxVis = (UnitDouble)record.get("MAXIMUM_VISIBILITY", true);
        double vf = (Double)record.get("VISIBILITY_FACTOR", true);
        // MASS_EXTINCTION_COEFFICIENT is read only for a positive VISIBILITY_FACTOR; otherwise mec
        // is null.
        UnitDouble mec = vf > 0 ? record.getUnitDouble("MASS_EXTINCTION_COEFFICIENT", true) : null;
        return new Soot(h, maxVis, mec, vf);
    }

}
