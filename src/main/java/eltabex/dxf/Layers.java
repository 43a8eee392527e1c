package eltabex.dxf;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entities of an entity set by layer name, the layers in name order.
 */
public class Layers
{
	private final Map<String, List<DxfEntity>> d_map = new TreeMap<String, List<DxfEntity>>();
	
	public Layers(DxfEntitySet ents)
	{
		for(DxfEntity e : ents)
			d_map.computeIfAbsent(e.getLayerName(), k -> new ArrayList<DxfEntity>()).add(e);
	}
	
	public String[] getLayers()
	{
		return d_map.keySet().toArray(new String[d_map.size()]);
	}
	
	public List<DxfEntity> getEntities(String layer)
	{
		return d_map.get(layer);
	}
}
