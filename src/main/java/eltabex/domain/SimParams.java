/*
 * Holds a simulation's global input parameters, grouped into seven nested sections: time,
 * calculations, environment, radiation, file output, particles and misc. Each section is its own
 * APyroObject, and each setter in it fires changedEvt. SimParams owns one final instance of each
 * section, forwards setDomain to all of them, and combines their equality and mix-fraction-only
 * answers. Only Misc and FileOutput refer to other domain objects (a default Surface and a smoke
 * Measurement), so only they take part in dependency snapshots. They also build Task objects
 * through AReplaceRefTask to swap those references. Predicted CO production and background species
 * can be changed only through such tasks, not through plain setters.
 */
package eltabex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.units.UnitPoint3D;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.Task;

public class SimParams extends APyroObject implements IDependent {
	
	static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty rather than null. equals ignores it, so two parameter sets with different
	 * titles still compare equal.
	 */
	private String d_jobTitle = "";
	private final Time d_time = new Time();
	private final Calculations d_calcs = new Calculations();
	private final Environment d_env = new Environment();
	private final RadiationTransport d_radi = new RadiationTransport();
	private final FileOutput d_fileOutput = new FileOutput();
	private final Particles d_particles = new Particles();
	private final Misc d_misc;

	/**
	 * Misc is the only section that needs constructor input, because it looks up its default
	 * surface in surfMgr when it is built. The other sections are created with their own defaults
	 * in the field initialisers.
	 */
	public SimParams(SurfaceManager surfMgr) {
		d_misc = new Misc(surfMgr);
	}
	
	/* (non-Javadoc)
	 * @see eltabex.domain.APyroObject#setDomain(eltabex.PyroMod)
	 */
	public void setDomain(PyroMod domain) {
		// Each section is a separate APyroObject, so the domain has to be pushed to each one
		// individually. FileOutput in particular passes getDomain() to its SmokeMsrReplacer, so a
		// section left out here would hand that replacer a domain it never received.
		super.setDomain(domain);
		d_time.setDomain(domain);
		d_calcs.setDomain(domain);
		d_env.setDomain(domain);
		d_radi.setDomain(domain);
		d_fileOutput.setDomain(domain);
		d_particles.setDomain(domain);
		d_misc.setDomain(domain);
	}
	
	/**
	 * Compares section by section and returns false on the first difference. The sections are
	 * final and never null, so no null checks are needed. A null argument fails the instanceof
	 * test and gives false.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SimParams))
			return false;
		SimParams sp = (SimParams) o;
		return	sp.d_time.equals(d_time) && sp.d_calcs.equals(d_calcs) &&
				sp.d_env.equals(d_env) && sp.d_radi.equals(d_radi) &&
				sp.d_fileOutput.equals(d_fileOutput) && sp.d_particles.equals(d_particles) &&
				sp.d_misc.equals(d_misc);
	}
	
	public String getJobTitle() {
		return d_jobTitle;
	}
	/**
	 * Only the title lives directly on SimParams. Every other parameter is changed through the
	 * section objects returned by the getters below, which are the live instances, not copies.
	 */
	public void setJobTitle(String s) {
		d_jobTitle = s;
		changedEvt();
	}
	
	public Time getTime() {
		return d_time;
	}
	
	public Calculations getCalculations() {
		return d_calcs;
	}
	
	public Environment getEnvironment() {
		return d_env;
	}
	
	public RadiationTransport getRadiTransport() {
		return d_radi;
	}
	
	public FileOutput getFileOutput() {
		return d_fileOutput;
	}
	
	public Particles getParticles() {
		return d_particles;
	}
	
	public Misc getMisc() {
		return d_misc;
	}
	
	/* (non-Javadoc)
	 * @see eltabex.domain.dependencies.IDependent#takeDepSnapshot(eltabex.domain.dependencies.DepSnapshot)
	 */
	public void takeDepSnapshot(DepSnapshot s) {
		// Only the misc and file output sections hold references to other objects
		s.take(d_misc, d_fileOutput);
	}

	/* (non-Javadoc)
	 * @see eltabex.domain.IPyroObject#isMixFracOnly()
	 */
	public boolean isMixFracOnly() {
		// True as soon as any one section says so. Of the sections shown, only FileOutput
		// overrides isMixFracOnly, and its answer depends on the chosen smoke quantity; the others
		// use what APyroObject provides.
		return d_calcs.isMixFracOnly() || d_env.isMixFracOnly() ||
			d_fileOutput.isMixFracOnly() || d_misc.isMixFracOnly() ||
			d_particles.isMixFracOnly() || d_radi.isMixFracOnly() ||
			d_time.isMixFracOnly();
	}

