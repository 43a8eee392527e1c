package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.geom.IManipulatable;
import eltabex.mv.ModelScene;
import eltabex.mv.ModelView;
import eltabex.mv.PointSnapper;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.ManipulatorDisplay;
import eltabex.mv.displays.ManipulatorDisplayManager;

import melvotra.geometry.AABox;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Maintains the manipulator for the current selection and its display, and
 * handles picking of its handles and grips.
 */
public class ManipulatorManager {

    /**
     * Holds at most one manipulator at a time. The current tool builds it from the deeply selected
     * objects.
     */
    private final PyroMod                     d_mediator;
    private View                            d_view;
    private IManipulator                    d_currentManip;
    private ManipulatorDisplay              d_manipDisp;
    private final ManipulatorDisplayManager d_manipDispMan;
    private final DisplayManager            d_origDisplayMan;
    /**
     * Displays the temporary copies, or the original displays under a scene transform, while a
     * drag is in progress.
     */
    private final DisplayManager            d_tempDisplayMan;
    private final PointSnapper              d_gripSnapper = new PointSnapper();
    private IManipulationTool               d_currentManipTool;
    private final ModelView                 d_mv;
    private final QuickSaveRestoreLayer   d_qsr;


    /**
     * Construct a new Manipulator manager instance
     */
    public ManipulatorManager(final PyroMod mediator, final ModelView mv,
                              final ModelScene mainMvScene, final ModelScene scene,
                              final QuickSaveRestoreLayer qsr,
                              final DisplayManager origDisplayMan) {


        d_mediator        = mediator;
        d_mv              = mv;
        d_manipDispMan    = new ManipulatorDisplayManager(scene);
        d_qsr             = qsr;
        d_origDisplayMan  = origDisplayMan;

        // our temporary manipulation display manager shares the material
        // generator with d_origDisplayMan
        d_tempDisplayMan = new DisplayManager(mediator, mv, mainMvScene, false,
                                              d_origDisplayMan.d_materialDispMan);
    }


    /**
     * Sets the manipulation tool to use.
     * @param manipTool
     */
    public void setManipTool(final IManipulationTool manipTool) {
        d_currentManipTool = manipTool;
        // Rebuilt at once so the manipulator on screen always matches the current tool. A null
        // tool leaves nothing displayed.
        regenManipulators();
    }

    public QuickSaveRestoreLayer getQSR() {
        return d_qsr;
    }


    public PointSnapper getGripSnapper() {
        return d_gripSnapper;
    }

    public void processEvents(final Events evts, final EventResult result) {

        // for now, whenever objects change, regen the manipulators

        boolean needRegen = false;

        // Any change to manipulatable objects rebuilds the manipulator.
        if (!evts.getAffectedChannels(IManipulatable.class).isEmpty()) {
            result.eventProcessed();
            needRegen = true;
        }

        // Other PyroMod events count as handled without a redraw. Only EVT_MODEL_CHANGED forces a
        // rebuild.
        for (final EventChannel ec : evts.getAffectedChannels(PyroMod.class)) {
            result.eventProcessed();
            if (ec.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
                needRegen = true;
            } else {
                result.noRedrawOnEvent();
            }
        }

        if (needRegen) {
            regenManipulators();
        }

        // Runs after any rebuild, so the display manager sees the new manipulator's displays.
        d_manipDispMan.processEvents(evts, result);
    }


    /**
     * Set's the view that will be used for the manipulators.
     * @param view
     */
    public void setView(final View view) {
        d_view = view;
        d_manipDispMan.setView(view);
        d_gripSnapper.setView(view);
    }


    /**
     * Recalculate the manipulator for the deeply selected objects. The
     * current manipulation tool creates at most one manipulator, whose
     * display is added to the scene and whose grips become snap points.
     */
     public void regenManipulators() {


        // remove all manipulators from the scene
        d_manipDispMan.removeAll();

        // erase the existing list
        d_currentManip = null;
        d_manipDisp = null;
        // Cleared before the tool check, so a null tool or a null manipulator leaves no stale
        // displays or snap points.
        d_gripSnapper.clearPoints();

        // get the selected objects from the view
        if (d_currentManipTool == null) { // needed at start..
            return;
        }
        // This can be empty. The tool decides whether any selection size gets a manipulator.
        List<IManipulatable> l = d_mediator.getDeeplySelectedObjs(IManipulatable.class);
        d_currentManip = d_currentManipTool.createManipulator((Collection<? extends IManipulatable>)l,
                                                              IManipulatable.class);

        if (d_currentManip == null) {
            return; // don't waste time
        }

        //////////// now do display

        // create the new displays...
        d_manipDispMan.addDisplays(new IManipulator[] { d_currentManip });

        // extract the display
        d_manipDisp = d_manipDispMan.getDisplay(d_currentManip);

        // add grip location to the set of snap points.
        addManipulatorSnapPoints(d_currentManip);
    }


