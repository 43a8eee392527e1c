/*
 * An ordered list of slices that takes part in dependency tracking on measurement sources. An
 * inner MeasureReplacer, created on each call, answers whether a slice uses a given measurement.
 * It also builds the replacement task. That task points the matching slices at a new measurement,
 * or removes them when the measurement is deleted. Slices are never made unique, and a slice is
 * described to the user by its position in the list.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.APyroList;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.util.Task;

/**
 * A list of Slice objects.
 */
public class SliceList extends APyroList<Slice>
	implements Serializable, IDirectDependent
{
//////////////////////////////////////////////////////////////////////////////
	static final long serialVersionUID = 1;
//////////////////////////////////////////////////////////////////////////////
	public SliceList()
	{
		super(true);
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean canMakeUnique(Slice p_slice) {return false;}
//////////////////////////////////////////////////////////////////////////////
	public Task taskMakeUnique(Slice p_slice) {return null;}
//////////////////////////////////////////////////////////////////////////////
	public String describeObject(Slice p_slice)
	{
		// The description uses the position in the list: the third slice gives "Slice 2" because
		// the index starts at zero. A slice not in the list gets an empty string. The format
		// string passes through Intl.__ before the index is inserted.
		int idx = indexOf(p_slice);
		if (idx == -1)
			return "";
		else
			return String.format(Intl.__("Slice %d"), idx);
	}
//////////////////////////////////////////////////////////////////////////////
	public void takeDepSnapshot(DepSnapshot p_snapshot)
	{
		// Adds one entry per slice, linking this list to the source of that slice's measurement.
		for (Slice s : this)
			p_snapshot.add(this, s.getMeasurement().getSource());
	}
//////////////////////////////////////////////////////////////////////////////
	public <T extends IPyroObject>
		void removeInvalidReplacements(T p_depObj, Set<T> p_replacements)
	{
		// A replacer is built per call, bound to this list and its current domain.
		MeasureReplacer rep = new MeasureReplacer();
		rep.removeInvalidReplacements(p_depObj, p_replacements);
	}
//////////////////////////////////////////////////////////////////////////////
	public Task taskReplaceDep(IPyroObject p_source, IPyroObject p_replacement)
	{
		// The returned task comes from the replacer, which calls back into monitorsMeasure and
		// taskReplaceMsr below.
		MeasureReplacer rep = new MeasureReplacer();
		return rep.taskReplaceDep(p_source, p_replacement);
	}
//////////////////////////////////////////////////////////////////////////////
	public List<Slice> getSlicesFor(Measurement p_msr)
	{
		// Linear scan in list order; the result is a new list, empty when nothing matches.
		List<Slice> slices = new ArrayList<Slice>();
		for (Slice s : this)
		{
			if (s.getMeasurement().equals(p_msr))
				slices.add(s);
		}
		return slices;
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean isMixFracOnly()
	{
		// True if any one slice's measurement reports isMixFracOnly; an empty list gives false.
		for (Slice sl : this)
			if (sl.getMeasurement().isMixFracOnly()) return true;
		return false;
	}
//////////////////////////////////////////////////////////////////////////////
	private class MeasureReplacer extends MeasurementReplacer
	{
		public MeasureReplacer()
		{
			super(SliceList.this.getDomain(), SliceList.this);
		}
	////////////////////////////////////////////////////////////////////////
		protected boolean monitorsMeasure(Measurement p_msr)
		{
			// Uses the same equals test as getSlicesFor and stops at the first match.
			for (Slice s : SliceList.this)
				if (s.getMeasurement().equals(p_msr)) return true;
			return false;
		}
	////////////////////////////////////////////////////////////////////////
		protected Task taskReplaceMsr(Measurement p_input,
			Measurement p_replacement)
		{
			// The matching slices are captured when the task is built, so later runs of the task
			// touch exactly these slices.
			final List<Slice> slices = getSlicesFor(p_input);
			if (p_replacement == null)
			{
				// A null replacement means the measurement is being deleted, so the slices that
				// use it are removed.
				return taskRemoveAll(slices, null);
			}
			else
			{
				// The task holds both the input and the replacement; set writes whichever value it
				// is handed into each captured slice.
				return new AReplaceRefTask<Measurement>(p_input, p_replacement)
				{
					protected void set(Measurement p_measurement)
					{
						// The setMeasurement calls are bracketed by pause and resume, so their
						// change events fire while updates are paused.
						pauseUpdates();
						for(Slice s: slices)
							s.setMeasurement(p_measurement);
						resumeUpdates();
					}
				};
			}
		}
	////////////////////////////////////////////////////////////////////////
	}
//////////////////////////////////////////////////////////////////////////////
}
