/*
 * Holds profile records and reports to the dependency system which measurement sources they rely
 * on. When a measurement is replaced, it builds a task that points every record using it at the
 * replacement; when the measurement is deleted, the task removes those records. Dependency checks
 * and replacement tasks are handed to an inner MeasureReplacer, created fresh on each call and
 * bound to this list and its domain. That replacer supplies two hooks: whether the list uses a
 * measurement, and how to swap it. A record matches a measurement when its quantity equals it.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.util.Task;

/**
 * A list of Profiling objects.
 */
public class ProfList extends APyroUniqueMap<ProfRec>
	implements Serializable, IDirectDependent
{
//////////////////////////////////////////////////////////////////////////////
	static final long serialVersionUID = 1;
//////////////////////////////////////////////////////////////////////////////
	public ProfList()
	{
		super(false);
	}
//////////////////////////////////////////////////////////////////////////////
	public void takeDepSnapshot(DepSnapshot p_snapshot)
	{
		// Adds one entry per record, linking this list to the source of that record's quantity, so
		// the list as a whole, not each record, is seen as the dependent.
		for (ProfRec p : this)
			p_snapshot.add(this, p.getQuantity().getSource());
	}
//////////////////////////////////////////////////////////////////////////////
	public <T extends IPyroObject>
		void removeInvalidReplacements(T p_depObj, Set<T> p_replacements)
	{
		// The replacer is built per call, so it picks up whatever domain the list belongs to at
		// that moment.
		MeasureReplacer rep = new MeasureReplacer();
		rep.removeInvalidReplacements(p_depObj, p_replacements);
	}
//////////////////////////////////////////////////////////////////////////////
	public Task taskReplaceDep(IPyroObject p_source, IPyroObject p_replacement)
	{
		MeasureReplacer rep = new MeasureReplacer();
		return rep.taskReplaceDep(p_source, p_replacement);
	}
//////////////////////////////////////////////////////////////////////////////
	public List<ProfRec> getProfilesFor(Measurement p_msr)
	{
		// Linear scan in iteration order; the result is a new list, empty when nothing matches, so
		// callers may change it without touching this map.
		List<ProfRec> profs = new ArrayList<ProfRec>();
		for (ProfRec p : this)
		{
			if (p.getQuantity().equals(p_msr))
				profs.add(p);
		}
		return profs;
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean isMixFracOnly()
	{
		// True as soon as any one record's quantity reports isMixFracOnly; an empty list gives
		// false.
		for (ProfRec prof : this)
			if (prof.getQuantity().isMixFracOnly()) return true;
		return false;
	}
//////////////////////////////////////////////////////////////////////////////
	private class MeasureReplacer extends MeasurementReplacer
	{
		public MeasureReplacer()
		{
			super(ProfList.this.getDomain(), ProfList.this);
		}
	////////////////////////////////////////////////////////////////////////
		protected boolean monitorsMeasure(Measurement p_msr)
		{
			// Uses the same equals test as getProfilesFor and stops at the first match.
			for (ProfRec p : ProfList.this)
				if (p.getQuantity().equals(p_msr)) return true;
			return false;
		}
	////////////////////////////////////////////////////////////////////////
		protected Task taskReplaceMsr(Measurement p_input,
			Measurement p_replacement)
		{
			// The matching records are captured when the task is built, so running the task later
			// acts on exactly these records.
			final List<ProfRec> profs = getProfilesFor(p_input);
			if (p_replacement == null)
			{
				// A null replacement means the measurement is being deleted, so the records using
				// it are removed rather than repointed.
				return taskRemoveAll(profs, null);
			}
			else
			{
				// The task is given both the old and the new measurement; its set hook writes
				// whichever value it receives into every captured record.
				return new AReplaceRefTask<Measurement>(p_input, p_replacement)
				{
					protected void set(Measurement p_measurement)
					{
						// Pausing updates brackets the loop so the change event each setQuantity
						// may fire lands inside one paused span; resumeUpdates must follow the
						// loop.
						pauseUpdates();
						for(ProfRec p: profs)
							p.setQuantity(p_measurement);
						resumeUpdates();
					}
				};
			}
		}
	////////////////////////////////////////////////////////////////////////
	}
//////////////////////////////////////////////////////////////////////////////
}
