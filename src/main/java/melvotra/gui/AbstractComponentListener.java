package melvotra.gui;

import java.awt.event.ComponentAdapter;

/**
 * A ComponentListener whose methods do nothing; subclasses override the events they need.
 */
public abstract class AbstractComponentListener extends ComponentAdapter
{
}
