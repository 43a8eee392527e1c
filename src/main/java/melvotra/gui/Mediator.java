package melvotra.gui;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Stack;

import melvotra.util.Events;
import melvotra.util.IEventObserver;

/** <p>Title: The Mediator abstact class</p>
 *  <p>Description: Provides conveniences for firing events and tracking performance of event response</p>
 *  <p>If performace timers need to be included in a subclass then this can be done by using
 *        <br>debugResponseStarted(this) - put at the top of the the event response method
 *        <br>debugResponseEnded() - put in a finally block of response method
 * </p>
 */

public abstract class Mediator {

  // ====================
  // Data for class
  // ====================
  private transient Events d_events = new Events();

  /**
   * Set once per instance from the "debug" property. The static helpers below read the property on
   * each call instead of this flag.
   */
  private boolean d_printDebugStatements = System.getProperty("debug") != null;

  /**
   * Shared by all mediators. Starts and ends must pair last-in first-out, so a nested response
   * must end before its outer one.
   */
  private static final Stack<ListenerResponse> s_eventResponses = new Stack<ListenerResponse>();
  private static final DecimalFormat s_timeFormat;
  
  static {
    // Locale.US keeps '.' as the decimal separator. For example, 0.01234567 prints as "0.0123".
    s_timeFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    s_timeFormat.applyPattern("0.0000");
  }

  protected void setEvents(Events events) {
    d_events = events;
  }
  
  public void setDebugPrintingEnabled(boolean on) {
    d_printDebugStatements = on;
  }

  public Events getEvents() {
    return d_events;
  }

  /**
   * @return whether events will be generated on resume
   * @see Events#willFireOnResume()
   */
  public boolean willFireOnResume() {
    return d_events.willFireOnResume();
  }

  /**
   * Pause event firing and indicate pending resume active
   * @see Events#pause()
   */
  public void pauseUpdates() {
    pauseUpdates(true);
  }

  /**
   * Pause or resume event firing and indicate pending resume active
   * @see Events#pause()
   * @param onNotOff true to pause false to resume event firing
   */
  public void pauseUpdates(boolean onNotOff) {
    d_events.pause(onNotOff);
  }
  /**
   * Unpause event firing and mark pending as false
   * @see Events#resume()
   */
  public boolean resumeUpdates() {
    return d_events.resume();
    }

  public static void debugResponseStarted(IEventObserver listener) {
    if ( System.getProperty("debug") == null )
      return;

    ListenerResponse response = new ListenerResponse(listener);
    s_eventResponses.push(response);
    response.startResponse();
  }

  public static void debugResponseEnded() {
    if ( System.getProperty("debug") == null )
      return;

    // With assertions off, an unmatched end throws EmptyStackException from pop.
    assert !s_eventResponses.isEmpty();
    (s_eventResponses.pop()).endResponse();
  }

  public static void debugPrintEvents(String listener) {
    if ( System.getProperty("debug") == null )
      return;

    System.out.println("----" + listener + " Responding to event...");
    System.out.flush();
  }

  public static void debugPrintElapsedTimeForEvents(String listener, double dt) {
    if ( System.getProperty("debug") == null )
      return;

    String time = s_timeFormat.format(dt);
    System.out.println("----" + listener + " Response to event took " + time + " sec.");
    System.out.flush();
  }

  private static class ListenerResponse {

    protected long d_timeStarted;
    protected final IEventObserver d_listener;

    public ListenerResponse(IEventObserver listener) {
      d_listener = listener;
    }

    public void startResponse() {
      d_timeStarted = System.nanoTime();
      debugPrintEvents(d_listener.getClass().getSimpleName());
    }

    public void endResponse() {
      long dt = System.nanoTime() - d_timeStarted;
      // Converts nanoseconds to seconds, for example 2,500,000 ns * 1.0E-9 = 0.0025 sec.
      debugPrintElapsedTimeForEvents(d_listener.getClass().getSimpleName(), dt*1.0E-9);
    }
  }
}
