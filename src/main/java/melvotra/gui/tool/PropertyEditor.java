package melvotra.gui.tool;

/**
 * A tool whose properties can be edited; ToolManager enables its Tool Properties action for it.
 */
public interface PropertyEditor
{
    /** Shows the tool's properties for editing. */
    public void editProperties();
}
