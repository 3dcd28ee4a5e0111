/*
 * One host object supplies the event-thread Handler, a blocking hand-off of work to that thread,
 * resource lookup and inflation, and the screen size.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

/**
 * The toolkit the host activity hands to its MIDlet: the event thread's handler, running work on
 * that thread, Android resources and the screen size.
 */
public interface MidletHost {

    Handler getHandler();

    /** Runs the runnable on the event thread and returns when it has run. */
    void invokeAndWait(Runnable runnable);

    /** The id of the resource "type.name", e.g. "layout.browserpopup". */
    int getResourceId(String resourceCoordinate);

    int getScreenWidth();

    int getScreenHeight();

    View inflate(int layoutId);
}
