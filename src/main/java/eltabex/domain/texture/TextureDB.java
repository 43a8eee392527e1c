package eltabex.domain.texture;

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
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;

import melvotra.units.UnitDouble;

/**
 * The TextureDB manages the texture directory within a EltaBex
 * database.  Textures are added, loaded, and removed from the
 * texture directory.
 * <p>
 * The default database path can be overridden by the texture.dir
 * preference pointing at the textures dir.  This dir holds the
 * jpg files and their xml info files.
 */
public class TextureDB implements Serializable
{
  private static final long serialVersionUID = 1;
  
  private static final String TEX_DIR_NAME = "textures";
  private static final String INFO_EXTN = ".xml";
  

  /**
   * A user may override the default texture directory location
   * through the texture.dir preference.
   */
  private static File ALT_DIR = null;
  static
  {
    String prop = EltaBex.getApp().getPreference("texture.dir");
    if (prop != null)
    {
      ALT_DIR = new File(prop);
      if (!ALT_DIR.isDirectory() || !ALT_DIR.canRead())
      {
        ALT_DIR = null;
        System.err.println("rejecting invalid texture dir: " + prop);
      }
    }
  }
  
  
  private Map<String, TextureInfo>  d_defaults;
  private Map<String, Texture>      d_textures;


  public TextureDB(File texRoot)
  {
    init(texRoot);
  }
  
  private void init(File texRoot)
  {
    // Scan the texture dir (created if missing) for texture names and
    // their default info.
    File progTexDir = getTexDir(texRoot);
        
    d_defaults = new HashMap<String, TextureInfo>();
    d_textures = new HashMap<String, Texture>();
    
    scanDir(progTexDir);
  }
  
  /**
   * Serialization override to allow saving of the backing textures
   * used in a project to avoid dependence on the database path.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // Only attach texture data that is actually used by the project
    // at this time.
    PyroMod mod = EltaBex.getApp().getMediator();
    
    List<TextureData> list = new ArrayList<TextureData>();
    Set<String> names = names();
    for (String name : names)
    {
      Texture tr = d_textures.get(name);
      if (tr.usedIn(mod)) list.add(new TextureData(name, tr.getImage()));
    }

    out.writeInt(1);    // version
    out.writeObject(list);
  }

  /**
   * Read in the textures used in the document.  Textures missing from
   * the database are added to it.
   */
  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // Objects are assumed to exist in the database directory.  We'll
    // fill in anything that the document used here in this object.
    PyroMod mod = EltaBex.getApp().getMediator();
    File texRoot = mod.getDBDir();
    init(texRoot);
    
    stream.readInt();   // version

