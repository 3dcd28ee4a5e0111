// Stand-in for the billing library's listener interfaces.
package unnamed;

import java.util.List;

public interface BillingCallbacks {

    interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<BillingPurchase> purchases, List<BillingResult> results);
    }
}
