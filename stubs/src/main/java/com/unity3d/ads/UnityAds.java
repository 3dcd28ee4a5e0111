// Stand-in for the Unity Ads SDK: initialises by reporting its placement ready (or the invalid game id) to the listener; plays nothing.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    private static final String DEFAULT_PLACEMENT = "video";
    private static IUnityAdsListener listener;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        Log.d("UnityAds", "initialize(" + gameId + ")");
        listener = unityAdsListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (gameId == null || gameId.length() == 0) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
                } else {
                    // Reports the placement ready without downloading anything, where Unity Ads
                    // does so only after fetching its ads.
                    listener.onUnityAdsReady(DEFAULT_PLACEMENT);
                }
            }
        });
    }
}
