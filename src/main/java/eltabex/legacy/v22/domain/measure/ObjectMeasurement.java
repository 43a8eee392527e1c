/*
 * Ties a Measurement template to the object that produces it, adding an integer id and an
 * object-type label. The label and the producer's name prefix the display name. Equality and
 * hashing use the template fields plus the producer, and ignore the id and the label.
 */
package eltabex.legacy.v22.domain.measure;

import eltabex.Intl;
import eltabex.domain.measure.IMsrProducer;

/**
 * Couple the generic {@link Measurement} object to an
 * {@link IMsrProducer}.
 * 
 * 
 */
public class ObjectMeasurement<T extends IMsrProducer>
   extends Measurement {
   static final long serialVersionUID = 1L;
   private final int d_id;
   private final String d_objType;
   private final T d_obj;

	public ObjectMeasurement(int id, String objType, T obj,
	                         String templateName, int unitType,
	                         int measurementType, int outputTypes) {
		this(id, objType, obj, templateName, unitType, measurementType,
		   outputTypes, false);
	}

	public ObjectMeasurement(int id, String objType, T obj,
	                         String templateName, int unitType,
	                         int measurementType, int outputTypes,
	                         boolean mixFracOnly) {
		super(templateName, unitType, measurementType, outputTypes,
		   mixFracOnly);
		d_id = id;
		d_objType = objType;
		d_obj = obj;
	}

	public int getID() {
		return d_id;
	}

	public T getSource() {
		return d_obj;
	}

   /**
    * For example, a label of "Device", a producer named "T1" and a template name of "Temperature"
    * give "[Device: T1] Temperature", assuming the translated format string is unchanged.
    */
   public String getName() {
      return String.format(Intl.__("[%1$s: %2$s] %3$s"), d_objType, d_obj
         .getName(), super.getName());
   }

   public int hashCode() {
      return super.hashCode() + d_obj.hashCode();
   }

   public boolean equals(Object o) {
      if (!super.equals(o))
         return false;
      if (!(o instanceof ObjectMeasurement))
         return false;

      return ((ObjectMeasurement<?>) o).d_obj.equals(d_obj);
   }
}
