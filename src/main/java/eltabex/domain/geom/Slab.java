package eltabex.domain.geom;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IDOG;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.BlockFragGenerator;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Triangle;
import eltabex.geom.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.ATask;
import melvotra.util.Task;

/**
 * A triangle given by three corner points, extruded by thickness into a five-faced prism. The
 * extrusion runs opposite the right-hand normal of pt1, pt2, pt3. A negative thickness therefore
 * extrudes along the normal instead.
 */
public class Slab extends AbstractFDSObject implements ISolid {

	/** A serializable class should define an ID for backward compatibility. */
	static final long serialVersionUID = 1;
	
	/**
	 * Faces 0 and 1 are the near and far triangles. Faces 2 to 4 are the side quads on edges
	 * pt1-pt2, pt2-pt3 and pt3-pt1, taken in stored order when thickness is positive.
	 */
	public static final int NUM_FACES = 5;
	
    //
    // static data...
    //

    private static final String[] FDS_FACE_NAMES = {
    	Intl.__("Min X"), Intl.__("Max X"),
    	Intl.__("Min Y"), Intl.__("Max Y"),
    	Intl.__("Min Z"), Intl.__("Max Z"),
    };

    private static final int FACE_POINTS = 0;
    private static final int FACE_POINTS_EXTRUDED = 1;
    private static final int FACE_P1_P2 = 2;
    private static final int FACE_P2_P3 = 3;
    private static final int FACE_P3_P1 = 4;

    
    private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/triangle.png"));
    
    //
    // instance data...
    //

    /** if slab is sawtoothed for boundary cond generation. */
    private boolean d_sawtooth;

    /**
     * Transient, so a deserialized slab always starts unselected. It is also left out of equals.
     */
    private transient boolean d_selected;

    /** true if bound conds in block touching slab are thickened to one grid cell */
    private boolean d_thicken = false;

    /** true if open cells are to be cut along slab if on grid boundary. */
    private boolean d_permitHole = true;
    
    /** thickness of slab object. Negative flips the extrusion direction. */
    private UnitDouble d_thickness;

    /** A point on a corner of the slab. */
    private UnitPoint3D d_pt1;
    
    /** A point on a corner of the slab. */
    private UnitPoint3D d_pt2;
    
    /** A point on a corner of the slab. */
    private UnitPoint3D d_pt3;

    /**
       Create a new Slab with default location, length, and thickness.
       The new slab will use the specified surface.
     */
    public Slab(Surface surface) {
    	this(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(1, 0, 0, SI.METER), new UnitPoint3D(0, 1, 0, SI.METER), surface);
    }

    /**
       Create a new Slab with the specified points and surface.
     */
    public Slab(UnitPoint3D p1, UnitPoint3D p2, UnitPoint3D p3, Surface surface) {
    	this(p1, p2, p3, new UnitDouble(0.2, SI.METER), surface);
    }

    /**
       Create a new Slab with the specified points, thickness, and surface.
     */
	public Slab(UnitPoint3D p1, UnitPoint3D p2, UnitPoint3D p3, UnitDouble thickness, Surface surface) {
        // create requisite faces
        d_faces = new Vector<IFace>(NUM_FACES);
        
        // Faces are built first so the face list is complete before points, thickness and surface
        // are set.
        for (int f = 0; f < NUM_FACES; ++f) {
            d_faces.add(new SlabFace(this, f));
        }

        setPoints(p1, p2, p3);
        setThickness(thickness);
        setSurface(surface);
    }

    //
    // implemented geometric methods
    //

    @Override
	public boolean isHole() {
    
    	return false;
    }
    
