package eltabex.domain.geom;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.BlockFragGenerator;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.IFDSFragGenerator;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

/**
 * A basic obstruction that always takes the form of a rectangular parallelepiped
 */
public class Wall extends AUnalignedFDSObject implements ISolid

{
	static final long serialVersionUID = 1L;

	/**
	 * The icon is loaded once when the class is initialized and is shared by all walls.
	 */
	private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/block16_2.gif"));

	// whether the PERMIT_HOLE property is set
	private boolean d_permitHole = true;

	// whether the SAWTOOTH property is set
	private boolean d_sawtooth = true;

	// whether the THICKEN property is set
	private boolean d_thicken = false;



	/**
	 * A new wall starts with PERMIT_HOLE and SAWTOOTH on and THICKEN off.
	 */
	public Wall(Surface surf)
	{
		super(surf);
	}


	public boolean isHole()
	{
		return false;
	}


	/**
	 * Constructs an Wall with the specified surface and name.
	 * <P><B>Precondition</B>: surf must be non-null.
	 * @param name the name
	 * @param surf the surface.
	 */
	public Wall(String name, Surface surf)
	{
		super(name, surf);
	}

	/**
	 * Constructs an block with the specified extents geometry
	 * <P><B>Precondition</B>: all must be non-null and all extents must be non-null
	 * @param min the first end point
	 * @param max the second end point
	 * @param dimX the extent in the +X direction.
	 * @param dimY the extent in the +Y direction.
	 * @param dimZ the extent in the +Z direction.
	 * @param surf the surface
	 */

	public Wall(UnitPoint2D min, UnitPoint2D max,
	            UnitDouble dimX, UnitDouble dimY, UnitDouble dimZ,
	            Surface surf)
	{
		// When no name is given, the name is "Obstruction".
		super(min, max, dimX, dimY, dimZ, "Obstruction", surf);
	}




	/**
	 * Constructs an Wall with the specified extents geometry, surface, and name.
	 * <P><B>Precondition</B>: all must be non-null and all extents must be non-null
	 * @param min the first end point
	 * @param max the second end point
	 * @param dimX the extent in the +X direction.
	 * @param dimY the extent in the +Y direction.
	 * @param dimZ the extent in the +Z direction.
	 * @param name the name
	 * @param surf the surface
	 */
	public Wall(UnitPoint2D min, UnitPoint2D max,
	            UnitDouble dimX, UnitDouble dimY, UnitDouble dimZ,
	            String name,
	            Surface surf)
	{
		super(min, max, dimX, dimY, dimZ, name, surf);

	}



	/**
	 * Creates a rectangular face to reside on the specified side of this Wall.
	 * @param parent the Wall the face belongs to.
	 * @param side the side of this Wall.
	 * @param defaultSurf the surface of the face.
	 * @return the face.
	 */
	protected IFace createFace(Wall parent, byte side, Surface defaultSurf)
	{
		return new BlockFace(parent, side, defaultSurf);

	}

	protected void imprint(Object o)
	{
		if (!(o instanceof Wall))
		{
			return;
		}
		// super.imprint runs while updates are paused, so copying the base state and these three
		// flags produces one change event.
		pauseUpdates(false);
		super.imprint(o);
		Wall that = (Wall)o;
		this.d_thicken = that.d_thicken;
		this.d_permitHole = that.d_permitHole;
		this.d_sawtooth = that.d_sawtooth;
		resumeUpdates();
		changedEvt();
	}



	/**
	 * Compares this block to another
	 * @param o the other block
	 * @return true if this block is equivalent to the other
	 */
	public boolean equals(Object o)
	{
		if (!super.equals(o))
		{
			return false;
		}
		// The cast relies on super.equals having returned false for any object that is not a Wall.
		// If it did not, the cast throws ClassCastException.
		Wall that = (Wall)o;
		return this.d_thicken == that.d_thicken &&
			this.d_permitHole == that.d_permitHole &&
			this.d_sawtooth == that.d_sawtooth;
	}

	public Icon getIcon()
	{
		return ICON;
	}


	public boolean isSolid()
	{
		return true;
	}


	protected IFDSFragGenerator getFaceFragGenerator(IFace face)
	{
		// The props read the flags from the wall each time they are called. A generator created
		// earlier therefore sees later setter changes.
		return new BlockFragGenerator(new AFDSFaceProps(face)
		{

			public boolean isThickened()
			{
				return Wall.this.isThickened();
			}

			public boolean permitsHoles()
			{
				return Wall.this.permitsHole();
			}

			public boolean isSawtoothed()
			{
				return Wall.this.isSawtoothed();
			}

			public TexOrigin getTextureOrigin()
			{
				// The face's texture origin is converted to world coordinates relative to this
				// wall.
				return Wall.this.getTextureOrigin().toWorld(Wall.this);
			}
		}, FDSRasterization.getCellPriority(false, true
			, permitsHole()));
	}


	/**
	 * Interior cells use the application's default surface and the default world texture origin.
	 * The priority call differs from the face generator only in its second argument.
	 */
	public IFDSFragGenerator getInteriorFragGenerator()
	{
		Surface defaultSurf = EltaBex.getApp().getMediator().getDefaultSurface();
		return new BlockFragGenerator(new AInteriorFDSObjectProps(this, defaultSurf)
		{
			public boolean isThickened()
			{
				return Wall.this.isThickened();
			}

			public boolean permitsHoles()
			{
				return Wall.this.permitsHole();
			}

			public boolean isSawtoothed()
			{
				return Wall.this.isSawtoothed();
			}

			public TexOrigin getTextureOrigin()
			{
				return TexOrigin.defaultWorld();
			}
		}
			, FDSRasterization.getCellPriority(false, false, permitsHole()));
	}


	public boolean permitsHole()
	{
		return d_permitHole;
	}


	public boolean isSawtoothed()
	{
		return d_sawtooth;
	}


	public boolean isThickened()
	{
		return d_thicken;
	}


	/**
	 * Each setter fires a change event, even when the value does not change.
	 */
	public void setPermitsHole(boolean permitsHolesFlag)
	{
		d_permitHole = permitsHolesFlag;
		changedEvt();
	}


	public void setIsSawtoothed(boolean isSawtoothedFlag)
	{
		d_sawtooth = isSawtoothedFlag;
		changedEvt();
	}


	public void setIsThickened(boolean thickenFlag)
	{
		d_thicken = thickenFlag;
		changedEvt();
	}





}
