/*
 * Gives an unaligned FDS object five drag handles: its start and end points, its top and bottom
 * heights, and its thickness. Each handle reads and edits only the first representative object.
 * Locations and normals come from temporary BlockFace geometry built with a placeholder surface.
 * Faces 2 and 3 belong to the start and end points, faces 5 and 4 to top and bottom, and face 1 to
 * thickness. Edits are written back through the object's setters. The modifyHandleLocation methods
 * return false when a drag would leave the value unchanged, or would put one point on top of the
 * other.
 */
package eltabex.mv.manipulators;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AUnalignedFDSObject;
import eltabex.domain.geom.AUnalignedFDSObject.BlockFace;
import eltabex.geom.Geometry;
import eltabex.geom.Quad;

import melvotra.geometry.AABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

public class UnalignedFDSObjectlManipulator extends AbstractManipulator<AUnalignedFDSObject, PyroMod> {
	/**
	 * Selects which end of the wall a WallPointHandle edits.
	 */
	private static final int POINT_START = 0, POINT_END = 1;
	
	/**
	 * Selects whether a WallHeightHandle edits the top or the bottom height.
	 */
	private static final int WALL_HEIGHT_TOP = 0, WALL_HEIGHT_BOTTOM = 1;
	
	/** Fake surface to be used for generating handle geoms */
	private static final Surface s_tempMat = new Surface( "temp", new Color( 0x32, 0x32, 0x32 ), null );
	
	/**
	 * Sized for the five handles added in the constructor; getHandles returns this same list.
	 */
	private Collection<IHandle<AUnalignedFDSObject>> d_handles = new ArrayList<IHandle<AUnalignedFDSObject>>( 5 );

	/**
	 * Handles are added in the order start point, end point, top, bottom, thickness.
	 */
	public UnalignedFDSObjectlManipulator( AUnalignedFDSObject unalignedFDSObject ) {
		super( unalignedFDSObject, AUnalignedFDSObject.class );
		d_handles.add( new WallPointHandle( POINT_START ) );
		d_handles.add( new WallPointHandle( POINT_END ) );
		d_handles.add( new WallHeightHandle( WALL_HEIGHT_TOP ) );
		d_handles.add( new WallHeightHandle( WALL_HEIGHT_BOTTOM ) );
		d_handles.add( new WallThicknessHandle() );
	}
	
	public AUnalignedFDSObject getRepresentativeObject() {
		// Assumes at least one representative object; with none, next() throws.
		return getRepresentativeObjects().iterator().next();
	}
	
	/**
	 * @return a collection of elements that can be manipulated by a user.
	 */
	@Override
	public Collection<IHandle<AUnalignedFDSObject>> getHandles() {
		return d_handles;
	}
	
	/**
	 * Handle at one end of the wall's base line, placed at mid-height.
	 */
	private class WallPointHandle extends AbstractHandle<AUnalignedFDSObject> {
		private int d_point;
		/**
		 * The x and y grips; the composite grip combines only these two.
		 */
		private Collection<IHandleGrip<AUnalignedFDSObject>> d_alignedAxisGrips;
		/**
		 * The x and y grips plus extrusion along the end-face normal, offered only to objects that
		 * are not aligned.
		 */
		private Collection<IHandleGrip<AUnalignedFDSObject>> d_allDirectionGrips;
		private CompositeHandleGrip<AUnalignedFDSObject> d_compositeGrip;
		
		public WallPointHandle( int whichPoint ) {
			super( UnalignedFDSObjectlManipulator.this );
			d_point = whichPoint;
			d_alignedAxisGrips = new ArrayList<IHandleGrip<AUnalignedFDSObject>>();
			d_alignedAxisGrips.add( new DirectionalHandleGrip<AUnalignedFDSObject>( this, s_x, 1.0f ) );
			d_alignedAxisGrips.add( new DirectionalHandleGrip<AUnalignedFDSObject>( this, s_y, 1.0f ) );
			d_allDirectionGrips = new ArrayList<IHandleGrip<AUnalignedFDSObject>>();
			d_allDirectionGrips.addAll( d_alignedAxisGrips );
			d_allDirectionGrips.add( new PointFaceExtrusionGrip() );
			d_compositeGrip = new CompositeHandleGrip<AUnalignedFDSObject>( this, d_alignedAxisGrips );
		}
		
