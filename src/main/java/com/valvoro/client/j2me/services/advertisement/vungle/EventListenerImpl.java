/*
 * One shared Vungle EventListener, created lazily by getInstance and returned on every later call.
 */
package com.valvoro.client.j2me.services.advertisement.vungle;

import com.vungle.publisher.EventListener;

/**
 * A single shared Vungle event listener. There is no bridge listener for Vungle, so events are
 * only printed.
 */
public class EventListenerImpl implements EventListener {
    private static EventListenerImpl instance = null;

    public static EventListenerImpl getInstance() {
        if (instance == null) {
            instance = new EventListenerImpl();
        }
        return instance;
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        // Writes the new playability flag to stdout, one line per change.
        System.out.println("onAdPlayableChanged: " + isAdPlayable);
    }
}
