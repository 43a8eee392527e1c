package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

import eltabex.PyroMod;

import melvotra.gui.ADomainObject;
import melvotra.gui.IDomainObject;

/**
 * 
 * This class should reduce boiler plate for domain objects.
 * 
 */
public abstract class APyroObject extends ADomainObject<PyroMod> implements
      IPyroObject {
   static final long serialVersionUID = 1L;

   private boolean d_enabled = true;

   public void addDomainRef(IDomainObject<PyroMod> obj) {
      if (obj != null) obj.setDomain(getDomain());
   }

   public void removeDomainRef(IDomainObject<PyroMod> obj) {
      if (obj != null) obj.setDomain(null);
   }

   public void setDomainForRef(IDomainObject<PyroMod> obj) {
      if (obj != null) obj.setDomain(getDomain());
   }

   public boolean isMixFracOnly() { return false; }

   public boolean invokesMixFrac() { return false; }

   public void setEnabled(boolean b) {
      // Returning early on an unchanged value keeps a no-op call from firing EVT_ENABLED_CHANGED.
      if (d_enabled == b) return;
      d_enabled = b;
      // The event is only sent once the object belongs to a domain.
      if (getDomain() != null)
         getDomain().getEvents().changed(this, PyroMod.EVT_ENABLED_CHANGED);
   }

   public boolean isEnabled() {
      return d_enabled;
   }

   /**
    * A shallow copy; it belongs to the same domain.
    */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }

   /** Reports this object as changed to its domain; an object outside a domain reports nothing. */
   public void changedEvt() {
      if (getDomain() != null) getDomain().getEvents().changed(this);
   }

   /** Reports this object as changed, with the kind of change (e.g. PyroMod.EVT_SEL). */
   public void changedEvt(Object detail) {
      if (getDomain() != null) getDomain().getEvents().changed(this, detail);
   }

   /** Reports objects added to this one. */
   public void addedEvt(Collection<?> added) {
      if (getDomain() != null) getDomain().getEvents().added(added);
   }

   /**
    * @param listening whether changes reported during the pause are still collected
    */
   public void pauseUpdates(boolean listening) {
      if (getDomain() != null) getDomain().pauseUpdates(listening);
   }

   private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {
      // Field initialisers do not run on deserialization, so presetting true makes a stream
      // without this field load as enabled.
      d_enabled = true;
      s.defaultReadObject();
   }
}
