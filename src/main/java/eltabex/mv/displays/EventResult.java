package eltabex.mv.displays;

/**
 * Gathers what the handling of one batch of model events asks for, so that the model view acts on
 * it once at the end of its update. Display managers fill it in processEvents.
 */
public class EventResult {

    public boolean d_selectionChanged = false;
    public boolean d_groupBoxUpdateNeeded = false;
    public boolean d_floorBoxResetNeeded = false;
    public boolean d_cameraResetNeeded = false;

    private int d_processed = 0;
    private int d_noRedraw = 0;

    /**
     * Notes that an event was handled. It asks for a redraw unless noRedrawOnEvent follows it.
     */
    public void eventProcessed() {
        ++d_processed;
    }

    /**
     * Takes back the redraw asked for by the handled event it follows.
     */
    public void noRedrawOnEvent() {
        ++d_noRedraw;
    }

    /**
     * @return true if some handled event still asks for a redraw
     */
    public boolean isRedrawNeeded() {
        return d_processed > d_noRedraw;
    }
}
