/*
 * A plain mutable holder with latitude and longitude as doubles and city and country as strings
 * that default to null.
 */
package com.sixthsensegames.client.android2me.bridge.geolocation;

/**
 * A position and, when the geocoder knows them, its city and country.
 */
public class GeoLocationData {
    public double latitude;
    public double longitude;
    public String city;
    public String country;
}
