package eltabex.legacy_2006_2.legacy.v17;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The textures as files of version 17 and before store them, by file name.
 */
public class TextureDB implements Serializable {
  static final long serialVersionUID = 1L;
  private Map<String, TextureInfo> d_textures = new TreeMap<String, TextureInfo>();

  public Set<String> keys() { return d_textures.keySet(); }
  public TextureInfo get(String fileName) { return d_textures.get(fileName); }
}
