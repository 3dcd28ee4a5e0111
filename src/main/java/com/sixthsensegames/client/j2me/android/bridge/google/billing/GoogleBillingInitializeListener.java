/*
 * Reports the end of GoogleBillingBridge.init and, on success, the payment system's name.
 */
package com.sixthsensegames.client.j2me.android.bridge.google.billing;

public interface GoogleBillingInitializeListener {

    /** paymentSystemName is null unless success. */
    void onInitializationFinished(boolean success, String paymentSystemName);
}
