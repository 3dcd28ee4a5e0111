// Stand-in for the in-app billing library's helper. It answers unpaid: nothing is owned, and every
// purchase flow ends with the user-cancel result -1005. Only a test's own call to setOwned may mark
// a purchase owned. The store's catalogue is the system property "billing.catalogue": product ids
// separated by commas (none when unset).
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    public static final String CATALOGUE_PROPERTY = "billing.catalogue";
    /** The store's purchase screen, started for result by launchPurchaseFlow. */
    public static final String ACTION_PURCHASE = "unnamed.billing.PURCHASE";
    static final String STORE_NAME = "com.google.play";

    public static class Options {
        int retryCount;
        int verifyMode;
        Map<String, String> storeKeys = new HashMap<String, String>();

        public static class Builder {
            private final Options options = new Options();

            public Builder withRetryCount(int count) {
                options.retryCount = count;
                return this;
            }

            public Builder withVerifyMode(int mode) {
                options.verifyMode = mode;
                return this;
            }

            public Builder withStoreKeys(Map<String, String> keys) {
                options.storeKeys.putAll(keys);
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }

    final Context context;
    final Options options;
    String storeName;
    boolean disposed;
    final Map<String, BillingPurchase> owned = new HashMap<String, BillingPurchase>();
    int purchaseRequestCode = -1;
    BillingCallbacks.OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    /** Succeeds when the options hold a key for the store. */
    public void startSetup(BillingCallbacks.OnSetupFinishedListener listener) {
        String key = options.storeKeys.get(STORE_NAME);
        boolean ok = key != null && key.length() > 0;
        storeName = ok ? STORE_NAME : null;
        BillingLog.d("Setup " + (ok ? "successful" : "failed: no key for " + STORE_NAME));
        listener.onIabSetupFinished(ok ? new BillingResult(0, "Setup successful.")
                : new BillingResult(3, "Billing isn't supported."));
    }

    public String getStoreName() {
        return storeName;
    }

    /** A test's own call: the store now holds this purchase as owned, under its token. */
    public void setOwned(BillingPurchase purchase) {
        owned.put(purchase.mToken, purchase);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws SkuDetailsException {
        if (storeName == null || disposed) {
            throw new SkuDetailsException("Billing helper is not set up.");
        }
        Inventory inventory = new Inventory();
        inventory.purchases.addAll(owned.values());
        // moreSubsSkus is never read, so no subscription details come back, where the library also
        // looks those up.
        if (querySkuDetails && moreItemSkus != null) {
            List<String> catalogue = Arrays.asList(System.getProperty(CATALOGUE_PROPERTY, "").split(","));
            for (String sku : moreItemSkus) {
                if (sku.length() > 0 && catalogue.contains(sku)) {
                    inventory.skuDetailsMap.put(sku, new SkuDetails("inapp", sku));
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            BillingCallbacks.OnQueryInventoryFinishedListener listener) {
        try {
            // Runs on the caller's thread and calls the listener before returning; the library
            // queries on a background thread and reports through a handler.
            Inventory inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
        } catch (SkuDetailsException e) {
            listener.onQueryInventoryFinished(new BillingResult(6, e.getMessage()), null);
        }
    }

    /** Starts the store's purchase screen; the flow ends unpaid when its result comes back. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            BillingCallbacks.OnPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE).putExtra("productId", sku).putExtra("itemType", itemType)
                .putExtra("developerPayload", extraData);
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /** Ends the pending purchase flow of this request code, unpaid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        BillingCallbacks.OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // resultCode and data are ignored, so even RESULT_OK ends as user-cancelled, where the
        // library would read the purchase from data.
        listener.onIabPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        return true;
    }

    /** Each purchase is consumed if the store holds it as owned; else its result is a failure. */
    public void consumePurchasesAsync(List<BillingPurchase> purchases,
            BillingCallbacks.OnConsumeMultiFinishedListener listener) {
        List<BillingResult> results = new ArrayList<BillingResult>();
        for (BillingPurchase p : purchases) {
            // Consumes at once on the caller's thread, not on a background thread as the library
            // does.
            boolean ok = p != null && !disposed && owned.remove(p.mToken) != null;
            results.add(ok ? new BillingResult(0, "Successful consume of sku " + p.mSku)
                    : new BillingResult(8, "Item not owned."));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public void destroy() {
        disposed = true;
        purchaseListener = null;
    }
}
