/*
 * Presents the simulation model held by a PyroMod as a Swing tree. The mediator is the root, with
 * six fixed rows for meshes, reactions, materials, surfaces, devices and obstructions, and the
 * obstruction row holds composites that can contain further composites. Children of the surface,
 * material, reaction and device managers are served by index through lazily built sort caches,
 * which update drops whenever it sees additions, removals, order changes or a model change. update
 * turns a batch of model events into insertion, node-change and structure-change notifications for
 * the registered listeners, using pathForObject for each path and getIndexOfChild for each index.
 * Renames and drag-and-drop reorders are not applied here; they are handed to the mediator's task
 * manager as named tasks.
 */
package eltabex.treeview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.MgrSortCache;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.ReorderObjectsTask;

import melvotra.gui.IDnDTreeModel;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.PtrHasher;
import melvotra.util.SortCache;
import melvotra.util.Task;
import melvotra.util.TaskManager;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;
import melvotra.util.theUtil;

/**
 * Every node is a live domain object: the mediator as root, its managers and lists as rows, and
 * their members as children. The model keeps no copies of nodes and answers each query from
 * current state, apart from the four index caches.
 */
public class PyroTreeModel implements IDnDTreeModel {

  /**
   * Fixed positions of the root's rows. getChild maps each constant to a container and
   * getIndexOfChild maps back, so the two must change together, and NUM_ROWS must equal the number
   * of rows because getChildCount returns it for the root.
   */
  public static final int ROW_GRIDS   = 0;
  public static final int ROW_REACS   = 1;
  public static final int ROW_MATS    = 2;
  public static final int ROW_SURFS   = 3;
  public static final int ROW_DEVICES = 4;
  public static final int ROW_OBSTR   = 5;
  public static final int NUM_ROWS    = 6;