		/**
		 * @return a collection of grips that give the user means to manipulate this handle
		 */
		@Override
		public Collection<IHandleGrip<AUnalignedFDSObject>> getGrips() {
			// Aligned objects move their points only along x and y; unaligned ones may also slide
			// along the end-face normal.
			Collection<IHandleGrip<AUnalignedFDSObject>> allowedGrips =
				getRepresentativeObject().isAligned() ? d_alignedAxisGrips : d_allDirectionGrips;
			// Built fresh on each call, so callers never receive the stored grip lists themselves.
			Collection<IHandleGrip<AUnalignedFDSObject>> result =
				new ArrayList<IHandleGrip<AUnalignedFDSObject>>();
			result.addAll( allowedGrips );
			result.add( d_compositeGrip );
			return result;
		}
		
		public int getWhichPoint() {
			return d_point;
		}
		
		public UnitPoint2D getPoint() {
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			return d_point == POINT_START ? representativeObject.getStartPoint() : representativeObject.getEndPoint();
		}
		
		/**
		 * @return all unit vectors bound to the handle's face
		 */
		public Collection<Vector3d> getAttachedFaceNormals() {
			Collection<Vector3d> result = new ArrayList<Vector3d>( 2 );
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			int whichFaceStart = 0;
			// Pairs face 0 with the end face of this point, 2 for the start or 3 for the end,
			// giving two normals.
			int whichFaceEnd = getWhichPoint() == POINT_START ? 2 : 3;
			
			// compute the face geometries
			BlockFace[] faces = { 
				new BlockFace( representativeObject, ( byte ) whichFaceStart, s_tempMat ),
				new BlockFace( representativeObject, ( byte ) whichFaceEnd, s_tempMat )
			};
			for ( int i = 0; i < faces.length; ++i ) {
				Geometry faceI = new Geometry();
				faces[i].getGeometry( faceI );
				// Takes the normal of the face's first Quad, so the face geometry must contain at
				// least one Quad.
				Quad firstQuad = faceI.get( Quad.class ).iterator().next();
				result.add( firstQuad.getNormal() );
			}
			
			return result;
		}		

		/**
		 * @return the current world point defined by the handle.
		 */
		public Point3d getLocation() {
			Unit unit = Geometry.GEOM_LENGTH_UNIT;
			
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			UnitPoint2D representativePoint =
				getWhichPoint() == POINT_START ? representativeObject.getStartPoint() : representativeObject.getEndPoint();
			double zBottom = representativeObject.getBottom().getValue( unit );
			double zTop = representativeObject.getTop().getValue( unit );
			// z is the wall's mid-height; for example, bottom 0 and top 3 give z 1.5.
			return new Point3d( representativePoint.x.getValue( unit ),
				representativePoint.y.getValue( unit ),
				( zBottom + zTop ) * 0.5 );
		}

		/**
		 * @param delta
		 * @param absNewLocation
		 * @return true if the new location was accepted
		 */
		public boolean modifyHandleLocation( Vector3d delta, Point3d absNewLocation ) {
			Unit unit = Geometry.GEOM_LENGTH_UNIT;
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			// Only x and y are used; the drag's z is dropped because the endpoint is
			// two-dimensional.
			UnitPoint2D newPoint = new UnitPoint2D( absNewLocation.x, absNewLocation.y, unit );
			if ( d_point == POINT_START ) {
				// Rejects a drag that leaves the point unchanged or makes it coincide with the
				// other end, which would give a zero-length wall.
				if ( newPoint.equals( representativeObject.getStartPoint() )
				  || newPoint.equals( representativeObject.getEndPoint() ) ) return false;
				representativeObject.setStartPoint( newPoint );
				return true;
			} else {
				if ( newPoint.equals( representativeObject.getEndPoint() )
				  || newPoint.equals( representativeObject.getStartPoint() ) ) return false;
				representativeObject.setEndPoint( newPoint );
				return true;
			}
		}
		
