/*
 * Keeps a catalogue of JPEG textures in one texture directory. Each texture is paired with a
 * TextureInfo that holds its default width and height, and that info is stored beside the image as
 * an XML properties sidecar. Construction scans the directory: each file ending in "jpg" takes its
 * sizes and unit from a readable sidecar, or else gets fresh info whose sidecar is written at
 * once. Adding an image re-encodes it as JPEG into the directory, registers it in both maps and
 * writes its sidecar. Java serialization carries the images themselves, and reading rebuilds from
 * the directory before adding only images not already there.
 */
package eltabex.legacy_2006_2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.legacy_2006_2.domain.Texture;
import eltabex.legacy_2006_2.domain.TextureInfo;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class TextureDB implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final String TEX_DIR_NAME = "textures";
  private static final String INFO_EXTN = ".xml";
  /**
   * Set once at class load from the "texture.dir" preference; when non-null it replaces
   * dbDir/textures in every getTexDir call.
   */
  private static File ALT_DIR = null;
  
  /**
   * Keyed by JPEG file name; scanDir and addToDB fill it together with d_textures, but
   * setDefaultInfo can add a key here alone.
   */
  private Map<String,TextureInfo> d_defaults;
  private Map<String,Texture> d_textures;

  static {
    String texDir = EltaBex.getApp().getPreference("texture.dir");
    if (texDir != null) {
      ALT_DIR = new File(texDir);

      // A path that is not a readable directory is dropped, so getTexDir falls back to the
      // per-database folder.
      if (!ALT_DIR.isDirectory() || !ALT_DIR.canRead()) {
        ALT_DIR = null;
        System.err.println("rejecting invalid texture dir: " + texDir);
      }
    }
  }

  public TextureDB(File dbDir) {
    init(dbDir);
  }

  private void init(File dbDir) {
    File texDir = getTexDir(dbDir);
    
    // this is stored separately; thus, bypassing default reconstitution
    d_defaults = new HashMap<String, TextureInfo>();
    d_textures = new HashMap<String, Texture>();

    scanDir(texDir);    
  }
  
  /**
   * State comes from the texture directory first. Then a version int and a list of TextureData are
   * read in that order. Any entry whose id already matches a file on disk is skipped, so the disk
   * copy wins over the serialized image; an entry written without its image is skipped too.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // The directory comes from the running application's mediator, not from the stream, so disk
    // state is loaded before any serialized entry.
    init(EltaBex.getApp().getMediator().getDBDir());
    
    // The version int must be consumed to reach the list, though nothing here branches on it.
    int version = in.readInt();
    @SuppressWarnings("unchecked")
    List<TextureData> texs = (List<TextureData>) in.readObject();

    for (TextureData td : texs) {
      if (td.img != null && getTexture(td.id) == null) { 
        // addToDB re-encodes the image and writes it to the texture directory, so restored
        // textures also become files on disk.
        addToDB(td.id, td.img); 
      }
    }
  }
  
  /**
   * Writes what readObject reads: the version, then each texture with its image.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(TextureData.VERSION);
    List<TextureData> texs = new ArrayList<TextureData>();
    // One TextureData per entry of d_textures; names present only in d_defaults are not written.
    for (Texture tex : d_textures.values()) {
      texs.add(new TextureData(tex.getImageID(), tex.getImage()));
    }
    out.writeObject(texs);
  }

  private static File getTexDir(File dbDir) {
    if (ALT_DIR != null) { return ALT_DIR; }

    File texDir = new File(dbDir, TEX_DIR_NAME);
    
    if (!texDir.isDirectory()) {
      // A plain file at the textures path is deleted and replaced by a directory.
      if (texDir.exists()) { texDir.delete(); }
  
      texDir.mkdir();
    }
    
    return texDir;    
  }

  public static File getTexDir() {
    return getTexDir(EltaBex.getApp().getMediator().getDBDir());
  }
  
  /**
   * Builds a fresh database from the current directory, then imports only legacy keys that are not
   * yet in d_defaults; each import goes through addToDB, which renames it to .jpg and writes it to
   * disk.
   */
  public static TextureDB fromLegacy(eltabex.legacy_2006_2.legacy.v17.TextureDB tdb) {
    eltabex.PyroMod m = EltaBex.getApp().getMediator();
    TextureDB cur = new TextureDB(m.getDBDir());

    for (String fn : tdb.keys()) {
      if (!cur.d_defaults.containsKey(fn)) {
        System.out.println("importing legacy texture " + fn + "...");

        eltabex.legacy_2006_2.legacy.v17.TextureInfo ti = tdb.get(fn);
        cur.addToDB(ti.getFileName(), ti.getImage());
      }
    }

    return cur;
  }

  /**
   * A HashMap key-set view, so later additions to the database show through it.
   */
  public Set<String> names() { return d_textures.keySet(); }
  public Texture getTexture(String name) { return d_textures.get(name); }
  
  public void setDefaultInfo(String fn, TextureInfo info) {
    d_defaults.put(fn, info);
    // store reads the info back through getDefaultInfo, so the put must come first.
    store(getTexDir(), fn);
  }

  public TextureInfo getDefaultInfo(String name) {
    return d_defaults.get(name);
  }
  
  private TextureInfo addToDB(String fileName, BufferedImage img) {
    File file = new File(getTexDir(), getJPGName(fileName));
    // makeSafe runs before the image is encoded, in both addToDB paths that take an image.
    img = Texture.makeSafe(img);

    return addToDB(file, img);
  }
  
  public TextureInfo addToDB(File file) throws IOException {
    String name = getJPGName(file.getName());
    File targFile = new File(getTexDir(), name);
    
    // A file already in the texture directory under its JPEG name is not re-read; its current info
    // is returned, which is null if it was never registered.
    if (targFile.equals(file)) { return d_defaults.get(name); }
    
    BufferedImage img = javax.imageio.ImageIO.read(file);
    img = Texture.makeSafe(img);
    
    return addToDB(targFile, img);
  }
  
  /**
   * Keeps names ending in ".jpg" in any case and otherwise swaps the text after the last dot:
   * "brick.png" becomes "brick.jpg", "a.b.gif" becomes "a.b.jpg", and "brick" becomes "brick.jpg".
   */
  private String getJPGName(String fileName) {
    String rtn;
    
    if (fileName.toLowerCase().endsWith(".jpg")) {
      rtn = fileName;
    } else {
      int idx = fileName.lastIndexOf(".");
      if (idx == -1) {
        rtn = fileName + ".jpg";
      } else {
        CharSequence prefix = fileName.subSequence(0, idx + 1);
        rtn = prefix + "jpg";
      }
    }
    
    return rtn;
  }
  
  private TextureInfo addToDB(File file, BufferedImage img) {
    try {
      // The image is written first; on IOException nothing is registered and null is returned.
      javax.imageio.ImageIO.write(img, "jpg", file);
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    
    String fileName = file.getName();
    Texture tex = new Texture(fileName);
    TextureInfo texInfo = new TextureInfo(fileName);
    
    // A texture that already has this name gets a fresh TextureInfo, and store then overwrites its
    // old sidecar with the new info's sizes.
    d_defaults.put(fileName, texInfo);  
    d_textures.put(fileName, tex);
    store(getTexDir(), fileName);
    
    return texInfo;
  }
  
  public void store(File dir, String fileName) {
    System.out.print("storing defaults for \"" + fileName + "\"...");

    // The sidecar name is the full image name plus ".xml", e.g. "brick.jpg.xml".
    String pref = fileName + INFO_EXTN;
    File prefFile = new File(dir, pref);
    
    // getDefaultInfo(fileName) must be non-null here, because its width and height are read
    // directly.
    TextureInfo texInfo = getDefaultInfo(fileName);
    TexturePrefs tp = new TexturePrefs();
    UnitDouble wid = texInfo.getWidth();
    UnitDouble ht = texInfo.getHeight();
    Unit unit = wid.getUnit();
    
    // Height is written in the width's unit; setLenUnit throws IllegalArgumentException for any
    // unit other than meter or foot.
    tp.setLenUnit(wid.getUnit());
    tp.setProperty(TexturePrefs.KEY_WID, Double.toString(wid.getValue(unit)));
    tp.setProperty(TexturePrefs.KEY_HT, Double.toString(ht.getValue(unit)));
    
    try {
      FileOutputStream fstream = new FileOutputStream(prefFile);
      tp.storeToXML(fstream, fileName);
      fstream.close();
      System.out.println("done");
    } catch (IOException ex) {
      System.out.println("failed");
      ex.printStackTrace();
    }
  }
  
  @SuppressWarnings("serial")
  private static class TexturePrefs extends java.util.Properties {
    private static final String KEY_WID = "width";
    private static final String KEY_HT = "height";
    private static final String KEY_UNITS = "length_unit";
    public static final int UNIT_METERS = 0;
    public static final int UNIT_FEET = 1;
    
    public double getDouble(String key, double dflt) {
      // Returns dflt only when the key is absent; a value that is not a number throws
      // NumberFormatException.
      return getProperty(key) != null ? Double.parseDouble(getProperty(key)) : dflt;
    }
    
    public void setLenUnit(Unit unit) {
      Unit m = SI.METER;
      Unit ft = NonSI.FOOT;
      
      if (m.equals(unit)) {
        setProperty(KEY_UNITS, Integer.toString(UNIT_METERS));
      } else if (ft.equals(unit)) {
        setProperty(KEY_UNITS, Integer.toString(UNIT_FEET));
      } else {
        throw new IllegalArgumentException(unit.toString());
      }
    }
    
    /**
     * Null when the code is missing or unknown, and scanDir passes that null straight into
     * UnitDouble.
     */
    public Unit getLenUnit() {
      String str = getProperty(KEY_UNITS);
      Unit rtn = null;
      
      if (str != null && str.equals(Integer.toString(UNIT_METERS))) {
        rtn = SI.METER;
      } else if (str != null && str.equals(Integer.toString(UNIT_FEET))) {
        rtn = NonSI.FOOT;
      }
      
      return rtn;
    }
  }
  
  private void scanDir(File dir) {
    File[] files = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Matches a case-insensitive "jpg" suffix without requiring a dot.
        return name.toLowerCase().endsWith("jpg");        
      }
    });

    String[] jpgNames = new String[files.length];
    
    for (int i = 0; i < files.length; i++) {
      jpgNames[i] = files[i].getName();
      String jpgName = files[i].getName();
    
      File prefs = new File(dir, jpgNames[i] + INFO_EXTN);

      if (prefs.exists()) {
        TexturePrefs tp = new TexturePrefs();
        
        try {
          tp.loadFromXML(new FileInputStream(prefs));
        } catch (IOException ex) {
          ex.printStackTrace();
          // A sidecar that fails to load falls through to the default branch below, which
          // overwrites it with default values.
          tp = null;
        }
  
        if (tp != null) {
          Texture tex = new Texture(jpgName);
          TextureInfo texInfo = new TextureInfo(jpgName);
          Unit unit = tp.getLenUnit();
          
          // A missing width or height becomes 1.0 in the loaded unit.
          double wid = tp.getDouble(TexturePrefs.KEY_WID, 1.0);
          double ht = tp.getDouble(TexturePrefs.KEY_HT, 1.0);
          texInfo.setWidth(new UnitDouble(wid, unit));
          texInfo.setHeight(new UnitDouble(ht, unit));
          
          d_textures.put(jpgName, tex);
          d_defaults.put(jpgName, texInfo);  
        }
      }
      
      // Reached both for JPEGs with no sidecar and for ones whose sidecar failed to load.
      if(!d_textures.containsKey(jpgName)) {
        Texture tex = new Texture(jpgName);
        TextureInfo texInfo = new TextureInfo(jpgName);
        
        d_textures.put(jpgName, tex);
        d_defaults.put(jpgName, texInfo);
        store(dir, jpgName);
      }
    }
    
    
  }
  
  /**
   * Serialized form of one texture: a version int, the id, then the image as raw JPEG bytes
   * written straight into the object stream.
   */
  private static class TextureData implements Serializable {
    static final long serialVersionUID = 8878324277380607853L;
    private static final int VERSION = 1;
    
    public String id;
    public BufferedImage img;
    
    public TextureData(String id, BufferedImage img) {
      this.id = id;
      this.img = img;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeInt(VERSION);
      out.writeObject(id);
      
      if (img != null) { 
        javax.imageio.ImageIO.write(img, "jpg", out);
      } else {
        out.writeObject(null);
      }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      @SuppressWarnings("unused")
      int version = in.readInt();
      id = (String) in.readObject();
      // ImageIO.read returns null when the bytes cannot be decoded, and TextureDB.readObject skips
      // entries whose image is null.
      img = javax.imageio.ImageIO.read(in);
    }
  }
}
