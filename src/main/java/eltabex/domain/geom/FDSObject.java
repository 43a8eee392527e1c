package eltabex.domain.geom;

import java.awt.Color;
import java.util.Set;

import javax.swing.Icon;

import eltabex.domain.IGeom;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.domain.signals.ISignalSink;

import melvotra.util.Task;

/**
 * Defines the base interface for most L3 objects.
 */
public interface FDSObject extends IManipulatable, IPyroObject, ISignalSink,
	IGeom
{
	public static final long serialVersionUID = -1779787595010394633L;
	
	public void removeInvalidSurfs( Set<Surface> validSurfs );
	
	/**
	 * Accessor for object name.
	 */
	public String getName();
	
	public Task taskSetName(String newName);
	
	public Color getColor();
	
	public void setColor( Color color );
	
	/**
	 * Reports the object as changed to its domain.
	 */
	public void changedEvt();
	
	/**
	 * Convenience method to set all surfaces of the object at once.
	 */
	public void setSurface( Surface surf );
	
	public Surface getSurface();
	
	/**
	 * All FDS Objects are containers of faces!  Most have 1, but objects that
	 * are internally a composite may have more.
	 */
	public int getNumFaces();
	
	/**
	 * get the face at the specifed index.
	 */
	public IFace getFace(int index);
	
	/**
	 * The index selects one of getNumFaces() faces. FDSConvexPoly has one face and ignores the
	 * index.
	 */
	public void setSurface( int index, Surface surf );
	
	public Surface getSurface( int index );
	
	/**
	 * True if there is at most 1 surface defined.
	 */
	public boolean isUniformSurface();
	
	public void setTextureOrigin(TexOrigin textureOrigin);
	
	public boolean isRasterizable();
	
	/**
	 * This may return null. FDSConvexPoly, which is not solid, returns null.
	 */
	public IFDSFragGenerator getInteriorFragGenerator();
	
	/**
	 * This property is of the main part FDS calls "obstacles".  If this method
	 * returns true, a real FDS obstacle will be generated.
	 */
	public boolean isSolid();
	
	/**
	 * for use with FDSComposite objects, true if object doesn't override parents
	 * solid property.
	 */
	public boolean isHole();
	
	/**
	 * This can be null. FDSObjectManager skips objects without a parent when removing.
	 */
	public FDSComposite getParent();
	
	public void setParent(FDSComposite comp);
	
	/* ----------------------------------------------------------------------
	 * Gui/AWT type interfaces.
	 * ---------------------------------------------------------------------- */
	
	public Icon getIcon();
	
	public void setSelected(boolean selectd);
	
	public boolean isSelected();
	
	public void setVisible(boolean visible);
	
	public boolean isVisible();
}
