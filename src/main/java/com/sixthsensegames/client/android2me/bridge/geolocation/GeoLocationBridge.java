/*
 * Asks for the device's location, which is delivered to the given listener.
 */
package com.sixthsensegames.client.android2me.bridge.geolocation;

public interface GeoLocationBridge {

    void getLocation(GeoLocationListener listener);
}
