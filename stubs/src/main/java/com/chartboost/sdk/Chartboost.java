// Stand-in for the Chartboost SDK: keeps the delegate and logs the host activity's lifecycle; shows no impressions.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";
    /**
     * Kept but never called here; the SDK calls the delegate on ad events such as a completed
     * rewarded video.
     */
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId(" + appId + ", " + appSignature + ")");
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate()");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart()");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume()");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause()");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop()");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy()");
    }

    /** Consumes back only to close an impression on screen; this stand-in never shows one. */
    public static boolean onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        return false;
    }
}
