// Stand-in for Google Play services' ConnectionResult: a status code and the resolution to start, if any.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;

    private final PendingIntent resolution;
    /**
     * Unlike the real class, there is no getErrorCode() to read this back.
     */
    private final int statusCode;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /** Whether the failure has a resolution to start. */
    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    /** The resolution, or null. */
    public PendingIntent getResolution() {
        return resolution;
    }
}
