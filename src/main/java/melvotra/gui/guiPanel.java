/*
 * Treats a whole tree of Swing components as one form: it walks its children recursively to ask
 * whether any is modified, to validate them, and to set or clear their modified flag. Each added
 * child is also hooked up to the shared d_comm object: as a document listener on text fields, an
 * action listener on buttons and combo boxes, and an observer of nested guiPanels. Plain nested
 * containers are watched so that children added to them later get the same hookup. Observers added
 * to this panel are attached to d_comm.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class guiPanel extends JPanel
    implements Modifiable,Validateable,ContainerListener
{

    // DATA -------------------------------------------------------------------


    private boolean d_validateInvisible = true;
    /**
     * Off by default, so a disabled panel reports valid without asking its children; see
     * shouldValidate.
     */
    private boolean d_validateDisabled = false;
    /**
     * One object is used for every hookup made in register, so it receives events from all
     * registered text fields, buttons, combo boxes and nested panels.
     */
    protected final Comm d_comm = new Comm();


    // CTOR/DTOR --------------------------------------------------------------


    public guiPanel()
    {
        this(new BorderLayout());
    }


    public guiPanel(LayoutManager layout)
    {
        super(layout);
    }


    // METHODS ----------------------------------------------------------------


    public Comm getComm()
    {
        return d_comm;
    }


    public boolean isModified()
    {
        return isModified(this);
    }


    private static boolean isModified(Container cont)
    {
        for (int i = 0, end = cont.getComponentCount(); i < end; i++) {
            Component comp = cont.getComponent(i);
            // A Modifiable child is asked first. If it answers no and is also a Container, the
            // search still descends into it, so its own children are checked too. The first true
            // ends the walk.
            if (comp instanceof Modifiable &&
                ((Modifiable)comp).isModified())
            {
                return true;
            }
            if (comp instanceof Container &&
                isModified((Container)comp))
            {
                return true;
            }
        }
        return false;
    }


    public boolean getValidateInvisible()
    {
        return d_validateInvisible;
    }


    /**
     * Sets whether subcomponents are validated even while this panel is
     * invisible. By default we validate the contents even if the panel is
     * invisible.
     */
    public void setValidateInvisible(boolean state)
    {
        d_validateInvisible = state;
    }


    public boolean getValidateDisabled()
    {
        return d_validateDisabled;
    }


    /**
     * Sets whether subcomponents are validated even while this panel is
     * disabled. By default we skip validation if the panel is disabled.
     */
    public void setValidateDisabled(boolean state)
    {
        d_validateDisabled = state;
    }


    protected boolean shouldValidate()
    {
        // Example with the defaults (validate invisible on, validate disabled off): a hidden but
        // enabled panel validates, while a visible but disabled one does not.
        return (isVisible() || getValidateInvisible()) &&
            (isEnabled() || getValidateDisabled());
    }


    public boolean validateData()
    {
        if (shouldValidate())
            return validateData(this);
        // Skipping counts as success, so a skipped panel never blocks its caller.
        return true;
    }


    private static boolean validateData(Container cont)
    {
        for (int i = 0, end = cont.getComponentCount(); i < end; i++) {
            Component comp = cont.getComponent(i);
            // Need to check Validateable before Container in case
            // derived from Container
            if (comp instanceof Validateable) {
                // Stops at the first child that fails and leaves the rest unchecked. A
                // Validateable container is expected to validate its own contents and is not
                // walked here.
                if (!((Validateable)comp).validateData())
                    return false;
            }
            else if (comp instanceof Container) {
                if (!validateData((Container)comp))
                    return false;
            }
        }
        return true;
    }


    public void setModified(boolean val)
    {
        setModified(this, val);
    }


    private static void setModified(Container cont, boolean val)
    {
        for (int i = 0, end = cont.getComponentCount(); i < end; i++) {
            Component comp = cont.getComponent(i);
            // Unlike isModified, this does not descend into a Modifiable child; that child alone
            // decides how to pass the flag on to its contents.
            if (comp instanceof Modifiable)
                ((Modifiable)comp).setModified(val);
            else if (comp instanceof Container)
                setModified((Container)comp, val);
        }
    }


    protected void addImpl(Component comp, Object name, int index)
    {
        // Registration follows the real add, so the child is already inside this panel when its
        // listeners are attached; every add overload reaches addImpl.
        super.addImpl(comp, name, index);
        register(comp);
    }


    /**
     * remove(Component) ends up here, so every removed direct child gets unregistered.
     */
    public void remove(int index)
    {
        // The child is looked up before removal because afterwards the index no longer refers to
        // it.
        Component comp = getComponent(index);
        super.remove(index);
        unregister(comp);
    }


    protected void register(Component comp)
    {
        assert comp != this;
        // The checks run from most to least specific. Text fields, buttons and combo boxes are
        // themselves Containers, and a guiPanel registers its own children, so only other
        // containers are walked here.
        if (comp instanceof JTextField)
            ((JTextField)comp).getDocument().addDocumentListener(d_comm);
        else if (comp instanceof AbstractButton)
            ((AbstractButton)comp).addActionListener(d_comm);
        else if (comp instanceof JComboBox)
            ((JComboBox)comp).addActionListener(d_comm);
        else if (comp instanceof guiPanel)
            ((guiPanel)comp).addObserver(d_comm);
        else if (comp instanceof Container) {
            ((Container)comp).addContainerListener(this);
            // Children already present are registered now; ones added later arrive through
            // componentAdded, because this panel listens to the container.
            Component[] comps = ((Container)comp).getComponents();
            for (int i = 0; i < comps.length; i++)
                register(comps[i]);
        }
    }


    protected void unregister(Component comp)
    {
        assert comp != this;
        // Mirrors register branch for branch, so every listener added there is removed from the
        // same kind of component.
        if (comp instanceof JTextField)
            ((JTextField)comp).getDocument().removeDocumentListener(d_comm);
        else if (comp instanceof AbstractButton)
            ((AbstractButton)comp).removeActionListener(d_comm);
        else if (comp instanceof JComboBox)
            ((JComboBox)comp).removeActionListener(d_comm);
        else if (comp instanceof guiPanel)
            ((guiPanel)comp).removeObserver(d_comm);
        else if (comp instanceof Container) {
            ((Container)comp).removeContainerListener(this);
            Component[] comps = ((Container)comp).getComponents();
            for (int i = 0; i < comps.length; i++)
                unregister(comps[i]);
        }
    }


    public void addObserver(Observer obs)
    {
        // Observers are kept in d_comm, which register in turn adds to each nested guiPanel's own
        // observer list.
        d_comm.addObserver(obs);
    }


    public void removeObserver(Observer obs)
    {
        d_comm.deleteObserver(obs);
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // After this panel's own state changes, the current children are handed to
        // Utils.setEnabled with the same flag.
        Utils.setEnabled(getComponents(), enabled);
    }


    public void componentAdded(ContainerEvent e)
    {
        // Reached only for the nested plain containers that register subscribed to, never for this
        // panel's direct children, which addImpl handles.
        register(e.getChild());
    }


    public void componentRemoved(ContainerEvent e)
    {
        unregister(e.getChild());
    }

}
