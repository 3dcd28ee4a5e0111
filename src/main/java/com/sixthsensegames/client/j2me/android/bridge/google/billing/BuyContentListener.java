/*
 * Reports how a GoogleBillingBridge.buyContent flow ended, with its purchase.
 */
package com.sixthsensegames.client.j2me.android.bridge.google.billing;

public interface BuyContentListener {

    /** purchase is null when nothing was bought. */
    void onPurchaseFinished(boolean success, Purchase purchase);
}
