package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.TextureDB;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.Ramp;
import eltabex.legacy_2006_2.domain.RampRecord;
import eltabex.legacy_2006_2.domain.TextureInfo;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.Warning;

/**
	Handles the parsing of SURF and RAMP records.
*/
class SurfProcessor extends AFDSRecordProcessor{
	
	/**
	 * Materials already in the container that are not predefined are seeded with a null record, so
	 * done() re-resolves their ramps, revalidates them and reports their problems without a
	 * record.
	 */
	public SurfProcessor(FDSParsingInfo info) {
		super(info);
		
		// add in the existing materials that are not predefined
		for (Iterator i = getContainer().getMaterials().iterator(); i.hasNext(); ){
			Material cur = (Material)i.next();
			if(!Material.isPredefinedMaterial(cur.getName()))
				d_tempMats.put(cur.getName(), new MaterialRecPair(cur,null));
		}

		
	}
	
	public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
		FDSParsingInfo parsingInfo = getParsingInfo();
		boolean invalid = true;
	try{
		/*
			&SURF ID='BOOT', RGB=0.0,0.5,0.25, TEXTURE_MAP='carpet.bmp', TEXTURE_WIDTH=9.0, TEXTURE_HEIGHT=4.0,
			MASS_FLUX_TOTAL=0.018, T_IGN=600, TAU_Q=-0.5 /
		*/
		if("SURF".equals(rec.getType())) {


			String id = (String)rec.getValue("ID");
			// Predefined IDs are accepted but no material is built for them.
			if (Material.isPredefinedMaterial(id))
				return true;
			Vector rgb = (Vector)rec.getValue("RGB");
			if (id == null || id.equals(""))
				throw new FDSRecordFormatException(rec, "Every SURF must have an ID.");
			Color color = null;
			
			if (rgb == null) { // used "Default Material" RGB for now.
				color = parsingInfo.getDefaultMaterial().getColor();
			} else {
				// The float Color constructor needs each component within 0.0 to 1.0. Values
				// outside that range, or fewer than three entries, throw, and the record ends up
				// reported as invalid.
				color = new Color(((Double)rgb.elementAt(0)).floatValue(),
									((Double)rgb.elementAt(1)).floatValue(),
									((Double)rgb.elementAt(2)).floatValue());
			}

			
			Material mat = null;
			String textureFileName = (String)rec.getValue("TEXTURE_MAP");
			if (textureFileName != null){
				TextureDB texDB = getContainer().getTextureDB();
				DoubleValueRange posRange = DoubleValueRange.createCheckedMin(0.0,true);
				// An absent width or height defaults to 1.0. That default is applied below only
				// when the key is actually present.
				double texWidth = rec.extractDouble("TEXTURE_WIDTH",1.0,posRange);
				double texHeight = rec.extractDouble("TEXTURE_HEIGHT",1.0,posRange);

					//first, see if texture name is already in the database
				TextureInfo texInfo = null;
				if (texDB.names().contains(textureFileName)) {
					texInfo = new TextureInfo(texDB.getDefaultInfo(textureFileName));
				} else {
					//if not, then implant it into the database
					if (parsingInfo.getCurrentParsingFile() != null) {
						try {
							File fdsInputFile = new File(parsingInfo.getCurrentParsingFile());
							// A new texture file is resolved relative to the directory of the
							// input file being parsed.
							File texFile = new File(fdsInputFile.getParentFile(), 
								textureFileName);
							texInfo = new TextureInfo(texDB.addToDB(texFile));
							// unlike normal texture records, these textures can be specified to
							// have a specific size.  modify the default tex info
							// with this size.
							TextureInfo info = texDB.getDefaultInfo(texInfo.getTexID());
							if (rec.getValue("TEXTURE_WIDTH")!= null)
								info.setWidth(new UnitDouble(texWidth,SI.METER));
							if (rec.getValue("TEXTURE_HEIGHT")!= null)
								info.setHeight(new UnitDouble(texHeight,SI.METER));
						} catch (Throwable e) {
							// could not create texture.
							addWarning(rec, "Unable to create texture: " + textureFileName,
								"Texture Removed");
							// Any failure here, including errors, only costs the texture: a
							// warning is recorded and a plain material is built.
							texInfo = null;
							e.printStackTrace();
						}
					} 
				}

				if (texInfo != null) {
					// the TEXTURE_WIDTH and TEXTURE_HEIGHT values do matter & should
					// overwrite any existing values.
					if (rec.getValue("TEXTURE_WIDTH")!= null)
						texInfo.setWidth(new UnitDouble(texWidth,SI.METER));
					if (rec.getValue("TEXTURE_HEIGHT")!= null)
						texInfo.setHeight(new UnitDouble(texHeight,SI.METER));
					// create the material with texture
					mat = new Material(id, color, texInfo);
				}
				else
					mat = new Material(id, color);
			} else 
				mat = new Material(id, color);

			
			// now that we have the material, let's try to add all of the other 
			// properties to the material
			for (String key : Material.getValueNames()) {
				Object value = rec.getValue(key);

				if (value == null)
					continue; //nothing to do!
				
				if (Material.getRampInfo(key) != null) {
					mat.setValue(key, value);
				} else {
					// verify that the object is the right type, or an instance
					// of the right class
					Material.ValueInfo info = Material.getValueInfo(key);
					// A wrong-typed value throws ClassCastException, which is caught below and
					// leaves the record marked invalid.
					if (!info.d_fdsParsingDataType.isInstance(value)) {
						// NOTE: throwing this exception rather than using a
						//	formatted exception.  It is handled the same way.
						throw new ClassCastException();
					} else {
						// convert the FDS type into a EltaBex type.
						mat.setValue(key, info.convertFDSValueToPyroValue(value));
					}
				}
			}

			// make sure that a given PART_ID refers to a particle in the model
			String id_part_id = (String)mat.getValue("PART_ID");
			if (id_part_id != null) {
				PartRecord particle = 
					(PartRecord)getResource(id_part_id, PartRecord.class);
				if (particle == null) {
					throw new FDSRecordFormatException(rec,
						"No particle with the id (PART_ID), \"" + id_part_id + 
						",\" could be found in the model." );
				}
			}
			
			// Assure defaults for material
			if (mat.getValue("PHASE") == null)
				mat.setValue("PHASE","SOLID");
				
			// Keyed by name, so a later SURF with the same ID, or one matching a seeded container
			// material, replaces the earlier entry.
			d_tempMats.put(mat.getName(), new MaterialRecPair(mat, rec));
		/*
			&RAMP ID='TEMPERATURE', T=-100.0, F= 0.001 /
		*/
		}else if("RAMP".equals(rec.getType())) {
			String id = (String)rec.getValue("ID");
			Double t = (Double)rec.getValue("T");
			Double f = (Double)rec.getValue("F");
			// T and F are stored without units because their units depend on which material
			// property references the ramp, which is only known in done().
			if (id == null || t == null || f == null)
				throw new FDSRecordFormatException(rec, "RAMP records must specify an ID, RAMP_T, and RAMP_F.");
			
			// all values entered as FDS base units
			UnitlessRampRecord rr = new UnitlessRampRecord(t.doubleValue(), f.doubleValue());
			// Rows sharing an ID are collected in file order to form one ramp.
			Collection records = (Collection)d_allRampRecords.get(id);
			if (records == null) {
				records = new Vector();
				d_allRampRecords.put(id, records);
			}
			records.add(rr);
			
		} else {
			// Returning false means this record type is not handled here.
			return false;
		}
		// Reached only after full success. Every exception skips this, so the check below reports
		// the record.
		invalid = false;
			
	} catch (ClassCastException ignore) {
	} catch (ArrayIndexOutOfBoundsException ignore) {
	} catch (FDSRecordFormatException e) { // if this was already an FDS error
		// At debug level 0 errors abort parsing; at any other level the record is just skipped.
		if (getParsingInfo().getDebugLevel() == 0)
			throw e;
		return false;
	} catch (Exception ignore) {
	}
	if (invalid) {
		if (getParsingInfo().getDebugLevel() == 0)
			throw new FDSRecordFormatException(rec);
		return false;
	}
		
