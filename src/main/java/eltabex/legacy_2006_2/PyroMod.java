package eltabex.legacy_2006_2;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.EltaBex;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.ThcpList;
import eltabex.legacy_2006_2.io.FDSParsingInfo;

import melvotra.gui.Application;
import melvotra.gui.guiExceptionError;

/**
 * Holds a model in the 2006.2 form while it is read, from a model file or from an FDS 4 input
 * file, before it is converted.
 */
public class PyroMod {
  public Serialized ser;

  public void openModel(ObjectInputStream in) throws IOException, ClassNotFoundException {
    ser = (Serialized) in.readObject();
  }

  /**
   * Reads an FDS 4 input file into a new model. Returns false, with the error shown, when the
   * file cannot be read or a record is fatally wrong.
   */
  public boolean readFDSFile(String fn) {
    ser = new Serialized(getDBDir());
    try {
      new FDSParsingInfo(this, fn).parse();
      return true;
    } catch (Exception e) {
      Application.getApp().error(new guiExceptionError(e));
      return false;
    }
  }

  public MaterialList getMaterials() { return ser.d_materials; }
  public ThcpList getThcpList() { return ser.d_thcpList; }
  public TextureDB getTextureDB() { return ser.d_textures; }

  public File getDBDir() { return EltaBex.getApp().getMediator().getDBDir(); }

  /**
   * The particle or material with the given ID, or null.
   */
  public Object getResource(String id, Class<?> type) {
    Object rtn = ser.d_partList.get(id);
    if (rtn == null) { rtn = ser.d_materials.get(id); }
    return type.isInstance(rtn) ? rtn : null;
  }
}
