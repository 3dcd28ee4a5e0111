/*
 * Turns a device position into GeoLocationData with latitude, longitude and, when reverse
 * geocoding works, city and country, then hands it to a listener. getLocation uses
 * GeoLocationClient's last saved location when there is one and answers on the calling thread.
 * Otherwise it requests high-accuracy updates and answers from the callback. Both paths feed the
 * same detectLocality step, which fills in English place names from the first Geocoder match.
 */
package com.valvoro.client.j2me.services.geolocation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.sixthsensegames.client.android2me.bridge.geolocation.GeoLocationBridge;
import com.sixthsensegames.client.android2me.bridge.geolocation.GeoLocationData;
import com.sixthsensegames.client.android2me.bridge.geolocation.GeoLocationListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.LocationCallback;

public class GeoLocationHelper implements GeoLocationBridge {

    @Override
    public void getLocation(final GeoLocationListener listener) {
        Location currentLocation = GeoLocationClient.getLastSavedLocation();
        System.out.println("getLastLocation: location = " + currentLocation);
        if (currentLocation != null) {
            GeoLocationData geoLocationData = new GeoLocationData();
            geoLocationData.latitude = currentLocation.getLatitude();
            System.out.println("getLastLocation: latitude = " + geoLocationData.latitude);
            geoLocationData.longitude = currentLocation.getLongitude();
            System.out.println("getLastLocation: longitude = " + geoLocationData.longitude);
            geoLocationData = detectLocality(geoLocationData);
            listener.geoLocationDataReceived(geoLocationData);

        } else {
            // Both intervals of 1000 ms ask for updates about once a second, while the callback
            // below handles a fix and then unregisters itself.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setFastestInterval(1000);
            locationRequest.setInterval(1000);

            final LocationCallback locationListener = new LocationCallback() {
                @Override
                public void onLocationChanged(Location loc) {
                    // Passes itself to removeGeoLocationUpdates before building the result; it is
                    // the same object given to requestGeoLocationUpdates below.
                    GeoLocationClient.removeGeoLocationUpdates(this);
                    System.out.println("onLocationChanged: location = " + loc);
                    GeoLocationData geoLocationData = new GeoLocationData();
                    geoLocationData.latitude = loc.getLatitude();
                    System.out.println("getLastLocation: latitude = " + geoLocationData.latitude);
                    geoLocationData.longitude = loc.getLongitude();
                    System.out.println("getLastLocation: longitude = " + geoLocationData.longitude);
                    geoLocationData = detectLocality(geoLocationData);
                    listener.geoLocationDataReceived(geoLocationData);
                }
            };

            GeoLocationClient.requestGeoLocationUpdates(locationRequest, locationListener);
        }
    }

    /**
     * Mutates and returns the object passed in; city and country stay as they were when Geocoder
     * is absent, the lookup throws IOException, or no address comes back.
     */
    GeoLocationData detectLocality(GeoLocationData geoLocData) {
        Address address = null;

        if (Geocoder.isPresent()) {
            // Locale.ENGLISH asks for English names, e.g. a fix in Germany gives "Germany" as the
            // country rather than the local spelling.
            Geocoder geocoder = new Geocoder(J2ABMIDletActivity.DEFAULT_ACTIVITY, Locale.ENGLISH);
            try {
                // Requests at most one result; the call is synchronous, and on the update path it
                // runs inside the location callback.
                List<Address> addresses = geocoder.getFromLocation(geoLocData.latitude, geoLocData.longitude, 1);

                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                } else {
                    System.out.println("Addresses list is empty for this location");
                }
            } catch (IOException e) {
                System.out.println("Can't determine address: ");
                e.printStackTrace();
            }
            if (address != null) {
                System.out.println("Address has been successfully determined: " + address);
                // Either field can still be null if the matched Address has no locality or country
                // name.
                geoLocData.city = address.getLocality();
                geoLocData.country = address.getCountryName();
            }
        } else {
            System.out.println("GeoCoder is not available - can't detect country and city");
        }
        return geoLocData;
    }
}
