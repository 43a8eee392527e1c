package eltabex.domain.measure;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for measurement producers.
 */
public class Util {
    /**
     * Returns the measurements of the producer with IDs 0 to count - 1, in ID order.
     */
    public static <T extends IMsrProducer> List<ObjectMsr<T>> getMeasurements(T producer, int count) {
        List<ObjectMsr<T>> result = new ArrayList<ObjectMsr<T>>(count);
        for (int id = 0; id < count; id++)
            result.add(new ObjectMsr<T>(producer, id));
        return result;
    }
}
