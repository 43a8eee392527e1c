/*
 * Reads the lines as code/value pairs in one pass, building each record until the next code 0
 * closes it. The closed record then sets the section, fills the layer map from TABLES, opens or
 * ends a block, joins the last kept POLYLINE as a VERTEX, or is kept in the open block or, outside
 * blocks, in ENTITIES when code 67 is 0.
 */
package de.caff.dxf.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small stand-in for the DXF reading library: reads an ASCII DXF file (or the first DXF file in a
 * .zip) as pairs of group code and value. It keeps the LAYER table (colour, line type), the blocks
 * of the BLOCKS section and the model space entities of the ENTITIES section.
 */
public class DxfFile
{
	private final Map<String, DxfLayer> d_layers = new HashMap<String, DxfLayer>();
	private final Map<String, DxfEntitySet> d_blocks = new HashMap<String, DxfEntitySet>();
	private final DxfEntities d_entities = new DxfEntities();

	public DxfFile(String path) throws DxfException
	{
		List<String> lines = readLines(path);
		String section = null;
		DxfEntitySet block = null;
		DxfPOLYLINE poly = null;
		DxfEntity rec = null;
		for(int i = 0; i + 1 < lines.size(); i += 2)
		{
			int code;
			String val = lines.get(i + 1).trim();
			try
			{
				code = Integer.parseInt(lines.get(i).trim());
			}
			catch(NumberFormatException e)
			{
				code = -1;
			}
			if(code < 0 || rec == null && !(code == 0 && val.equals("SECTION")))
				throw new DxfException(path + ": no ASCII DXF file (line " + (i + 1) + ")");
			if(code != 0)
			{
				rec.set(code, val);
				continue;
			}
			// a record is complete: keep it
			String t = rec == null ? "" : rec.getMainAutocadClassName();
			if(t.equals("SECTION"))
				section = rec.str(2);
			else if(t.equals("LAYER") && "TABLES".equals(section))
				d_layers.put(rec.str(2), new DxfLayer(rec.str(2), (int) rec.num(62, 7), rec.str(6)));
			else if(t.equals("BLOCK"))
			{
				block = new DxfEntitySet();
				if(rec.getPoint(0) != null)
					block.d_base.set(rec.getPoint(0));
				d_blocks.put(rec.str(2), block);
			}
			else if(t.equals("ENDBLK"))
				block = null;
			else if(t.equals("VERTEX") && poly != null)
				poly.d_vertices.add(rec);
			else if((block != null || "ENTITIES".equals(section) && rec.getInt(67) == 0)
				&& !t.equals("SEQEND") && !t.equals("ATTRIB") && !t.equals("ENDSEC"))
			{
				rec.d_layer = d_layers.computeIfAbsent(rec.getLayerName(), n -> new DxfLayer(n, 7, "CONTINUOUS"));
				(block != null ? block : d_entities.d_model).d_list.add(rec);
				poly = rec instanceof DxfPOLYLINE ? (DxfPOLYLINE) rec : null;
			}
			rec = create(val);
		}
		if(rec == null)
			throw new DxfException(path + ": no ASCII DXF file");
	}

	private static DxfEntity create(String type)
	{
		switch(type)
		{
			case "LINE": return new DxfLINE();
			case "POINT": return new DxfPOINT();
			case "3DFACE": return new Dxf3DFACE();
			case "SOLID": return new DxfSOLID(type);
			case "TRACE": return new DxfTRACE();
			case "CIRCLE": return new DxfCIRCLE(type);
			case "ARC": return new DxfARC();
			case "ELLIPSE": return new DxfELLIPSE();
			case "POLYLINE": return new DxfPOLYLINE(type);
			case "LWPOLYLINE": return new DxfLWPOLYLINE();
			case "INSERT": return new DxfINSERT();
			default: return new DxfEntity(type);
		}
	}

	private static List<String> readLines(String path) throws DxfException
	{
		try
		{
			if(!path.toLowerCase().endsWith(".zip"))
				return Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1);
			try(ZipFile zip = new ZipFile(path))
			{
				for(ZipEntry e : Collections.list(zip.entries()))
					if(e.getName().toLowerCase().endsWith(".dxf"))
						return new BufferedReader(new InputStreamReader(zip.getInputStream(e), StandardCharsets.ISO_8859_1))
							.lines().collect(Collectors.toList());
			}
			throw new DxfException(path + ": holds no DXF file");
		}
		catch(IOException e)
		{
			throw new DxfException(path + ": " + e);
		}
	}

	public DxfEntities getEntities()
	{
		return d_entities;
	}

	/** The entities of the named block; none for an unknown name. */
	DxfEntitySet getBlock(String name)
	{
		DxfEntitySet set = d_blocks.get(name);
		return set != null ? set : new DxfEntitySet();
	}
}