	// ==============================================================
	// ==============================================================
	
	public static class Misc extends APyroObject implements IDirectDependent, Serializable {
		
		static final long serialVersionUID = 1L;
		
		/**
		 * Background species name, set to "AIR" at construction and replaced only through
		 * taskSetBackgroundSpecies.
		 */
		private String d_backgroundSpecies;
		private Surface d_surfDefault;
		private UnitPoint3D d_textureOrigin;
		private boolean d_predictCOProd;
		private boolean d_forceMixFrac;
		
		/**
		 * Transient, so it is never written out. After deserialisation it is false, because field
		 * initialisers do not run for transient fields.
		 */
		private transient boolean d_resume = false;
		
		public Misc(SurfaceManager surfMgr) {
			d_backgroundSpecies = "AIR";
			// The cast to Object selects the get(Object) overload of the surface manager. The
			// result is stored as is and may be null, which takeDepSnapshot allows for.
			d_surfDefault = surfMgr.get((Object) "INERT");
			// Texture origin defaults to the coordinate origin in metres.
			d_textureOrigin = new UnitPoint3D(0, 0, 0, SI.METER);
			d_predictCOProd = false;
			// Mix-fraction forcing defaults to true, while predicted CO production defaults to
			// false.
			d_forceMixFrac = true;
		}
		
		public void setResume(boolean b) {
			d_resume = b;
		}
		
		/**
		 * Returns the previous state of the 'resume' flag and then
		 * immediately clears it.
		 * @return boolean
		 */
		public boolean getAndClearResume() {
			// A true value set by setResume is seen by exactly one caller. A second call returns
			// false unless setResume(true) runs again in between.
			boolean retval = d_resume;
			d_resume = false;
			return retval;
		}
		
		/* (non-Javadoc)
		 * @see eltabex.domain.dependencies.IDependent#takeDepSnapshot(eltabex.domain.dependencies.DepSnapshot)
		 */
		public void takeDepSnapshot(DepSnapshot s) {
			// A null default surface records no dependency, so dependency tracking never offers a
			// replacement for a surface that is not set.
			if (d_surfDefault != null)
				s.add(this, d_surfDefault);
		}
		
		/* (non-Javadoc)
		 * @see eltabex.domain.dependencies.IDirectDependent#taskReplaceDep(eltabex.domain.IPyroObject, eltabex.domain.IPyroObject)
		 */
		public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
			// We only have surface references
			if (oldObj != getSurfDefault())
				return null;
			// Comparison is by reference, so only the very Surface instance currently held
			// matches, and any other object yields null, meaning no task. newObj is cast to
			// Surface and would throw for any other type. removeInvalidReplacements below narrows
			// candidate sets to Surface objects for this reason.
			return taskSetSurfDefault((Surface) newObj);
		}

		public boolean getForceMixFracFlag() {
			return d_forceMixFrac;
		}
		public void setForceMixFracFlag(boolean flag) {
			d_forceMixFrac = flag;
			changedEvt();
		}
		
		public boolean predictCOProd() {
			return d_predictCOProd;
		}
		public Task taskSetPredictCOProd(boolean val) {
			// AReplaceRefTask is built with the current value and the requested one. The boolean
			// is boxed to fit the generic type, and nothing changes until the task calls set.
			// Misc.this makes sure the change event fires on the enclosing Misc rather than on the
			// task.
			return new AReplaceRefTask<Boolean>(d_predictCOProd, val) {
				protected void set(Boolean p1) {
					d_predictCOProd = p1;
					Misc.this.changedEvt();
				}
			};
		}
		
		public String getBackgroundSpecies() {
			return d_backgroundSpecies;
		}
		public Task taskSetBackgroundSpecies(String bSpecies) {
			// Same pattern as taskSetPredictCOProd: the old and new species names are held by the
			// task, and set assigns the field and then notifies Misc.
			return new AReplaceRefTask<String>(d_backgroundSpecies, bSpecies) {
				protected void set(String p1) {
					d_backgroundSpecies = p1;
					Misc.this.changedEvt();
				}
			};
		}
		
		public Surface getSurfDefault() {
			return d_surfDefault;
		}
		public void setSurfDefault(Surface surf) {
			d_surfDefault = surf;
			changedEvt();
		}
		
