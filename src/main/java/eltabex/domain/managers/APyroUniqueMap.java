package eltabex.domain.managers;

import java.util.Comparator;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.tasks.AMakeUniqueNameTask;
import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;

/**
 * Manager which uses the object's name as its key. It disallows adding
 * multiple equivalent objects to the map.
 */
public class APyroUniqueMap <T extends INamed>
	extends APyroMap<String, T>
	implements IUniquePyroManager<T>
{
	static final long serialVersionUID = 1L;

	public APyroUniqueMap (boolean shallowClone)
	{
		super (shallowClone);
	}

	/**
	 * The name is the key, so renaming an object any way other than taskRename leaves it stored
	 * under its old name.
	 */
	protected String getKey (T obj)
    {
        return obj.getName();
    }

    public T get (String name)
    {
        return get ((Object) name);
    }

    public boolean canMakeUnique (T obj)
    {
        return true;
    }

    public Task taskMakeUnique (final T obj)
    {
        return new AMakeUniqueNameTask<T> (getDomain (), obj)
        {
        	protected Task taskMakeUnique (T obj)
        	{
        		return obj.taskSetName(
                    Util.getUniqueName ((IUniquePyroManager<T>)APyroUniqueMap.this, obj.getName()));
        	}
        };
    }

    public Task taskRename (final T obj, final String name)
    {
        return new ASetNameTask (name)
        {
            protected String getName ()
            {
                return obj.getName();
            }

            protected void setName (String s)
            {
                // The same name changes nothing and fires no event.
                if (obj.getName().equals(s))
                    return; // Nothing to change
                if (APyroUniqueMap.this.getMap().containsKey (s))
                    return; // Another object already has this name

                APyroUniqueMap.this.pauseUpdates();
                // The entry is removed under the old name before the rename, because the name is
                // the key. A name already held by another object is not taken.
                APyroUniqueMap.this.getMap().remove (obj.getName());

                obj.taskSetName(s).run();

                APyroUniqueMap.this.getMap().put (s, obj);
                APyroUniqueMap.this.changedEvt (PyroMod.EVT_ORDER_CHANGED);
                APyroUniqueMap.this.resumeUpdates();
            }
        };
    }

    public Comparator<T> getUniqueSorter ()
    {
        return new Comparator<T>()
        {
            public int compare (T obj1, T obj2)
            {
                // Case-insensitive, while map keys are case-sensitive: "Vent" and "vent" can both
                // be keys yet compare equal here.
                return obj1.getName().compareToIgnoreCase (obj2.getName());
            }
        };
    }
}
