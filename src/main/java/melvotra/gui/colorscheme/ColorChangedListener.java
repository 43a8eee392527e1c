package melvotra.gui.colorscheme;

/**
 * Told by ColorMgr when the current colors change.
 */
public interface ColorChangedListener
{
   void colorChanged(ColorChangedEvent evt);
}
