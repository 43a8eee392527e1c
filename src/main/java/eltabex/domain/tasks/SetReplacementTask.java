package eltabex.domain.tasks;

import java.util.Set;

import eltabex.domain.APyroObject;

import melvotra.util.Task;

/**
 * Undoable task that swaps one member of an owner's set for its replacement; a null replacement
 * just takes the member out. The owner reports the change.
 */
public class SetReplacementTask<T> implements Task {

    private final APyroObject d_owner;
    private final Set<T> d_set;
    private final T d_orig;
    private final T d_replacement;
    private boolean d_hadOrig;
    private boolean d_hadReplacement;

    @SuppressWarnings("unchecked")
    public SetReplacementTask(APyroObject owner, Set<T> set, Object orig, Object replacement) {
        d_owner = owner;
        d_set = set;
        d_orig = (T) orig;
        d_replacement = (T) replacement;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void run() {
        d_hadOrig = d_set.remove(d_orig);
        // A replacement already in the set stays there on undo.
        d_hadReplacement = d_replacement == null || !d_hadOrig || !d_set.add(d_replacement);
        d_owner.changedEvt();
    }

    public void undo() {
        if (!d_hadReplacement) d_set.remove(d_replacement);
        if (d_hadOrig) d_set.add(d_orig);
        d_owner.changedEvt();
    }
}
