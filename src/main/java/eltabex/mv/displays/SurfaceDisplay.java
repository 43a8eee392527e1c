/*
 * Mirrors a surface's color and optional texture to a native object that other displays reference;
 * GridDisplay writes one of these for its boundary faces. Marking it dirty also creates the native
 * image of a light texture right away, so the image exists before the surface is next written.
 */
package eltabex.mv.displays;

import org.jscience.physics.units.Unit;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureInfo;
import eltabex.geom.Geometry;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

public class SurfaceDisplay extends ANativelyMirrored implements IObjectDisplay<Surface> {

    private final Surface d_surface;
    
    public SurfaceDisplay(Surface surface) {
        d_surface = surface;
        nativeConstructed(SurfaceDisplay.class);
    }

    @Override
    public void writeNativeData(INativeStream ns) {
        // TODO: improve, if lighting ever impacts grid drawing
        ns.writeFloats((d_surface.getColor()).getComponents(new float[4]));
        // With a texture, its id is followed by width and height in the geometry length unit;
        // without one, only a null string is written and no size follows.
        TextureInfo tex = d_surface.getTextureInfo();
        if (tex != null) {
            ns.writeString(tex.getTexID());
            Unit unit = Geometry.GEOM_LENGTH_UNIT;
            ns.writeDoubles(tex.getWidth().getValue(unit), tex.getHeight().getValue(unit));
        }
        else {
            ns.writeString(null);
        }
    }

    @Override
    public Class resolveNativeClass() {
        return SurfaceDisplay.class;
    }
    
    @Override
    public void markNativeDirty() {

        // Create the native image of a non-heavy texture as soon as this object
        // is marked dirty, before it is drawn.
        TextureInfo ti = d_surface.getTextureInfo();
        if (ti != null) {
            // Only textures that are not heavy get their native image created here; heavy textures
            // are left as they are.
            Texture tex = TextureInfo.getTexture(ti);
            if (!tex.isHeavy()) {
                tex.createNativeImage();
            }
        }
        
        // The base dirty marking runs after the image creation, so the image is ready before the
        // surface is next written.
        super.markNativeDirty();
    }

    public void update() {
        markNativeDirty();
    }

    public Surface getObject() {
        return d_surface;
    }

    public Object getSelectionObject() {
        return d_surface;
    }
}
