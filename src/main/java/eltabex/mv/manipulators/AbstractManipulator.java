package eltabex.mv.manipulators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import eltabex.domain.geom.IManipulatable;

import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;
import melvotra.util.CompositeTask;
import melvotra.util.KeyableObject;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;

/**
 * The abstract manipulator uses a temporary cache of objects to allow for preliminary manipulation, and correspondingly, the
 * ability to back up without corrupting the actual data.
 */
public abstract class AbstractManipulator<T extends IManipulatable, D extends Mediator> extends KeyableObject implements IManipulator<T> {
	/**
	 * True from startManipulating until taskFinishManipulating. While true and the grip modifies
	 * objects, getRepresentativeObjects returns the temporary objects.
	 */
	private boolean d_manipulating = false;

	/**
	 * Values are null outside manipulation. startManipulating fills them with clones when the grip
	 * modifies objects.
	 */
	private final Map<T, T> d_objects;	// mapping from real objects to temp ones (or null if no object)
	private final Class<T> d_type;		// type this manipulates
	
	private D d_domain; // domain of objects
	private IHandleGrip<T> d_editingGrip; // current grip editing
	
	// subclass is exclusively responsible for preparation
	public void prepareForManipulationFinish(boolean commitChanges) {
		
	}
	
	/**
	 * Creates a new AbstractManipulator for multiple objects, of the defined type and starts with an empty set of manipulated objects.
	 * The set of manipulated objects can change without concern for lots of side-effects elsewhere.
	 * 
	 * At this time, the objects the Manipulator is created with must be all from the same IHasDomain
	 * 
	 * @param type the type of objects this Manipulator can manipulate, must be a class and cannot be an interface.
	 */
	public AbstractManipulator(Class<T> type) {
		this(new Vector<T>(0), type);
	}

	/**
	 * Creates a new AbstractManipulator for one object, of the defined type.
	 * 
	 * At this time, the objects the Manipulator is created with must be all from the same IHasDomain
	 * 
	 * @param obj the object to manipulate
	 * @param type the type of objects this manipulator can manipulate, must be a class and cannot be an interface
	 */
	public AbstractManipulator(T obj, Class<T> type) {
		this(Arrays.asList(obj), type);
	}

	/**
	 * Creates a new AbstractManipulator for multiple objects, of the defined type.
	 * At this time, the objects the Manipulator is created with must be all from the same IHasDomain
	 * 
	 * @param objs the objects to manipulate
	 * @param type the type of objects this manipulator can manipulate, must be a class and cannot be an interface
	 */
	public AbstractManipulator(Collection<T> objs, Class<T> type) {
		// Sized to the initial collection with load factor 1.0. Later setObjects calls may hold
		// more entries.
		d_objects = new theHashMap<T, T>(objs.size(), 1.0f, new PtrHasher());
		d_type = type;
		setObjects(objs);
	}

	public void setObjects(Collection<T> objs) {
		// Resetting drops any temporary clones, so they must be rebuilt by startManipulating.
		d_objects.clear();
		d_domain = null;
		for(T obj : objs) {
			d_objects.put(obj, null);
			// The domain is taken from the last IDomainObject in iteration order. It stays null if
			// there is none.
			if(obj instanceof IDomainObject) {
				d_domain = (D)((IDomainObject)obj).getDomain();
			}
		}
	}

	public boolean isManipulating() {
		return d_manipulating;
	}

	private void clearTempValues() {
		for(Map.Entry<T, T> entry : d_objects.entrySet()) {
			entry.setValue(null);
		}
	}

	public Class<T> getObjectType() {
		return d_type;
	}

	public boolean willModifyObjects() {
		return d_editingGrip.modifiesObjects();
	}

	/**
	 * Starts manipulating the objects with the given grip.
	 * 
	 * @param grip the grip used for editing
	 * @return the map from original to temporary objects, or null if the grip does not modify objects
	 */
	public Map<T, T> startManipulating(IHandleGrip<T> grip) {
		// The grip must be stored before willModifyObjects or taskFinishManipulating is used,
		// since both dereference it.
		d_manipulating = true;
		d_editingGrip = grip;
		if(d_editingGrip.modifiesObjects()) {
			fillTempObjects(d_objects);
			// Returns the live map, not a copy. Callers edit the temporary values in place.
			return d_objects;
		} else {
			return null;
		}
	}

	/**
	 * Called upon the finish of the manipulating process, has object cache get cleared
	 * 
	 * @param commitChanges if true, objects will be updated to modified state, if false, changes will be discarded
	 * @return the modify task, possibly null, is null when there are no objects to manipulate
	 */
	public Task taskFinishManipulating(boolean commitChanges) {
		Task imprintTask = null;
		// The grip is only consulted when objects exist. With objects present, startManipulating
		// must have been called first.
		if(!d_objects.isEmpty()) {
			if(d_editingGrip.modifiesObjects()) {
				// fill with task if necessary
				if(commitChanges) {
					imprintTask = fillModifyingTask();
				} else {
					// discard changes and clear temp objects
					cancelModifying();
				}

				// Runs after fillModifyingTask, so the task has already captured the temporary
				// objects it imprints.
				clearTempValues();	// make sure saved objects are released
			}
		}
		d_manipulating = false;
		d_editingGrip = null;
		return imprintTask;
	}

	protected CompositeTask<D> fillModifyingTask() {
		// The composite uses the domain found by setObjects, which may be null.
		CompositeTask<D> modifyingTask = new CompositeTask<D>(d_domain);
		for(Map.Entry<T, T> entry : d_objects.entrySet()) {
			// Each original receives the state of its own clone, one subtask per entry.
			modifyingTask.addTask(entry.getKey().taskImprint(entry.getValue()));
		}
		return modifyingTask;
	}

	/**
	 * Called when manipulation is cancelled
	 */
	protected void cancelModifying() {
		// nothing to do right now
	}

	protected void fillTempObjects(Map<T, T> objs) {
		for(T obj : objs.keySet()) {
			// Only replaces values of existing keys. The cast fails if clone does not return an
			// instance of the manipulated type.
			objs.put(obj, getObjectType().cast(obj.clone()));
		}
	}

	public Collection<T> getRepresentativeObjects() {
		if(d_manipulating && d_editingGrip.modifiesObjects()) {
			return d_objects.values();
		} else {
			return d_objects.keySet();
		}
	}

	public Collection<T> getAttachedObjects() {
		return d_objects.keySet();
	}

	public Map<T, T> getOriginalToTempMap() {
		return d_objects;
	}
}
