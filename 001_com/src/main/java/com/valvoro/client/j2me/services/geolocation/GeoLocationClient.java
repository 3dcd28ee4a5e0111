package com.valvoro.client.j2me.services.geolocation;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.LocationRequest;
import com.valvoro.client.android.app.J2ABMIDletActivity;

import unnamed.LocationCallback;

@SuppressWarnings("unused")
public class GeoLocationClient {

    static final String TAG = "GeoLocationClient";

    /**
     * Lowest API level accepted, compared against Build.VERSION.SDK_INT.
     */
    private static final int MIN_OS_VERSION = 10;

    private static GeoLocationClient instance = null;

    private GeoLocationClient(Context context) {
    }

    /**
     * Creates the singleton only on API level 10 or higher. Otherwise, or if construction throws,
     * instance stays null and only a message is printed.
     */
    public static void init() {
        if (android.os.Build.VERSION.SDK_INT >= MIN_OS_VERSION) {
            try {
                instance = new GeoLocationClient(J2ABMIDletActivity.DEFAULT_ACTIVITY);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("GeoLocationClient api version " + android.os.Build.VERSION.SDK_INT + " not supported");
        }
    }

    public static void connectInstance() {
    }

    public static void disconnectInstance() {
    }

    public static Location getLastSavedLocation() {
        return null;
    }

    public static void requestGeoLocationUpdates(final LocationRequest locationRequest, final LocationCallback listener) {
    }

    public static void removeGeoLocationUpdates(final LocationCallback listener) {
    }


}