    @Override
	public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Slab)) return false;

        Slab tri = (Slab)obj;

        return super.equals(obj)
            && d_thicken == tri.d_thicken
            && d_permitHole == tri.d_permitHole
            && d_sawtooth == tri.d_sawtooth
            && d_thickness.equals(tri.d_thickness)
            && d_pt1.equals(tri.d_pt1)
            && d_pt2.equals(tri.d_pt2)
            && d_pt3.equals(tri.d_pt3);
    }



    
    /**
       Specifies whether this Slab is sawtoothed.
       @param sawtooth true means sawtoothed.
     */
    @Override
	public void setIsSawtoothed(boolean sawtooth) {
        d_sawtooth = sawtooth;
        changed();
    }
    
    /**
       Specifies whether this slab calls for thickened bound(s) in block containing it.
       @param thicken true if thickening is desired.
     */
    @Override
	public void setIsThickened(boolean thicken) {
        d_thicken = thicken;
        changed();
    }

    /**
       Specifies whether this slab permits an open hole in it.
       @param status true if slab cells should be free.
     */
    @Override
	public void setPermitsHole(boolean status) {
        d_permitHole = status;
        changed();
    }
    
    /** 
        Sets the points this Slab extends through.
        @param pt1,pt2,pt3 points to use.
     */
    public void setPoints(UnitPoint3D pt1, UnitPoint3D pt2, UnitPoint3D pt3) {

        d_pt1 = pt1;
        d_pt2 = pt2;
        d_pt3 = pt3;
        
        changed();
    }
    
    /**
       Sets the point at the given index to the point specified.
       @param ix index of point to set (0, 1 or 2).
       @param pt point to use
    */
    public void setPoint(int ix, UnitPoint3D pt) {
        switch (ix) {
        case 0: d_pt1 = pt; break;
        case 1: d_pt2 = pt; break;
        case 2: d_pt3 = pt; break;
        // With assertions disabled, an invalid index changes no point but still calls changed().
        default: assert false; break;
        }

        changed();
    }

    /** 
        Sets the thickness of this slab.
        @param thickness new thickness value.
    */
    public void setThickness(UnitDouble thickness) {
        d_thickness = thickness;
        changed();
    }

    /** 
        Copies the geometric data of the slab specified into this slab.
        @param obj slab to copy data from. If not a slab, nothing is done.
    */
    @Override
	protected void imprint(Object obj) {
        if (!(obj instanceof Slab)) {
            return;
        }
        
        // Between here and resumeUpdates the state is only partly copied. changedEvt is fired
        // once, after everything is in place.
        pauseUpdates(false);
        
        super.imprint(obj);
            
        Slab slab2 = (Slab)obj;
        
        // reset the faces...
        SlabFace curFace;
        // SlabFace is static and holds its owner in d_slab, so every face is pointed at this slab.
        // Its geometry, color and flags are all read through that field.
        for (Iterator<IFace> faceIter = getFaceIterator(); faceIter.hasNext();) {
            curFace = (SlabFace)faceIter.next();
            curFace.d_slab = this;
        }

        // get data...
        d_thickness = (UnitDouble)slab2.d_thickness.clone();
        // Clones are stored so this slab and slab2 share no point or thickness instances.
        d_pt1 = (UnitPoint3D)slab2.d_pt1.clone();
        d_pt2 = (UnitPoint3D)slab2.d_pt2.clone();
        d_pt3 = (UnitPoint3D)slab2.d_pt3.clone();
            
        resumeUpdates();
        changedEvt();
    }
            
    @Override
	public int getNumFaces() {
    
        return NUM_FACES;
    }

    /**
     * @return the three corner points of this Slab. must not be null.
     */
    public UnitPoint3D[] getPoints() {
    	// The array is new on each call, but the points are the stored instances. Mutating one
    	// changes this slab without calling changed().
    	return new UnitPoint3D[] {d_pt1, d_pt2, d_pt3};
    }

    /**
     * @return the thickness of this Slab. must not be null.
     */
    public UnitDouble getThickness() {
    
    	return d_thickness;
    }

    @Override
	public boolean isSawtoothed() {
        return d_sawtooth;
    }
    
    @Override
	public boolean isThickened() {
        return d_thicken;
    }

    @Override
	public boolean permitsHole() {
        return d_permitHole;
    }

    @Override
	public boolean isRasterizable() {
        return true;
    }

    @Override
	public boolean isSolid() {
        return true;
    }

    @Override
	public IFDSFragGenerator getInteriorFragGenerator() {

        // The interior uses the application's default surface, not a face surface. The flags below
        // are read through Slab.this at call time, so an existing generator sees later flag
        // changes.
        Surface surf = EltaBex.getApp().getMediator().getDefaultSurface();
        
        return new BlockFragGenerator(
            new 
                AInteriorFDSObjectProps(this, surf)
                    {
                    @Override
					public boolean isThickened() {
                        return Slab.this.isThickened();
                    }
                    @Override
					public boolean permitsHoles() {
                        return Slab.this.permitsHole();
                    }
                    @Override
					public boolean isSawtoothed() {
                        return Slab.this.isSawtoothed();
                    }
                    @Override
					public TexOrigin getTextureOrigin() {
                        return TexOrigin.defaultWorld();
                    }
                },
            FDSRasterization.getCellPriority(false, false, permitsHole()));
    }
        
    /**
       Sets all faces of this slab to the surface specified, if the face index is valid.
       @param faceIndex index of face.
       @param surf surface to use
    */
    @Override
	public void setSurface(int faceIndex, Surface surf) {
        // Any index below NUM_FACES, negative included, sets surf on all five faces. Larger
        // indexes do nothing.
        if (faceIndex < getNumFaces()) {
            for (IFace curFace : d_faces) {
                curFace.setSurface(surf);
            }
        } 
    }

    @Override
	public Surface getSurface(int faceIndex) {
        // Indexes at or above NUM_FACES give null. A negative index reaches Vector.get, which
        // throws ArrayIndexOutOfBoundsException.
        if (faceIndex < getNumFaces()) {
            return d_faces.get(faceIndex).getSurface();
        } else {
            return null;
        }
    }

    @Override
	public Icon getIcon()
    {
    	return ICON;
    }
    
    @Override
	protected Task taskSaveGeometry() {
    
        return new SaveGeomTask(0);
    }

    @Override
	public IDOG getDOG() {

        return IDOG.FREE;
    }
    
    /** 
     * Transforms this slab using the transform given.
     * @param m transform matrix.
     */
    @Override
	protected void transform(final Matrix4d m) {

        UnitPoint3D pt1 = Geometry.xform(m, d_pt1);
        UnitPoint3D pt2 = Geometry.xform(m, d_pt2);
        UnitPoint3D pt3 = Geometry.xform(m, d_pt3);
        
        // The old extrusion vector is transformed. Its length, converted to the thickness's stored
        // unit, becomes the new thickness magnitude. The sign is set only by the test below.
        Vector3d normV = Geometry.xform(m, getExtrusionVec());
        double newThickness = normV.length();
        Unit ulen = d_thickness.getUnit();
        newThickness = Geometry.GEOM_LENGTH_UNIT.getConverterTo(ulen).convert(newThickness);
        newThickness = Math.abs(newThickness);
        UnitDouble newTvec = new UnitDouble(newThickness, ulen);

        // A positive thickness extrudes against the normal. So when the transformed extrusion
        // points with the new normal (dot at or above zero), the thickness is stored negative. A
        // mirroring transform, which reverses the winding of the points, thus flips the sign.
        Vector3d extrVec = getNormal(pt1, pt2, pt3);
        
        if (extrVec.dot(normV) >= 0) {
            newTvec = newTvec.negate();
        }
        
        // Both setters report a change. They run inside pauseUpdates/resumeUpdates so points and
        // thickness are applied as one update.
        pauseUpdates();
        setPoints(pt1, pt2, pt3);
        setThickness(newTvec);
        resumeUpdates();
    }
    
    /** flags the fact that this object has changed. */
    private void changed() {
    
        changedEvt();
    }

    private Vector3d getExtrusionVec() {
    	return getExtrusionVec(
    		d_thickness.getValue(Geometry.GEOM_LENGTH_UNIT),
    		d_pt1.getValue(Geometry.GEOM_LENGTH_UNIT),
    		d_pt2.getValue(Geometry.GEOM_LENGTH_UNIT),
    		d_pt3.getValue(Geometry.GEOM_LENGTH_UNIT));
    }
    
    /**
     * Get the vector of the extrusion of the given points.
     * @param thickness the extrusion length.
     * @param pt the points. the first 3 points are used. cannot be null.
     * @return a new vector instance of the reversed normal, scaled by thickness.
     */
    private static Vector3d getExtrusionVec(double thickness, Point3d... pt) {
        // Example: points (0,0,0), (1,0,0), (0,1,0) give normal (0,0,1). With thickness 0.2 the
        // extrusion is (0,0,-0.2).
        Vector3d ret = getNormal(pt);
        ret.scale(-thickness);
        return ret;
    }

    /**
     * Get the vector of the normal of the given face points.
     * @param pt the points. the first 3 points are used. cannot be null.
     * @return a new unit vector normal to the points, following the right hand rule.
     */
    private static Vector3d getNormal(UnitPoint3D... pt) {
    	return getNormal(
    		pt[0].getValue(Geometry.GEOM_LENGTH_UNIT),
    		pt[1].getValue(Geometry.GEOM_LENGTH_UNIT),
    		pt[2].getValue(Geometry.GEOM_LENGTH_UNIT));
    }

    /**
     * Get the vector of the normal of the given face points.
     * @param pt the points. the first 3 points are used. cannot be null.
     * @return a new unit vector normal to the points, following the right hand rule.
     */
    private static Vector3d getNormal(Point3d... pt) {
    	assert pt.length >= 3;
    	Vector3d normv = new Vector3d();
        Vector3d vec1 = new Vector3d();
        vec1.sub(pt[1], pt[0]);
        Vector3d vec2 = new Vector3d();
        vec2.sub(pt[2], pt[0]);
        // The normal is (pt[1]-pt[0]) x (pt[2]-pt[0]). Collinear or coincident points give a zero
        // cross product, which normalize cannot turn into a unit vector.
        normv.cross(vec1, vec2);
        normv.normalize();
        return normv;
    }
    
    //
    // inner classes
    //

    /**
       Slab face,
       behaves as child of Slab.
    */
    private static class SlabFace extends AbstractFace {

		/** A serializable class should define an ID for backward compatibility. */
		static final long serialVersionUID = 1;

    	/**
    	 * Not final because imprint rebinds it to the slab that copies the data.
    	 */
    	public Slab d_slab;
        public final int d_faceIndex;

        /**
           Creates a new SlabFace object.
           @param slab Slab object which this face belongs to.
        */
        public SlabFace(Slab slab, int faceIndex) {
            d_slab = slab;
            d_faceIndex = faceIndex;
        }
            
        @Override
		public String getName()
        {
	    	return FDS_FACE_NAMES[d_faceIndex];
        }
        
        @Override
		public void getGeometry(Geometry geom) {

            Point3d[] pt = getGeomVerts();

            PrimProps props = new PrimProps(getSurface(), d_slab.getColor());
            
            // Faces 0 and 1 yield three vertices, the side faces four.
            if (pt.length == 3) {
				Triangle t = new Triangle(props, pt);
				geom.add(t);
            } else {
            	Quad q = new Quad(props, pt);
            	geom.add(q);
            }
        }
        
        private Point3d[] getGeomVerts() {
         	Unit unit = Geometry.GEOM_LENGTH_UNIT;
        
         	double thickness = d_slab.d_thickness.getValue(unit);
         	Point3d[] pt = Util.convertArray(unit, d_slab.d_pt1, d_slab.d_pt2, d_slab.d_pt3);

         	Point3d[] ret;
         	// Reversing the point order flips the normal, so |t| along the reversed normal equals
         	// the original extrusion. A thickness of -0.2 with normal (0,0,1) still extrudes to
         	// (0,0,0.2), and every face keeps outward winding.
         	if (thickness < 0) {
         		thickness = -thickness;
         		// if thickness is negative, then flip, and do calc just as if thickness is positive
         		// faces are to be oriented along flipped order of points
         		Point3d[] tmppt = new Point3d[3];
         		tmppt[0] = pt[2];
         		tmppt[1] = pt[1];
         		tmppt[2] = pt[0];
         		pt = tmppt;
         	}
         	
         	// The near face keeps point order, so its normal faces away from the extrusion. The
         	// far face lists the extruded points reversed, so it faces the other way. Each side
         	// quad runs from an edge start, out along the extrusion and back, which gives an
         	// outward normal.
         	switch (d_faceIndex) {
	         	// min x (near)
	         	case FACE_POINTS: {
		                ret = new Point3d[3];
		                ret[0] = pt[0];
		                ret[1] = pt[1];
		                ret[2] = pt[2];
	        	} break;
	         	
	         	// max x (far)
	         	case FACE_POINTS_EXTRUDED: {
	         		Vector3d extrVec = getExtrusionVec(thickness, pt);
	         		ret = new Point3d[3];
	                ret[0] = pt[2];
	                ret[0].add(extrVec);
	                ret[1] = pt[1];
	                ret[1].add(extrVec);
	                ret[2] = pt[0];
	                ret[2].add(extrVec);
	        	} break;
	         	
	         	// point-point1 (min y)
	         	case FACE_P1_P2: {
	         		Vector3d extrVec = getExtrusionVec(thickness, pt);
	         		ret = new Point3d[4];
	                ret[0] = pt[0];
	                ret[1] = new Point3d(ret[0]);
	                ret[1].add(extrVec);
	                ret[2] = new Point3d(pt[1]);
	                ret[2].add(extrVec);
	                ret[3] = pt[1];
	        	} break;
	         	
	         	// point1-point2 (max y)
	         	case FACE_P2_P3: {
	         		Vector3d extrVec = getExtrusionVec(thickness, pt);
	         		ret = new Point3d[4];
	                ret[0] = pt[1];
	                ret[1] = new Point3d(ret[0]);
	                ret[1].add(extrVec);
	                ret[2] = new Point3d(pt[2]);
	                ret[2].add(extrVec);
	                ret[3] = pt[2];
	        	} break;
	         	
	         	// point2-point (min z)
	         	case FACE_P3_P1: {
	         		Vector3d extrVec = getExtrusionVec(thickness, pt);
	         		ret = new Point3d[4];
	                ret[0] = pt[2];
	                ret[1] = new Point3d(ret[0]);
	                ret[1].add(extrVec);
	                ret[2] = new Point3d(pt[0]);
	                ret[2].add(extrVec);
	                ret[3] = pt[0];
	        	} break;

	         	default: {
	         		ret = null;
	         		assert false;
	         	}
         	}
        	
        	return ret;
        }
        
        @Override
		public FDSObject getAttachedObj() {
        
            return d_slab;
        }

        /**
           Returns the unit points of this face.
           @return points of this face
        */
        @Override
		public UnitPoint3D[] getVerts() {
        
            // The same vertices as getGeometry, converted back from the geometry length unit.
            return Util.convertArray(Geometry.GEOM_LENGTH_UNIT, getGeomVerts());
        }

        @Override
        public IFDSFragGenerator getFDSFragGenerator() {
        
            return new BlockFragGenerator(
                new
                    AFDSFaceProps(this)
                        {
                        @Override
						public boolean isThickened() {
                            return SlabFace.this.d_slab.isThickened();
                        }
                        @Override
						public boolean permitsHoles() {
                            return SlabFace.this.d_slab.permitsHole();
                        }
                        @Override
						public boolean isSawtoothed() {
                            return SlabFace.this.d_slab.isSawtoothed();
                        }
                        @Override
						public TexOrigin getTextureOrigin() {
                            // Faces resolve the slab's texture origin to world coordinates. The
                            // interior generator uses the default world origin instead.
                            return SlabFace.this.getAttachedObj().getTextureOrigin().
                                toWorld(SlabFace.this.getAttachedObj());
                        }
                    },
                FDSRasterization.getCellPriority(false, true, d_slab.permitsHole()));
        }
    }
    
    /**
       Task which saves geometry of a slab.
     */
    private class SaveGeomTask extends ATask {

        /**
         * These fields shadow the slab's own, so run reads the live values through Slab.this.
         */
        private UnitDouble d_thickness;
        private UnitPoint3D d_pt1;
        private UnitPoint3D d_pt2;
        private UnitPoint3D d_pt3;

        /**
           Creates a new SaveGeomTask object
        */
        public SaveGeomTask(int curNum) {
            super(curNum, true);
        }

        /**
           Restores the saved geometry of the slab.
        */
        @Override
		public void undo() {

            pauseUpdates(false);
            
            // Undo before run would pass null fields to the setters. The values restored are the
            // snapshot instances themselves.
            setThickness(d_thickness);
            setPoints(d_pt1, d_pt2, d_pt3);

            resumeUpdates();
            changedEvt();
        }

        /**
           Executes the task.
        */
        @Override
		public void run() {
            // Clones are taken so later edits to the slab don't alter the snapshot.
            d_thickness = (UnitDouble)Slab.this.d_thickness.clone();

            d_pt1 = (UnitPoint3D)Slab.this.d_pt1.clone();
        	d_pt2 = (UnitPoint3D)Slab.this.d_pt2.clone();
        	d_pt3 = (UnitPoint3D)Slab.this.d_pt3.clone();
        }
    }
}
