/*
 * Turns THCP input records into ThcpRecord objects and adds them to the container's thermocouple
 * list. process reads every field first, then uses containsUnsupportedRecords to choose between a
 * plain point-sensor path and an integrated-quantity path, and each path makes the record unique
 * before adding it. Any failure while reading fields is turned into an FDSRecordFormatException
 * for the record. done keeps no state and does nothing.
 */
package eltabex.legacy_2006_2.io;

import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.GasPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.ThcpRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
	Handles the parsing of THCP records.
*/
class ThcpProcessor extends AFDSRecordProcessor{
	
	public ThcpProcessor(FDSParsingInfo info) {
		super(info);
	}
	
	/**
	 * Returns false without throwing for records of another type, and also for an integrated
	 * quantity outside the four accepted names, because those returns leave the method before the
	 * error handling below.
	 */
	public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
	boolean parsed = false;
		FDSRecordFormatException exception = null;
		
	try {
		// The thrown Exception is caught below and becomes a generic FDSRecordFormatException for
		// this record.
		if (rec.getType() == null) // ensure that type is not null
			throw new Exception(); // and if it is, throw exception to signify an error
			
		if (!"THCP".equals(rec.getType())) // if this isn't a THCP record
			return parsed;

		// True when QUANTITY is not a known gas-phase quantity or when any of the extra keys
		// (DEPTH, DIAMETER, EMISSIVITY, K_HIGH, K_LOW, XB, IOR) is present.
		boolean integratesSomeQuantities = containsUnsupportedRecords(rec);

		
		Vector xyz = (Vector)rec.getValue("XYZ");
		String quantity = (String)rec.getValue("QUANTITY");
		String label = (String)rec.getValue("LABEL");
		
		UnitSystem unitSystem = FdsSISystem.getInstance();
		Unit distanceUnit = unitSystem.getLengthUnit();

			// use default time and length units for the xb dimensions.
		UnitDouble dtsam = rec.extractDouble("DTSAM",
				unitSystem.getTimeUnit(),
				null,
				(UnitDoubleValueRange)ThcpRecord.getValueRange("DTSAM"));
		
		Vector xb = (Vector)rec.getValue("XB");
		
		UnitDouble depth = rec.extractDouble("DEPTH",
							unitSystem.getLengthUnit(),
							null,
							null,
							true);
		UnitDouble diameter = rec.extractDouble("DIAMETER",
							unitSystem.getLengthUnit(),
							null,
							null,
							true);
		UnitDouble emissivity = rec.extractDouble("EMISSIVITY",
							unitSystem.getUnitlessUnit(),
							null,
							null,
							true);

		// Integer.MIN_VALUE marks an absent value and is mapped to null further down, so an input
		// of exactly that number is treated as absent too.
		int ior = rec.extractInt("IOR", Integer.MIN_VALUE, null);
		int kHigh = rec.extractInt("K_HIGH", Integer.MIN_VALUE, null);
		int kLow = rec.extractInt("K_LOW", Integer.MIN_VALUE, null);
	
		
		ThcpRecord thcp = new ThcpRecord();
			
		//mandatory
		
		if (xyz != null)
			thcp.d_location = new UnitPoint3D(
				((Double)xyz.elementAt(0)).doubleValue(),
				((Double)xyz.elementAt(1)).doubleValue(),
				((Double)xyz.elementAt(2)).doubleValue(), distanceUnit);
		
		thcp.d_gasPhaseQuantity = quantity;
		
		// A null or empty LABEL becomes "Thermocouple".
		if (label == null || label.equals(""))
			label = "Thermocouple";
		
		thcp.d_label = label;
		
		// optional

		thcp.d_dtsam = dtsam;

		if (xb != null){
			// Values at even indices are passed first, then those at odd indices, so
			// XB=1,2,3,4,5,6 gives 1,3,5 followed by 2,4,6.
			thcp.d_xb = new UnitBox3D(
				((Double)xb.get(0)).doubleValue(),
				((Double)xb.get(2)).doubleValue(),
				((Double)xb.get(4)).doubleValue(),
				((Double)xb.get(1)).doubleValue(),
				((Double)xb.get(3)).doubleValue(),
				((Double)xb.get(5)).doubleValue(),  
				unitSystem.getLengthUnit());
		}

		thcp.d_depth = depth;
		thcp.d_diameter = diameter;
		thcp.d_emissivity = emissivity;
		thcp.d_ior = (ior != Integer.MIN_VALUE)?Integer.valueOf(ior):null;
		
		thcp.d_kHigh = (kHigh != Integer.MIN_VALUE)?Integer.valueOf(kHigh):null; 
		thcp.d_kLow = (kLow != Integer.MIN_VALUE)?Integer.valueOf(kLow):null;

			
		// A plain sensor needs XYZ and QUANTITY; if canMakeUnique is false the record is skipped
		// but still counts as parsed.
		if (!integratesSomeQuantities && xyz != null && quantity != null) {
			// add to list
			if (getContainer().getThcpList().canMakeUnique(thcp)) {
				getContainer().getThcpList().taskMakeUnique(thcp).run();
				getContainer().getThcpList().taskAdd(thcp).run();
					// flag as sensors being affected
				flagPyroTypeAffected(ThcpRecord.class);
			}
		} else if (integratesSomeQuantities && quantity != null){
			// this is an integrated quantity.	Is this integrated quantity 
			// supported?
			if (!quantity.equalsIgnoreCase("VOLUME FLOW")
				&&	!quantity.equalsIgnoreCase("MASS FLOW")
				&&	!quantity.equalsIgnoreCase("HEAT FLOW")
				&&	!quantity.equalsIgnoreCase("HRR")) {
				// we don't support that integral...
				System.err.println("Unsupported integrated quantity in THCP.");
				return false;
			}

			// Unlike the plain path, canMakeUnique is not checked here first.
			getContainer().getThcpList().taskMakeUnique(thcp).run();
			getContainer().getThcpList().taskAdd(thcp).run();
			flagPyroTypeAffected(ThcpRecord.class);
		
		} else
			throw new Exception();
		
		parsed = true;
	} catch (FDSRecordFormatException ex) {
		parsed = false;
		exception = ex;
	} catch (NullPointerException e){
		parsed = false;
	} catch (ClassCastException e){
		parsed = false;
	} catch (ArrayIndexOutOfBoundsException e){
		parsed = false;
	} catch (Exception e){
		parsed = false;
	}
	
