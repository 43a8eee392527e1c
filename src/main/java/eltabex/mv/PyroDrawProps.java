package eltabex.mv;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * Properties for how to draw with the engine's renderer.
 */
public class PyroDrawProps extends ANativelyMirrored
{
  private boolean d_lightingEnabled;
  private boolean d_smoothLighting;
  private boolean d_drawOutlines;
  private boolean d_drawWireframe;
  private boolean d_drawTextures;
  
  public PyroDrawProps()
  {
    d_lightingEnabled = true;
    d_smoothLighting = true;
    d_drawOutlines = true;
    d_drawWireframe = false;
    d_drawTextures = true;
    
    // Called after every field has its default, so the first native write sends this full state.
    nativeConstructed(PyroDrawProps.class);
  }
  
  /**
   * Write current state of object to native.
   */
  @Override
  public void writeNativeData(INativeStream stream)
  {
    stream.writeBoolean(d_lightingEnabled);
    stream.writeBoolean(d_smoothLighting);
    // The native reader takes these in this order: lighting, smooth lighting, then wireframe,
    // outlines, textures. The last three are not in field order. Changing the order here changes
    // what the native side reads.
    stream.writeBooleans(d_drawWireframe, d_drawOutlines, d_drawTextures);
  }
  
  /**
   * Returns the class to use to stream object to native engine.
   *
   * @return Class to use to represent on the native engine side.
   */
  @Override
  public Class resolveNativeClass()
  {
    return PyroDrawProps.class;
  }
  
  /**
   * Each setter marks the object dirty so the next native write pushes the change.
   */
  public void setLightingEnabled(boolean flag)
  {
    d_lightingEnabled = flag;
    markNativeDirty();
  }
  
  public boolean isLightingEnabled()
  {
    return d_lightingEnabled;
  }
    
  public void setSmoothLightingEnabled(boolean flag)
  {
    d_smoothLighting = flag;
    markNativeDirty();
  }
  
  public boolean useSmoothLighting()
  {
    return d_smoothLighting;
  }
  
  public void setDrawOutlines(boolean flag)
  {
    d_drawOutlines = flag;
    markNativeDirty();
  }
  
  public boolean drawOutlines()
  {
    return d_drawOutlines;
  }
  
  public void setDrawWireframe(boolean flag)
  {
    d_drawWireframe = flag;
    markNativeDirty();
  }
  
  public boolean drawWireframe()
  {
    return d_drawWireframe;
  }
  
  public void setShowTextures(boolean flag)
  {
    d_drawTextures = flag;
    markNativeDirty();
  }
  
  public boolean showTextures()
  {
    return d_drawTextures;
  }
}
