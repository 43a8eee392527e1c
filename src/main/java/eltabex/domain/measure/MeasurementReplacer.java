package eltabex.domain.measure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * A Generic helper class for tracking and replacing measurements. This class
 * can screen the replacements, treat groups using this class as a unit, etc.
 * 
 *
 */
public abstract class MeasurementReplacer
{
	// Members
	
	private final IDirectDependent d_owner;

	private final PyroMod d_domain;
	
	
	// Constructor
	
	/** Construct with the domain used for the generated tasks and the object
	 * the tracked measures belong to.
	 */
	public MeasurementReplacer( PyroMod domain, IDirectDependent owner ) 
	{
		d_domain = domain;
		d_owner = owner;
	}
	
	
	
	// Overrides / Implementations
	
	/**
	 * Tests whether an old measure can be replaced by a new measure. The
	 * default implementation returns true.  Override to apply further
	 * restrictions.
	 * 
	 * @param old The measure being replaced.
	 * @param replace The replacement measure.
	 * @return True if the replacement can be made.
	 */
	protected boolean canReplaceMeasure(Measurement old, Measurement replace)
	{
		return true;
	}
	
	/**
	 * Returns true if the measure is one monitored.
	 * @param m The measure to be tested.
	 */
	protected abstract boolean monitorsMeasure(Measurement m);
	
	
	/**
	 * The task to replace a measure.
	 * @param old The measure being replaced.
	 * @param replace The replacement measure, or null for deletions.
	 */
	protected abstract Task taskReplaceMsr(Measurement old, Measurement replace);
	
	
	// Implementations
	
	/**
	 * Removes from the possible replacements those that cannot replace the
	 * old object.
	 * 
	 * @param old The object being replaced.
	 * @param possibles The possible replacements; invalid ones are removed.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements(T old, 
			Set<T> possibles ) 
	{
		// There are two cases. Either old is a single measurement, or it is a producer whose
		// monitored measurements must each have an equivalent in the candidate.
		if (old instanceof Measurement)
		{
			eltabex.util.Util.removeAllNotOfType(possibles, Measurement.class,
					false);
			Iterator<T> it = possibles.iterator();
			while (it.hasNext())
			{
				Measurement possible = (Measurement)it.next();
				// Null candidates are passed over and stay in the set.
				if (possible == null) continue;
				if (!canReplaceMeasure((Measurement)old, possible)) 
				{
					it.remove();
				}
			}
			
		}
		else
		{
			@SuppressWarnings("unchecked")
			Set<IMsrProducer> possibles_ = (Set<IMsrProducer>)possibles;
			assert old instanceof IMsrProducer;
			eltabex.util.Util.removeAllNotOfType(possibles, IMsrProducer.class,
					false);
			List<Measurement> oldMsrs = 
					getMonitoredMsrs((IMsrProducer)old);
			Iterator<IMsrProducer> it = possibles_.iterator();
			while (it.hasNext())
			{
				IMsrProducer possible = it.next();
				if (possible == null) continue;
				// A candidate that lacks any monitored ID is dropped. Otherwise newMsrs lines up
				// index for index with oldMsrs.
				List<Measurement> newMsrs = getEquivMsrs(oldMsrs, possible);
				if (newMsrs == null)
				{
					it.remove();
					continue;
				}
				// check that the measurements are compatible.
				for (int i = 0; i < oldMsrs.size(); i++)
				{
					Measurement o = oldMsrs.get(i);
					Measurement nw = newMsrs.get(i);
					if (!canReplaceMeasure(o, nw))
					{
						it.remove();
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Generates a task to replace all occurrences of oldCpt with replacement.
	 * 
	 * @param oldCpt The old dependent being replaced.
	 * @param replacement The replacement dependent, or null to signal the
	 * 					  deletion.
	 * 
	 * @return The generated task.
	 */
	public Task taskReplaceDep(IPyroObject oldCpt, IPyroObject replacement) 
	{
		return new CompositeTask<PyroMod>(d_domain)
		{
			@Override
			protected void queueBeginRuntimeTasks() 
			{
				// The monitored measures are looked up when queueBeginRuntimeTasks runs, not when
				// taskReplaceDep is called.
				if (oldCpt instanceof Measurement)
				{
					assert monitorsMeasure((Measurement)oldCpt);
					assert replacement == null || 
							replacement instanceof Measurement;
					addTask( taskReplaceMsr( (Measurement)oldCpt,
											(Measurement)replacement));
				}
				else
				{
					List<Measurement> oldMsrs = 
							getMonitoredMsrs((IMsrProducer)oldCpt);
					// With a null replacement, or a replacement missing one of the IDs, newMsrs is
					// null. Every monitored measure then gets a deletion task with a null
					// replacement.
					List<Measurement> newMsrs = replacement != null ? 
							getEquivMsrs(oldMsrs, replacement) : null;
					for (int i = 0; i < oldMsrs.size(); i++)
					{
						Measurement oldMsr = oldMsrs.get(i);
						Measurement repMsr = newMsrs != null ? 
											newMsrs.get(i) : null;
						addTask( taskReplaceMsr(oldMsr, repMsr) );
					}
				}
			}
		}; 
	}
	
	
	// Internal Helpers
	
	/**
	 * Given a list of measures, find the equivalent measures for another
	 * object that has measures (e.g. device). If one cannot be found then null
	 * is returned.
	 * @param msrs Monitored msrs.
	 * @param other Possible object the list could be applied to (e.g. new 
	 * 				device).
	 * @return The list of equivalent measures, or null if not all could be
	 * 		   found.
	 */
	protected static List<Measurement> getEquivMsrs(List<Measurement> msrs, 
											    Object other )
	{
		// Measures are matched only by getID, and other must be an IMsrProducer or this cast
		// throws.
		IMsrProducer oprod = (IMsrProducer)other;
		List<Measurement> newMsrs = new ArrayList<Measurement>(msrs.size());
		for (Measurement oldMsr : msrs)
		{
			ObjectMsr newMsr = oprod.getMeasurement(oldMsr.getID());
			if (newMsr == null) return null;
			newMsrs.add(newMsr);
		}
		return newMsrs;
	}
	
	
	/** Returns a list of the monitored measures of the producer.*/
	protected List<Measurement> getMonitoredMsrs( IMsrProducer producer )
	{
		List<ObjectMsr> allMsrs = producer.getMeasurements();
		List<Measurement> monitored = new ArrayList<Measurement>(allMsrs.size());
		// Producer order is kept, so index i here pairs with index i of getEquivMsrs.
		for (ObjectMsr msr : allMsrs)
		{
			if (monitorsMeasure(msr)) monitored.add(msr);
		}
		return monitored;
	}
}
