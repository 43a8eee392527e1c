/*
 * Reads saved models from a stream and upgrades older file formats to the current object model
 * while they load. The constructor reads a format header and parses the version number from it.
 * readModel then sets up version-specific tables, deserializes the root Serialized object and
 * applies repairs after the read. During the read, resolveClass maps stored class names to older
 * classes for older files. resolveObject swaps, converts or records each object as it arrives, and
 * fills the fields that readModel uses afterwards. Several upgrade steps show warning dialogs on
 * the application's active frame.
 */
package eltabex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.Serialized;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.StaticMsr;
import eltabex.domain.output.AMsrStat;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.gui.ReplaceDlg;
import eltabex.legacy.v22.domain.measure.ObjectMeasurement;
import eltabex.legacy.v26.domain.output.AMeasurementStat;
import eltabex.legacy.v26.domain.output.GasMeasurementStat;
import eltabex.legacy.v26.domain.output.SolidMeasurementStat;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.util.Lists;
import melvotra.util.PtrHasher;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theHashSet;
import melvotra.util.theLinkedHashSet;

/**
 * The version is set once in the constructor and checked by every hook. The pre-version fields
 * stay null unless the branch for their version allocates them.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {

    /**
     * Only the length of this header is used when reading. The constructor reads that many bytes
     * and parses the characters from index 3 onward as the version.
     */
    public static final byte[] FORMAT_CODE = {'P', 'S', 'M', '0', '0', '2', '8'};
    /**
     * Parsed from the header, for example 28 when the header ends in "0028". Every upgrade step
     * compares against this value.
     */
    private int d_version;
    private final WarningReport<Warning> d_warnings =
                new WarningReport<>(Warning.class, Warning.getWarningInfoTypes(),
                        Warning.getWarningInfoDescriptions(), 0);
    /**
     * Built only for files below version 23. It maps a stored measurement description to the
     * current static measurement, and resolveObject uses it during readObject.
     */
    private Map<String, StaticMsr> d_pre23MsrMap = null;
    /**
     * Allocated by readModel for files below version 26 before readObject runs, because
     * resolveObject adds to these lists during deserialization.
     */
    private List<ISignalSource> d_pre26SignalSources = null;
    private List<ISignalSink> d_pre26SignalSinks = null;
    /**
     * Stays null until fixPre27UniqueMap collects entries. readModel shows the dialog only when
     * this is non-null.
     */
    private List<INamed> d_pre27InvalidNamedObjs = null;

    public EltaBexObjectInputStream(InputStream in) throws IOException {
        // super(in) consumes the serialization stream header, so the format code must follow it in
        // the stream and is read here as raw bytes.
        super(in);
        byte[] formatCode = new byte[FORMAT_CODE.length];
        this.read(formatCode);
        String code = new String(formatCode);
        // The first three characters are dropped and the rest is parsed: "PSM0028" gives "0028",
        // which gives 28. A non-numeric tail makes parseInt throw NumberFormatException from the
        // constructor.
        String version = code.substring(3);
        d_version = Integer.parseInt(version);
        // Without this, resolveObject would never be called and none of the per-object upgrades
        // would run.
        enableResolveObject(true);
    }

    /**
     * True for 21 and above, the same lower bound that readModel enforces with an IOException.
     */
    public boolean canOpenVersion() {
        return (d_version >= Integer.parseInt("21"));
    }
    
    public int getVersion()
    {
        return d_version;
    }

    /**
     * The steps run in a fixed order. Tables are prepared before readObject because the hooks use
     * them mid-read. Repairs that need the whole graph run after the read, and the surface fix
     * runs last for every version.
     */
    public Serialized readModel() throws IOException, ClassNotFoundException {

        System.out.println("loading model (v " +d_version +")");
        
        if (d_version < 21)
            throw new IOException(
                    "[" + getClass().getName() + "] Unsupported model version.");

        // The description map must exist before readObject, since resolveObject looks up old
        // measurements in it while the read is in progress.
        if (d_version < 23)
            constructPre23MsrMap();
        
        if (d_version < 26)
        {
            d_pre26SignalSources = new ArrayList<>();
            d_pre26SignalSinks = new ArrayList<>();
        }

        // resolveClass and resolveObject run for every nested object during this single call. The
        // root must be a Serialized or the cast throws ClassCastException.
        Serialized result = (Serialized)readObject();
        
        // Version 21 gets the clock replacement and version 22 gets the gas measurer replacement.
        // Files at version 23 and above skip both.
        if (d_version < 22)
            handlePre22Update(result);
        else if (d_version == 22)
            handleV22Update(result);
        
        if (d_version < 25)
        {
            // Contours are rewritten whether or not this returns true. The dialog appears only
            // when a flux measurement ID was seen.
            if (updatePre25ISOF(result.isosurfaces))
            {
                String dlgTitle = Intl.__("Isosurface Conversion Warning");
                String msg = Intl.__("Mass flux isosurface for extra species detected.\n");
                msg += Intl.__("This value was stored with an incorrect unit type.\n");
                msg += Intl.__("Please verify correct isosurface conversion.");
                
                JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(), msg, dlgTitle, JOptionPane.WARNING_MESSAGE);
            }
        }
        if (d_version < 26)
            fixPre26SourceSinkRefs();

        if (d_pre27InvalidNamedObjs != null)
        {
            // warn user that objects were out of sync with their internal managers
            String objString = "";
            assert !d_pre27InvalidNamedObjs.isEmpty(); // this field should not be allocated unless objects were added to it
            // Each name goes on its own line, indented by eight spaces.
            for (int i = 0; i < d_pre27InvalidNamedObjs.size(); ++i)
                objString += "        " + d_pre27InvalidNamedObjs.get(i).getName() + "\n";

            String dlgTitle = Intl.__("Objects Out of Sync");
            String msg = String.format(
                    Intl.__("EltaBex detected that the following objects were out of sync with%ntheir internal managers and were fixed:\n%s"),
                    objString);
            msg += Intl.__("If you have any questions, please contact Acme Simulation\ntechnical support via email at support@acmesim.example.");

            JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(), msg, dlgTitle, JOptionPane.WARNING_MESSAGE);
        }

        if (d_version < 28)
        {
            // Deprecated quantities are removed first, so the file-output conversion receives the
            // measurement collection after that removal.
            removeV28DeprecatedQuantities(result);
            result.simParams.getFileOutput().convertPre28SpecToQuantity(result.measurements);
        }

        fixSurfRefs(result);

        return result;
    }

    /**
     * Walks every face of every obstruction. A non-null surface is replaced by the instance that
     * surfmgr holds under the same name, so faces share the manager's object. Null faces are
     * skipped. The count of replaced references goes to stderr.
     */
    private void fixSurfRefs(Serialized model)
    {
        int numChanged = 0;
        for (FDSObject obj : model.obstructions.toCollection())
        {
            for (int f = 0; f < obj.getNumFaces(); ++f)
            {
                Surface surf = obj.getSurface(f);
                if (surf != null)
                {
                    Surface real = model.surfmgr.get(surf.getName());
                    // This is an identity comparison, so a face holding a distinct object with the
                    // same name is still replaced.
                    if (surf != real)
                    {
                        obj.setSurface(f, real);
                        numChanged++;
                    }
                }
            }
        }
        if (numChanged > 0)
            System.err.println("Fixed " + numChanged + " invalid surface references.");
    }

    /**
     * Replaces every device that Clock.isClock accepts with the shared Clock.INSTANCE, one
     * replacement per removed clock.
     */
    private void handlePre22Update(Serialized model) {
        new PyroMod(model);
        List<IDevice> oldClocks = new ArrayList<>();
        for (IDevice dev : model.devices)
        {
            if (Clock.isClock(dev))
                oldClocks.add(dev);
        }
        // The list holds one Clock.INSTANCE entry per old clock and is passed to taskRemoveAll
        // alongside the removed list.
        List<IDevice> newClocks = Lists.filled(oldClocks.size(),
                                               Clock.INSTANCE);
        model.devices.taskRemoveAll(oldClocks, newClocks).run();
        model.setDomain(null);
    }

    /**
     * Solid point measurers whose measurement type is GAS become GasPointMeasurers with the same
     * name, measurement and location. Other solid measurers are left as they are.
     */
    private void handleV22Update(Serialized model)
    {
        new PyroMod(model);
        List<SolidPointMeasurer> gasMeasurers = new ArrayList<>();
        List<GasPointMeasurer> gasReplacements = new ArrayList<>();
        for (SolidPointMeasurer m :
             model.devices.toCollection(SolidPointMeasurer.class))
        {
            if (m.getMeasurement().getType() == Measurement.GAS)
            {
                gasMeasurers.add(m);
                // Both lists grow in the same iteration, so the replacement at index i corresponds
                // to the removed measurer at index i.
                gasReplacements.add(new GasPointMeasurer(
                        m.getName(), m.getMeasurement(), m.getLocation()));
            }
        }
        model.devices.taskRemoveAll(gasMeasurers, gasReplacements).run();
        model.setDomain(null);
    }

    /**
     * Keys pass through Intl.__ while resolveObject looks up msr.getDescription() verbatim. A key
     * therefore matches only when the stored description equals what Intl.__ returns here. Several
     * quantities have two keys, such as "Oxygen Concentration" and "Oxygen", which lead to the
     * same measurement.
     */
    private void constructPre23MsrMap()
    {
        d_pre23MsrMap = new HashMap<>();
        addPre23Msr(Intl.__("Absorption Coefficient"), Measurements.ABSORPTION_COEFFICIENT);

        addPre23Msr(Intl.__("Carbon Dioxide Concentration"), Measurements.CARBON_DIOXIDE);
        addPre23Msr(Intl.__("Carbon Dioxide"), Measurements.CARBON_DIOXIDE);

        addPre23Msr(Intl.__("Carbon Monoxide Concentration"), Measurements.CARBON_MONOXIDE);
        addPre23Msr(Intl.__("Carbon Monoxide"), Measurements.CARBON_MONOXIDE);

        addPre23Msr(Intl.__("Density"), Measurements.DENSITY);
        addPre23Msr(Intl.__("Divergence"), Measurements.DIVERGENCE);
        addPre23Msr(Intl.__("Extinction Coefficient"), Measurements.EXTINCTION_COEFFICIENT);

        addPre23Msr(Intl.__("Fuel Concentration"), Measurements.FUEL);
        addPre23Msr(Intl.__("Fuel"), Measurements.FUEL);

        addPre23Msr(Intl.__("H"), Measurements.H);
        addPre23Msr(Intl.__("Heat Release Rate per Unit Volume"), Measurements.HRRPUV);

        addPre23Msr(Intl.__("Hydrogen Concentration"), Measurements.HYDROGEN);
        addPre23Msr(Intl.__("Hydrogen"), Measurements.HYDROGEN);

        addPre23Msr(Intl.__("Mixture Fraction"), Measurements.MIXTURE_FRACTION);

        addPre23Msr(Intl.__("Nitrogen Concentration"), Measurements.NITROGEN);
        addPre23Msr(Intl.__("Nitrogen"), Measurements.NITROGEN);

        addPre23Msr(Intl.__("Other Concentration"), Measurements.OTHER);

        addPre23Msr(Intl.__("Oxygen Concentration"), Measurements.OXYGEN);
        addPre23Msr(Intl.__("Oxygen"), Measurements.OXYGEN);

        addPre23Msr(Intl.__("Oxygen Mass Fraction"), Measurements. OXYGEN_MASS_FRACTION);

        addPre23Msr(Intl.__("Pressure"), Measurements.PRESSURE);
        addPre23Msr(Intl.__("Radiant Intensity"), Measurements.RADIANT_INTENSITY);

        addPre23Msr(Intl.__("Soot Concentration"), Measurements.SOOT);
        addPre23Msr(Intl.__("Soot"), Measurements.SOOT);
        addPre23Msr(Intl.__("Soot Volume Fraction"), Measurements.SOOT_VOLUME_FRACTION);
        addPre23Msr(Intl.__("Soot Density"), Measurements.SOOT_DENSITY);

        addPre23Msr(Intl.__("Temperature"), Measurements.TEMPERATURE);
        addPre23Msr(Intl.__("Thermocouple"), Measurements.THERMOCOUPLE);

        addPre23Msr(Intl.__("U-Velocity"), Measurements.U_VELOCITY);
        addPre23Msr(Intl.__("V-Velocity"), Measurements.V_VELOCITY);
        addPre23Msr(Intl.__("W-Velocity"), Measurements.W_VELOCITY);
        addPre23Msr(Intl.__("Velocity"), Measurements.VELOCITY);

        addPre23Msr(Intl.__("Viscosity"), Measurements.VISCOSITY);
        addPre23Msr(Intl.__("Visibility"), Measurements.VISIBILITY);

        addPre23Msr(Intl.__("Water Vapor"), Measurements.WATER_VAPOR);

        addPre23Msr(Intl.__("Adiabatic Surface Temperature"),
                    Measurements.ADIABATIC_SURFACE_TEMPERATURE);
        addPre23Msr(Intl.__("Back Wall Temperature"),
                    Measurements.BACK_WALL_TEMPERATURE);
        addPre23Msr(Intl.__("Burning Rate"), Measurements.BURNING_RATE);
        addPre23Msr(Intl.__("Convective Flux"), Measurements.CONVECTIVE_FLUX);
        addPre23Msr(Intl.__("Gas Temperature"), Measurements.GAS_TEMPERATURE);
        addPre23Msr(Intl.__("Gauge Heat Flux"), Measurements.GAUGE_HEAT_FLUX);
        addPre23Msr(Intl.__("Heat Flux"), Measurements.HEAT_FLUX);
        addPre23Msr(Intl.__("Heat Transfer Coefficient"),
                    Measurements.HEAT_TRANSFER_COEFFICIENT);
        addPre23Msr(Intl.__("Incident Heat Flux"),
                    Measurements.INCIDENT_HEAT_FLUX);
        addPre23Msr(Intl.__("Inside Wall Temperature"),
                    Measurements.INSIDE_WALL_TEMPERATURE);
        addPre23Msr(Intl.__("Mass Loss"), Measurements.MASS_LOSS);
        addPre23Msr(Intl.__("Normal Velocity"), Measurements.NORMAL_VELOCITY);
        addPre23Msr(Intl.__("Pressure Coefficient"),
                    Measurements.PRESSURE_COEFFICIENT);
        addPre23Msr(Intl.__("Radiative Flux"), Measurements.RADIATIVE_FLUX);
        addPre23Msr(Intl.__("Radiometer"), Measurements.RADIOMETER);
        addPre23Msr(Intl.__("Wall Temperature"), Measurements.WALL_TEMPERATURE);
        addPre23Msr(Intl.__("Wall Thickness"), Measurements.WALL_THICKNESS);

        addPre23Msr(Intl.__("Heat Flow"), Measurements.HEAT_FLOW);
        addPre23Msr(Intl.__("Heat Release Rate"), Measurements.HRR);
        addPre23Msr(Intl.__("Mass Flow"), Measurements.MASS_FLOW);
        addPre23Msr(Intl.__("Volume Flow"), Measurements.VOLUME_FLOW);

        addPre23Msr(Intl.__("Layer Height"), Measurements.LAYER_HEIGHT);
        addPre23Msr(Intl.__("Lower Temperature"),
                    Measurements.LOWER_TEMPERATURE);
        addPre23Msr(Intl.__("Path Obscuration"),
                    Measurements.PATH_OBSCURATION);
        addPre23Msr(Intl.__("Upper Temperature"),
                    Measurements.UPPER_TEMPERATURE);

        // These two entries take their static measurements from device classes rather than from
        // Measurements.
        addPre23Msr(Intl.__("Time"), Clock.TIME);

        addPre23Msr(Intl.__("Aspiration"), Aspirator.ASPIRATION);
    }

    private void addPre23Msr(String description, StaticMsr msr)
    {
        d_pre23MsrMap.put(description, msr);
    }
    
    /**
     * For each isosurface whose measurement source is an ExSpec and that has contours, every
     * contour is rebuilt through SIUS.newud. Each keeps its numeric value but takes the
     * measurement's current unit type, so 0.5 stays 0.5 under the new unit. Isosurfaces without
     * contours are untouched and cannot set the flag.
     */
    private boolean updatePre25ISOF(IsosurfaceMgr isofMgr)
    {
        boolean hasFlux = false;
        for (Isosurface isof : isofMgr)
        {
            Measurement msr = isof.getMeasurement();
            if (msr.getSource() instanceof ExSpec)
            {
                int unitType = msr.getUnitType();
                if ((isof.getContours().size() > 0))
                {
                    int msrID = msr.getID();
                    // Measurement IDs 2, 3 or 4 set the flag, and once set it stays true for the
                    // rest of the loop.
                    hasFlux |= (msrID == 2
                             || msrID == 3
                             || msrID == 4);
                    
                    List<UnitDouble> currContours = isof.getContours();
                    List<UnitDouble> correctContours = new ArrayList<>();
                    for (UnitDouble currCont : currContours)
                    {
                        UnitDouble correctCont = SIUS.newud(currCont.getValueNoUnit(), unitType);
                        correctContours.add(correctCont);
                    }
                    isof.setContours(correctContours);
                }
            }
        }
        return hasFlux;
    }
    
    private void fixPre26SourceSinkRefs()
    {
        // note: it does not appear that signals were ever represented correctly by a model
        //       before v26, so we can assume a 1-1 relation between signal source's and their outPins
        //       as well as signal sinks and their inPins.
        assert (d_pre26SignalSinks != null && d_pre26SignalSources != null);

        // Sinks whose input pin is null are skipped.
        for (ISignalSink sink : d_pre26SignalSinks)
        {
            // fix sink ref for input pins
            IInPin inPin = sink.getInputPin();
            if (inPin != null)
                inPin.setSink(sink);
        }

        // Every output pin of a source is pointed back at that source, with no limit on the number
        // of pins.
        for (ISignalSource source : d_pre26SignalSources)
        {
            // fix source ref for output pins
            for (IOutPin outPin : source.getOutputPins())
                outPin.setSource(source);
        }
    }

    /**
     * Each old stat expands into one new stat per grid it covers. A stat "T" over grids A and B
     * becomes "T_A" and "T_B", while over A alone it stays "T".
     */
    private void updatePre27Stats(StatisticMgr stats)
    {
        // this must convert any stats that are saved in a specific grid to be simulation wide

        // copy all the stats and clear the stat mgr
        List<AMeasurementStat> oldStats = new ArrayList<>(stats.toCollection(AMeasurementStat.class));
        // The old stats are copied into a list first because clearing the manager removes them, so
        // afterwards only converted stats remain.
        stats.taskClear().run();

        for (AMeasurementStat oldStat : oldStats)
        {
             // don't rename if this stat only applies to one grid
            boolean renameStats = (oldStat.getGrids().size() > 1) ? true : false;

            // The ids are converted once per old stat, and the same collection is passed to every
            // grid's new stat.
            Collection<Integer> newStats = convertPre27Stats(oldStat.getStats());

            for (Grid g : oldStat.getGrids())
            {
                // grid name goes after stat name
                String newStatName = oldStat.getName();
                if (renameStats)
                    newStatName += "_" + g.getName();

                AMsrStat newStat = null;
                if (oldStat instanceof GasMeasurementStat)
                {
                    GasMeasurementStat gasOldStat = (GasMeasurementStat) oldStat;
                    // new gas volume geom for this grid's AABox
                    UnitAABox stackBoundingBox = new UnitAABox(g.getMinPoint(), g.getMaxPoint());
                    newStat = new GasMsrStat(newStatName, gasOldStat.getMeasurement(), new GasMsrStat.VolumeGeom(stackBoundingBox),
                                             newStats);
                }
                else // solid stat
                {
                    // Any stat that is not a GasMeasurementStat is cast as a solid stat.
                    SolidMeasurementStat solidOldStat = (SolidMeasurementStat) oldStat;
                    newStat = new SolidMsrStat(newStatName, solidOldStat.getMeasurement(), g,
                                               solidOldStat.getSurfaces(), newStats);
                }

                stats.taskMakeUnique(newStat).run();
                stats.taskAdd(newStat).run();
            }
        }
    }

    /**
     * Maps old ids 0, 1 and 2 to the single-bit values 1<<16, 1<<17 and 1<<18. Any other id is
     * dropped, so {0, 2, 5} gives [65536, 262144]. Output order follows the set's iteration order.
     */
    private Collection<Integer> convertPre27Stats(Set<Integer> oldStats)
    {
        Collection<Integer> newStats = new ArrayList<>(oldStats.size());
        for (Integer stat : oldStats)
        {
            // map old statistic ids to the new flag values
            switch (stat)
            {
                case 0:
                    newStats.add(65536);
                    break;
                case 1:
                    newStats.add(131072);
                    break;
                case 2:
                    newStats.add(262144);
                    break;
                default:
                    break;
            }
        }

        return newStats;
    }

    private void fixPre27UniqueMap(APyroUniqueMap<? extends INamed> map)
    {
        // if isosurfaces are not synched correctly, that's okay since we convert their mgr later.
        if (map instanceof eltabex.legacy.v28.domain.output.IsosurfaceMgr)
            return;

        // Entries returned by synchronize are collected so readModel can list them by name after
        // the read.
        List<?> unfixables = map.synchronize();
        if (!unfixables.isEmpty())
        {
            // lazily allocate the list of objects that need to be fixed
            if (d_pre27InvalidNamedObjs == null)
                d_pre27InvalidNamedObjs = new ArrayList<>();
            // The entries are cast to INamed on the basis that the map's element type is bounded
            // by INamed.
            d_pre27InvalidNamedObjs.addAll((Collection<? extends INamed>) unfixables);
        }
    }

    /// Removes all deprecated Quantities per version 5.2.
    private void removeV28DeprecatedQuantities(Serialized model)
    {
        PyroMod pyroMod = new PyroMod(model);
        // The reverse dependency snapshot is taken before removal so that dependents of the
        // removed quantity can still be found afterwards.
        DepSnapshot oldRadiometerDeps = pyroMod.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);

        List<Measurement> toRemove = new ArrayList<>();
        toRemove.add(model.measurements.getExisting(Measurements.RADIANT_INTENSITY));
        model.measurements.taskRemoveAll(toRemove, null).run();

        // The remaining measurements are captured after removal, so the removed quantity is never
        // offered as its own replacement.
        Collection<Measurement> remsList = new ArrayList<>(model.measurements.toCollection());
        for (Measurement removed : toRemove)
        {
            Set<IDirectDependent> dependents = oldRadiometerDeps.getDependents(removed.getSource());
            if (!dependents.isEmpty())
            {
                Set<Measurement> invalidReplacements = new theLinkedHashSet<>(new PtrHasher());
                // Null is added first so removal stays a candidate. Each dependent then prunes
                // replacements it cannot accept, and the assert checks that at least one candidate
                // survives.
                invalidReplacements.add(null);
                invalidReplacements.addAll(remsList);
                for (IDirectDependent dep : dependents)
                    dep.removeInvalidReplacements(removed, invalidReplacements);
                assert (invalidReplacements.size() >= 1) : "Every dependent must at least support replacing a quantity with null.";
                ReplaceDlg<Measurement, Measurements> dlg = new ReplaceDlg<>(
                        Intl.__("Old Quantity in Use"),
                        String.format(Intl.__("In FDS version 5.2, the quantity, %s, was removed.  Because this quantity is currently in use, EltaBex must remove or replace references to it."), removed.getDescription()),
                        removed,
                        model.measurements,
                        invalidReplacements,
                        null, // removeable
                        1);
                dlg.doModal();
                // The replacer chosen in the dialog, which may be null, is applied to every
                // dependent of the removed quantity.
                Measurement newMsr = dlg.getReplacer();
                for (IDirectDependent dep : dependents)
                    dep.taskReplaceDep(removed, newMsr).run();
            }
        }
        model.setDomain(null);

        // Delete Isosurfaces that use particle measurements.
        Set<Measurement> invalidMeasurements = new theHashSet<>(new PtrHasher());
        // Collects each particle's MSR_MPUV measurement as it exists in the model's measurement
        // collection.
        for (Particle particle : model.particles)
        {
            Measurement msr = model.measurements.getExisting(particle.getMeasurement(Particle.MSR_MPUV));
            invalidMeasurements.add(msr);
        }

        List<Isosurface> toRemoveIsos = new ArrayList<>(model.isosurfaces.size());

        for (Isosurface isos : model.isosurfaces)
        {
            if (invalidMeasurements.contains(isos.getMeasurement()))
                toRemoveIsos.add(isos);
        }
        // The isosurfaces are removed and the dialog is shown only when at least one isosurface
        // matched.
        if (!toRemoveIsos.isEmpty())
        {
            model.isosurfaces.taskRemoveAll(toRemoveIsos, null).run();
            String title = Intl.__("Invalid Isosurfaces");
            String msg = Intl.__("Starting with FDS version 5.2, Isosurfaces can no longer output particle quantities.\nRelevant Isosurfaces have been removed.");
            JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
                                          msg, title,
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    /// Converts a legacy isosurface manager to the current one.
    /// This is currently just a copy.
    private IsosurfaceMgr convertPre28IsofMgr(eltabex.legacy.v28.domain.output.IsosurfaceMgr old)
    {
        // Each old isosurface becomes a new Isosurface with the same measurement and contours,
        // added in iteration order. resolveObject returns this manager in place of the old one.
        IsosurfaceMgr isofMgr = new IsosurfaceMgr();
        for (eltabex.legacy.v28.domain.output.Isosurface oldIsos : old)
            isofMgr.taskAdd(new Isosurface(oldIsos.getMeasurement(), oldIsos.getContours())).run();
        return isofMgr;
    }

    @SuppressWarnings("rawtypes")
	@Override
    protected Class resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
    {
        // For example, a version-24 file that names eltabex.domain.output.GasMeasurementStat
        // resolves to the imported GasMeasurementStat, while a version-28 file gets the default
        // resolution.
        String className = desc.getName();
        Class cls = null;

        if (d_version < 23)
        {
            if (className.equals("eltabex.domain.measure.Measurement"))
                cls = eltabex.legacy.v22.domain.measure.Measurement.class;
            else if (className.equals("eltabex.domain.measure.ObjectMeasurement"))
                cls = ObjectMeasurement.class;
        }
        if (d_version < 27)
        {
            if (className.equals("eltabex.domain.output.AMeasurementStat"))
                cls = AMeasurementStat.class;
            else if (className.equals("eltabex.domain.output.GasMeasurementStat"))
                cls = GasMeasurementStat.class;
            else if (className.equals("eltabex.domain.output.SolidMeasurementStat"))
                cls = SolidMeasurementStat.class;
        }

        if (d_version < 28)
        {
            if (className.equals("eltabex.domain.output.Isosurface"))
                cls = eltabex.legacy.v28.domain.output.Isosurface.class;
            else if (className.equals("eltabex.domain.output.IsosurfaceMgr"))
                cls = eltabex.legacy.v28.domain.output.IsosurfaceMgr.class;
        }
        // Names that match no remap, and every name in files at version 28 and above, use the
        // default resolution.
        if (cls == null)
            cls = super.resolveClass(desc);

        return cls;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    protected Object resolveObject(Object anObj) {

        // The checks run in sequence on result, so a later check sees any object that an earlier
        // branch substituted. The returned value takes the object's place in the graph.
        Object result = anObj;
        
        if (d_version < 23)
        {
            if (result instanceof ObjectMeasurement)
            {
                ObjectMeasurement ref = (ObjectMeasurement)result;
                // The reference is replaced by whatever its source returns for the stored ID.
                result = ref.getSource().getMeasurement(ref.getID());
            }
            else if (result instanceof eltabex.legacy.v22.domain.measure.Measurement)
            {
                eltabex.legacy.v22.domain.measure.Measurement msr = (eltabex.legacy.v22.domain.measure.Measurement)result;
                // An unknown description yields null, which the assert below checks for.
                result = d_pre23MsrMap.get(msr.getDescription());
                assert (result != null);
            }
            // Set of measurements
            else if (result instanceof Set)
            {
                Set currSet = (Set)result;
                // Only the first element is tested and empty sets are skipped. A matching set is
                // cleared and refilled, so every element is re-inserted under its current hash.
                if (!currSet.isEmpty() && currSet.iterator().next() instanceof Measurement)
                {
                    ArrayList currVals = new ArrayList(currSet);
                    currSet.clear();
                    currSet.addAll(currVals);
                }
            }
            // deal with a map whose key is a Measurement
            else if (result instanceof Map)
            {
                Map currMap = (Map)result;
                if (!currMap.isEmpty() && currMap.keySet().iterator().next() instanceof Measurement)
                {
                    // The entries are copied out before clear() and then put back, so each key is
                    // placed again by its current hash. Empty maps are skipped.
                    ArrayList currVals = new ArrayList(currMap.entrySet());
                    currMap.clear();
                    for (Iterator iter = currVals.iterator(); iter.hasNext(); )
                    {
                        Map.Entry entry = (Map.Entry)iter.next();
                        currMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        if (d_version < 26)
        {
            // Every object in the graph is checked, not just the root. An object that is both a
            // source and a sink goes into both lists.
            if (result instanceof ISignalSource)
                d_pre26SignalSources.add((ISignalSource)result);
            if (result instanceof ISignalSink)
                d_pre26SignalSinks.add((ISignalSink)result);
        }

        if (d_version < 27)
        {
            // Stats are converted in place, and unique maps are synchronized. An object that is
            // both gets the stats conversion first.
            if (result instanceof StatisticMgr)
                updatePre27Stats((StatisticMgr)result);
            if (result instanceof APyroUniqueMap)
                fixPre27UniqueMap((APyroUniqueMap <? extends INamed>)result);
        }

        if (d_version < 28)
        {
            // The converted manager replaces the old one, so the object that refers to it receives
            // the new type.
            if (result instanceof eltabex.legacy.v28.domain.output.IsosurfaceMgr)
                result = convertPre28IsofMgr((eltabex.legacy.v28.domain.output.IsosurfaceMgr) result);
        }

        return result;
    }
}