    private void addManipulatorSnapPoints(final IManipulator<?> manip) {

        for (final IHandle<?> handle : manip.getHandles()) {
            for (final IHandleGrip<?> grip : handle.getGrips()) {
                // Each location is copied, so later grip moves do not shift the stored snap point.
                d_gripSnapper.addPoint(new Point3d(grip.getLocation()));
            }
        }
    }

    /**
     * Repaint only using saved image if availible
     */
    private void quickRepaint() {
        if (d_qsr != null) {
            // Restores the saved color image before repainting. Without a QSR this behaves like
            // repaint().
            d_qsr.scheduleColorRestore();
        }
        d_view.getSurface().repaint();
    }

    private void repaint() {
        d_view.getSurface().repaint();
    }


    /**
     * <p>
     * Calls the update method on the existing manipulators. This is
     * provided for convenience for use when the manipulator's position has
     * changed.
     */
    public void updateManipulators() {
        // Does nothing if no manipulator is shown.
        if (d_currentManip == null || d_manipDisp == null) {
            return;
        }

        // update the existing manipulators
        // TODO: we only ever have 1 manipulator -- change the API to deal with
        // this!
        d_manipDispMan.updateDisplays(new IManipulator[] { d_currentManip });

        // add grip location to the set of snap points.
        // recalculate
        d_gripSnapper.clearPoints();
        addManipulatorSnapPoints(d_currentManip);

        repaint();
    }


    /**
     * Pans the view to make sure the specified manipulator is visible.
     * NOTE: only works for orthographic views
     * 
     * @param m
     */
    private void ensureManipulatorVisible(final IManipulator<?> m) {
        // Has no effect for cameras that are not orthographic.
        if (d_view.getCamera() instanceof OrthoCamera) {
            final OrthoCamera orthoCam = (OrthoCamera)d_view.getCamera();
            final List<Point3d> locList = new ArrayList<Point3d>();
            for (final IHandle<?> handle : m.getHandles()) {
                for (final IHandleGrip<?> grip : handle.getGrips()) {
                    locList.add(grip.getLocation());
                }
            }
            final Point3d[] pointList = new Point3d[locList.size()];
            locList.toArray(pointList);

            orthoCam.ensureVisible(pointList);
        }
    }

