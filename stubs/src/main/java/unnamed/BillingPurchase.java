// Stand-in for the billing library's purchase: the fields parsed from the store's purchase JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPurchase {
    public String mItemType;
    public String mOrderId;
    public String mPackageName;
    public String mSku;
    public long mPurchaseTime;
    public int mPurchaseState;
    public String mDeveloperPayload;
    public String mToken;
    public String mOriginalJson;
    public String mSignature;
    public String mAppstoreName;

    public BillingPurchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName)
            throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mAppstoreName = appstoreName;
        mSignature = signature;
        if (jsonPurchaseInfo == null) {
            throw new JSONException("no purchase JSON");
        }
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads only purchaseToken; the library's purchase reads a token key first and falls back
        // to purchaseToken.
        mToken = o.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "BillingPurchase(" + mItemType + "):" + mOriginalJson;
    }
}
