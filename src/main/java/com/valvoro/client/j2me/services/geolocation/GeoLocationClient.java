/*
 * Exposes Android location services through static methods that all share one
 * LocationManager-backed instance. init must run first. Until it succeeds, lookups return null and
 * the other calls do nothing. Callers can read the freshest cached fix, or register and later
 * remove a callback for periodic updates.
 */
package com.valvoro.client.j2me.services.geolocation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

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

    /**
     * Stays null when init has not run or has failed. Every static method checks it before use.
     */
    private static GeoLocationClient instance = null;

    private final LocationManager locationManager;

    private GeoLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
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

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    public static Location getLastSavedLocation() {
        Location newest = null;
        if (instance != null) {
            // getProviders(true) lists enabled providers only. If none are enabled, the loop is
            // skipped and null is returned.
            for (String provider : instance.locationManager.getProviders(true)) {
                Location location = instance.locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest timestamp. For example, with fixes at times 1000
                // and 2000, the 2000 one wins. On equal times, the fix seen first is kept.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    /**
     * Fixes from the best enabled provider arrive on the main thread.
     */
    public static void requestGeoLocationUpdates(final LocationRequest locationRequest, final LocationCallback listener) {
        // An empty Criteria sets no requirements, and true limits the choice to enabled providers.
        // A null provider means nothing is registered and the caller gets no signal.
        String provider = instance == null ? null : instance.locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            // A minimum distance of 0 means only the request's interval, in milliseconds,
            // throttles updates.
            instance.locationManager.requestLocationUpdates(provider, locationRequest.getInterval(), 0, listener, Looper.getMainLooper());
        }
    }

    public static void removeGeoLocationUpdates(final LocationCallback listener) {
        if (instance != null) {
            // Drops every registration made with this listener.
            instance.locationManager.removeUpdates(listener);
        }
    }


}
