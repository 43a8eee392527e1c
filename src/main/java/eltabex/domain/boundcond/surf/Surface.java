package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.Intl;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.texture.TextureInfo;

/**  Represents a vent (or wall, or whatever surface up to a grid boundary).<br>
 *   <B>Mutable.</B>
 * 
 */
public class Surface extends NamedPyroObject implements IDependent {

	static final long serialVersionUID = 1L;
	
	public static final Object EVT_TEXTURE = new Object();
	public static final Object EVT_COLOR = new Object();
	public static final Object EVT_FYI = new Object();
	public static final Icon DEF_ICON = new ImageIcon(
			ClassLoader.getSystemResource("eltabex/icons/surf2a.gif"));
	
	public static final String INERT = "INERT";
	public static final String OPEN = "OPEN";
	public static final String MIRROR = "MIRROR";
	/**
	 * Unlike the other three names, this one goes through Intl. Matching it as a predefined name
	 * therefore depends on the same translation being active.
	 */
	public static final String ADIABATIC = Intl.__("ADIABATIC");
	
	/** Color of this Surface */
	private Color d_color;
	
	/** {@link TextureInfo}, can be null, null it is same as setting the "diffuse" color */
	private TextureInfo d_texinfo;
	
	/** Icon of this surface, derived using Texture */
	private transient Icon d_icon = null;
	
	/** Mutable depobject, surface description */
	private ISurfDesc d_surfDesc = null;
	
	/** "FYI": for your information: quick description of this surface */
	private String d_fyi;
	
	
	/** Default: default name, sand color, {@link SurfDescStatic.Inert Inert} */
	public Surface() {
		this(Intl.__("DEFAULT"));  
	}
	
	public Surface(String name) {
		this(name, new Color(255,204,102), null);  // Sand color
	}
	
	public Surface(String name, Color col, TextureInfo texinfo) {
		// Surfaces made without a description get Inert, so equals() and invokesMixFrac() always
		// have a description to dereference.
		this(name, col, texinfo, new SurfDescStatic.Inert());
	}
	
	/**
	 * @param name Name of this surface
	 * @param col Color of this Surface
	 */
	public Surface(String name, Color col, TextureInfo texinfo, ISurfDesc surfDesc) {
		super(name);  
		d_color = col;
		d_texinfo = texinfo;
		d_surfDesc = surfDesc;
		// FYI starts empty, so toString() shows "()" until it is set.
		d_fyi = "";
	}
	
	@Override
	public boolean equals(Object o) {
	    if (o instanceof Surface == false) {
	        return false;
	    }
		final Surface s = (Surface)o;
		return super.equals(o)
		    && d_color.equals(s.d_color)
		    && (d_texinfo == null ? s.d_texinfo == null : d_texinfo.equals(s.d_texinfo))
		    && d_surfDesc.equals(s.d_surfDesc)
			;
	}
	
	
	/// Properties ///////////////////////////////////////////////////////
	
	/** NOTICE: color is immutable, so clients are not allowed to mutate returned color.<br>
	 *  This is fine since {@link Color Colors} are immutable
	 *  
	 *  @return {@link Color Color} of this surface
	 */
	public Color getColor() {
		return d_color;
	}
	public void setColor(Color c) {
		// No event is fired when the colour is equal to the current one.
		if (d_color.equals(c)) {
			return;
		}
		d_color = c;
		changedEvt(EVT_COLOR);
	}	

	/** Sets the SurfDesc (INERT, MIRROR, etc) */
	public void setSurfDesc(ISurfDesc surfDesc) {
		d_surfDesc = surfDesc;
		// The change event fires every time, even when the same description is set again.
		changedEvt();
	}
	
	public ISurfDesc getSurfDesc() {
		return d_surfDesc;
	}
	
	/** @return {@link TextureInfo} of this surface: null if same as diffuse color. */
	public TextureInfo getTextureInfo() {
		return d_texinfo;
	}

	/** Sets the {@link TextureInfo} object (or null if same as diffuse color) */
	public void setTexture(TextureInfo texinfo) {
		// This is a reference comparison. An equal but distinct TextureInfo still clears the icon
		// and fires the event.
		if (d_texinfo == texinfo) {
			return;  // Case where both are null.
		}
		d_texinfo = texinfo;
		// The icon is cleared before the event, so listeners calling getIcon() see the new
		// texture.
		invalidateIcon();
		changedEvt(EVT_TEXTURE);
	}
	
	/** Gets "FYI" (for your information) string */
	public String getFYI() {
		return d_fyi;
	}
	
	public void setFYI(String s) {
		d_fyi = s;
		changedEvt(EVT_FYI);
	}
	
	/** Has to be called in case the texinfo has been changed */
	private void invalidateIcon() {
		d_icon = null;
	}
	
	/** Gets icon, deriving it from the texture on-the-fly if it hasn't been derived yet.
	 *  Returns the default icon if the texture is null.
	 */
	public Icon getIcon() {
		if (d_icon == null) {
			final TextureInfo texinfo = getTextureInfo();
			if (texinfo != null) {
				final BufferedImage timg = TextureInfo.getTexture(texinfo).getImage();
				final int w = DEF_ICON.getIconWidth();
				final int h = DEF_ICON.getIconHeight();
				final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g = img.createGraphics();
				final AffineTransform xform = new AffineTransform();
		        xform.translate(1, 1);
				// The texture is fitted into a box one pixel inside the icon, leaving a
				// transparent border. For example, a 16x16 icon and a 64x64 texture give a scale
				// of 14/64 = 0.21875.
				xform.scale((w-2)/(double)timg.getWidth(), (h-2)/(double)timg.getHeight());
				g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				// A fully transparent fill, so the border pixels show through.
				g.setColor(new Color(0,0,0,0));
				g.fillRect(0, 0, w, h);
				g.drawImage(timg, xform, new ImageObserver() {
					public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
						return true;
					}
				});
				g.dispose();
				d_icon = new ImageIcon(img);
			} else {
				d_icon = DEF_ICON;
			}
		}
		return d_icon;
	}
	
	
	/// Predefined methods /////////////////////////////////
	
	public boolean isPredefined() {
		// Being predefined depends on the name alone, so a user surface named like a predefined
		// one also counts.
		return SurfaceManager.isPredefined(this);
	}
	
	
	
	/// IDependent methods ///////////////////////////////////////////////////////
	
	public void takeDepSnapshot(DepSnapshot snapshot) {
		snapshot.take(d_surfDesc);
	}
	
	
	////////////////////////////////////////
	////// Other methods ///////////////////
	//////////////////////////////////////

	@Override
	public String toString() {
		return "Surface: " + getName() + " (" + d_fyi + ")";
	}
	
	@Override
	public boolean invokesMixFrac() {
		return d_surfDesc.invokesMixFrac();
	}

}
