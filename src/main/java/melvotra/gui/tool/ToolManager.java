package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import melvotra.Intl;
import melvotra.gui.SelectableAction;
import melvotra.gui.SelectableActionListener;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;

/** manages a list of tools, radio buttons to select the current tool */
@SuppressWarnings("serial")
public class ToolManager
{
    /** The target of events and repaints */
    private Component d_target;
    /** the currently active tool */
    private Tool d_currentTool;
    /** an action to pop up tool properties dialog */
    private ToolPropsAction d_propsAction;
    
    /** The toolbar button group */
    private ButtonGroup d_toolbarGroup;
    /** The menu item button group */
    private ButtonGroup d_menuGroup;
    
    /** List of tools */
    private Map<Tool, ToolStuff> d_tools;
    /** object which listens for tool activation and configures the PropsEditor */
    private ToolActivatedListener d_toolListener;
    
    public Tool getCurrentTool()
    {
        return d_currentTool;
    }
    
    public Action getToolPropsAction()
    {
    	return d_propsAction;
    }

    public interface ToolChangeListener
    {
    	public void toolWillChanged(Tool oldTool, Tool newTool);
    }
    
    /** stores all the items for an available tool */
    class ToolStuff
    {
        public ToolAction d_toolAction;
        public JToggleButton d_toolbarBtn;
        public JMenuItem d_menuItem;
    }
    
    public ToolManager(Component target)
    {
        d_target = target;
        d_tools = new theHashMap<Tool, ToolStuff>(new PtrHasher());

        d_propsAction = new ToolPropsAction();
        d_toolbarGroup = new ButtonGroup();
        d_menuGroup = new ButtonGroup();
        
        d_toolListener = new ToolActivatedListener();
        
        d_toolChangeListeners = new theHashSet<ToolChangeListener>(new PtrHasher());
    }

    private Set<ToolChangeListener> d_toolChangeListeners;
    
    /** sign up for events if the active tool changes */
    public void addToolChangeListener(ToolChangeListener listener)
    {
    	d_toolChangeListeners.add(listener);
    }
    /** stop listening to events if the active tool changes */
    public void removeToolChangeListener(ToolChangeListener listener)
    {
    	d_toolChangeListeners.remove(listener);
    }
    
    /** adds a Tool to the ToolManager */
    public void addTool(Tool tool, String name, String description, Icon icon)
    {
        // Adding the same tool again replaces its entry; the earlier action stays registered with
        // the activation listener.
        ToolStuff stuff = new ToolStuff();

        // create the action
        ToolAction action = new ToolAction(tool, name, description, icon);
        stuff.d_toolAction = action;
        // Selecting this action, meaning SELECTED_PROPERTY becomes true, is what makes the tool
        // current.
        action.addPropertyChangeListener(d_toolListener);
        d_tools.put(tool, stuff);
    }
    
    private JToggleButton createToolbarBtn(Tool tool, ToolAction action)
    {
        JToggleButton comp = new JToggleButton(action);
    	// With an icon the button shows only the icon; without one it shows the action name.
    	if( action.getIcon() != null )
    		comp.setText("");
    	// The group keeps at most one toolbar button pressed.
    	d_toolbarGroup.add(comp);
        action.addPropertyChangeListener(new SelectableActionListener(comp, action));        
    	return comp;
    }
    
    private JRadioButtonMenuItem createRadioItem(Tool tool, ToolAction action)
    {
    	JRadioButtonMenuItem comp = new JRadioButtonMenuItem(action);
    	d_menuGroup.add(comp);
        action.addPropertyChangeListener(new SelectableActionListener(comp, action));        
    	return comp;
    }
    
    /**
     * Returns null for a tool never passed to addTool.
     */
    public ToolAction getToolAction(Tool tool)
    {
    	ToolStuff stuff = d_tools.get(tool);
    	if( stuff != null )
    	{
    		return stuff.d_toolAction;
    	}
    	return null;
    }
    
    /** returns a toolbar button associated with an available tool */
    public AbstractButton getToolbarButton(Tool tool)
    {
    	ToolStuff stuff = d_tools.get(tool);
    	if( stuff != null )
    	{
        	// Built on first request; later calls return the same button, which stays in the
        	// group.
        	if( stuff.d_toolbarBtn == null )
        		stuff.d_toolbarBtn = createToolbarBtn(tool, stuff.d_toolAction);
    		return stuff.d_toolbarBtn;
    	}
    	return null;
    }
    
    /** returns a menu item associated with an available tool */
    public JMenuItem getMenuItem(Tool tool)
    {
    	ToolStuff stuff = d_tools.get(tool);
    	if( stuff != null )
    	{
        	// Built on first request; later calls return the same item.
        	if( stuff.d_menuItem == null )
        		stuff.d_menuItem = createRadioItem(tool, stuff.d_toolAction);
    		return stuff.d_menuItem;
    	}
    	return null;
    }

    /** listens to whether the tool is activated, and updates the target */
    private class ToolActivatedListener implements PropertyChangeListener
    {
        public ToolActivatedListener()
        {
        }

