/*
 * Builds a face, vertex and edge graph in one pass in the constructor. Each corner array becomes a
 * Face with a Newell normal and a plane. Its corners are matched against earlier ones to share
 * Vertex objects. Each pair of consecutive corners, with the last wrapping to the first, finds or
 * creates an undirected Edge that records up to two faces. Nothing is added after construction.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Solid bounded by convex polygon faces, with the vertices and edges the faces share. Corners
 * within EPSILON of each other are one vertex; an edge joins two vertices that follow each other
 * on a face and knows the faces on either side.
 */
public class Solid3D
{
   /**
    * The tolerance applies per coordinate, because epsilonEquals compares the largest axis
    * difference, so (0,0,0) and (5e-10,0,0) become one vertex.
    */
   private static final double EPSILON = 1e-9;

   public static class Vertex
   {
      private final Point3d d_location;
      private final List<Face> d_faces = new ArrayList<Face>(3);

      Vertex(Point3d location)
      {
         d_location = location;
      }

      public Point3d getLocation()
      {
         return d_location;
      }

      public Collection<Face> getFaces()
      {
         return d_faces;
      }
   }

   public static class Edge
   {
      private final Vertex d_p1, d_p2;
      /**
       * d_face1 is the first face that walks this edge and d_face2 the next different one; a third
       * face sharing the edge is not recorded.
       */
      private Face d_face1, d_face2;

      Edge(Vertex p1, Vertex p2)
      {
         d_p1 = p1;
         d_p2 = p2;
      }

      public Vertex getP1() { return d_p1; }

      public Vertex getP2() { return d_p2; }

      public Face getFace1() { return d_face1; }

      /**
       * null when only one face has this edge.
       */
      public Face getFace2() { return d_face2; }

      /**
       * From P1 to P2.
       */
      public Vector3d getDirection()
      {
         Vector3d dir = new Vector3d();
         dir.sub(d_p2.getLocation(), d_p1.getLocation());
         return dir;
      }
   }

   public static class Face
   {
      private final Point3d[] d_points;
      private final Vector3d d_normal;
      private final Vector4d d_plane;

      /**
       * The normal comes from all corners (Newell's method), so collinear leading corners do
       * not spoil it.
       */
      Face(Point3d[] points)
      {
         d_points = points;
         Vector3d n = new Vector3d();
         for (int i = 0; i < points.length; i++)
         {
            // Newell example: the unit square (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives z terms 0, 0,
            // 2 and 0, so n = (0,0,2), which normalizes to (0,0,1), counter-clockwise seen from
            // +z.
            Point3d a = points[i], b = points[(i + 1) % points.length];
            n.x += (a.y - b.y) * (a.z + b.z);
            n.y += (a.z - b.z) * (a.x + b.x);
            n.z += (a.x - b.x) * (a.y + b.y);
         }
         // If all corners lie on one line, the sum is zero and normalizing it yields NaN
         // components.
         n.normalize();
         d_normal = n;
         d_plane = Util.getPlane(n, points[0]);
      }

      public Point3d[] getPoints() { return d_points; }

      public Vector3d getNormal() { return d_normal; }

      public Vector4d getPlaneEquation() { return d_plane; }
   }

   private final Face[] d_faces;
   private final List<Vertex> d_verts = new ArrayList<Vertex>();
   private final List<Edge> d_edges = new ArrayList<Edge>();

   /**
    * getFaces() keeps the order of faces.
    */
   public Solid3D(List<Point3d[]> faces)
   {
      d_faces = new Face[faces.size()];
      for (int f = 0; f < d_faces.length; f++)
      {
         Face face = new Face(faces.get(f));
         d_faces[f] = face;
         Point3d[] pts = face.getPoints();
         Vertex[] verts = new Vertex[pts.length];
         for (int i = 0; i < pts.length; i++)
         {
            verts[i] = getVertex(pts[i]);
            // The contains check keeps one entry per face even when two of its corners merge into
            // the same vertex.
            if (!verts[i].d_faces.contains(face)) verts[i].d_faces.add(face);
         }
         for (int i = 0; i < verts.length; i++)
         {
            Edge e = getEdge(verts[i], verts[(i + 1) % verts.length]);
            if (e.d_face1 == null) e.d_face1 = face;
            else if (e.d_face1 != face && e.d_face2 == null) e.d_face2 = face;
         }
      }
   }

   /**
    * This is a linear search, so building is quadratic in the number of vertices. The first vertex
    * within EPSILON wins, and a new vertex copies p, so it stays separate from the face's own
    * points.
    */
   private Vertex getVertex(Point3d p)
   {
      for (Vertex v : d_verts)
         if (v.d_location.epsilonEquals(p, EPSILON)) return v;
      Vertex v = new Vertex(new Point3d(p));
      d_verts.add(v);
      return v;
   }

   private Edge getEdge(Vertex a, Vertex b)
   {
      for (Edge e : d_edges)
         if ((e.d_p1 == a && e.d_p2 == b) || (e.d_p1 == b && e.d_p2 == a)) return e;
      Edge e = new Edge(a, b);
      d_edges.add(e);
      return e;
   }

   public Face[] getFaces()
   {
      return d_faces;
   }

   /**
    * Each call returns a fresh array in first-seen order, whereas getFaces() returns the internal
    * array.
    */
   public Vertex[] getVerts()
   {
      return d_verts.toArray(new Vertex[d_verts.size()]);
   }

   public Edge[] getEdges()
   {
      return d_edges.toArray(new Edge[d_edges.size()]);
   }
}
