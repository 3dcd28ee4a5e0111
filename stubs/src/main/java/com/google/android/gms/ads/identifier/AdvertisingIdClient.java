// Stand-in for Google Play services' advertising id: the id is the system property "google.advertising_id";
// without it the service is unavailable (IOException). Like the real one, it refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static final String ID_PROPERTY = "google.advertising_id";

    /**
     * Has no isLimitAdTrackingEnabled(), which the real Info also offers.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = System.getProperty(ID_PROPERTY);
        if (id == null || id.isEmpty()) {
            throw new IOException("Advertising id service not available");
        }
        return new Info(id);
    }
}