		/* (non-Javadoc)
		 * @see eltabex.domain.IPyroObject#removeInvalidReplacements(eltabex.domain.IPyroObject, java.util.Set)
		 */
		public <T extends IPyroObject> void removeInvalidReplacements(
				T obj, Set<T> oldToNew) {
			// Misc depends only on a Surface, so every candidate replacement of another type is
			// removed from oldToNew in place. The obj argument is not consulted.
			Util.removeAllNotOfType(oldToNew, Surface.class, true);
		}
		
		public Task taskSetSurfDefault(Surface p_surfDefault) {
			// set goes through setSurfDefault instead of assigning the field, so a replacement
			// made by the task fires the same change event as a direct edit.
			return new AReplaceRefTask<Surface>(this.d_surfDefault, p_surfDefault) {
				protected void set(final Surface p1) {
					setSurfDefault(p1);
				}
			};
		}
		
		public UnitPoint3D getTextureOrigin() {
			return d_textureOrigin;
		}
		public void setTextureOrigin(UnitPoint3D q) {
			d_textureOrigin = q;
			changedEvt();
		}
	}
	
	public static class Particles extends APyroObject implements Serializable {
		
		static final long serialVersionUID = 1L;
		/**
		 * Allowed range for the maximum particle count. setMaxParticlesPerMesh stores its argument
		 * without checking it against this range.
		 */
		public static final IntVR MAX_PARTICLES_PER_MESH = IntVR.above(0, false);
		
		private boolean d_porousFloor;
		private int d_maxParticlesPerMesh;
		
		public Particles() {
			d_porousFloor = true;
			// By default the floor is porous and each mesh may hold 500000 particles.
			d_maxParticlesPerMesh = 500000;
		}
		public boolean isPourousFloor() {
			return d_porousFloor;
		}
		public void setPourousFloor(boolean flag) {
			d_porousFloor = flag;
			changedEvt();
		}
		
		public int getMaxParticlesPerMesh() {
			return d_maxParticlesPerMesh;
		}
		public void setMaxParticlesPerMesh(int i) {
			d_maxParticlesPerMesh = i;
			changedEvt();
		}
	}
	
	public static class FileOutput extends APyroObject implements Serializable, IDirectDependent {
		
		static final long serialVersionUID = 1L;
		/**
		 * Allowed ranges for the output time intervals and the frame count. The setters in this
		 * class store values without checking them.
		 */
		public static final UnitDoubleVR TIME_RANGE_FILE_OUT = UnitDoubleVR.above(0.0 , SIUS.getInstance().getTimeUnit(), true);
		public static final IntVR NUM_FRAMES_RANGE = IntVR.above(1, true);
		
		private boolean d_limitCSVColumns = true;
		/**
		 * All output intervals start null except the restart interval. Callers reading a getter
		 * must handle null.
		 */
		private UnitDouble d_dtBoundaryFile = null;
		private UnitDouble d_dtDeviceFiles = null;
		private UnitDouble d_dtHeatReleaseRateFiles = null;
		private UnitDouble d_dtIsofFiles = null;
		private UnitDouble d_dtParticleFiles = null;
		private UnitDouble d_dtProfileDumpInterval = null;
		/**
		 * Restart interval defaults to 1e6 seconds, far beyond the default 10 s stop time in Time.
		 */
		private UnitDouble d_dtRestartFile = new UnitDouble(1e6, SI.SECOND);
		private UnitDouble d_dtSliceFiles = null;
		/**
		 * Default frame count is 1000, which lies inside NUM_FRAMES_RANGE.
		 */
		private int d_numOutputFrames = 1000;

		// Keep track of what quantity we want (chosen by the user from the supported measurements)
		private boolean d_visualize3dSmoke = true;
		/**
		 * Null until a smoke quantity is chosen. isMixFracOnly and takeDepSnapshot both check for
		 * null before using it.
		 */
		private Measurement d_smokeQuantity = null;
		
		// Kept for backwards compatibility only; converted to d_smokeQuantity by convertPre28SpecToQuantity
		private ExSpec d_smokeSpec = null;

		private boolean d_writeSpeciesMassFile = false;
		private UnitDouble d_dtMassFiles = null;
		
		private boolean d_writePlot3dXYZFile = false;
		private UnitDouble d_dtPlot3dFile = null;
		
		public FileOutput() {
		}
		
		/* (non-Javadoc)
		 * @see eltabex.domain.IPyroObject#isMixFracOnly()
		 */
		public boolean isMixFracOnly() {
			// With no smoke quantity chosen, this section never forces mix-fraction-only mode.
			return d_smokeQuantity != null ? d_smokeQuantity.isMixFracOnly() : false;
		}
		
		public boolean isLimitCSVColumns() {
			return d_limitCSVColumns;
		}

		public void setLimitCSVColumns(boolean isLimitCSVColumns) {
			d_limitCSVColumns = isLimitCSVColumns;
			changedEvt();
		}

		public UnitDouble getDtBoundaryFile() {
			return d_dtBoundaryFile;
		}
		public void setDtBoundaryFile(UnitDouble d) {
			d_dtBoundaryFile = d;
			changedEvt();
		}
		
		public UnitDouble getDtDeviceFiles() {
			return d_dtDeviceFiles;
		}
		public void setDtDeviceFiles(UnitDouble d) {
			d_dtDeviceFiles = d;
			changedEvt();
		}
		
		public UnitDouble getDtHeatReleaseRateFiles() {
			return d_dtHeatReleaseRateFiles;
		}
		public void setDtHeatReleaseRateFiles(UnitDouble d) {
			d_dtHeatReleaseRateFiles = d;
			changedEvt();
		}

		public UnitDouble getDtIsofFiles() {
			return d_dtIsofFiles;
		}
		public void setDtIsofFiles(UnitDouble d) {
			d_dtIsofFiles = d;
			changedEvt();
		}
		
		public UnitDouble getDtParticleFiles() {
			return d_dtParticleFiles;
		}
		public void setDtParticleFiles(UnitDouble d) {
			d_dtParticleFiles = d;
			changedEvt();
		}
		
		public UnitDouble getDtRestartFile() {
			return d_dtRestartFile;
		}
		public void setDtRestartFile(UnitDouble d) {
			d_dtRestartFile = d;
			changedEvt();
		}

		public UnitDouble getDtSliceFiles() {
			return d_dtSliceFiles;
		}
		public void setDtSliceFiles(UnitDouble d) {
			d_dtSliceFiles = d;
			changedEvt();
		}
		
		public UnitDouble getDtMassFiles() {
			return d_dtMassFiles;
		}
		public void setDtMassFiles(UnitDouble d) {
			d_dtMassFiles = d;
			changedEvt();
		}

		public UnitDouble getDtPlot3dFile() {
			return d_dtPlot3dFile;
		}
		public void setDtPlot3dFile(UnitDouble d) {
			d_dtPlot3dFile = d;
			changedEvt();
		}
		
		public UnitDouble getDtProfileDumpInterval() {
			return d_dtProfileDumpInterval;
		}
		public void setDtProfileDumpInterval(UnitDouble d) {
			d_dtProfileDumpInterval = d;
			changedEvt();
		}

		public int getNumOutputFrames() {
			return d_numOutputFrames;
		}
		public void setNumOutputFrames(int i) {
			d_numOutputFrames = i;
			changedEvt();
		}
		
		public boolean isVisualize3dSmoke() {
			return d_visualize3dSmoke;
		}
		public void setVisualize3dSmoke(boolean visualize) {
			d_visualize3dSmoke = visualize;
			changedEvt();
		}
		
		public Measurement getSmokeQuantity() {
			return d_smokeQuantity;
		}
		public void setSmokeQuantity(Measurement smokeQuantity) {
			d_smokeQuantity = smokeQuantity;
			changedEvt();
		}
		
		public static boolean isValidSmokeQuantity(Measurement q) {
			// Calls a method on q, so q must not be null.
			return q.isSpecMassFraction(); // right now, only species mass fraction objects are supported
		}
		
		public static Collection<Measurement> getValidSmokeQuantities(Measurements M) {
			// Presized to the size of M, an upper bound on the result. The kept measurements
			// appear in the same order as M yields them.
			ArrayList<Measurement> retval = new ArrayList<Measurement>(M.size());
			for (Measurement m : M)
				if (isValidSmokeQuantity(m))
					retval.add(m);
			return retval;
		}
		
		public void convertPre28SpecToQuantity(Measurements M) {
			// Runs only for an object that still holds a legacy spec. The spec's first measurement
			// is resolved to the matching measurement already in M, and the spec is then cleared
			// so a repeat call does nothing. It has to run before the smoke quantity is read, or a
			// loaded legacy choice is seen as null. This assignment bypasses setSmokeQuantity, so
			// no change event fires.
			if (d_smokeSpec != null) {
				d_smokeQuantity = M.getExisting(d_smokeSpec.getMeasurement(0));
				d_smokeSpec = null;
			}
		}

		public boolean isWriteSpeciesMassFile() {
			return d_writeSpeciesMassFile;
		}
		public void setWriteSpeciesMassFile(boolean flag) {
			d_writeSpeciesMassFile = flag;
			changedEvt();
		}
		
		public boolean isWritePlot3dXYZFile() {
			return d_writePlot3dXYZFile;
		}
		public void setWritePlot3dXYZFile(boolean flag) {
			d_writePlot3dXYZFile = flag;
			changedEvt();
		}

		/* (non-Javadoc)
		 * @see eltabex.domain.IPyroObject#removeInvalidReplacements(eltabex.domain.IPyroObject, java.util.Set)
		 */
		public <T extends IPyroObject> void removeInvalidReplacements(
				T obj, Set<T> archRep) {
			(new SmokeMsrReplacer(getDomain(), this)).removeInvalidReplacements(obj, archRep);
		}

		/**
		 * Adapts MeasurementReplacer to the single smoke-quantity reference. As a non-static inner
		 * class it reads d_smokeQuantity and calls setSmokeQuantity on the enclosing FileOutput. A
		 * fresh instance is made per call, so it always sees the current value.
		 */
		private class SmokeMsrReplacer extends MeasurementReplacer {

			public SmokeMsrReplacer(PyroMod domain, IDirectDependent dep) {
				super(domain, dep);
			}

			/* (non-Javadoc)
			 * @see eltabex.domain.measure.MeasurementReplacer#monitorsMeasure(eltabex.domain.measure.Measurement)
			 */
			protected boolean monitorsMeasure(Measurement msr) {
				// equals is called on msr, not on the field, so a null smoke quantity does not
				// throw here.
				return msr.equals(d_smokeQuantity);
			}

			/* (non-Javadoc)
			 * @see eltabex.domain.measure.MeasurementReplacer#canReplaceMeasure(eltabex.domain.measure.Measurement, eltabex.domain.measure.Measurement)
			 */
			protected boolean canReplaceMeasure(Measurement oldMsr,
					Measurement newMsr) {
				// Applies the same rule as isValidSmokeQuantity: only a species mass fraction may
				// replace the smoke quantity, whatever oldMsr is.
				return FileOutput.isValidSmokeQuantity(newMsr);
			}

			/* (non-Javadoc)
			 * @see eltabex.domain.measure.MeasurementReplacer#taskReplaceMsr(eltabex.domain.measure.Measurement, eltabex.domain.measure.Measurement)
			 */
			protected Task taskReplaceMsr(Measurement oldMsr,
					Measurement newMsr) {
				return new AReplaceRefTask<Measurement>(oldMsr, newMsr) {
					protected void set(Measurement p1) {
						// Routed through setSmokeQuantity so that applying the task fires the
						// change event.
						setSmokeQuantity(p1);
					}
				};
			}

		}

		/* (non-Javadoc)
		 * @see eltabex.domain.dependencies.IDirectDependent#taskReplaceDep(eltabex.domain.IPyroObject, eltabex.domain.IPyroObject)
		 */
		public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
			// All replacement logic lives in SmokeMsrReplacer. This method and
			// removeInvalidReplacements only wrap a new instance built with the current domain.
			return (new SmokeMsrReplacer(getDomain(), this)).taskReplaceDep(oldObj, newObj);
		}

		/* (non-Javadoc)
		 * @see eltabex.domain.dependencies.IDependent#takeDepSnapshot(eltabex.domain.dependencies.DepSnapshot)
		 */
		public void takeDepSnapshot(DepSnapshot s) {
			// The dependency recorded is on the measurement's source, not on the Measurement
			// itself.
			if (d_smokeQuantity != null)
				s.add(this, d_smokeQuantity.getSource());
		}
	
	}

	// ==========================================================
	// ==========================================================
	
	public static class RadiationTransport extends APyroObject implements Serializable {
		
		static final long serialVersionUID = 1L;
		
		/**
		 * The temperature range is in kelvin, while the default source temperature below is in
		 * Celsius. For example, 900 °C is 1173.15 K, which lies inside the range.
		 */
		public static final UnitDoubleVR TEMPERATURE_RANGE = UnitDoubleVR.above(0.0, SI.KELVIN, true);
		public static final IntVR ANGLE_NUM_RANGE = IntVR.above(0, true);
		public static final IntVR TIME_STEP_RANGE = IntVR.above(1, true);
		public static final IntVR ANGLE_INCREMENT_RANGE = IntVR.above(1, true);
		public static final DoubleVR RADIATIVE_FRACTION_RANGE = DoubleVR.between(0, 1, true, true);

		private boolean d_radiationOn;
		private int d_angleIncrement;
		private boolean d_includeExtraFuelBands;
		private UnitDouble d_constAbsorptionCoef;
		private int d_numPolarAngles;
		private int d_numSolidAngles;
		private UnitDouble d_radCalcPathLen;
		private double d_radiativeLossFraction;
		private UnitDouble d_assumedRadSourceTemp;
		private int d_timeStepInc;
		private boolean d_nonGrayGasAssumption;
		
		/**
		 * The defaults set here fit the range constants above: 5 for the angle increment, 3 for
		 * the time-step increment, 15 polar and 100 solid angles, and a loss fraction of 0.35
		 * within 0 to 1.
		 */
		public RadiationTransport() {
			d_radiationOn = true;
			d_angleIncrement = 5;
			d_includeExtraFuelBands = false;
			// Absorption coefficient in 1/m, defaulting to zero.
			d_constAbsorptionCoef = new UnitDouble(0, SI.METER.pow(-1));
			d_numPolarAngles = 15;
			d_numSolidAngles = 100;
			// Path length starts null, so readers of getRadCalcPathLen must handle a missing
			// value.
			d_radCalcPathLen = null;
			d_radiativeLossFraction = 0.35;
			d_assumedRadSourceTemp = new UnitDouble(900, SI.CELSIUS);
			d_timeStepInc = 3;
			d_nonGrayGasAssumption = false;
		}
		
		public boolean isRadiationOn() {
			return d_radiationOn;
		}
		public void setRadiationOn(boolean flag) {
			d_radiationOn = flag;
			changedEvt();
		}
		
		public int getAngleIncrement() {
			return d_angleIncrement;
		}
		public void setAngleIncrement(int i) {
			d_angleIncrement = i;
			changedEvt();
		}
		
		public boolean isIncludeExtraFuelBands() {
			return d_includeExtraFuelBands;
		}
		public void setIncludeExtraFuelBands(boolean flag) {
			d_includeExtraFuelBands = flag;
			changedEvt();
		}
		
		public UnitDouble getConstAbsorptionCoef() {
			return d_constAbsorptionCoef;
		}
		public void setConstAbsorptionCoef(UnitDouble q) {
			d_constAbsorptionCoef = q;
			changedEvt();
		}
		
		public int getNumPolarAngles() {
			return d_numPolarAngles;
		}
		public void setNumPolarAngles(int i) {
			d_numPolarAngles = i;
			changedEvt();
		}
		
		public int getNumSolidAngles() {
			return d_numSolidAngles;
		}
		public void setNumSolidAngles(int i) {
			d_numSolidAngles = i;
			changedEvt();
		}
		
		public UnitDouble getRadCalcPathLen() {
			return d_radCalcPathLen;
		}
		public void setRadCalcPathLen(UnitDouble q) {
			d_radCalcPathLen = q;
			changedEvt();
		}
		
		public double getRadiativeLossFraction() {
			return d_radiativeLossFraction;
		}
		public void setRadiativeLossFraction(double d) {
			d_radiativeLossFraction = d;
			changedEvt();
		}
		
		public UnitDouble getAssumedRadSourceTemp() {
			return d_assumedRadSourceTemp;
		}
		public void setAssumedRadSourceTemp(UnitDouble q) {
			d_assumedRadSourceTemp = q;
			changedEvt();
		}
		
		public int getTimeStepInc() {
			return d_timeStepInc;
		}
		public void setTimeStepInc(int i) {
			d_timeStepInc = i;
			changedEvt();
		}
		
		public boolean isNonGrayGasAssumption() {
			return d_nonGrayGasAssumption;
		}
		public void setNonGrayGasAssumption(boolean flag) {
			d_nonGrayGasAssumption = flag;
			changedEvt();
		}
		
	}
	
	// ==========================================================
	// ==========================================================
	
	public static class Environment extends APyroObject implements Serializable {
		
		static final long serialVersionUID = 1L;
		
		/**
		 * Relative humidity is stored as a plain percentage from 0 to 100, not as a 0 to 1
		 * fraction. The default is 40.
		 */
		public static final DoubleVR RELATIVE_HUMIDITY_RANGE = DoubleVR.between(0, 100, true, true);
		public static final UnitDoubleVR AMBIENT_PRESSURE_RANGE = UnitDoubleVR.above(0.0, SI.PASCAL, true);
		public static final UnitDoubleVR TEMPERATURE_RANGE = UnitDoubleVR.above(0.0, SI.KELVIN, true);

		private double d_relHumidity;
		private UnitPoint3D d_ambVel;
		private UnitDouble d_ambTemp;
		private UnitDouble d_ambPressure;
		private UnitDouble d_atmLapseRate;
		private UnitPoint3D d_gravityAccel;
		
		public Environment() {
			d_relHumidity = 40;
			SIUS sius = SIUS.getInstance();
			// Units come from the SIUS singleton. Ambient pressure instead names SI.PASCAL
			// directly.
			d_ambVel = new UnitPoint3D(0, 0, 0, sius.getVelocityUnit());
			d_ambTemp = new UnitDouble(20, sius.getTempUnit());
			d_ambPressure = new UnitDouble(101325, SI.PASCAL); // 101325 Pa = 1 atm
			// The atmospheric lapse rate defaults to zero.
			d_atmLapseRate = new UnitDouble(0, sius.getAtmGradUnit());
			// Gravity points along negative z at 9.81 in the acceleration unit, so z is the
			// vertical axis.
			d_gravityAccel = new UnitPoint3D(0, 0, -9.81, sius.getAccelUnit());
		}
	
		public double getRelHumidity() {
			return d_relHumidity;
		}
		public void setRelHumidity(double humidity) {
			d_relHumidity = humidity;
			changedEvt();
		}
		
		public UnitPoint3D getGravityAccel() {
			return d_gravityAccel;
		}
		public void setGravityAccel(UnitPoint3D q) {
			d_gravityAccel = q;
			changedEvt();
		}
	
		public UnitDouble getAmbPressure() {
			return d_ambPressure;
		}
		public void setAmbPressure(UnitDouble q) {
			d_ambPressure = q;
			changedEvt();
		}
		
		public UnitDouble getAmbTemp() {
			return d_ambTemp;
		}
		public void setAmbTemp(UnitDouble q) {
			d_ambTemp = q;
			changedEvt();
		}
		
		/**
		 * Returns the current ambient wind vector.
		 */
		public UnitPoint3D getAmbVel() {
			return d_ambVel;
		}
		/**
		 * Replaces the ambient wind vector with the passed in q.
		 */
		public void setAmbVel(UnitPoint3D q) {
			d_ambVel = q;
			changedEvt();
		}
		
		public UnitDouble getAtmLapseRate() {
			return d_atmLapseRate;
		}
		public void setAtmLapseRate(UnitDouble q) {
			d_atmLapseRate = q;
			changedEvt();
		}
		
	}
	
	// ==========================================================
	// ==========================================================
	
	public static class Calculations extends APyroObject implements Serializable {
		
		static final long serialVersionUID = 1L;
		
		/**
		 * Lower bounds at 0 for the Schmidt and Prandtl numbers and the csmag coefficient. The
		 * setters store values without checking them.
		 */
		public static final DoubleVR SC_RANGE = DoubleVR.above(0.0, false);
		public static final DoubleVR PR_RANGE = DoubleVR.above(0.0, false);
		public static final DoubleVR CSMAG_RANGE = DoubleVR.above(0.0, false);
		
		private boolean d_correctBaroclinicTorque;
		private boolean d_calcDNS;
		private boolean d_calcIsothermal;
		private boolean d_gpFlameExtinction;
		private double d_cflMin;
		private double d_cflMax;
		private double d_vnMin;
		private double d_vnMax;
		private double d_csmag;
		private double d_prandtlNum;
		private double d_schmidtNum;
	
		public Calculations() {
			// Baroclinic torque off by default
			d_correctBaroclinicTorque = false;
			
			// DNS off by default
			d_calcDNS = false;
			
			// Isothermal off by default
			d_calcIsothermal = false;
			
			// GP flame extinction on by default
			d_gpFlameExtinction = true;
			
			// The CFL and von Neumann limits are each stored as a pair of min and max fields. Both
			// pairs default to 0.8 to 1.0.
			d_cflMin = 0.8;
			d_cflMax = 1.0;
			d_vnMin = 0.8;
			d_vnMax = 1.0;
			d_csmag = 0.2;
			d_prandtlNum = 0.5;
			d_schmidtNum = 0.5;
		}
		
		/**
		 * If true, then calculate velocity without using a turbulence model.
		 * This should only be set to true when running a simulation in DNS
		 * mode.
		 */
		public boolean calcDNS() {
			return d_calcDNS;
		}
		public void setCalcDNS(boolean flag) {
			d_calcDNS = flag;
			changedEvt();
		}
		
		public boolean calcIsothermal() {
			return d_calcIsothermal;
		}
		public void setCalcIsothermal(boolean flag) {
			d_calcIsothermal = flag;
			changedEvt();
		}
		
		public boolean getGPFlameExtinction() {
			return d_gpFlameExtinction;
		}
		public void setGPFlameExtinction(boolean flag) {
			d_gpFlameExtinction = flag;
			changedEvt();
		}
		
		/**
		 * A new array is returned on each call, so changing it does not change the stored values.
		 * Index 0 is the minimum and index 1 the maximum.
		 */
		public double[] getCflRange() {
			return new double[] {d_cflMin, d_cflMax};
		}
		/**
		 * Both bounds are stored, then one change event fires. The method does not check that min
		 * is at most max.
		 */
		public void setCflRange(double min, double max) {
			d_cflMin = min;
			d_cflMax = max;
			changedEvt();
		}
		
		public boolean isCorrectBaroclinicTorque() {
			return d_correctBaroclinicTorque;
		}
		public void setCorrectBaroclinicTorque(boolean flag) {
			d_correctBaroclinicTorque = flag;
			changedEvt();
		}

		public double getCsmag() {
			return d_csmag;
		}
		public void setCsmag(double csmag) {
			d_csmag = csmag;
			changedEvt();
		}
		
		public double getPrandtlNum() {
			return d_prandtlNum;
		}
		public void setPrandtlNum(double prandtlNum) {
			d_prandtlNum = prandtlNum;
			changedEvt();
		}
		
		public double getSchmidtNum() {
			return d_schmidtNum;
		}
		public void setSchmidtNum(double schmidtNum) {
			d_schmidtNum = schmidtNum;
			changedEvt();
		}
		
		/**
		 * Same layout as getCflRange: a fresh array, with the minimum first and the maximum
		 * second.
		 */
		public double[] getVnRange() {
			return new double[] {d_vnMin, d_vnMax};
		}
		/**
		 * One change event covers both bounds. Their order is not validated.
		 */
		public void setVnRange(double min, double max) {
			d_vnMin = min;
			d_vnMax = max;
			changedEvt();
		}
		
	}
	
	// ==========================================================
	// ==========================================================
	
	public static class Time extends APyroObject implements Serializable {

		static final long serialVersionUID = 1L;
		
		/**
		 * The two time ranges share a unit and a lower bound of 0 and differ only in the boolean
		 * flag passed to above.
		 */
		public static final UnitDoubleVR TIME_RANGE = UnitDoubleVR.above(0.0, SIUS.getInstance().getTimeUnit(), true);
		public static final UnitDoubleVR TIME_STEP_RANGE = UnitDoubleVR.above(0.0, SIUS.getInstance().getTimeUnit(), false);
		public static final IntVR WALL_INC_RANGE = IntVR.above(1, true);
		
		private UnitDouble d_startTime;
		private UnitDouble d_stopTime;
		/**
		 * The initial time step starts null, while start and stop times always get values in the
		 * constructor.
		 */
		private UnitDouble d_dt = null;
		private int d_wallIncrement;
		
		public Time() {
			// Defaults run from 0 to 10 seconds. setStartTime and setStopTime do not check that
			// start comes before stop.
			d_startTime = new UnitDouble(0, SI.SECOND);
			d_stopTime = new UnitDouble(10.0, SI.SECOND);
			// The wall increment defaults to 2, inside WALL_INC_RANGE.
			d_wallIncrement = 2;
		}
		
		public int getWallIncrement() {
			return d_wallIncrement;
		}
		public void setWallIncrement(int i) {
			d_wallIncrement = i;
			changedEvt();
		}
		
		public UnitDouble getStartTime() {
			return d_startTime;
		}
		public void setStartTime(UnitDouble q) {
			d_startTime = q;
			changedEvt();
		}
		
		public UnitDouble getStopTime() {
			return d_stopTime;
		}
		public void setStopTime(UnitDouble q) {
			d_stopTime = q;
			changedEvt();
		}
	
		public UnitDouble getInitTimeStep() {
			return d_dt;
		}
		/**
		 * Stores q as given, null included, and fires the change event.
		 */
		public void setInitTimeStep(UnitDouble q) {
			d_dt = q;
			changedEvt();
		}
		
	}

}