		return true;
	}
	
	
	/**
	 * Reports SURF only, although RAMP records are consumed here as well.
	 */
	public String getFDSTypeParsed() {
		return "SURF";
	}
	
	//validates the material and records any of its warnings
	public Material makeMatValid(MaterialRecPair pair) {

		// check for warnings about this material
		Collection warnings = Material.validateMaterial(pair.d_mat);
		
		// add any warnings to our processor
		for (Iterator i = warnings.iterator(); i.hasNext();){
			Warning warning = (Warning)i.next();
			// pair.d_rec is null for materials seeded from the container.
			addWarning(pair.d_rec, warning.getWarning(), warning.getActionTaken());
		}
		
		return pair.d_mat;
	}
	
	public void done() throws FDSRecordFormatException {
		//iterate through materials
		MaterialRecPair pair;
		for (Iterator i = d_tempMats.values().iterator(); i.hasNext(); ){
			pair = (MaterialRecPair)i.next();
			//iterate through possible ramp types
			for (String rampType : Material.getRampTypes()) {
				if (pair.d_mat.getValue(rampType) instanceof Ramp)
					continue;
				String rampName = (String)pair.d_mat.getValue(rampType);
				if (rampName == null) {
					continue;
				}
				Collection rampRecs = (Collection)d_allRampRecords.get(rampName);
				
				// A missing ramp is fatal at debug level 0; otherwise the property is cleared and
				// the material is kept.
				if (rampRecs == null) {
					// The referenced ramp does not exist!
					if (getParsingInfo().getDebugLevel() == 0)
						if (pair.d_rec != null)
							throw new FDSRecordFormatException(pair.d_rec, "The RAMP, " + rampName + ", does not exist in the model.");
						else
							throw new FDSRecordFormatException("The RAMP, " + rampName + ", does not exist in the model.");
					else {
						pair.d_mat.setValue(rampType, null);
						continue;
					}
				}
				Material.RampInfo rampInfo = Material.getRampInfo(rampType);
				// Each referencing property builds its own Ramp with its own units. One RAMP ID
				// used by two properties yields two Ramps.
				Collection records = new Vector(rampRecs.size());
				for (Iterator rampIt = rampRecs.iterator(); rampIt.hasNext();) {
					UnitlessRampRecord rampRec = (UnitlessRampRecord)rampIt.next();
					Unit tUnit = FdsSISystem.getInstance().getUnit(rampInfo.d_tUnit);
					Unit fUnit = FdsSISystem.getInstance().getUnit(rampInfo.d_fUnit);
					RampRecord ramplet = new RampRecord(rampName,
						new UnitDouble(rampRec.d_k, tUnit),
						new UnitDouble(rampRec.d_v, fUnit),
						rampInfo.d_tUnit,
						rampInfo.d_fUnit);
					records.add(ramplet);
				}
				Ramp ramp = new Ramp(rampName, records);
				pair.d_mat.setValue(rampType, ramp);
			}
			//add our material
			pair.d_mat.recalcProfilePath();
			pair.d_mat = makeMatValid(pair);
			Material oldMat = getContainer().getMaterials().get(pair.d_mat.getName());
			
			// A same-named material already in the container goes through taskRemove with the new
			// one; otherwise the new one is added. Seeded materials always take the first branch.
			if (oldMat != null)
				getContainer().getMaterials().taskRemove(oldMat, pair.d_mat).run();
			else
				getContainer().getMaterials().taskAdd(pair.d_mat).run();
			flagPyroTypeAffected(Material.class);
		}
		
	}
	
	/**
	 * d_k holds the RAMP T value and d_v the F value.
	 */
	private static class UnitlessRampRecord {
		public UnitlessRampRecord(double k, double v) { d_k = k; d_v = v; }
		private double d_k, d_v;
	}
	
	private static class MaterialRecPair {
		public MaterialRecPair(Material mat, FDSInputRecord rec) { d_mat = mat; d_rec = rec; }
		Material d_mat;
		FDSInputRecord d_rec;
	}
	
	// maps ID ==> MaterialRecPair
	private Map<String, MaterialRecPair> d_tempMats = new TreeMap<String, MaterialRecPair>();
	private Map<String, Collection<UnitlessRampRecord>> d_allRampRecords = new TreeMap<String, Collection<UnitlessRampRecord>>();

	private BufferedImage getTexImage(String filename) throws IOException {
		BufferedImage img;
		// see if the texture can be found in the "Program Directory"
		File[] files = super.getParsingInfo().getContainer().getDBDir().listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name){
				return name.equals("textures");	
			}});
		// The database directory must contain an entry named textures; otherwise this index
		// throws.
		File textureDir = files[0];
		File texFile = new File(textureDir, filename);
		if (texFile.exists()) {
			// found it!
			img = ImageIO.read(texFile);
			return img;
		} else {
			// look in the running directory
			String path = super.getParsingInfo().getCurrentParsingFile();
			// The input path must contain the platform file separator, or substring receives -1
			// and throws.
			String parentPath = path.substring(0, path.lastIndexOf(
				System.getProperty("file.separator")));
			File parentDir = new File(parentPath);
			texFile = new File(parentDir, filename);
			if (texFile.exists()) {
				// found it!
				// draw it from the picture onto a new image of the same type
				BufferedImage temp =  ImageIO.read(texFile);
				// The image found beside the input file is redrawn onto a new image of the same
				// size and type. The one from the textures directory is returned as read.
				img = new BufferedImage(temp.getWidth(), temp.getHeight(),
				temp.getType());
				Graphics2D g2d = img.createGraphics();
				g2d.drawImage(temp, null, 0, 0);
				g2d.dispose();
				return img;
			}
		}
		// couldn't find it.  Give up...
		return null;
	}
}