		private class PointFaceExtrusionGrip extends DirectionalHandleGrip<AUnalignedFDSObject> {
			public PointFaceExtrusionGrip() {
				// The direction passed is null because getConstrainingDirections computes it each
				// time from the current face.
				super( WallPointHandle.this, null, 1.0 );
			}
			
			/**
			 * @return the array containing one direction (e.g. world(1,0,0)).
			 */
			@Override
			public Collection<Vector3d> getConstrainingDirections() {
				AUnalignedFDSObject representativeObject = getRepresentativeObject();
				// Uses the same end-face mapping as getAttachedFaceNormals, so the grip follows
				// the current wall orientation.
				int whichFace = getWhichPoint() == POINT_START ? 2 : 3;
				BlockFace face = new BlockFace( representativeObject, ( byte ) whichFace, s_tempMat );
				Geometry temp = new Geometry();
				face.getGeometry( temp );
				Quad firstQuad = temp.get( Quad.class ).iterator().next();
				Vector3d normal = firstQuad.getNormal();
				return Arrays.asList( normal );
			}
		}
	}
	
	/**
	 * Handle to a face
	 */
	private abstract class WallFaceExtrusionHandle extends AbstractHandle<AUnalignedFDSObject> {
		private Collection<IHandleGrip<AUnalignedFDSObject>> d_grips;
		
		public WallFaceExtrusionHandle() {
			super( UnalignedFDSObjectlManipulator.this );
			Collection<IHandleGrip<AUnalignedFDSObject>> baseGrips = new ArrayList<IHandleGrip<AUnalignedFDSObject>>( 1 );
			// getFaceGrip is a subclass override called during this constructor, so it must not
			// depend on subclass fields, which are still unset here.
			baseGrips.add( getFaceGrip() );
			d_grips = new ArrayList<IHandleGrip<AUnalignedFDSObject>>();
			d_grips.addAll( baseGrips );
			// The composite grip wraps only the face grip.
			d_grips.add( new CompositeHandleGrip<AUnalignedFDSObject>( this, baseGrips ) );
		}
		
		/**
		 * @return a collection of grips that give the user means to manipulate this handle
		 */
		public Collection<IHandleGrip<AUnalignedFDSObject>> getGrips() {
			return d_grips;
		}
		
		protected abstract byte getFaceIndex();
		
		protected abstract IHandleGrip<AUnalignedFDSObject> getFaceGrip();
				
		/**
		 * @return all unit vectors bound to the handle's face
		 */
		public Collection<Vector3d> getAttachedFaceNormals() {
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			BlockFace topFace = new BlockFace( representativeObject, getFaceIndex(), s_tempMat );
			Geometry topGeom = new Geometry();
			topFace.getGeometry( topGeom );
			Quad firstQuad = topGeom.get( Quad.class ).iterator().next();
			return Arrays.asList( firstQuad.getNormal() );
		}		

		/**
		 * @return the current world point defined by the handle.
		 */
		public Point3d getLocation() {
			return getCenterOfFace( getFaceIndex() );
		}

		/**
		 * Centre of the face's bounding box; for example, min (0,0,0) and max (4,0,3) give
		 * (2,0,1.5).
		 */
		protected Point3d getCenterOfFace( byte faceIndex ) {
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			BlockFace topFace = new BlockFace( representativeObject, faceIndex, s_tempMat );
			Geometry topGeom = new Geometry();
			topFace.getGeometry( topGeom );
			AABox bounds = topGeom.getBounds();
			Point3d zCenter = new Point3d();
			zCenter.add( bounds.getMin(), bounds.getMax() );
			zCenter.scale( 0.5 );
			return zCenter;
		}
	}

	private class WallHeightHandle extends WallFaceExtrusionHandle {
		private int d_topOrBottom;
		
		public WallHeightHandle( int topOrBottom ) {
			d_topOrBottom = topOrBottom;
		}
		
		protected byte getFaceIndex() {
			// The top edits face 5 and the bottom edits face 4.
			return d_topOrBottom == WALL_HEIGHT_TOP ? ( byte ) 5 : ( byte ) 4;
		}
		
		protected IHandleGrip<AUnalignedFDSObject> getFaceGrip() {
			return new ExtrudeFaceGrip<AUnalignedFDSObject>( this, 1.0 );
		}
		
