package melvotra.gui.colorscheme;

/**
 * Sent by ColorMgr to its listeners when the current scheme or one of its colors changes.
 */
public class ColorChangedEvent
{
}
