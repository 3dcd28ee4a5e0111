// Stand-in for the Appodeal ads SDK: caches interstitials while online and "shows" one by calling back, and "shows" a
// video at once; renders nothing.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Appodeal {
    private static final String TAG = "Appodeal";
    public static final int INTERSTITIAL = 1;
    public static final int VIDEO = 128;

    private static int initializedTypes;
    private static boolean interstitialLoaded;
    private static InterstitialCallbacks interstitialCallbacks;
    private static final UserSettings userSettings = new UserSettings();

    /**
     * Only logs here; the SDK stops requesting ads from the named network.
     */
    public static void disableNetwork(Context context, String network) {
        Log.d(TAG, "disableNetwork(" + network + ")");
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d(TAG, "initialize(" + appKey + ", " + adTypes + ")");
        initializedTypes |= adTypes;
        if ((adTypes & INTERSTITIAL) != 0) {
            loadInterstitial(activity);
        }
    }

    public static void disableLocationPermissionCheck() {
        Log.d(TAG, "disableLocationPermissionCheck()");
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /**
     * A video of an initialized type is shown at once; no video callbacks exist here. A cached
     * interstitial is shown and closed at once and the next one is cached; without one, a load
     * starts and false is returned.
     */
    public static boolean show(Activity activity, int adTypes) {
        Log.d(TAG, "show(" + adTypes + ")");
        // Returns true for a video even though no video was ever loaded; the SDK's show returns
        // false when nothing cached can be shown.
        if ((adTypes & initializedTypes & VIDEO) != 0) {
            Log.d(TAG, "video shown");
            return true;
        }
        if ((adTypes & initializedTypes & INTERSTITIAL) == 0) {
            Log.w(TAG, "no initialized ad type in " + adTypes);
            return false;
        }
        if (!interstitialLoaded) {
            loadInterstitial(activity);
            return false;
        }
        interstitialLoaded = false;
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
        loadInterstitial(activity);
        return true;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    /** Loads asynchronously on the main looper: it succeeds while a network is connected. */
    private static void loadInterstitial(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NetworkInfo network = cm.getActiveNetworkInfo();
                interstitialLoaded = network != null && network.isConnected();
                if (interstitialCallbacks == null) {
                    return;
                }
                if (interstitialLoaded) {
                    // isPrecache is always false here, while the SDK passes true for a precache
                    // ad.
                    interstitialCallbacks.onInterstitialLoaded(false);
                } else {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                }
            }
        });
    }
}