    for (TextureData texData : (List<TextureData>)stream.readObject())
    {
      if (texData.img != null && getTexture(texData.id) == null) addToDB(texData.id, texData.img);
    }
  }
  
  /**
   * @return Must exist or this will be created.
   */
  private static File getTexDir(File baseDir)
  {
    if (ALT_DIR != null) return ALT_DIR;
    
    File texDir = new File(baseDir, TEX_DIR_NAME);
        
    if (!texDir.isDirectory())
    {
      // There are no texture files.  Delete the file with the name if
      // possible, then create a dir.
      if (texDir.exists()) texDir.delete();
      texDir.mkdir();
    }
    
    return texDir;
  }
  public static File getTexDir()
  {
    return getTexDir(EltaBex.getApp().getMediator().getDBDir());
  }
  
  /**
   * The list of texture names should reflect the set of files in the
   * texture directory.
   */
  public Set<String> names()
  {
    return d_textures.keySet();
  }
  
  /**
   * Reference to a texture instance.  There may not be a set of
   * preferences with which to use this texture with.
   */
  public Texture getTexture(String name)
  {
    return d_textures.get(name);
  }
  
  /**
   * Remove the given texture using its filename.  Remove all
   * instances of the texture on the model by filename.
   * 
   * @param name name of the texture file
   * @return number of times the texture was removed from the model
   */
  public int remove(String name)
  {
    int count = 0;
    
    // Remove any instances of the texture on the current model
    for (Surface surf : EltaBex.getApp().getMediator().getSurfaceMgr())
    {
      TextureInfo ti = surf.getTextureInfo();
      if (ti != null && ti.getTexID().equals(name))
      {
        surf.setTexture((TextureInfo)null);
        count++;
      }
    }
    
    // Drop the texture and its default info
    d_textures.remove(name);
    d_defaults.remove(name);
    
    return count;
  }
  
  /**
   * Attach a default set of TextureInfo params to a texture.
   */
  public void setDefaultInfo(String name, TextureInfo texInfo)
  {
    d_defaults.put(name, texInfo);
    
    // Save the fact to the dir
    store(getTexDir(), name);
  }
  public TextureInfo getDefaultInfo(String name)
  {
    return d_defaults.get(name);
  }

  /**
   * Add a texture to the database.  Name the file the name given.
   * <p>
   * Place the texture into the texture dir with a sane file name.
   * <p>
   * Attach a texturedef to each and save.
   */
  public TextureInfo addToDB(String name, BufferedImage img)
  {
    // Don't duplicate textures.  If this texref already exists,
    // ignore this request.
    if (names().contains(name))
    {
      return d_defaults.get(name);
    }
    
    // Otherwise, add
    File texDir = getTexDir();
    File imFile = new File(texDir, getJPGName(name));
    try
    {
      if (!isInDir(texDir, imFile)) return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    return addToDB(imFile, Texture.makeSafe(img));
  }
  
  /**
   * Copy the given texture file into the texture pool so
   * it may be available for use in other documents.  If the
   * given file is in the texture pool then the pool version
   * of it will be used.
   *
   * @return the texref to use
   * @throws IOException if copying the file failed
   */
  public TextureInfo addToDB(File imgFile) throws IOException
  {
    String name = getJPGName(imgFile.getName());
    File imFile = new File(getTexDir(), name);
    if (imFile.equals(imgFile)) return d_defaults.get(name);
    
    // Make sure we actually have a valid image on disc and
    // copy it into the database
    BufferedImage img = ImageIO.read(imgFile);
    if (img == null) throw new IOException("unreadable image: " + imgFile);
    return addToDB(imFile, Texture.makeSafe(img));
  }
  
  /**
   * Texture References will always be loaded from JPG files in the
   * texture pool.  An imported file may be non-JPG, so this method
   * ensures they will be able to be referenced in the pool.
   */
  private static boolean isInDir(File dir, File file) throws IOException
  {
    return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
  }

  private String getJPGName(String name)
  {
    if (name.toLowerCase().endsWith(".jpg")) return name;
    
    int dotInd = name.lastIndexOf(".");
    if (dotInd == -1) return name + ".jpg";
    
    return name.subSequence(0, dotInd + 1) + "jpg";
  }
  
    
  private TextureInfo addToDB(File imFile, BufferedImage img)
  {
    // Write the image into the texture dir
    try
    {
      ImageIO.write(img, "jpg", imFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    
    String name = imFile.getName();
    Texture ref = new Texture(name);
    TextureInfo texInfo = new TextureInfo(name);
    d_textures.put(name, ref);
    d_defaults.put(name, texInfo);
    
    // Save the texture info to the dir
    store(getTexDir(), name);
    
    return texInfo;
  }
  
  /**
   * Save out a set of texture defaults.
   */
  public void store(File dir, String name)
  {
    System.out.print("storing defaults for \"" + name + "\"...");
    String xmlName = name + INFO_EXTN;
    File prefs = new File(dir, xmlName);
    
    TextureInfo texInfo = getDefaultInfo(name);
    TexturePrefs texPrefs = new TexturePrefs();
    
    UnitDouble width = texInfo.getWidth();
    UnitDouble height = texInfo.getHeight();

    Unit prefsUnit = width.getUnit();
    texPrefs.setLenUnit(width.getUnit());
    texPrefs.setProperty("width", Double.toString(width.getValue(prefsUnit)));
    texPrefs.setProperty("height", Double.toString(height.getValue(prefsUnit)));

    // Write your properties to the file
    try
    {
      FileOutputStream os = new FileOutputStream(prefs);
      texPrefs.storeToXML(os, name);
      os.close();
      System.out.println("done");
    }
    catch (IOException e)
    {
      System.out.println("failed");
      e.printStackTrace();
    }
  }
  
  /**
   * Read the jpg files of a texture directory into the database.  A
   * default setting will be used for each of the textures.
   * <p>
   * If a texture preference file exists for a texture, use that instead
   * of a default setting.
   */
  private void scanDir(File texRoot)
  {
    File[] files = texRoot.listFiles(new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          return name.toLowerCase().endsWith("jpg");
        }
      });
  
    // Ensure each texture has an associated info preferences file.  The default info
    // file must have a physical existance.  Application behavior uses the dimensions
    // in the spec file.
    String[] texList = new String[files.length];
    for (int i = 0; i < files.length; i++)
    {
      texList[i] = files[i].getName();
      
      String name = files[i].getName();
      String xmlName = texList[i] + INFO_EXTN;
      File xmlFile = new File(texRoot, xmlName);
      
      // If a preference file exists for this texture, load it
      if (xmlFile.exists())
      {
        TexturePrefs prefs = new TexturePrefs();
        try { prefs.loadFromXML(new FileInputStream(xmlFile)); }
        catch (IOException e) { e.printStackTrace(); prefs = null; }

        // Create the texture data from the prefs object
        if (prefs != null)
        {
          Texture texRef = new Texture(name);
          TextureInfo texInfo = new TextureInfo(name);
          
          Unit prefsUnit = prefs.getLenUnit();
          double wid = prefs.getDouble("width", 1);
          double ht = prefs.getDouble("height", 1);
          texInfo.setWidth(new UnitDouble(wid, prefsUnit));
          texInfo.setHeight(new UnitDouble(ht, prefsUnit));
          
          // Populate the database informations
          d_textures.put(name, texRef);
          d_defaults.put(name, texInfo);
        }
      }

      // If a record for this texture is not in the database, add it with default
      // values.  Also create a preference file for it since it actually exists.
      if (!d_textures.containsKey(name))
      {
        Texture texRef = new Texture(name);
        TextureInfo texInfo = new TextureInfo(name);
        d_textures.put(name, texRef);
        d_defaults.put(name, texInfo);
        
        store(texRoot, name);
      }
    }
    
  } 
  
  
  
  /***************************************************************************
   * Pure data class to aid in saving out preferences.  Use with Texture
   * Database to populate its entries.
   */
  private static class TexturePrefs extends Properties
  {
    public static final int UNIT_METERS = 0;
    public static final int UNIT_FEET = 1;
    
    private static final String KEY_WID = "width";
    private static final String KEY_HT = "height";
    private static final String KEY_UNITS = "length_unit";
    
    public double getDouble(String key, double defValue)
    {
      if (getProperty(key) != null) return Double.parseDouble(getProperty(key));
      else return defValue;
    }
    
    public void setLenUnit(Unit unit)
    {
      Unit meters = SI.METER;
      Unit feet = NonSI.FOOT;
      if (meters.equals(unit)) setProperty(KEY_UNITS, Integer.toString(UNIT_METERS));
      else if (feet.equals(unit)) setProperty(KEY_UNITS, Integer.toString(UNIT_FEET));
      else throw new IllegalArgumentException(unit.toString());
    }
    
    public Unit getLenUnit()
    {
      String str = getProperty(KEY_UNITS);
      if (str != null && str.equals(Integer.toString(UNIT_METERS))) return SI.METER;
      else if (str != null && str.equals(Integer.toString(UNIT_FEET))) return NonSI.FOOT;
      else return null;
    }
  }
  
  /***************************************************************************
   * Used to serialize textures during a save.
   */
  private static class TextureData implements Serializable
  {
    static final long serialVersionUID = 6282794853364214105L;

    private static final int VERSION = 1;
    
    public String id;
    public BufferedImage img;
    
    public TextureData(String id, BufferedImage img)
    {
      this.id = id;
      this.img = img;
    }
    
    private void writeObject(ObjectOutputStream out)
      throws IOException
    {
      out.writeInt(VERSION);
      out.writeObject(id);
      
      if (img != null) ImageIO.write(img, "jpg", out);
      else out.writeObject(null);
    }
    
    private void readObject(ObjectInputStream stream)
      throws IOException, ClassNotFoundException
    {
      stream.readInt();   // version
      
      id = (String)stream.readObject();
      img = ImageIO.read(stream);
    }
  }
  

}
