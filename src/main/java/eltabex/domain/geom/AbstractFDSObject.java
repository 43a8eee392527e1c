/*
 * Base class for geometric model objects that are built from a vector of faces. It holds a name,
 * colour, visibility, selection state, texture origin and a single-logic control input pin. Most
 * setters end by firing a change event through the inherited changedEvt. Edits meant to be
 * undoable are wrapped in tasks: rename, imprint, transform and per-face surface replacement.
 * clone and imprint work as a pair: clone takes the superclass copy, resets selection and creates
 * a fresh pin, then imprint deep-copies the faces and the name, colour and first pin connection.
 * These constructors never assign d_faces, so subclasses must fill it before any face query runs.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.AImprintTask;
import eltabex.domain.tasks.ASetNameTask;
import eltabex.geom.Geometry;

import melvotra.units.UnitAABox;
import melvotra.util.ATask;
import melvotra.util.CompositeTask;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

public abstract class AbstractFDSObject extends APyroObject implements FDSObject, IDependent
{
   static final long serialVersionUID = 1L;

   private String                d_name;
   /**
    * Face list shared with subclasses; every face-level query below iterates it.
    */
   protected Vector<IFace>       d_faces;
   private Color                 d_color   = null;
   private boolean               d_visible = true;
   /**
    * The object owns this pin and is its sink; clone replaces it, and readObject rebinds it.
    */
   private IInPin                d_controlPin;
   private TexOrigin             d_texOrigin;
   /**
    * Transient, so a deserialized object starts unselected.
    */
   private transient boolean     d_selected;
   /**
    * Transient back-link, so it is null after deserialization until setParent is called again.
    */
   private transient FDSComposite       d_parent  = null;

   public AbstractFDSObject()
   {
      this(null);
   }

   public AbstractFDSObject(String name)
   {
      this(name, null);
   }

   public AbstractFDSObject(String name, Color color)
   {
      d_texOrigin = TexOrigin.defaultWorld();

      d_name = name;
      d_selected = false;
      d_visible = true;
      d_color = color;
      d_controlPin = new OneLogicInPin(this);
   }

   /**
    * The default read restores the serialized pin, and setSink then points it at this deserialized
    * instance.
    */
   private void readObject(java.io.ObjectInputStream in)
   throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();

      d_controlPin.setSink(this);
   }

   public IInPin getInputPin()
   {
      return d_controlPin;
   }

   /**
    * Removes the surfaces named OPEN or MIRROR from the caller's set in place. Names are compared
    * with equals, so every surface in the set must have a non-null name.
    */
   public void removeInvalidSurfs(Set<Surface> surfs)
   {
      for (Iterator<Surface> iter = surfs.iterator(); iter.hasNext();)
      {
         Surface surf = iter.next();
         if (surf.getName().equals("OPEN") || surf.getName().equals("MIRROR"))
         {
            iter.remove();
         }
      }
   }

   /**
    * Expresses the same OPEN/MIRROR rule as a filter: shouldFilter returns true for exactly those
    * two names.
    */
   public static IObjectFilter<Surface> getSurfaceFilter()
   {
      return new IObjectFilter<Surface>()
      {
         public boolean shouldFilter(Surface surf)
         {
            return (surf.getName().equals("OPEN") || surf.getName().equals("MIRROR"));
         }
      };
   }

   /**
    * The clone gets its own pin before imprint runs, because imprint connects through
    * getInputPin(); the connection therefore lands on the clone's pin.
    */
   public Object clone()
   {
      AbstractFDSObject newObject = (AbstractFDSObject) super.clone();

      newObject.d_selected = false;

      newObject.d_controlPin = new OneLogicInPin(newObject);

      newObject.imprint(this);

      return newObject;
   }

   public TexOrigin getTextureOrigin()
   {
      return d_texOrigin;
   }

   public void setTextureOrigin(TexOrigin texOrigin)
   {
      d_texOrigin = texOrigin;

      changedEvt();
   }

   /**
    * A non-matching type is ignored. Updates are paused while fields are copied, then resumed
    * before a single changedEvt.
    */
   protected void imprint(Object clone)
   {
      if (!(clone instanceof AbstractFDSObject))
         return;

      pauseUpdates(false);

      AbstractFDSObject srcObj = (AbstractFDSObject) clone;
      // Each face is cloned, so later edits to the copy's faces leave the source's faces
      // untouched.
      d_faces = new Vector<IFace>(srcObj.d_faces.size());

      for (int i = 0; i < srcObj.d_faces.size(); ++i)
         d_faces.add((IFace) srcObj.d_faces.get(i).clone());
      d_color = srcObj.d_color;
      d_name = srcObj.d_name;

      // Only the first connection of the source pin is carried over.
      if (!srcObj.getInputPin().getConnections().isEmpty())
         getInputPin().connect(srcObj.getInputPin().getConnections().iterator().next());

      setDomain(getDomain());

      resumeUpdates();
      changedEvt();
   }

   /**
    * Uses the same type guard as imprint, but returns null instead of a task when the type does
    * not match.
    */
   public Task taskImprint(Object clone)
   {
      if (!(clone instanceof AbstractFDSObject))
         return null;

      return new AImprintTask<AbstractFDSObject>(this,
            (AbstractFDSObject) clone,
            AbstractFDSObject.class)
      {
         protected void imprint(AbstractFDSObject me, AbstractFDSObject clone)
         {
            me.imprint(clone);
         }
      };
   }

   /**
    * Selection, visibility and parent are not part of equality. Colour is compared through
    * theUtil.equal, while d_name.equals requires this object's name to be non-null.
    */
   public boolean equals(Object obj)
   {
      if (!(obj instanceof AbstractFDSObject))
         return false;

      final AbstractFDSObject obj2 = (AbstractFDSObject) obj;
      // lots to compare... WARNING: must be careful to compare everything...
      boolean rc;
      rc =
           d_name.equals(obj2.d_name)
        && theUtil.equal(getColor(), obj2.getColor())
        && d_faces.equals(obj2.d_faces)
        && d_controlPin.equals(obj2.d_controlPin)
        && d_texOrigin.equals(obj2.d_texOrigin);

      return rc;
   }

   public FDSComposite getParent()
   {
      return d_parent;
   }

   public void setParent(FDSComposite parent)
   {
      d_parent = parent;
   }

   public IFace getFace(int whichFace)
   {
      return d_faces.get(whichFace);
   }

   /**
    * Returns plane coefficients (a,b,c,d) for the plane where coordinate "axis" equals offset. For
    * example, axis 1 with offset 2.5 gives (0,1,0,-2.5), which is y - 2.5 = 0. Any axis other than
    * 0, 1 or 2 trips the assertion, or returns null when assertions are off.
    */
   protected static Vector4d getExternalPlane(int axis, double offset)
   {
      switch (axis)
      {
         case 0:
            return new Vector4d(1.0, 0.0, 0.0, -offset);
         case 1:
            return new Vector4d(0.0, 1.0, 0.0, -offset);
         case 2:
            return new Vector4d(0.0, 0.0, 1.0, -offset);
         default:
            assert false;
            return null;
      }
   }

   protected abstract void transform(Matrix4d xform);

   /**
    * This default returns null; its result is handed to ATransformTask together with the matrix,
    * and subclasses may return a task here.
    */
   protected Task taskSaveGeometry()
   {
      return null;
   }

   public Task taskTransform(Matrix4d xform)
   {
      return new ATransformTask(taskSaveGeometry(), xform)
      {
         protected void transform(Matrix4d xform_)
         {
            AbstractFDSObject.this.transform(xform_);
         }
      };
   }

   /**
    * Swaps coordinates axis by axis so that minp ends up with the minima and maxp with the maxima.
    * For example, minp (3,1,5) and maxp (1,4,2) become minp (1,1,2) and maxp (3,4,5).
    */
   protected void rectifyPoints(Point3d minp, Point3d maxp)
   {
      double xlow, xhigh;
      if (minp.x <= maxp.x)
      {
         xlow = minp.x;
         xhigh = maxp.x;
      }
      else
      {
         xlow = maxp.x;
         xhigh = minp.x;
      }

      double ylow, yhigh;
      if (minp.y <= maxp.y)
      {
         ylow = minp.y;
         yhigh = maxp.y;
      }
      else
      {
         ylow = maxp.y;
         yhigh = minp.y;
      }

      double zlow, zhigh;
      if (minp.z <= maxp.z)
      {
         zlow = minp.z;
         zhigh = maxp.z;
      }
      else
      {
         zlow = maxp.z;
         zhigh = minp.z;
      }

      minp.set(xlow, ylow, zlow);
      maxp.set(xhigh, yhigh, zhigh);
   }

   public Iterator<IFace> getFaceIterator()
   {
      return d_faces.iterator();
   }

   /**
    * The geometry is whatever every face adds to g, in face-list order.
    */
   public void getGeometry(Geometry g)
   {
      for (Iterator<IFace> iter = getFaceIterator(); iter.hasNext();)
         iter.next().getGeometry(g);
   }

   /**
    * Builds a temporary Geometry from all faces and reports its bounds in GEOM_LENGTH_UNIT.
    */
   public UnitAABox getBounds()
   {
      Geometry g = new Geometry();
      getGeometry(g);
      return new UnitAABox(g.getBounds(), Geometry.GEOM_LENGTH_UNIT);
   }

   public String getName()
   {
      return d_name;
   }

   /**
    * Private setter; outside callers reach it only through the task returned by taskSetName.
    */
   private void setName(String newName)
   {
      d_name = newName;

      changedEvt();
   }

   public Task taskSetName(String newName)
   {
      return new ASetNameTask(newName)
      {
         protected void setName(String newName_)
         {
            AbstractFDSObject.this.setName(newName_);
         }

         protected String getName()
         {
            return AbstractFDSObject.this.getName();
         }
      };
   }

   public void setColor(Color color)
   {
      d_color = color;

      changedEvt();
   }

   public Color getColor()
   {
      return d_color;
   }

   /**
    * Applies the surface to every face. AbstractFace.setSurface fires a change event per face.
    */
   public void setSurface(Surface surf)
   {
      for (Iterator<IFace> iter = getFaceIterator(); iter.hasNext();)
         iter.next().setSurface(surf);
   }

   /**
    * isUniformSurface() is checked before every step. With mixed surfaces the loop never runs and
    * the result is null; with no faces it is also null. Otherwise it returns the one shared
    * surface.
    */
   public Surface getSurface()
   {
      Surface surf = null;

      for (Iterator<IFace> iter = getFaceIterator(); isUniformSurface() && iter.hasNext();)
         surf = iter.next().getSurface();
      return surf;
   }

   /**
    * Surfaces are compared by identity, not equals. An empty face list counts as uniform.
    */
   public boolean isUniformSurface()
   {
      boolean uniform = true;
      Surface surf = null;

      Iterator<IFace> iter = getFaceIterator();
      if (!iter.hasNext())
         return true;
      surf = iter.next().getSurface();

      for (; iter.hasNext() && uniform;)
         uniform = iter.next().getSurface() == surf;
      return uniform;
   }

   public Icon getIcon()
   {
      return null;
   }

   public void setSelected(boolean which)
   {
      // Returning early means listeners see EVT_SEL only on a real change; setVisible does the
      // same with its own event.
      if (which == d_selected)
         return; // no change, don't fire

      d_selected = which;

      changedEvt(PyroMod.EVT_SEL);
   }

   public boolean isSelected()
   {
      return d_selected;
   }

   public void setVisible(boolean value)
   {
      if (value == d_visible)
         return; // no change, don't fire

      d_visible = value;

      changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
   }

   public boolean isVisible()
   {
      return d_visible;
   }

   protected void fireChangeEvt()
   {
      changedEvt();
   }

   /**
    * Records the pin and the whole face list as this object's dependencies.
    */
   public void takeDepSnapshot(DepSnapshot snapshot)
   {
      snapshot.take(d_controlPin);
      snapshot.take(d_faces);
   }

   /**
    * Undoable change of one face's surface. run saves the previous surface first so that undo can
    * put it back.
    */
   private class SetSurfaceTask extends ATask
   {
      private final Surface d_surf;
      private final int     d_face;
      private Surface       d_oldSurf;

      public SetSurfaceTask(int face, Surface surf)
      {
         super(0, true);

         d_face = face;
         d_surf = surf;
      }

      public void undo()
      {
         setSurface(d_face, d_oldSurf);
      }

      public void run()
      {
         d_oldSurf = getSurface(d_face);
         setSurface(d_face, d_surf);
      }
   }

   /**
    * Composite task that swaps one surface for another on every face. Faces are scanned when the
    * runtime tasks are queued, and each face whose surface equals d_old gets its own
    * SetSurfaceTask. A null per-face surface would throw in equals.
    */
   private class ReplaceSurfaceTask extends CompositeTask<PyroMod>
   {
      private final Surface d_old;
      private final Surface d_replacement;

      public ReplaceSurfaceTask(Surface old, Surface replacement)
      {
         super(AbstractFDSObject.this.getDomain());

         d_old = old;
         d_replacement = replacement;
      }

      protected void queueBeginRuntimeTasks()
      {
         for (int i = 0; i < getNumFaces(); ++i)
         {
            if (getSurface(i).equals(d_old))
               addTask(new SetSurfaceTask(i, d_replacement));
         }
      }
   }
}
