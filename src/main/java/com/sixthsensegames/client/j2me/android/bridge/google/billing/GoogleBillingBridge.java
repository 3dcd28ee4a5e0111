package com.sixthsensegames.client.j2me.android.bridge.google.billing;

import java.util.Vector;

/**
 * In-app billing as the MIDlet sees it. The listeners are called once each operation ends.
 */
public interface GoogleBillingBridge {

    /** Sets up billing; a non-null key replaces the built-in store key. */
    void init(GoogleBillingInitializeListener initListener, String key);

    /** Reports the purchases the user owns. */
    void queryInventory(QueryInventoryListener inventoryListener);

    /** Consumes each {@link Purchase} of the Vector; each result reaches the listener. */
    void consumePurchases(Vector purchases, ConsumeFinishedListener consumeListener);

    /** Starts the purchase flow for a product; priceId and contentName go into the purchase payload. */
    void buyContent(int priceId, String productId, String contentName, BuyContentListener buyContentListener);

    /** Consumes the purchase whose original JSON is transactionId. */
    void consumePurchase(String transactionId, ConsumeFinishedListener consumeListener);

    /** Returns the ids the store sells, or null if the store could not be asked. */
    String[] validateProductIds(String[] productIds);
}