  /**
   * Root node and source of every container. Containers are fetched from it on each call rather
   * than stored, so the only state derived from them is the four caches below.
   */
  private final PyroMod         d_mediator;
  /**
   * Raw list of TreeModelListener objects, notified by index in registration order. ArrayList
   * allows duplicates, so a listener added twice gets each event twice.
   */
  private final List            d_listeners;
  /**
   * Only written by setDragging and read by isDragging; no method here behaves differently because
   * of it.
   */
  private       boolean         d_dragging;
  /**
   * Index caches for the surface, reaction, material and device rows. Null means stale, and the
   * matching get method rebuilds the cache from the current manager on the next lookup.
   */
  private       SortCache<Surface>   d_surfCache;
  private       SortCache<Reaction>  d_reacCache;
  private       SortCache<Material>  d_matCache;
  private       SortCache<IDevice>   d_devcCache;
  //////////////////////////////////////////////////////////////////////////////
  public PyroTreeModel(final PyroMod mediator) {
    d_mediator = mediator;
    d_listeners = new ArrayList();
    d_dragging = false;
  }
  //////////////////////////////////////////////////////////////////////////////
  public Object getRoot() {
    // The mediator itself is the root, and the other methods recognise it with == rather than by
    // type.
    return d_mediator;
  }
  ////////////////////////////////////////////////////////////////////
  public Object getChild(final Object parent, final int index) {
    if(parent == getRoot()) {
      //return k'th node of root (d_mediator)
      switch(index) {
        case ROW_GRIDS:   return d_mediator.getGridManager();
        case ROW_REACS:   return d_mediator.getReactions();     
        case ROW_MATS:    return d_mediator.getMaterialMgr();
        case ROW_SURFS:   return d_mediator.getSurfaceMgr();
        case ROW_DEVICES: return d_mediator.getDevices();
        case ROW_OBSTR:   return d_mediator.getObstructions();
        // With assertions disabled, an unknown row such as index 6 leaves the switch, and the
        // method returns null.
        default: assert false; //unknown row
      }
    }
    else {
      //return k'th child of grid manager, surface manager, obstructions,
      //reaction list, material manager or device manager
      if(parent instanceof GridList)
        return ((GridList)parent).get(new Integer(index));
      else if(parent instanceof FDSComposite)
        return ((FDSComposite)parent).get(index);
      else if(parent instanceof SurfaceManager)
        return getSurfCache().get(index);
      else if(parent instanceof ReactionList)
        return getReacCache().get(index);
      else if(parent instanceof MaterialManager)
        return getMatCache().get(index);
      else if(parent instanceof DeviceManager)
        return getDeviceCache().get(index);
      else assert false; //unknown parent
    }
    // Also reached when a leaf, for example a Surface, is passed as parent while assertions are
    // off.
    return null;
  }
  ///////////////////////////////////////////////////////////////////////////
  private void updateCache() {
  }
  ///////////////////////////////////////////////////////////////////////////
  private void invalidateCaches() {
    // Used when the whole model changes. Each cache was built from the manager the mediator
    // returned at that time, so all four are dropped together.
    invalidateSurfCache();
    invalidateReacCache();
    invalidateMatCache();
    invalidateDeviceCache();
  }
  ///////////////////////////////////////////////////////////////////////////
  private void invalidateSurfCache() {
    // Nulling is enough; getSurfCache builds a fresh cache on the next index lookup.
    d_surfCache = null;
  }
  ///////////////////////////////////////////////////////////////////////////
  private SortCache<Surface> getSurfCache() {
    // Built lazily, so several invalidations during one update cost a single rebuild at the first
    // getChild or getIndexOfChild after it. The material, reaction and device caches below follow
    // the same pattern.
    if(d_surfCache == null) {
      d_surfCache = new MgrSortCache<Surface>(d_mediator.getSurfaceMgr());
    }
    return d_surfCache;
  }
  ///////////////////////////////////////////////////////////////////////////
  private void invalidateMatCache() {
    d_matCache = null;
  }
  ///////////////////////////////////////////////////////////////////////////
  private SortCache<Material> getMatCache() {
    if(d_matCache == null) {
      d_matCache = new MgrSortCache<Material>(d_mediator.getMaterialMgr());
    }
    return d_matCache;
  }
  ///////////////////////////////////////////////////////////////////////////
  private void invalidateReacCache() {
    d_reacCache = null;
  }
  ///////////////////////////////////////////////////////////////////////////
  private SortCache<Reaction> getReacCache() {
    if(d_reacCache == null) {
      d_reacCache = new MgrSortCache<Reaction>(d_mediator.getReactions());
    }
    return d_reacCache;
  }
  ///////////////////////////////////////////////////////////////////////////
  private void invalidateDeviceCache() {
    d_devcCache = null;
  }
  ///////////////////////////////////////////////////////////////////////////
  private SortCache<IDevice> getDeviceCache() {
    if(d_devcCache == null) {
      d_devcCache = new MgrSortCache<IDevice>(d_mediator.getDevices());
    }
    return d_devcCache;
  }
  ////////////////////////////////////////////////////////////////////
  public int getChildCount(final Object parent) {
    // Counts come from the containers themselves, not from the caches, while getChild indexes the
    // caches with 0 to count minus 1. A cache must therefore cover the same members as its
    // manager, and update drops a cache whenever its channel reports additions or removals.
    if(parent == getRoot()) return NUM_ROWS;
    if(parent instanceof GridList)
      return ((GridList)parent).size();
    else if(parent instanceof FDSComposite)
      return ((FDSComposite)parent).size();
    else if(parent instanceof SurfaceManager)
      return ((SurfaceManager)parent).size();
    else if(parent instanceof ReactionList)
      return ((ReactionList)parent).size();
    else if(parent instanceof MaterialManager)
      return ((MaterialManager)parent).size();
    else if(parent instanceof DeviceManager)
      return ((DeviceManager)parent).size();
    // Leaves and unrecognised objects report no children.
    return 0;
  }
  ////////////////////////////////////////////////////////////////////
  public boolean isLeaf(final Object node) {
    // Container types are never leaves, even when empty, so an empty manager or composite still
    // shows as an expandable row. Everything else, including objects of unknown type, is a leaf.
    if(node == getRoot()) return false; //root is not a leaf
    if(node instanceof GridList
        || node instanceof FDSComposite
        || node instanceof SurfaceManager
        || node instanceof ReactionList
        || node instanceof MaterialManager
        || node instanceof DeviceManager) return false;
    return true;
  }
  ////////////////////////////////////////////////////////////////////
  public int getIndexOfChild(final Object parent, final Object child) {
    // The mesh row is matched by type, but the obstruction row is matched by identity and is
    // tested before the manager types. In the composite branch below, the child is cast to
    // FDSObject without a check, so callers must pass one.
    if(parent == getRoot()) {
      //return row of the given node of root (d_mediator)
      if(child instanceof GridList)
        return ROW_GRIDS;
      else if(child == d_mediator.getObstructions())
        return ROW_OBSTR;
      else if(child instanceof SurfaceManager)
        return ROW_SURFS;
      else if(child instanceof ReactionList)
        return ROW_REACS;
      else if(child instanceof MaterialManager)
        return ROW_MATS;
      else if(child instanceof DeviceManager)
        return ROW_DEVICES;
      else assert false; //unknown child
    }
    else {
      //return index of child of grid manager, surface manager, obstructions,
      //reaction list, material manager or device manager
      if(parent instanceof GridList && child instanceof Grid)
        return ((GridList)parent).indexOf((Grid)child);
      else if(parent instanceof FDSComposite)
        return ((FDSComposite)parent).indexOf((FDSObject)child);
      else if(parent instanceof SurfaceManager && child instanceof Surface)
        return getSurfCache().indexOf((Surface)child);
      else if(parent instanceof ReactionList && child instanceof Reaction)
        return getReacCache().indexOf((Reaction)child);
      else if(parent instanceof MaterialManager && child instanceof Material)
        return getMatCache().indexOf((Material)child);
      else if(parent instanceof DeviceManager && child instanceof IDevice)
        return getDeviceCache().indexOf((IDevice)child);
      else assert false; //unknown parent
    }
    // Returned for unmatched parent and child pairs when assertions are off; -1 is the Swing
    // tree-model value for a child not found under its parent.
    return -1;
  }
  ////////////////////////////////////////////////////////////////////
  public void valueForPathChanged(final TreePath path, final Object nval) {
    // Receives the text typed into the tree's cell editor, so nval must be a String. The name is
    // trimmed: "  Box 1 " becomes "Box 1", while a blank entry becomes empty and is ignored
    // without creating a task.
    Object nobj = path.getLastPathComponent();
    String name = ((String)nval).trim();
    if(name.length() == 0) return;
    //
    TaskManager tmgr = d_mediator.getTaskManager();
    // Each rename runs as a task on the mediator's task manager under a localised label. FDSObject
    // is tested first and takes precedence over the later branches. Edits on the root, on
    // container rows or on other types match no branch and are dropped.
    if(nobj instanceof FDSObject)
      tmgr.exec(((FDSObject)nobj).taskSetName(name), Intl.__("Rename Object"));
    else if(nobj instanceof Material)
      tmgr.exec(d_mediator.getMaterialMgr().taskRename( (Material)nobj, name ),
                Intl.__("Rename Material"));
    else if(nobj instanceof Surface) {
      // Predefined surfaces keep their names, and the edit is discarded without feedback.
      if(!((Surface)nobj).isPredefined())
        tmgr.exec(d_mediator.getSurfaceMgr().taskRename( (Surface)nobj, name ),
                  Intl.__("Rename Surface"));
    }
    else if(nobj instanceof Reaction)
      tmgr.exec(d_mediator.getReactions().taskRename( (Reaction)nobj, name ),
                Intl.__("Rename Reaction"));
    else if(nobj instanceof IDevice)
      tmgr.exec(d_mediator.getDevices().taskRename( (IDevice)nobj, name ),
                Intl.__("Rename Device"));
    else if(nobj instanceof Grid)
      tmgr.exec(((Grid)nobj).taskSetName(name), Intl.__("Rename Mesh"));
  }
  ////////////////////////////////////////////////////////////////////
  public void addTreeModelListener(final TreeModelListener tml) {
    d_listeners.add(tml);
  }
  ////////////////////////////////////////////////////////////////////
  public void removeTreeModelListener(final TreeModelListener tml) {
    d_listeners.remove(tml);
  }
  ///////////////////////////////////////////////////////////////////
  public void update(final Events evts) {
    // Objects reported by order-changed or children-removed events on FDSObject channels. Each one
    // later gets its own structure refresh.
    final Set changed1    = new theHashSet(new PtrHasher());
    // Ready-made node-change events for meshes, one per parent.
    final Set changed2    = new theHashSet(new PtrHasher());
    // Containers whose whole subtree is refreshed with one structure-changed event each. Because
    // this is a set, several channels marking the same manager produce a single event.
    final Set changed3    = new theHashSet(new PtrHasher());
    // Insertion events are sorted by TreeAddComparator before they are fired below, so parents
    // are announced before their children.
    final List added6           = new ArrayList();
    // Added objects of all classes are gathered, so a parent's insertions reach the tree as one event.
    final Set addedObjs   = new theHashSet(new PtrHasher());
    // Obstruction objects whose visibility, enabled state or general properties changed. They
    // become node-change events only after all structure refreshes have been sent.
    final Set changedCA_PF = new theHashSet(new PtrHasher());
    // Set when any SimParams.Misc channel is present; the content of that channel is never read.
    boolean miscChange = false;
    EventChannel cha;
    for(final Iterator itC1 = evts.getAffectedChannels(FDSObject.class).iterator(); itC1.hasNext(); ) {
      cha = (EventChannel) itC1.next();
      final Set s  = cha.getChangedObjs(PyroMod.EVT_ORDER_CHANGED,
                                        PyroMod.EVT_CHILDREN_REMOVED);      
      final Set s2 = cha.getAddedObjs();
      changedCA_PF.addAll(cha.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED,
                                             PyroMod.EVT_ENABLED_CHANGED,
                                             EventChannel.EVT_GENERAL));
      changed1.addAll(s);
      addedObjs.addAll(s2);
    }
    // Built once, after every FDSObject channel has been read. getParentChildMap drops objects
    // without a parent, and toAddRemoveTreeEvents orders each parent's children by index.
    added6.addAll(toInsertionTreeEvents(addedObjs));
    //changed surfaces
    for(final Iterator itSurf = evts.getAffectedChannels(Surface.class).iterator(); itSurf.hasNext(); ) {
      cha = (EventChannel)itSurf.next();
      //invalidate surf cache if required
      if(cha.hasAddedObjs() || cha.hasRemovedObjs()) invalidateSurfCache();
      //if only selection has changed (without deletion or insertion) ignore
      if(! cha.areChangesOnly() || ! cha.areChangesExclusiveTo(PyroMod.EVT_SEL)) {
        // The row is skipped only when areChangesOnly() and areChangesExclusiveTo(EVT_SEL) are
        // both true; any other combination refreshes it.
        changed3.add(d_mediator.getSurfaceMgr());
      } 
    }
    //for when surface mgr itself rearranges
    for(final Iterator itSurfMgr = evts.getAffectedChannels(SurfaceManager.class).iterator(); itSurfMgr.hasNext(); ) {
      cha = (EventChannel)itSurfMgr.next();
      // An order change in the manager shifts every index, so the cache is rebuilt and the row
      // refreshed even when no surface was added or removed.
      if(cha.containsChange(PyroMod.EVT_ORDER_CHANGED)) {
        invalidateSurfCache();
        changed3.add(d_mediator.getSurfaceMgr());
      }
    }
    //changed materials
    for(final Iterator itMat = evts.getAffectedChannels(Material.class).iterator(); itMat.hasNext(); ) {
      cha = (EventChannel) itMat.next();
      //invalidate mat cache if required
      if(cha.hasAddedObjs() || cha.hasRemovedObjs()) invalidateMatCache();
      //if only selection has changed (without deletion or insertion) ignore
      if(! cha.areChangesOnly() || ! cha.areChangesExclusiveTo(PyroMod.EVT_SEL)) {
        // Same rule as for surfaces: the material row is refreshed unless the channel holds only
        // selection changes.
        changed3.add(d_mediator.getMaterialMgr());
      } 
    }
    //for when material mgr itself rearranges
    for(final Iterator itMatMgr = evts.getAffectedChannels(MaterialManager.class).iterator(); itMatMgr.hasNext(); ) {
      cha = (EventChannel)itMatMgr.next();
      if(cha.containsChange(PyroMod.EVT_ORDER_CHANGED)) {
        // Material indices shift on a reorder, so the stale cache must be dropped before the
        // refresh asks for rows.
        invalidateMatCache();
        changed3.add(d_mediator.getMaterialMgr());
      }
    }
    //changed reactions
    for(final Iterator itRea = evts.getAffectedChannels(Reaction.class).iterator(); itRea.hasNext(); ) {
      cha = (EventChannel) itRea.next();
      //invalidate reac cache if required
      if(cha.hasAddedObjs() || cha.hasRemovedObjs()) invalidateReacCache();
      //if only selection has changed (without deletion or insertion) ignore
      if(! cha.areChangesOnly() || ! cha.areChangesExclusiveTo(PyroMod.EVT_SEL)) {
        // The reaction row follows the same selection-only rule.
        changed3.add(d_mediator.getReactions());
      } 
    }
    //for when reaction mgr itself rearranges
    for(final Iterator itReaMgr = evts.getAffectedChannels(ReactionList.class).iterator(); itReaMgr.hasNext(); ) {
      cha = (EventChannel)itReaMgr.next();
      if(cha.containsChange(PyroMod.EVT_ORDER_CHANGED)) {
        // Reaction indices change with the order, so the cache is rebuilt as well.
        invalidateReacCache();
        changed3.add(d_mediator.getReactions());
      }
    }
    //changed devices
    for(final Iterator itDev = evts.getAffectedChannels(IDevice.class).iterator(); itDev.hasNext(); ) {
      cha = (EventChannel) itDev.next();
      //invalidate device cache if required
      if(cha.hasAddedObjs() || cha.hasRemovedObjs()) invalidateDeviceCache();
      //if only selection has changed (without deletion or insertion) ignore
      if(! cha.areChangesOnly() || ! cha.areChangesExclusiveTo(PyroMod.EVT_SEL)) {
        // The device row follows the same selection-only rule.
        changed3.add(d_mediator.getDevices());
      } 
    }
    //for when device mgr itself rearranges
    for(final Iterator itDevMgr = evts.getAffectedChannels(DeviceManager.class).iterator(); itDevMgr.hasNext(); ) {
      cha = (EventChannel)itDevMgr.next();
      if(cha.containsChange(PyroMod.EVT_ORDER_CHANGED)) {
        // A reorder of the devices invalidates their cached indices.
        invalidateDeviceCache();
        changed3.add(d_mediator.getDevices());
      }
    }
    // Mesh channels give three kinds of result: changed meshes become node-change events, added
    // meshes become insertion events, and any removal refreshes the whole mesh row instead of
    // producing removal events.
    for(final Iterator itG = evts.getAffectedChannels(Grid.class).iterator(); itG.hasNext(); ) {
      cha = (EventChannel) itG.next();
      final Set s = cha.getChangedObjs(EventChannel.EVT_GENERAL,
                                       PyroMod.EVT_VISIBILITY_CHANGED,
                                       PyroMod.EVT_ENABLED_CHANGED);
      // Grouped by parent, so all changed meshes share the grid list's single event.
      changed2.addAll(toGeneralTreeEvents(s));
      final Set s2 = cha.getAddedObjs();
      // Mesh insertions are grouped apart from obstruction insertions and form their own event in
      // added6.
      added6.addAll(toInsertionTreeEvents(s2));	  
      final Set s3 = cha.getRemovedObjs();
      if(!s3.isEmpty()) changed3.add(d_mediator.getGridManager());
    }
    for(final Iterator itGL = evts.getAffectedChannels(GridList.class).iterator(); itGL.hasNext(); ) {
      cha = (EventChannel) itGL.next();
      // An order change of the grid list marks the grid row for a full structure
      // refresh.
      if(cha.containsChange(PyroMod.EVT_ORDER_CHANGED)) {
        changed3.add(d_mediator.getGridManager());
      }
    }
    for(final Iterator itM = evts.getAffectedChannels(SimParams.Misc.class).iterator(); itM.hasNext(); ) {
      // The iterator is advanced only to detect presence; the channel itself is not inspected.
      itM.next();
      miscChange = true;
    }
    for(final Iterator itGH = evts.getAffectedChannels(PyroMod.class).iterator(); itGH.hasNext(); ) {
      cha = (EventChannel) itGH.next();
      // A model change only drops the caches; this method fires no event for it.
      if(cha.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
        invalidateCaches();
      }
    }

