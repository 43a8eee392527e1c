package eltabex.legacy_2006_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads model files of versions 1 to 20. Their classes are stored under the names they had then
 * (eltabex.* and melvotra.*) and are read as the copies under eltabex.legacy_2006_2; objects of
 * versions up to 16 and texture databases up to 17 go through the older copies and are updated.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {
  private static final String LEGACY = "eltabex.legacy_2006_2.";
  private final int d_version;

  public EltaBexObjectInputStream(InputStream in) throws IOException {
    super(in);
    byte[] formatCode = new byte[7];
    readFully(formatCode);
    d_version = Integer.parseInt(new String(formatCode).substring(3));
    enableResolveObject(true);
  }

  public boolean canOpenVersion() { return d_version >= 1 && d_version < 21; }

  public int getVersion() { return d_version; }

  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    String name = desc.getName();
    int dims = 0;
    while (name.charAt(dims) == '[') { dims++; }
    if (dims > 0 && name.charAt(dims) != 'L') { return super.resolveClass(desc); }
    int start = dims > 0 ? dims + 1 : 0; // "[...L" before an element class name
    String cls = start > 0 ? name.substring(start, name.length() - 1) : name;
    String mapped = null;
    if (d_version <= 16 && (cls.equals("eltabex.domain.AlignedBlock") || cls.equals("eltabex.domain.AAlignedFDSObject") || cls.equals("eltabex.domain.AlignedHole")
            || cls.equals("eltabex.domain.Wall"))) {
      mapped = LEGACY + "legacy.v16" + cls.substring(cls.lastIndexOf('.'));
    } else if (d_version <= 17 && (cls.equals("eltabex.TextureDB") || cls.equals("eltabex.domain.TextureInfo"))) {
      mapped = LEGACY + "legacy.v17" + cls.substring(cls.lastIndexOf('.'));
    } else if (cls.startsWith("eltabex.") && !cls.startsWith("eltabex.legacy")) {
      mapped = LEGACY + cls.substring("eltabex.".length());
    } else if (cls.startsWith("melvotra.")) {
      mapped = LEGACY + cls;
    }
    if (mapped != null) {
      try {
        return Class.forName(name.substring(0, start) + mapped + (start > 0 ? ";" : ""), false,
                getClass().getClassLoader());
      } catch (ClassNotFoundException e) {
        // no legacy copy: the class is read as it is named
      }
    }
    return super.resolveClass(desc);
  }

  protected Object resolveObject(Object obj) {
    if (obj instanceof eltabex.legacy_2006_2.legacy.v16.AlignedBlock) {
      return eltabex.legacy_2006_2.domain.AlignedBlock.fromLegacy((eltabex.legacy_2006_2.legacy.v16.AlignedBlock) obj);
    } else if (obj instanceof eltabex.legacy_2006_2.legacy.v16.AlignedHole) {
      return eltabex.legacy_2006_2.domain.AlignedHole.fromLegacy((eltabex.legacy_2006_2.legacy.v16.AlignedHole) obj);
    } else if (obj instanceof eltabex.legacy_2006_2.legacy.v16.Wall) {
      return eltabex.legacy_2006_2.domain.Wall.fromLegacy((eltabex.legacy_2006_2.legacy.v16.Wall) obj);
    } else if (obj instanceof eltabex.legacy_2006_2.legacy.v17.TextureDB) {
      return TextureDB.fromLegacy((eltabex.legacy_2006_2.legacy.v17.TextureDB) obj);
    }
    return obj;
  }
}
