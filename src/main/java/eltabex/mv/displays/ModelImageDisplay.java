package eltabex.mv.displays;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

import eltabex.domain.texture.ModelImage;
import eltabex.geom.Geometry;

import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.IRenderable;

/**
 * Displays an image in height field rendering.  The image is drawn on a plane
 * with origin given by anchorModel.  anchorModel should be a corner of the plane,
 * such that the plane rectangle can be defined by anchorModel, aModel, and bModel
 * (where aModel and bModel bound the image).
 */
public abstract class ModelImageDisplay<T extends ModelImage> 
                                        extends IRenderable implements IObjectDisplay<T> {

    private final T d_image;
    private boolean d_visible;
    
    /**
     * A new image display starts visible.
     */
    public ModelImageDisplay(T image) {
        d_image = image;
        d_visible = true;
        nativeConstructed(ModelImageDisplay.class);
    }

    /**
     * The write order is the layout the native side reads: visibility, model anchor, image anchor,
     * the a and b image points, AB distance, z location, then opacity. Model values are in the
     * geometry length unit, while image points are written unconverted.
     */
    @Override
    public void writeNativeData(INativeStream ns) {
        
        ns.writeBoolean(d_visible);
        
        Unit unit = Geometry.GEOM_LENGTH_UNIT;
        Point2d orig = d_image.getAnchorModel().getP2dValue(unit);
        Point2d anchorPt = d_image.getAnchorImage();
        ns.writeDoubles(orig.x, orig.y);
        ns.writeDoubles(anchorPt.x, anchorPt.y);
        
        Point2d aPt = d_image.getAImage();
        Point2d bPt = d_image.getBImage();
        ns.writeDoubles(aPt.x, aPt.y);
        ns.writeDoubles(bPt.x, bPt.y);

        ns.writeDouble(d_image.getDistABModel().getValue(unit));
        ns.writeDouble(d_image.getZLocationModel().getValue(unit));

        ns.writeFloat(d_image.getOpacity());
    }
    
    @Override
    public Class resolveNativeClass() {
        return ModelImageDisplay.class;
    }

    public T getObject() {
        return d_image;
    }

    public Object getSelectionObject() {
        return d_image;
    }

    /**
     * Unlike a bare field set, this marks the mirror dirty at once.
     */
    public void setVisible(boolean visible) {
        d_visible = visible;
        markNativeDirty();
    }
    
    public void update() {
        markNativeDirty();
    }
}