    //
    Collections.sort(added6, new TreeAddComparator());
    // Events go out in a fixed order: insertions, mesh node changes, container structure
    // refreshes, composite structure refreshes, obstruction node changes, then the Misc
    // notification. Collections.sort is stable, so insertions of equal depth keep the order in
    // which they were collected.
    for(final Iterator it = added6.iterator(); it.hasNext(); ) {
      fireTreeNodesInserted((TreeModelEvent) it.next());
    }
    for(final Iterator it = changed2.iterator(); it.hasNext(); ) {
      fireTreeNodesChanged((TreeModelEvent) it.next());
    }
    for(final Iterator it=changed3.iterator(); it.hasNext();) {
      final Object obj = it.next();
      // obj has static type Object here, so the public dispatcher builds the path, and each
      // container gets a two-component path of root and row.
      final TreePath p = pathForObject(obj);
      fireTreeStructureChanged(new TreeModelEvent(this, p));
    }
    for(final Iterator it=changed1.iterator(); it.hasNext();) {
      final FDSObject obj = (FDSObject)it.next();
      // obj is statically an FDSObject, so the FDSObject overload is called directly. It returns
      // null for objects that are not under the obstructions, and those objects are skipped.
      final TreePath p = pathForObject(obj);
      if(p == null) continue;
      // A composite inside another changed one is rebuilt with it. Fired first on its own, the view
      // would look it up at its old row under the ancestor's stale rows.
      boolean inChanged = false;
      // Checks only the ancestors, from index 1 up to the parent, leaving out the root and the
      // object. For the path root, obstructions, A, B with A also in changed1, i runs over 1 and
      // 2, finds A, and B is skipped. If obstructions itself changed, every nested object is
      // skipped.
      for(int i = 1; i < p.getPathCount() - 1; i++) inChanged |= changed1.contains(p.getPathComponent(i));
      if(inChanged) continue;
      fireTreeStructureChanged(new TreeModelEvent(this, p));
    }
    // The events are created at this point, one per parent, with indices looked up in the
    // composites' current contents.
    for(final Iterator it = toGeneralTreeEvents(changedCA_PF).iterator(); it.hasNext(); ) {
      final TreeModelEvent e = (TreeModelEvent) it.next();
      fireTreeNodesChanged(e);
    }
    if(miscChange) {
      // Carries only the path of the surface row and no child indices, so it reports the row node
      // itself as changed.
      fireTreeNodesChanged(new TreeModelEvent(this, pathForObject(d_mediator.getSurfaceMgr())));
    }
  }
  //////////////////////////////////////////////////////////////////////////////
  protected void fireTreeStructureChanged(final TreeModelEvent e){
	 // Listeners run in registration order. The size is re-read on each pass, so a listener added
	 // during dispatch also receives this event.
	 for(int i=0;i<d_listeners.size();i++)
	   ((TreeModelListener)      
             (d_listeners.get(i))).treeStructureChanged(e);
  }
  //////////////////////////////////////////////////////////////////////////////
  protected void fireTreeNodesChanged(final TreeModelEvent e){
    for(int i=0;i<d_listeners.size();i++)
      ((TreeModelListener)d_listeners.get(i)).treeNodesChanged(e);
  }
  //////////////////////////////////////////////////////////////////////////////
  protected void fireTreeNodesInserted(final TreeModelEvent e){
    for(int i=0;i<d_listeners.size();i++)
      ((TreeModelListener)d_listeners.get(i)).treeNodesInserted(e);
  }
  //////////////////////////////////////////////////////////////////////////////
  protected void fireTreeNodesRemoved(final TreeModelEvent e){
    for(int i=0;i<d_listeners.size();i++)
      ((TreeModelListener)d_listeners.get(i)).treeNodesRemoved(e);
  }
  //////////////////////////////////////////////////////////////////////////////
  private <C, E> List<TreeModelEvent> toInsertionTreeEvents(final Collection<E> objects) {
    // Grouping by parent first means each parent yields exactly one insertion event.
    return toAddRemoveTreeEvents(getParentChildMap(objects));
  }
  //////////////////////////////////////////////////////////////////////////////
  private <E> List<TreeModelEvent> toGeneralTreeEvents(final Collection<E> nodes) {
    // Groups the nodes by parent, then builds one change event per parent.
    return toGeneralTreeEvents(getParentChildMap(nodes));
  }
  //////////////////////////////////////////////////////////////////////////////
  private <E> List<TreeModelEvent> toGeneralTreeEvents(final Map<?, Set<E>> childMap) {
    // Children keep the set's iteration order, and each index is stored at the same position as
    // its child, so the two arrays line up element by element and are left in that order.
    final List list = new ArrayList(childMap.size());
    for(final Map.Entry<?, Set<E>> mapE : childMap.entrySet()) {
      final Object parent = mapE.getKey();
      final Object[] children = mapE.getValue().toArray();
      final TreePath path = pathForObject(parent);
      final int[] indices = new int[children.length];
      for(int i = 0; i < children.length; i++) {
        indices[i] = getIndexOfChild(parent, children[i]);
      }
      final TreeModelEvent e = new TreeModelEvent(this,
                                                  path,
                                                  indices,
                                                  children);
      list.add(e);
    }
    return list;
  }
  //////////////////////////////////////////////////////////////////////////////
  private <E> List<TreeModelEvent> toAddRemoveTreeEvents(final Map<?, Set<E>> nodes) {
    final List list = new ArrayList(nodes.size());
    for(final Map.Entry<?, Set<E>> mapE : nodes.entrySet()) {
      final Object parent       = mapE.getKey();
      final Set children = mapE.getValue();
      final TreePath path     = pathForObject(parent);
      // TreeMap keeps its keys ascending, so children at indices 4 and 1 come out as indices [1,
      // 4] with the child at 1 first. Two children with the same index collapse to one entry, and
      // the later one is kept.
      final SortedMap indices = new TreeMap();
      //sort children by index in parent
      for(final Object node : children) {
        final int index = getIndexOfChild(parent, node);
        indices.put(index, node);
      }
      // keySet and values iterate in the same key order, so the index array and the object array
      // stay aligned.
      final int[] inds = theUtil.toIntArray(indices.keySet());
      final Object[] objs = indices.values().toArray();
      final TreeModelEvent e = new TreeModelEvent(this, path, inds, objs);
      list.add(e);
    }
    return list;
  }
  //////////////////////////////////////////////////////////////////////////////
  private <E> Set<Object> getParents(final Collection<E> c) {
    final Set<Object> parents = new theHashSet(new PtrHasher());
    for(final Object node : c) {
      final Object o = parentForObject(node);
      if(o == null) continue;
      parents.add(o);
    }
    return parents;
  }
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Maps parent to set of children
   */
  private <E> Map<Object, Set<E>> getParentChildMap(final Collection<E> nodes) {
    // Keyed with PtrHasher, with one child set per parent. Nodes whose parentForObject is null,
    // such as containers, FDSObjects without a parent or objects of unknown type, are dropped and
    // never appear in an event.
    final Map<Object, Set<E>> cm = new theHashMap(new PtrHasher());
    for(final E node : nodes) {
      final Object o = parentForObject(node);
      if(o == null) continue;
      Set<E> s = cm.get(o);
      if(s == null) {
        s = new theHashSet(new PtrHasher());
        cm.put(o, s);
      }
      s.add(node);
    }
    return cm;
  }
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Generates a remove Event for a given node and all its children
   */
  private TreeModelEvent remEvent(final Object node) {
    final int childCount = getChildCount(node);
    final Object[] children = new Object[childCount];
    for(int i=0; i<childCount; i++) {
      children[i] = getChild(node, i);
    }
    final int[] indices = new int[] {-Integer.MAX_VALUE};
    return new TreeModelEvent(this, pathForObject(node), indices, children);
  }
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Generates a change event for all children of a node
   */
  private TreeModelEvent sibsEvent(final Object node) {
    final int childCount = getChildCount(node);
    final Object[] children = new Object[childCount];
    final int[] indices = new int[children.length];
    for(int i=0; i<childCount; i++) {
      children[i] = getChild(node, i);
      indices[i] = i;
    }
    return new TreeModelEvent(this, pathForObject(node), indices, children);
  }
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Generates a change event for an object without it's children
   */
  private TreeModelEvent nodeEvent(final Object node) {
    return new TreeModelEvent(this, pathForObject(node));
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final FDSObject obj) {
    //checks to see if obj is within FDSCompostite tree. If so, returns path to it. otherwise null
    final FDSComposite[] comps;
    // update can pass the obstruction composite here directly. With no composites in between, its
    // path is just root and obstructions.
    if(obj == d_mediator.getObstructions()) {
      comps = new FDSComposite[] { };
    } else {
      assert(obj != null);
      // The intermediate composites from FDSComposite.getPath go between the root and the object;
      // if it yields two, the path has four components.
      comps = FDSComposite.getPath(obj, d_mediator.getObstructions());
      //object is not a descendant of obstructions
      if(comps == null) {
        // A null result tells update to skip the object.
        return null;
      }
    }
    // Two extra slots: the root goes first and the object itself goes last.
    final Object[] components = new Object[comps.length+2];
    components[0] = getRoot();
    System.arraycopy(comps, 0, components, 1, comps.length);
    components[components.length-1] = obj;
    return new TreePath(components);
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final Grid grid) {
    // Meshes, like the surfaces, materials, devices and reactions below, sit directly under their
    // row, so the path always has three components. Membership in the container is not checked.
    return new TreePath(new Object[] { getRoot(), d_mediator.getGridManager(), grid });
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final Surface surf) {
    return new TreePath(new Object[] { getRoot(), d_mediator.getSurfaceMgr(), surf });
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final Material mat) {
    return new TreePath(new Object[] { getRoot(), d_mediator.getMaterialMgr(), mat });
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final IDevice devc) {
    return new TreePath(new Object[] { getRoot(), d_mediator.getDevices(), devc });
  }
  //////////////////////////////////////////////////////////////////////////////
  private TreePath pathForObject(final Reaction reac) {
    return new TreePath(new Object[] { getRoot(), d_mediator.getReactions(), reac });
  }
  //////////////////////////////////////////////////////////////////////////////
  public TreePath pathForObject(final Object obj) {
    // Public entry point. Container rows are matched first, by type for the mesh list and by
    // identity for the others, and each member type is then routed to its typed overload through a
    // cast.
    TreePath p = new TreePath(getRoot());
    if(obj==getRoot()) return p;
    if(obj instanceof GridList
         || obj == d_mediator.getObstructions()
         || obj == d_mediator.getSurfaceMgr()
         || obj == d_mediator.getReactions()
         || obj == d_mediator.getMaterialMgr()
         || obj == d_mediator.getDevices())
      return p.pathByAddingChild(obj);
    else if(obj instanceof Grid)
      return pathForObject((Grid)obj);
    else if(obj instanceof FDSObject)
      return pathForObject((FDSObject)obj);
    else if(obj instanceof Surface)
      return pathForObject((Surface)obj);
    else if(obj instanceof Reaction)
      return pathForObject((Reaction)obj);
    else if(obj instanceof Material)
      return pathForObject((Material)obj);
    else if(obj instanceof IDevice)
      return pathForObject((IDevice)obj);
    // Unknown types are reported on stderr and get no path.
    System.err.println("returning null tree path for: " + obj.getClass().getName());
    return null;
  }
  //////////////////////////////////////////////////////////////////////////////
  private Object parentForObject(final Object obj) {
    // Mesh is tested before FDSObject, so a mesh always maps to the mesh row. Composite members
    // report their own parent, and everything else, including the containers, has no parent here.
    if(obj instanceof Grid)
      return d_mediator.getGridManager();
    else if(obj instanceof FDSObject)
      return ((FDSObject)obj).getParent();
    else if(obj instanceof Surface)
      return d_mediator.getSurfaceMgr();
    else if(obj instanceof Reaction)
      return d_mediator.getReactions();
    else if(obj instanceof Material)
      return d_mediator.getMaterialMgr();
    else if(obj instanceof IDevice)
      return d_mediator.getDevices();
    return null;
  } 
  //////////////////////////////////////////////////////////////////////////////
  public boolean canDrop(final List paths, final Object space) {
    // A null target is refused. Composites accept only FDSObjects and refuse any drag that
    // contains the target, or a composite for which isDecendent(target) holds. The mesh list
    // accepts only meshes. An empty list passes both type checks.
    if(space == null) return false;
    if(space instanceof FDSComposite) {
      return allOfType(paths, FDSObject.class)
             && !isOwnParent(paths, (FDSComposite)space);
    }
    else if(space instanceof GridList) return allOfType(paths, Grid.class);
    else return false;
  }
  //////////////////////////////////////////////////////////////////////////////
  private boolean isOwnParent(final List /*<TreePath>*/paths,
                              final FDSComposite drop) {
    // Collects the dragged nodes first, then checks each composite among them; non-composite nodes
    // never block a drop.
    final List comps = new ArrayList(paths.size());
    for(final Iterator pI = paths.iterator(); pI.hasNext(); ) {
      final TreePath path = (TreePath) pI.next();
      comps.add(path.getLastPathComponent());
    }
    for(final Iterator cI = comps.iterator(); cI.hasNext(); ) {
      final Object comp = cI.next();
      if(comp instanceof FDSComposite
         && ((((FDSComposite)comp).isDecendent(drop))
              ||comp==drop)) {
        return true;
      }
    }
    return false;
  }
  //////////////////////////////////////////////////////////////////////////////
  private boolean allOfType(final List /*<TreePath>*/paths,
                            final Class type) {
    // Returns true for an empty list, since no path fails the test.
    for(final Iterator pI = paths.iterator(); pI.hasNext(); ) {
      final TreePath path = (TreePath) pI.next();
      if(!type.isInstance(path.getLastPathComponent())) return false;
    }
    return true;
  }
  //////////////////////////////////////////////////////////////////////////////
  public void drop(final List /*<TreePath>*/paths, final Object space, final int offs) {  
    // Meshes are checked first, so an empty list takes this branch. A mix of meshes and other
    // objects matches neither branch, and nothing happens. offs is passed unchanged to the reorder
    // task.
    if(allOfType(paths, Grid.class)) {
      final List grids = new ArrayList(paths.size());
      for(int i = 0; i < paths.size(); i++) {
    	final TreePath path = (TreePath)paths.get(i);
    	grids.add((Grid)path.getLastPathComponent());
      }
      Task task = d_mediator.taskReorderGrids(grids, offs);
      d_mediator.getTaskManager().exec(task, Intl.__("Reorder Meshes"));
    }
    else if(allOfType(paths, FDSObject.class)) {
      // space is cast to FDSComposite without a check, which relies on canDrop having accepted the
      // drop first.
      final FDSObject[] objs = new FDSObject[paths.size()];
      for(int i = 0; i < paths.size(); i++) {
    	final TreePath path = (TreePath)paths.get(i);
    	objs[i] = (FDSObject)path.getLastPathComponent();
      }
      final ReorderObjectsTask task =
        new ReorderObjectsTask(d_mediator, (FDSComposite)space, objs, offs);
      d_mediator.getTaskManager().exec(task, Intl.__("Reorder Objects"));
    }
  }
  //////////////////////////////////////////////////////////////////////////////
  public void drop(final List paths, final Object space) {
    // Delegates with an offset of 0.
    drop(paths, space, 0);
  }
  //////////////////////////////////////////////////////////////////////////////
  public void setDragging(final boolean isd) {
    d_dragging = isd;
  }
  //////////////////////////////////////////////////////////////////////////////
  public boolean isDragging() {
    return d_dragging;
  }
  //////////////////////////////////////////////////////////////////////////////
  private static class TreeAddComparator implements Comparator<TreeModelEvent> {
	/**
	 * Path counts are small positive sizes, so the subtraction cannot overflow, and equal depths
	 * compare as 0.
	 */
	public int compare(final TreeModelEvent e1, final TreeModelEvent e2) {
      // Sorts descendants after their ancestors, so the insertion event for a parent reaches
      // listeners before the events for nodes inside it: shorter paths come first, and events
      // under unrelated parents all stay.
      return e1.getTreePath().getPathCount() - e2.getTreePath().getPathCount();
    }
  }
}