		/**
		 * @param delta
		 * @param absNewLocation
		 * @return true if the new location was accepted
		 */
		public boolean modifyHandleLocation( Vector3d delta, Point3d absNewLocation ) {
			Unit unit = Geometry.GEOM_LENGTH_UNIT;
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			if ( d_topOrBottom == WALL_HEIGHT_TOP ) {
				double zBottom = representativeObject.getBottom().getValue( unit );
				double zTop = representativeObject.getTop().getValue( unit );
				// An exact repeat of the current top is reported as not accepted.
				if ( absNewLocation.z == zTop ) return false;
				// Clamps the top so it never goes below the bottom; with bottom 1, dragging to 0.5
				// sets the top to 1.
				representativeObject.setTop( 
					absNewLocation.z > zBottom ?
					new UnitDouble( absNewLocation.z, unit ) : 
					new UnitDouble( zBottom, unit ) );
			} else {
				double zBottom = representativeObject.getBottom().getValue( unit );
				double zTop = representativeObject.getTop().getValue( unit );
				// An exact repeat of the current bottom is reported as not accepted.
				if ( absNewLocation.z == zBottom ) return false;
				// Clamps the bottom so it never rises above the top.
				representativeObject.setBottom( 
					absNewLocation.z < zTop ?
					new UnitDouble( absNewLocation.z, unit ) : 
					new UnitDouble( zTop, unit ) );
			}
			return true;
		}
	}

	private class WallThicknessHandle extends WallFaceExtrusionHandle {
		private boolean d_negativeNormal = false;
		
		private WallThicknessHandle() {
			
		}
		
		protected byte getFaceIndex() {
			// The handle sits on face 1, while the thickness is measured from the centre of face
			// 0.
			return 1;
		}
		
		protected IHandleGrip<AUnalignedFDSObject> getFaceGrip() {
			return new ExtrudeFaceGrip<AUnalignedFDSObject>( this, 1.0 );
		}
		
		/**
		 * @param delta
		 * @param absNewLocation
		 * @return true if the new location was accepted
		 */
		public boolean modifyHandleLocation( Vector3d delta, Point3d absNewLocation ) {
			Unit unit = Geometry.GEOM_LENGTH_UNIT;
			AUnalignedFDSObject representativeObject = getRepresentativeObject();
			Point3d existingCenter = getCenterOfFace( ( byte ) 0 );
			Vector3d from2To4 = new Vector3d();
			from2To4.sub( absNewLocation, existingCenter );
			// The magnitude is the full 3D distance from face 0's centre to the drag point,
			// including any vertical offset.
			double absThickness = from2To4.length();
			Point2D startValue = representativeObject.getStartPoint().getValue( unit );
			Point2D endValue =representativeObject.getEndPoint().getValue( unit );
			// Both endpoints are lifted to the drag's z so the edge stays horizontal.
			Point3d startPoint = new Point3d( startValue.getX(), startValue.getY(), absNewLocation.z ); 
			Point3d endPoint = new Point3d( endValue.getX(), endValue.getY(), absNewLocation.z );
			Vector3d edge = new Vector3d();
			edge.sub( endPoint, startPoint );
			Vector3d crossProd = new Vector3d();
			// Because the edge has zero z, the cross product's z depends only on horizontal
			// directions. For an edge (1,0,0), an offset (0,2,0) gives z = 2, so the thickness
			// stays +2, while (0,-2,0) gives -2.
			crossProd.cross( edge, from2To4 );
			if ( crossProd.z < 0 ) {
				absThickness = -absThickness;
			}
			UnitDouble newThickness = new UnitDouble( absThickness, unit );
			// An unchanged thickness returns false so no modification is recorded.
			if ( newThickness.equals( representativeObject.getThickness() ) ) return false;
			representativeObject.setThickness( newThickness );
			return true;
		}
	}
	
	/**
	 * Unit axis directions; s_x and s_y drive the axis grips of the point handles.
	 */
	private static final Vector3d s_x = new Vector3d( 1, 0, 0 );
	private static final Vector3d s_y = new Vector3d( 0, 1, 0 );
	private static final Vector3d s_zp = new Vector3d( 0, 0, 1 );
	private static final Vector3d s_zn = new Vector3d( 0, 0, -1 );	
}
