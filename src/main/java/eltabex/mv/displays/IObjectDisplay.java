package eltabex.mv.displays;

/**
 * This is the contract between a display and the model object it shows. getObject and
 * getSelectionObject never return null.
 */
public interface IObjectDisplay<T> {

    /**
     * Performs process to update an object, such as wrapping data in a native
     * mirror and marking the display dirty.
     */
    void update();

    /**
     * Gets the object associated with this display.
     *
     * @return object associated with display (not null)
     */
    T getObject();

    /**
     * Gets the object to use for selection computations.
     *
     * @return object to use for selection actions (not null)
     */
    Object getSelectionObject();

    /**
     * Delete resources.
     */
    void dispose();
}
