package eltabex.mv;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.ILayer;

/**
 * Layer for drawing an active 3D modification tool.
 */
public class ToolLayer extends ANativelyMirrored implements ILayer
{
  private CursorTool d_activeTool;

  /**
   * Constructs with no current tool.
   */
  public ToolLayer()
  {
    d_activeTool = null;
    // Marked dirty at construction so the empty tool state reaches the native side.
    markNativeDirty();
  }

  /**
   * Sets the active 3D modification tool.
   *
   * @param tool New tool. If null, no tool is drawn.
   */
  public void setActiveTool(CursorTool tool)
  {
    d_activeTool = tool;
    markNativeDirty();
  }

  /**
   * Returns reference to active modification tool.
   *
   * @return Active modification tool. If null, no tool is drawn.
   */
  public CursorTool getActiveTool()
  {
    return d_activeTool;
  }

  @Override
  public void writeNativeData(INativeStream stream)
  {
    // This may write null, which the layer treats as no tool to draw.
    stream.write(d_activeTool);
  }

  @Override
  public Class resolveNativeClass()
  {
    return ToolLayer.class;
  }
}