	// Every caught error reaches this point; an FDSRecordFormatException caught from a field read
	// is rethrown to keep its message, and any other error, including the fall-through case with
	// no QUANTITY, gets a generic one.
	if (!parsed){
		if (exception != null)
			throw exception;
		
		throw new FDSRecordFormatException(rec);
	} else
		return parsed;
	}
	
	public String getFDSTypeParsed() {
		return "THCP";
	}
	
	public void done() {
	}
	
	/**
	 * Reads QUANTITY again from the record rather than taking it from process.
	 */
	private boolean containsUnsupportedRecords(FDSInputRecord rec) {
		// integral quantities are those that are not supported yet
		String quantity = (String)rec.getValue("QUANTITY");
		if (quantity != null) {
			GasPhaseQuantitiesList quantitiesList =
				new GasPhaseQuantitiesList();
			if (!quantitiesList.contains(quantity)) {
				return true;
			}
		}

		// if any of these records are specified then it is not supported.
		if (rec.getValue("DEPTH") != null ||
				rec.getValue("DIAMETER") != null ||
				rec.getValue("EMISSIVITY") != null ||
				rec.getValue("K_HIGH") != null ||
				rec.getValue("K_LOW") != null ||
				rec.getValue("XB") != null ||
				rec.getValue("IOR") != null )
			return true;
		
			return false;
		}
	
}
