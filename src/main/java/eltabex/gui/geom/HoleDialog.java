/*
 * Properties dialog for holes built on FDSObjectDialog. It picks its title from the type of the
 * first object and adds no extra-options or material components.
 */
package eltabex.gui.geom;

import java.util.Collection;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.gui.guiPanel;

/** Properties dialog for Holes */
public class HoleDialog extends FDSObjectDialog 
{
    public HoleDialog(JFrame parent, PyroMod mediator,
                      Collection<? extends FDSObject> objs, FDSComposite selected, int panelToDisplay)
    {
        super(parent, mediator, objs, selected, panelToDisplay);

        // Only the first object decides the title, so a mixed selection gets that object's title;
        // objs must not be empty or next() throws.
        Object o = objs.iterator().next();
        if(o instanceof AlignedHole) {
            setTitle(Intl.__("Aligned Hole Properties"));
        } else {
            setTitle(Intl.__("Hole Properties"));
        }
    }
    
    protected int addExtraOptionsComponents(guiPanel extraOptionsPanel, int row)
    {
        return 0;
    }

    protected int addMaterialComponents(guiPanel materialPanel, int row)
    {
        return 0;
    }
}
