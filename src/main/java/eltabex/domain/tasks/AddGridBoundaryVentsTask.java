/*
 * Queues subtasks that file vents into one group per grid, all under a shared parent group in the
 * obstruction tree. Any group that does not exist yet is created on the way. The constructor
 * builds the whole queue, and findComposite queues a group's creation before the vent adds that
 * target it.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.Map;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Vent;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class AddGridBoundaryVentsTask extends CompositeTask<PyroMod> {

    private static final String GRID_BOUNDARY_VENT_PARENT = "Grid Boundary Vents";

    public AddGridBoundaryVentsTask(PyroMod mediator, Map<Grid, Collection<Vent>> ventsByGrid) {
        super(mediator);

        FDSComposite obstrSetRoot = mediator.getObstructions();
        // If the shared parent group has to be created, it is inserted at index 0 of the
        // obstruction root.
        FDSComposite ventParent = findComposite(obstrSetRoot, GRID_BOUNDARY_VENT_PARENT, 0);

        for (Map.Entry<Grid, Collection<Vent>> entry : ventsByGrid.entrySet()) {
            Grid grid = entry.getKey();

            // The per-grid group name is the localized pattern filled with the grid's name, and a
            // null index makes a new group append to the end.
            FDSComposite gridComposite = findComposite(ventParent,
                    String.format(Intl.__("Vents for %s"), grid.getName()), null);

            Collection<Vent> vents = entry.getValue();
            Task addVents = gridComposite.taskAddAll(vents);
            addTask(addVents);
        }
    }

    private FDSComposite findComposite(FDSComposite parent, String name, Integer index) {
        FDSComposite foundComposite = parent.findComposite(name);

        // An existing group queues nothing. A new group's add-to-parent task is queued now, so it
        // runs before the vent tasks queued after it.
        if (foundComposite == null) {
            foundComposite = new FDSComposite(name);
            if (index == null) {
                addTask(parent.taskAdd(foundComposite));
            } else {
                addTask(parent.taskAdd(foundComposite, index));
            }
        }

        return foundComposite;
    }
}
