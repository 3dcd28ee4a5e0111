/*
 * Maps a store name to a payment system name with a single comparison.
 */
package com.valvoro.client.j2me.services.money.google;

/**
 * Names the payment system for the store the billing helper was set up with.
 */
public class OpenIabHelperWrapper {

    /** Google Play gives "google"; any other store passes under its own name. */
    public static String getPaymentSystemNameByStoreName(String storeName) {
        // Because equals is called on the literal, a null storeName returns null instead of
        // throwing.
        return "com.google.play".equals(storeName) ? "google" : storeName;
    }
}
