package melvotra.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import melvotra.gui.Mediator;

/**
 * CompositeTask combines zero or more tasks into one task.  Intended for use when a mediator and
 * its subordinate mediators need to do more than one task to accomplish their goal (e.g. a tiny
 * mediator needs to replace all the tiles in a room)
 */
public class CompositeTask<T extends Mediator> implements Task {
    /**
     * addTask files a task by state. Before run() it goes to the predetermined list, inside
     * queueBeginRuntimeTasks to the first list, and inside queueEndRuntimeTasks to the last list.
     * After the first run() the state is complete and addTask has no list to use.
     */
    private static final int STATE_PREDETERMINEDTASKS = 0;
    private static final int STATE_FIRSTRUNTIMETASKS = STATE_PREDETERMINEDTASKS + 1;
    private static final int STATE_LASTRUNTIMETASKS = STATE_FIRSTRUNTIMETASKS + 1;
    private static final int STATE_TASKADDINGCOMPLETE = STATE_LASTRUNTIMETASKS + 1;
    //Examples of a predetermined tasks are a tiny mediator creating a room 
    private List<Task> d_predeterminedTasks;
    //Examples of a first run time task are creating carpet or place holder for walls
    private List<Task> d_firstRuntimeTasks;
    //Examples of a second run time task are creating furniture and paintings on walls
    private List<Task> d_lastRuntimeTasks;
    private List<Task> d_currentAddTasks;
    private int d_state = STATE_PREDETERMINEDTASKS;
    /**
     * Every mediator here is paused before and resumed after each run() and undo().
     */
    private final Set<T> d_mediators;

    public final Set<T> getDomains() {
        return d_mediators;
    }

    public CompositeTask(T tm) {
        // A null mediator gives an empty set, so nothing is paused.
        this(tm != null ? Sets.fromArrayTHS(tm) : new theHashSet<T>(new PtrHasher()));
    }

    public CompositeTask(Set<T> rms) {
        d_mediators = new theHashSet<T>(new PtrHasher(),rms);
    }

    protected void queueBeginRuntimeTasks() {
        //implemented by subclasses if needed
    }

    protected void queueEndRuntimeTasks() {
        //implemented by subclasses if needed
    }

    public void addTask(Task task){
        assert d_predeterminedTasks == null || d_firstRuntimeTasks == null || d_lastRuntimeTasks == null;
        // Null tasks are ignored.
        if(task == null){return;}
        List<Task> tasks = getCurrentTasks();
        tasks.add(task);
    }

    private List<Task> getCurrentTasks() {
        List<Task> retList;
        switch (d_state) {            
        case STATE_PREDETERMINEDTASKS:
            if(d_predeterminedTasks == null){
                d_predeterminedTasks = new ArrayList<Task>();
            }
            retList = d_predeterminedTasks;
            break;
        case STATE_FIRSTRUNTIMETASKS:
            if(d_firstRuntimeTasks == null){
                d_firstRuntimeTasks = new ArrayList<Task>();
            }
            retList = d_firstRuntimeTasks; 
            break;
        case STATE_LASTRUNTIMETASKS:
            if(d_lastRuntimeTasks == null){
                d_lastRuntimeTasks = new ArrayList<Task>();
            }
            retList = d_lastRuntimeTasks;
            break;
        default:
            assert false; //Invalid state value
            retList = null; //Compiler moans if this isn't here
            break;
        }
        return retList;        
    }

    //Task>> Implementation
    public boolean canUndo() {
        // Lists that were never created count as undoable, so a composite with no tasks can undo.
        if( canUndoList(d_predeterminedTasks) &&
            canUndoList(d_firstRuntimeTasks) &&
            canUndoList(d_lastRuntimeTasks)){
            return true;
        }else{
            return false;
        }
    }

    private boolean canUndoList(List<Task> tasks) {
        //this can happen if the composite task wasn't a predetermined type of task
        if (tasks == null) {
            return true;
        }
        for (Task task : tasks) {
            if (!task.canUndo()) {
                return false;
            }
        }
        return true;
    }

    public int getEst() {
        int est = 0;
        //the est are independent of each other
        int pdestest = getListEst(d_predeterminedTasks);
        // The estimate is the largest single task estimate across all lists, not a sum. It is 0
        // when there are no tasks.
        int ftestest = getListEst(d_firstRuntimeTasks);
        int lestest = getListEst(d_lastRuntimeTasks);
        if (pdestest > est) {
            est = pdestest;
        }
        if (ftestest > est) {
            est = ftestest;
        }
        if (lestest > est) {
            est = lestest;
        }
        
        return est;
    }
    
    public int getListEst(List<Task> tasks){
        int est = 0;
        if (tasks == null) {
            return est;
        }
        for (Task task : tasks) {
            if (task.getEst() > est) {
                est = task.getEst();
            }
        }
        return est;
    }
    

    public void undo() {
        pauseUpdates();
        //undo from the end to beginning
        undoList(d_lastRuntimeTasks);
        // Run order is first, predetermined, last, so undo goes last, predetermined, first, with
        // each list walked from its end.
        undoList(d_predeterminedTasks);
        undoList(d_firstRuntimeTasks);
        resumeUpdates();
    }

    private void undoList(List<Task> tasks){
        //this can happen if the composite task wasn't a predetermined type of task
        if (tasks == null) {
            return;
        }
        ListIterator<Task> it = tasks.listIterator(tasks.size());
        while (it.hasPrevious()) {
            Task task = it.previous();
            task.undo();
        }
    }

    public void run() {
        pauseUpdates();
        //it is possible for this to run more then once
        if(d_state != STATE_TASKADDINGCOMPLETE) {
            // The hooks run only on the first call. Each state is set before its hook so that
            // tasks it adds land in the matching list. Later calls rerun the same lists without
            // queuing again.
            d_state = STATE_FIRSTRUNTIMETASKS;
            this.queueBeginRuntimeTasks();
            d_state = STATE_LASTRUNTIMETASKS;
            this.queueEndRuntimeTasks();
            d_state = STATE_TASKADDINGCOMPLETE;
        }
        //run the tasks in order
        runList(d_firstRuntimeTasks  );
        // First runtime tasks have already run ahead of the predetermined ones; last runtime tasks
        // follow them.
        runList(d_predeterminedTasks );
        runList(d_lastRuntimeTasks   );
        resumeUpdates();
    }

    private void runList(List<Task> tasks) {
        //this can happen if the composite task wasn't a predetermined type of task
        if (tasks == null) {
            return;
        }
        for (Task task : tasks) {
            task.run();
        }
    }

    /**
     * Passes the flag to every mediator. run() and undo() use the no-argument form.
     */
    protected void pauseUpdates(boolean denyPublicEventListnerPerm){
        for(Iterator<T> it = d_mediators.iterator(); it.hasNext();){
            it.next().pauseUpdates(denyPublicEventListnerPerm);
        }
    }
    
    protected void pauseUpdates(){
        for(Iterator<T> it = d_mediators.iterator(); it.hasNext();){
            it.next().pauseUpdates();
        }
    }

    protected void resumeUpdates(){
        for(Iterator<T> it = d_mediators.iterator(); it.hasNext();){
            it.next().resumeUpdates();
        }
    }
}
