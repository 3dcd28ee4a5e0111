/*
 * Reports the result of GoogleBillingBridge.queryInventory along with the owned purchases.
 */
package com.sixthsensegames.client.j2me.android.bridge.google.billing;

public interface QueryInventoryListener {

    /** purchases is null unless success. */
    void onInventoryReceived(boolean success, Purchase[] purchases);
}
