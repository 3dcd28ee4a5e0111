// Stand-in for Play services' UI-thread helper: runs at once on the main thread, else posts there.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzhl {
    private zzhl() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
