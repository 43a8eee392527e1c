package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Base of objects that events switch on and off.
 */
public abstract class ActivatableObject extends ADomainObject implements Activatable, Cloneable {
  static final long serialVersionUID = 1L;
  private boolean[] d_anyHeatDetector = new boolean[2];
  private TimeActivationEventList d_timeEvents = new TimeActivationEventList();
  private HeatActivationEventList d_heatEvents = new HeatActivationEventList();
  private transient Set<PyroMod> d_domains;

  public boolean getCanBeTriggeredByAnyHeatDetector(int action) { return d_anyHeatDetector[action]; }

  public Object getEventsOfType(int type) {
    return type == 0 ? d_timeEvents : type == 1 ? d_heatEvents : null;
  }

  /** The models this object belongs to. */
  public Collection<PyroMod> getDomains() {
    if (d_domains == null) { d_domains = new HashSet<PyroMod>(); }
    return d_domains;
  }

  /**
   * Fills what a file of an older version did not store.
   */
  protected void fixSerializable() {
    if (d_anyHeatDetector == null) { d_anyHeatDetector = new boolean[2]; }
    if (d_timeEvents == null) { d_timeEvents = new TimeActivationEventList(); }
    if (d_heatEvents == null) { d_heatEvents = new HeatActivationEventList(); }
  }

  /**
   * Record keys of the actions of an event type; none by default.
   */
  public Map getEventInputRecordMap(int eventType) { return new TreeMap(); }

  /**
   * One copy of rec per time event, with the event's time under the key of its action.
   */
  protected Collection<FDSInputRecord> getEventInputRecords(FDSInputRecord rec) {
    List<FDSInputRecord> recs = new ArrayList<FDSInputRecord>();
    Map keys = getEventInputRecordMap(0);
    for (TimeActivationEvent event : d_timeEvents.getAllEvents()) {
      FDSInputRecord copy = new FDSInputRecord();
      copy.setType(rec.getType());
      for (String key : rec.getKeys()) { copy.setValue(key, rec.getValue(key)); }
      double t = ((UnitDouble) event.getCriteria()).getValue(SI.SECOND);
      copy.setValue((String) keys.get(Integer.valueOf(event.getAction())), Double.valueOf(t));
      recs.add(copy);
    }
    return recs;
  }

  /**
   * The copy gets its own heat detector flags and event lists.
   */
  public Object clone() {
    try {
      ActivatableObject copy = (ActivatableObject) super.clone();
      copy.d_anyHeatDetector = d_anyHeatDetector.clone();
      copy.d_timeEvents = new TimeActivationEventList();
      copy.d_timeEvents.getAllEvents().addAll(d_timeEvents.getAllEvents());
      copy.d_heatEvents = new HeatActivationEventList();
      copy.d_heatEvents.getAllEvents().addAll(d_heatEvents.getAllEvents());
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public boolean equals(Object o) {
    if (!(o instanceof ActivatableObject)) { return false; }
    ActivatableObject a = (ActivatableObject) o;
    return Arrays.equals(d_anyHeatDetector, a.d_anyHeatDetector)
        && d_timeEvents.getAllEvents().equals(a.d_timeEvents.getAllEvents())
        && d_heatEvents.getAllEvents().equals(a.d_heatEvents.getAllEvents());
  }

  public int hashCode() { return Arrays.hashCode(d_anyHeatDetector); }
}