        /** When a tool is activated, repaint and update the properties editor */
        public void propertyChange(PropertyChangeEvent e)
        {
            // Only a change to true starts a switch; the false event from deselecting the old
            // action is ignored.
            if( "SELECTED_PROPERTY".equals(e.getPropertyName()) 
                    && e.getNewValue().equals(Boolean.TRUE) )
            {
                // The cast holds because this listener is only added to ToolActions, in addTool.
                ToolAction action = (ToolAction )e.getSource();
                // False because the action is already selected; selecting it again is not needed.
                setCurrentTool(action.getTool(), false);
            }
        }
        
        /** sets the current tool and adds the tool to the target as a listener */
        public void setCurrentTool(Tool newTool, boolean fromToolManager)
        {
            // Also absorbs the repeated SELECTED events for a tool that is already current.
            if( newTool == d_currentTool )
            {
                return;
            }
            Tool oldTool = d_currentTool;
            d_currentTool = newTool;
            // Listeners run after d_currentTool is set but before the old tool is unhooked and the
            // new one activated.
            for(ToolChangeListener listener : d_toolChangeListeners)
            {
            	listener.toolWillChanged(oldTool, d_currentTool);
            }
            
            // remove the old handler
            if( oldTool != null )
            {
                // The old tool is unhooked before the new one is added, so the target never feeds
                // events to both.
                if( d_target != null )
                {
                    d_target.removeMouseListener(oldTool);
                    d_target.removeMouseMotionListener(oldTool);
                    d_target.removeKeyListener(oldTool);
                    d_target.removeMouseWheelListener(oldTool);
                }
                
                // turn it off
                oldTool.deactivate();
                ToolAction oldAction = ToolManager.this.getToolAction(oldTool);
                // Deselecting fires a false change, which the activation listener ignores.
                oldAction.setSelected(false);
            }

            // set the new handler
            d_currentTool.activate();
            
            // check if we can edit properties
            d_propsAction.setEnabled(d_currentTool instanceof PropertyEditor);

            // Selecting re-enters propertyChange, which returns early because d_currentTool
            // already holds the new tool. Every tool made current must have been added with
            // addTool, or its action is null.
            if( fromToolManager )
            {
                // turn it on (only useful when manually activated, not from actionPerformed())
                ToolAction newAction = ToolManager.this.getToolAction(d_currentTool);
                newAction.setSelected(true);
            }
            
            if( d_currentTool != null && d_target != null )
            {
                d_target.addMouseListener(d_currentTool);
                d_target.addMouseMotionListener(d_currentTool);
                d_target.addKeyListener(d_currentTool);
                d_target.addMouseWheelListener(d_currentTool);
            }

            d_currentTool.repaintSurface();
        }
    }

    /** makes the given tool the active one and selects its action */
    public void setCurrentTool(Tool tool)
    {
        // True so the tool's action, and with it its buttons, show as selected.
        d_toolListener.setCurrentTool(tool, true);
    }

    /** force a repaint when something happens */
    public void repaintTarget()
    {
        d_target.repaint();
    }
    
    /** represents a tool */
    public class ToolAction extends AbstractAction implements SelectableAction
    {
        private Tool d_tool;
        private Icon d_icon;
        
        public Icon getIcon()
        {
        	return d_icon;
        }
        
        public ToolAction(Tool tool, String name, String desc, Icon icon)
        {
            super(name, icon);
            d_icon = icon;
            d_tool = tool;
            this.putValue(SHORT_DESCRIPTION,desc);
            // Starts deselected so isSelected always finds a Boolean.
            putValue("SELECTED_PROPERTY", new Boolean(false));
        }
        public void actionPerformed( ActionEvent e )
        {
            // The switch itself happens in the manager's listener when selection turns true.
            setSelected(true);
        }
        public boolean isSelected()
        {
            return ((Boolean )getValue("SELECTED_PROPERTY")).booleanValue();
        }
        public void setSelected(boolean selected)
        {
            putValue("SELECTED_PROPERTY", new Boolean(selected));
            // putValue in AbstractAction already fires a change for this key, so listeners may see
            // it twice; the manager's same-tool check absorbs the repeat.
            firePropertyChange("SELECTED_PROPERTY", new Boolean(!selected), new Boolean(selected));
        }
        public Tool getTool()
        {
            return d_tool;
        }
    }
    
    public class ToolPropsAction extends AbstractAction
    {
        public ToolPropsAction()
        {
            super(Intl.__("Tool Properties"), new ImageIcon(
            		ClassLoader.getSystemResource("melvotra/gui/graphics/Preferences16.gif")));
            this.putValue(SHORT_DESCRIPTION,Intl.__("Tool Properties"));
        }
        public void actionPerformed( ActionEvent e )
        {
            // Does nothing when the current tool cannot edit properties.
            if( d_currentTool instanceof PropertyEditor )
            {
                ((PropertyEditor)d_currentTool).editProperties();
            }
        }
    }
}
