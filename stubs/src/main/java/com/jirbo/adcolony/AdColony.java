// Stand-in for the AdColony SDK: keeps its configuration and V4VC listeners and logs pause/resume; plays no videos.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class AdColony {
    private static final String TAG = "AdColony";
    /**
     * Never called here; the SDK calls them after a V4VC video rewards the user.
     */
    private static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.d(TAG, "configure(" + clientOptions + ", " + appId + ", " + Arrays.toString(zoneIds) + ")");
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void pause() {
        Log.d(TAG, "pause()");
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume()");
    }
}
