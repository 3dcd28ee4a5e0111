// Stand-in for the Vungle Publisher SDK: caches an ad after init and reports it playable to its listeners; plays nothing.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class VunglePub {
    private static final String TAG = "Vungle";
    private static final VunglePub instance = new VunglePub();
    private final ArrayList<EventListener> eventListeners = new ArrayList<EventListener>();

    public static VunglePub getInstance() {
        return instance;
    }

    /** Caching finishes asynchronously on the main looper, so listeners set after init hear of it. */
    public boolean init(Context context, String appId) {
        Log.d(TAG, "init(" + appId + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (EventListener listener : eventListeners) {
                    // No ad is downloaded: each listener hears true once with no network, where
                    // Vungle reports playable only after fetching an ad.
                    listener.onAdPlayableChanged(true);
                }
            }
        });
        return true;
    }

    public void setEventListeners(EventListener... listeners) {
        eventListeners.clear();
        eventListeners.addAll(Arrays.asList(listeners));
    }

    public void onPause() {
        Log.d(TAG, "onPause()");
    }

    public void onResume() {
        Log.d(TAG, "onResume()");
    }
}
