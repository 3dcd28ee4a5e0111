// Stand-in for Play services ads' client logger: writes log lines.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzb {
    private static final String TAG = "Ads";

    private zzb() {
    }

    public static void zzaA(String message) {
        Log.i(TAG, message);
    }

    public static void zzaB(String message) {
        Log.d(TAG, message);
    }
}
