package eltabex.mv;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.nativebuffered.ClearableBackground;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.ISceneObject;
import melvotra.scene3d.nativebuffered.Scene;
import melvotra.util.FilteredCollection;
import melvotra.util.Keyable;

/**
 * Scene that adds draw properties and an optional model transform to the data sent to the native
 * side. Every setter calls markNativeDirty so the next writeNativeData carries the new values.
 */
public class ModelScene extends Scene {

    /**
     * Transformation applied to entire model
     */
    private Matrix4d d_transform = null;
    
    /**
     * Inverse of above transformation
     */
    private Matrix4d d_invTransform = null;
    
    /**
     * Drawing properties controlling this scenes display style
     */
    private PyroDrawProps d_drawProps = new PyroDrawProps();
    
    
    /**
     * Class constructor
     */
    public ModelScene()
    {
        init();
        // init runs first, so the background and dirty flag are already set when nativeConstructed
        // is called.
        nativeConstructed(ModelScene.class);
    }
    
    
    
    public void writeNativeData(INativeStream out)
    {
        // The order is fixed: base data, then draw props, then a flag, then 16 transform doubles
        // and 16 inverse doubles, row by row. The reading side must consume them in this order.
        super.writeNativeData(out);
        out.write(d_drawProps);
        
        boolean hasTransform = d_transform != null;
        out.writeBoolean(hasTransform);
        // Only the transform is tested. A non-null transform set with a null inverse fails when
        // the inverse is written.
        if (hasTransform)
        {
            out.writeDoubles(d_transform.m00, d_transform.m01, d_transform.m02, d_transform.m03,
                    d_transform.m10, d_transform.m11, d_transform.m12, d_transform.m13,
                    d_transform.m20, d_transform.m21, d_transform.m22, d_transform.m23,
                    d_transform.m30, d_transform.m31, d_transform.m32, d_transform.m33);
            out.writeDoubles(d_invTransform.m00, d_invTransform.m01, d_invTransform.m02, d_invTransform.m03,
                    d_invTransform.m10, d_invTransform.m11, d_invTransform.m12, d_invTransform.m13,
                    d_invTransform.m20, d_invTransform.m21, d_invTransform.m22, d_invTransform.m23,
                    d_invTransform.m30, d_invTransform.m31, d_invTransform.m32, d_invTransform.m33);
        }
    }



    public Class resolveNativeClass()
    {
        return ModelScene.class;
    }
    
    
    
    private void init()
    {
        initBackground();
        markNativeDirty();
    }
    
    
    
    private void initBackground()
    {
        ClearableBackground bg = new ClearableBackground();
        bg.setColorClearEnabled(true);
        bg.setClearColor(Color.WHITE);
        bg.setDepthClearEnabled(true);
        bg.setClearDepth(1.0);
        
        setBackground(bg);
    }
    
    
    
    /**
     * Changes the drawing properties for this scene
     * @param drawProps new properties
     */
    public void setDrawProps(PyroDrawProps drawProps)
    {
        assert (drawProps != null);
        d_drawProps = drawProps;
        // Marked dirty so the new props are sent on the next native write.
        markNativeDirty();
    }
    
    
    
    /**
     * Retrieves the current drawing properties for this scene
     * @return current properties, will not return null
     */
    public PyroDrawProps getDrawProps()
    {
        return d_drawProps;
    }
    

    
    /**
     * Transform for the entite model (used for center-location, scaling, etc)
     * @param x transform to apply, or null for none
     * @param inv inverse of the transform
     */
    public void setTransform(Matrix4d x, Matrix4d inv)
    {
        // x and inv are stored as given. Callers must pass a matching inverse whenever x is
        // non-null, since both are written together.
        d_transform = x;
        d_invTransform = inv;
        markNativeDirty();
    }
    
    
    
    /**
     * Retrieves the current transform
     * @return current transform, may be null
     */
    public Matrix4d getTransform()
    {
        return d_transform;
    }
    
    
    
    public void forceImmediate(boolean forceImmediate)
    {
        Native.manager.execMethod(ModelScene.class, this,
                method_forceImmediate, forceImmediate);
        
        // Only this call flushes Native.manager right away; the add and remove calls do not.
        Native.manager.flush();
    }

    
    /**
     * Adds a collection of renderable objects to the scene
     * @param items collection of items
     * 
     * Items which do not implement the keyable interface are ignored.
     */
    public void addRenderableObjects(Collection<? extends IRenderable> items)
    {
        Object[] objs = getKeyableArray(items);
        // The count sent is the filtered length, so items dropped for not being Keyable are not
        // counted.
        Native.manager.execMethod(ModelScene.class, this,
                method_addRenderableObjects, objs.length, objs);
    }
    
    
    
    /**
     * Removes a collection of renderable objects from the scene
     * @param items items to remove
     * 
     * Items which do not implement the keyable interface are ignored.
     */
    public void removeRenderableObjects(Collection<? extends IRenderable> items)
    {
        Object[] objs = getKeyableArray(items);
        Native.manager.execMethod(ModelScene.class, this,
                method_removeRenderableObjects, objs.length, objs);
    }
    
    
    
    /**
     * Adds a collection of scene objects to the scene
     * @param items items to add
     * 
     * Items which do not implement the keyable interface are ignored.
     */
    public void addSceneObjects(Collection<? extends ISceneObject> items)
    {
        Object[] objs = getKeyableArray(items);
        Native.manager.execMethod(ModelScene.class, this,
                method_addSceneObjects, objs.length, objs);
    }
    
    
    
    /**
     * Removes a collection of scene objects from the scene
     * @param items items to remove
     * 
     * Items which do not implement the keyable interface are ignored.
     */
    public void removeSceneObjects(Collection<? extends ISceneObject> items)
    {
        Object[] objs = getKeyableArray(items);
        Native.manager.execMethod(ModelScene.class, this,
                method_removeSceneObjects, objs.length, objs);
    }
    
    
    
    public void removeAllObjects()
    {
        Native.manager.execMethod(ModelScene.class, this,
                method_removeAllObjects);
    }
    
    
    
    /**
     * Creates an array of just the keyable objects from the collection passed in
     * @param col collection to "array_ify"
     * @return array of keyable objects
     */
    private final Object[] getKeyableArray(Collection<?> col)
    {
        Collection<?> filObjs = new FilteredCollection<Keyable>(col, Keyable.class);
        // The filter keeps only Keyable instances, so storing them into a Keyable[] cannot raise
        // ArrayStoreException.
        return filObjs.toArray(new Keyable[filObjs.size()]);
    }
    
    
    
    /*+**********************************************************************
     * NATIVE METHODS
     *+**********************************************************************/
    private static final int method_addRenderableObjects = 0;
    private static final int method_removeRenderableObjects = 1;
    private static final int method_addSceneObjects = 2;
    private static final int method_removeSceneObjects = 3;
    private static final int method_removeAllObjects = 4;
    private static final int method_forceImmediate = 5;
}