    /**
     * Returns the in-range grip nearest the screen point, or null if there is none. Ties go to the
     * lower view-space z. The out collections, when non-null, receive every in-range grip rather
     * than only the best one.
     */
    public IHandleGrip
        getClosestHandleGrip(final Collection<? extends IHandle> handles2Check,
                             final Point2d screenPoint, final double tolerance,
                             final Set<IHandleGrip> outGripsInRange,
                             final Map<IHandleGrip, Double> outGripDistances) {
        // first calculate the view volume, padded by a small factor to make
        // sure there is no roundoff error in the clip planes
        final AABox viewVolume = getViewVolume(1e-05);

        // since we are comparing in view-space, then we must convert the point
        // of interest to this space.
        // take the tolerance and convert it to view-space (taking z-dist off the
        // 'camera' and factoring in the left, right, top and bottom coordinates)
        final double toleranceInViewSpace = d_view.screenToView(tolerance);
        // Squared values avoid a sqrt per grip. For example, a tolerance of 0.1 view units gives
        // 0.01, and a grip at dx 0.06, dy 0.08 has distSquared 0.01, which counts as in range
        // because of <=.
        final double toleranceSquared     = toleranceInViewSpace
                                            * toleranceInViewSpace;

        // init "best" variables to clearly out-of-range values.
        IHandleGrip result = null;
        double bestScreenDistSquared = Double.MAX_VALUE;
        double bestDepth             = Double.MAX_VALUE; // lowest is best

        // now iterate through all objects and handles and find the closest,
        // lowest z, in-range point:
        final Point3d screenPointInViewSpace = d_view.screenToView(new Point3d(
                                                                         screenPoint.x,
                                                                         screenPoint.y,
                                                                         0d));

        // TODO: we need to call into the gridder to give us the spacing along
        // each major grid plane
        for (final IHandle handle : handles2Check) {
            for (final IHandleGrip grip : (Collection<IHandleGrip>) handle.getGrips()) {
                // get the grip's position
                final Point3d gripLoc = grip.getLocation();

                // take the grid to view space (which we've set up to have the
                // same scale as screen space, but with z factored in)
                final Point3d viewSpaceGripLoc = d_view.worldToView(gripLoc);

                // always test for containment in the view volume
                if (viewVolume.cull(viewSpaceGripLoc)) {
                    // grip is out of range, do nothing
                    continue;
                }

                // find squared screen distance between it and the screen point
                final double deltaX      = viewSpaceGripLoc.x
                                           - screenPointInViewSpace.x;
                final double deltaY      = viewSpaceGripLoc.y
                                           - screenPointInViewSpace.y;
                final double distSquared = deltaX * deltaX + deltaY * deltaY;

                // grips that can only be dragged along the view vector are
                // ignored because they are much harder to grab
                if (distSquared <= toleranceSquared
                    && !gripAlongCamNormal(grip)) {
                    if (outGripsInRange != null) {
                        outGripsInRange.add(grip);
                    }
                    if (outGripDistances != null) {
                        outGripDistances.put(grip,
                                             new Double(Math.sqrt(distSquared)));
                    }

                    // is it a better result than what we already had?
                    final boolean isBestResult = distSquared < bestScreenDistSquared
                                           || (distSquared == bestScreenDistSquared && viewSpaceGripLoc.z < bestDepth);

                    if (isBestResult) {
                        // this is the new result
                        result                 = grip;
                        bestScreenDistSquared = distSquared;
                        bestDepth             = viewSpaceGripLoc.z;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns true when no drag direction points clearly off the view axis. A grip with no
     * directions returns true and is never picked.
     */
    private boolean gripAlongCamNormal(final IHandleGrip grip) {

        final Vector3d camVec = d_view.getCamera().getViewVector();

        // the grip is usable if any drag direction is at least 0.01 rads
        // away from the camera axis
        for (final Vector3d dir : (Collection<Vector3d>) grip.getConstrainingDirections()) {
            // angle() lies in [0, PI], so directions near PI point against the view vector and are
            // also rejected. For example, 0.005 rad is rejected and 0.02 rad is accepted.
            final double angleRads = camVec.angle(dir);
            if (angleRads >= .01 && angleRads <= Math.PI - .01) {
                return false;
            }
        }
        return true;
    }


    public void
        getHandlesWithGripsWithinTolerance(final Point2d screenPoint, final double tolerance,
                                           final Set<IHandle> outHandlesInRange) {

        if (d_currentManip == null || d_manipDisp == null) {
            return;
        }

        // Each visible handle is tested on its own, so a grip of one handle never hides another
        // handle's grip.
        final Collection<IHandle> handlesToCheck = new ArrayList<IHandle>();
        final Set<IHandleGrip>    handleGrips    = new theHashSet<IHandleGrip>(
                                                                          new PtrHasher());
        // find all visible handles within the search area.
        for (final IHandle handle : (Collection<IHandle>) d_currentManip.getHandles()) {
            if (!d_manipDisp.getDisplay(handle).isVisible()) {
                continue;
            }

            // Both collections are reused per handle and must be cleared before each query.
            handleGrips.clear();
            handlesToCheck.clear();
            handlesToCheck.add(handle);
            getClosestHandleGrip(handlesToCheck, screenPoint, tolerance, handleGrips,
                                 null);

            if (!handleGrips.isEmpty()) {
                // The caller's set is only added to, never cleared here.
                outHandlesInRange.add(handle);
            }
        }
    }


    /**
     * Gets the closest handle from the current manipulator. If the handle is
     * within the pass in distance, then it is returned. Otherwise, this method
     * returns null.
     */
    public IHandle getClosestHandle(final int screenX, final int screenY, final double tolerance) {
        return getClosestHandle(screenX, screenY, tolerance, null, null);
    }


    /**
     * Gets the closest visible handle from the current manipulator. If the
     * handle is within the pass in distance, then it is returned. Otherwise,
     * this method returns null.
     */
    public IHandle getClosestHandle(final int screenX, final int screenY, final double tolerance,
                                    final Set<IHandle> outHandlesInRange,
                                    final Map<IHandle, Double> outHandleDistances) {

        // Returns the nearest visible handle by its own location, not its grips. Ties go to the
        // lower z.
        if (d_currentManip == null || d_manipDisp == null) {
            return null;
        }
        // take the screen height and width
        // -create new screen rect for same screen area at z=0 (view volume =
        // window)
        final IRenderSurface surface        = d_view.getSurface();
        // Same bounds as getViewVolume, but with no padding. For example, an 800x600 surface gives
        // x in [-1.333, 1.333], y in [-1, 1] and z in [0, 1].
        final double               surfaceAspect = (double)surface.getWidth()
                                                   / (double)surface.getHeight();

        final double left   = -surfaceAspect;
        final double right  = surfaceAspect;
        final double top    = -1;
        final double bottom = 1;
        final double front  = 0;
        final double back   = 1;

        // take the tolerance and convert it to view-space (taking z-dist off the
        // 'camera' and
        // factoring in the left, right, top and bottom coordinates)
        final double toleranceInViewSpace = d_view.screenToView(tolerance);
        final double toleranceSquared     = toleranceInViewSpace
                                            * toleranceInViewSpace;

        // init "best" variables to clearly out-of-range values.
        IHandle result = null;
        double bestScreenDistSquared = Double.MAX_VALUE;
        double bestDepth             = Double.MAX_VALUE; // lowest is best

        // now iterate through all objects and handles and find the closest,
        // lowest z, in-range point:
        final Point3d screenPointInViewSpace = d_view.screenToView(new Point3d(
                                                                         screenX,
                                                                         screenY,
                                                                         0d));

        // TODO: we need to call into the gridder to give us the spacing along
        // each major grid plane
        for (final IHandle handle : (Collection<IHandle>) d_currentManip.getHandles()) {
            // Hidden handles are never returned or reported.
            if (!d_manipDisp.getDisplay(handle).isVisible()) {
                continue;
            }

            // get the grip's position
            final Point3d handleLoc = handle.getLocation();

            // take the grid to view space (which we've set up to have the same
            // scale as screen space, but with z factored in)
            final Point3d viewSpaceGripLoc = d_view.worldToView(handleLoc);

            // always test for containment (Z test is the important part)
            boolean gripInRange = true;
            gripInRange = gripInRange && viewSpaceGripLoc.x >= left;
            gripInRange = gripInRange && viewSpaceGripLoc.x <= right;
            gripInRange = gripInRange && viewSpaceGripLoc.y >= top;
            gripInRange = gripInRange && viewSpaceGripLoc.y <= bottom;
            gripInRange = gripInRange && viewSpaceGripLoc.z >= front;
            gripInRange = gripInRange && viewSpaceGripLoc.z <= back;

            if (!gripInRange) {
                // grip is out of range, do nothing
                continue;
            }

            // find squared screen distance between it and the screen point
            final double deltaX      = viewSpaceGripLoc.x
                                       - screenPointInViewSpace.x;
            final double deltaY      = viewSpaceGripLoc.y
                                       - screenPointInViewSpace.y;
            // deltaZ is added to depth alone
            final double distSquared = deltaX * deltaX + deltaY * deltaY;

            if (distSquared <= toleranceSquared) {
                if (outHandlesInRange != null) {
                    outHandlesInRange.add(handle);
                }
                if (outHandleDistances != null) {
                    outHandleDistances.put(handle,
                                           new Double(Math.sqrt(distSquared)));
                }

                // is it a better result than what we already had?
                final boolean isBestResult = distSquared < bestScreenDistSquared
                                       || (distSquared == bestScreenDistSquared && viewSpaceGripLoc.z < bestDepth);

                if (isBestResult) {
                    // this is the new result
                    result                 = handle;
                    bestScreenDistSquared = distSquared;
                    bestDepth             = viewSpaceGripLoc.z;
                }
            }
        }
        return result;
    }


    /**
     * Gets the closest grip from the current set of handles. If the grip is
     * within tolerance, its returned, otherwise null.
     */
    public IHandleGrip getClosestHandleGrip(final Collection handles2Check,
                                            final Point2d screenPoint, final double tolerance) {
        return getClosestHandleGrip(handles2Check, screenPoint, tolerance, null,
                                    null);
    }


    /**
     * Box in view space: x spans ±aspect and y spans ±1, each widened by padding. For example,
     * 1000x500 with padding 1e-05 gives x ±2.00001, y ±1.00001 and z [-0.00001, 1.00001].
     */
    public AABox getViewVolume(final double padding) {
        final IRenderSurface surface = d_view.getSurface();
        final double surfaceAspect = (double)surface.getWidth()
                               / (double)surface.getHeight();
        // the view volume, padded outward on every side
        return new AABox(-surfaceAspect - padding, surfaceAspect + padding,
                         -1 - padding, 1 + padding, 0 - padding, 1 + padding);
    }


    /**
     * This method should be called by an IManipulationTool when a manipulation
     * action starts.
     */
    public <T extends IManipulatable> void beginManipulationDisplay(
                                                                    final Map<T, T> origObjToManipTempObj,
                                                                    final Class<T> objType,
                                                                    final boolean keepRelatedGeom,
                                                                    final boolean useSceneMatrix,
                                                                    final Matrix4d transformMat,
                                                                    final Matrix4d inverseTransformMat) {

        // remove existing display of orig geom from scene, unless
        // keepRelatedGeom is true
        if (!keepRelatedGeom) {
            d_origDisplayMan.removeFromScene(origObjToManipTempObj.keySet());
        }
        // now add new "temporary" object to the scene to replace the original
        // editableRelatedObj's objects

        // if "useSceneMatrix" is true, get the corresponding display for the
        // g.o. in the original scene graph and add to the scene graph
        if (useSceneMatrix) {
            // use the transform matrix in the scene to move the object around
            d_tempDisplayMan.addDisplaysToScene(d_origDisplayMan.getDisplays(origObjToManipTempObj.keySet()));
        }

        else {// otherwise, add displays for the temporary objects
            // In this mode the temporary copies get their own displays, which are updated on every
            // drag step.
            d_tempDisplayMan.add(origObjToManipTempObj.values());
        }

        // do tasks needed to update displays in scene graph
        updateManipulationDisplay(origObjToManipTempObj, objType, keepRelatedGeom,
                                  useSceneMatrix, transformMat, inverseTransformMat);
    }


    /**
     * This method should be called by an IManipulationTool when a manipulation
     * action is in progress.
     */
    public <T> void
        updateManipulationDisplay(final Map<T, T> origObjToManipTempObj,
                                  final Class<T> objType, final boolean keepRelatedGeom,
                                  final boolean useSceneMatrix, final Matrix4d transformMat,
                                  final Matrix4d inverseTransformMat) {

        // The mode must match the one passed to beginManipulationDisplay, or the wrong displays
        // get updated.
        if (useSceneMatrix) {
            d_tempDisplayMan.getScene().setTransform(transformMat, inverseTransformMat);
        } else {
            d_tempDisplayMan.updateDisplays(origObjToManipTempObj.values());
        }

        // Also rebuilds the snap points from the moved grips.
        updateManipulators(); // ensures manip tool has rebuilt its manipulators
                              // to adjust to new
                              // properties

        quickRepaint();

    }

    /**
     * This method should be called by an IManipulationTool when a manipulation
     * action ends.
     */
    public <T> void
        endManipulationDisplay(final Map<T, T> origObjToManipTempObj,
                               final Class<T> objType, final boolean doEdit,
                               final boolean keepRelatedGeom,
                               final boolean useSceneGraphTransformMatrix) {

        // remove temporary objects from the main scene.
        if (useSceneGraphTransformMatrix) {
            // Temporary displays are removed first, so the originals re-added below are never
            // shown alongside them.
            d_tempDisplayMan.removeDisplaysFromScene(d_origDisplayMan.getDisplays(origObjToManipTempObj.keySet()));
        } else {
            d_tempDisplayMan.remove(origObjToManipTempObj.values());
        }

        // AManipulationTool passes its clone mode as keepRelatedGeom, so the originals are
        // re-added exactly when beginManipulationDisplay removed them.
        if (!keepRelatedGeom) {
            d_origDisplayMan.addToScene(origObjToManipTempObj.keySet());
        }

        // Clears the scene transform so it does not carry over into later displays of the
        // temporary scene.
        d_tempDisplayMan.getScene().setTransform(null, null);// clean up

        // only update the orig. object display if the edit was
        // cancelled
        if (!doEdit) {

            if (useSceneGraphTransformMatrix) {
                updateManipulators(); // stay consistent
            }

            else {
                d_origDisplayMan.updateDisplays(origObjToManipTempObj.keySet());
            }
        }

        // restore colors everywhere at once
        quickRepaint();

    }

}
