/*
 * Bridges the J2ME-side GoogleBillingBridge interface to an Android billing helper: init builds a
 * BillingHelper with the store key and starts its asynchronous setup, after which queryInventory,
 * buyContent, consumePurchases and validateProductIds all go through mHelper. Bridge Purchase
 * objects and helper BillingPurchase objects are converted in both directions, with the item's
 * content name and price id carried in the developer payload JSON. Helper results arrive through
 * the inner listener classes, which treat a null mHelper (cleared by onDestroy) as failure before
 * calling the caller's listener. init must run before any other call, since every other path
 * dereferences mHelper.
 */
package com.valvoro.client.j2me.services.money.google;

import android.content.Intent;
import android.util.Log;

import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.BuyContentListener;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.ConsumeFinishedListener;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.GoogleBillingBridge;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.GoogleBillingInitializeListener;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.Purchase;
import com.sixthsensegames.client.j2me.android.bridge.google.billing.QueryInventoryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillingCallbacks;
import unnamed.BillingHelper;
import unnamed.BillingLog;
import unnamed.BillingPurchase;
import unnamed.BillingResult;
import unnamed.Base64Exception;
import unnamed.Base64Util;
import unnamed.Inventory;
import unnamed.SkuDetails;
import unnamed.SkuDetailsException;

public class GoogleBillingService implements GoogleBillingBridge {

    private static final String BILLING_TAG        = "[BILLING]";

    // (arbitrary) request code for the purchase flow
    public static final int     PURCHASE_FLOW_REQUEST     = 10001;
    /**
     * These two keys name the fields of the developer payload written by buyContent and read back
     * by toJmePurchase; changing one without the other breaks the round trip.
     */
    static final String KEY_CONTENT_NAME = "contentName";
    static final String KEY_PRICE_ID = "priceId";
    public static final boolean FORCE_CONSUME_ALL_SKU = false;
    
    // The helper object
    BillingHelper mHelper;

    boolean                  isBillingSupported = false;

    /**
     * Registers this instance with the default activity as soon as it is constructed, before init
     * has created mHelper.
     */
    public GoogleBillingService() {
        J2ABMIDletActivity.DEFAULT_ACTIVITY.setGoogleBillingService(this);
    }

    /**
     * Held in XOR-encoded base64 form and only turned into the usable key by
     * getBase64DecodedPublicKey; init may replace it, and because the field is static the
     * replacement affects every instance.
     */
    static String base64EncodedPublicKeySecured = "gzGykYO+tbqZNfs1RL6ysrK2s7AxsryzgzGyubExsrKzN9MlTFrMotYVj0p+YWoTZ7T3icI0+doo7jr7Ok6pEmN+VT5k+hJ1I1Mx/CqRjpgJ8yEu3JypezvbzwEhSWCPbPNfFIcb/o0d/Z09hvzm8GVg7kI/lwCFmX4NTrjy7hYiB6Y9e8cmv/fFdmLQyoH0CEpSF0c8cuC3Fa7c8/DmsR7dF+Hyo+f4MnyMI9LhpUZImjVoS5PsC7qC/QJuClixwVitumZooL2d82TugLyRMEyOFnkzwDspF7eOaeERABHe3FKylhTGE4pGyJWDxT4e8d49TD9KHpJSJCo9LroRIgZBmev0HZzUOynYM2TaESx8O936LIZ+sX+DNn2EK61s3LGwsrOy";
   
    
    /**
     * Base64-decodes the input, XORs each byte with the key and re-encodes it; the operation is
     * its own inverse, so applying it twice with the same key returns the original string. It
     * returns null when the input is not valid base64.
     */
    public static String xorBase64String(String base64String, char key) {
		String result = null;
		    
		try {
			byte [] array = Base64Util.decode(base64String);
			for (int i = 0; i < array.length; i++) {
				// The compound assignment narrows back to byte, so only the low 8 bits of key
				// affect the result.
				array[i] ^= key;
			}
			result = Base64Util.encode(array);
		} catch (Base64Exception e) {
		}
		    
		return result;
    }

    public String getBase64DecodedPublicKey() {
        return xorBase64String(GoogleBillingService.base64EncodedPublicKeySecured, '\u00B3');
    }
    
    /**
     * A non-null key must already be in the same XOR-encoded form as the default, because
     * getBase64DecodedPublicKey applies the XOR to whatever is stored.
     */
    @Override
    public void init (final GoogleBillingInitializeListener initListener, String key) { 
        Log.d(BILLING_TAG, "Android google billing service init");
        if (key != null) {
        	base64EncodedPublicKeySecured = key;
        }

        initInAppBilling(initListener);
    }

    private void initInAppBilling(final GoogleBillingInitializeListener initListener) {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(BILLING_TAG, "Creating IAB helper.");
        // Maps store names to their verification keys; only the Google Play entry is supplied
        // here.
        Map<String,String> keyMapping = new HashMap<String, String>();

        // put the Google Play key
        keyMapping.put("com.google.play", getBase64DecodedPublicKey());

        BillingHelper.Options.Builder builder = new BillingHelper.Options.Builder();
        builder.withRetryCount(2);
        builder.withVerifyMode(0);
        builder.withStoreKeys(keyMapping);
        mHelper = new BillingHelper(J2ABMIDletActivity.DEFAULT_ACTIVITY, builder.build());


        // enable debug logging
        BillingLog.enableDebugLogging();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        Log.d(BILLING_TAG, "Starting setup.");
        // Setup completes asynchronously, so mHelper exists before setup finishes; calls made
        // before initListener fires reach a helper that is not yet ready.
        mHelper.startSetup(new BillingCallbacks.OnSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                Log.d(BILLING_TAG, "Setup finished.");
                
                // Success also requires mHelper to be non-null, because onDestroy may clear it
                // before this callback runs; on failure storeName stays null.
                boolean success = result.isSuccess() && 
                					(GoogleBillingService.this.mHelper != null);
                String storeName  = null;
                
                if (success) {
                	storeName  = OpenIabHelperWrapper.getPaymentSystemNameByStoreName(
                			GoogleBillingService.this.mHelper.getStoreName());
                	
                } else if (result.isFailure()) {
                    complain("Problem setting up in-app billing: " + result);
                }
                
                if (initListener != null) {
                	initListener.onInitializationFinished(success, storeName);
                }
            }
        });
    }

    /**
     * Copies every field across and returns null for a null input. For example, a payload of
     * {"priceId":7,"contentName":"gold"} gives contentName "gold" and priceId 7.
     */
    static Purchase toJmePurchase(BillingPurchase purchase) {
        Purchase jmePurchase = null;
        if (purchase != null) {
            jmePurchase = new Purchase();
            jmePurchase.mItemType = purchase.mItemType;
            jmePurchase.mOrderId = purchase.mOrderId;
            jmePurchase.mPackageName = purchase.mPackageName;
            jmePurchase.mSku = purchase.mSku;
            jmePurchase.mPurchaseTime = purchase.mPurchaseTime;
            jmePurchase.mPurchaseState = purchase.mPurchaseState;
            jmePurchase.mDeveloperPayload = purchase.mDeveloperPayload;
            jmePurchase.mToken = purchase.mToken;
            jmePurchase.mSignature = purchase.mSignature;
            String originalJson = purchase.mOriginalJson;
            // When the helper purchase has no original JSON, one is built from its fields, with
            // null strings written as empty strings by toStringNicely, so the bridge Purchase
            // always carries a JSON string.
            if (originalJson == null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("orderId", toStringNicely(purchase.mOrderId));
                    jo.put("packageName", toStringNicely(purchase.mPackageName));
                    jo.put("productId", toStringNicely(purchase.mSku));
                    jo.put("purchaseTime", purchase.mPurchaseTime);
                    jo.put("purchaseState", purchase.mPurchaseState);
                    jo.put("developerPayload", toStringNicely(purchase.mDeveloperPayload));
                    jo.put("purchaseToken", toStringNicely(purchase.mToken));
                } catch (JSONException e) {
                }
                originalJson = jo.toString();
            }
            jmePurchase.mOriginalJson = originalJson;
            // Payloads that are not JSON or lack a key are ignored; since contentName is set
            // before priceId, a payload with only contentName still fills contentName.
            try {
                JSONObject developerPayloadJO = new JSONObject(purchase.mDeveloperPayload);
                jmePurchase.contentName = developerPayloadJO.getString(KEY_CONTENT_NAME);
                jmePurchase.priceId = developerPayloadJO.getInt(KEY_PRICE_ID);
            } catch (JSONException e) {
            }
        }
        return jmePurchase;
    }

    public static String toStringNicely(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Rebuilds the helper purchase from the stored original JSON and signature; a JSON parse error
     * is swallowed and yields null.
     */
    BillingPurchase toAndroidPurchase(Purchase purchase) {
        BillingPurchase androidPurchase = null;
        if (purchase != null) {
            try {
                androidPurchase = new BillingPurchase(purchase.mItemType, purchase.mOriginalJson, purchase.mSignature,
                        mHelper.getStoreName());
            } catch (JSONException e) {
            }
        }
        return androidPurchase;
    }

    /** The developer payload is not checked; every purchase is accepted. */
    boolean verifyDeveloperPayload(BillingPurchase p) {
        return true;
    }

    void complain(String message) {
        alert("Error: " + message);
    }

    void alert(String message) {
        Log.e(BILLING_TAG, "Showing alert dialog: " + message);
    }

    /**
     * Returns early while mHelper is null, that is before init or after onDestroy.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(BILLING_TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        boolean isHandled = mHelper.handleActivityResult(requestCode, resultCode, data);

        if (isHandled) {
            Log.d(BILLING_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Runs asynchronously, and the listener receives the result through GotInventoryListener.
     */
    @Override
    public void queryInventory(final QueryInventoryListener inventoryListener) {
        mHelper.queryInventoryAsync(true, null, null, new GotInventoryListener(inventoryListener));
    }
    
    /**
     * A null or empty vector returns at once without ever calling consumeListener.
     */
    @Override
    public void consumePurchases(final Vector purchases, final ConsumeFinishedListener consumeListener) {
        if (purchases == null || purchases.isEmpty()) {
        	return;
        }
        // The conversion and the consume request run on the activity's UI thread, so this method
        // returns before consumption starts; a purchase whose JSON fails to parse is added to
        // items as null.
        J2ABMIDletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List items = new ArrayList(); 
				for (int i=0; i<purchases.size(); i++) {
					Purchase jmePurchase = (Purchase) purchases.get(i);
					BillingPurchase purchase = toAndroidPurchase(jmePurchase);
					items.add(purchase);
				}
				mHelper.consumePurchasesAsync(items, new MultiConsumeFinishedListener(consumeListener));
			}
    	});
	}
    
    /**
     * Reports the result of each consumed purchase to the listener.
     * */
    class MultiConsumeFinishedListener implements BillingCallbacks.OnConsumeMultiFinishedListener {
    	private ConsumeFinishedListener cfListener;
		
		public MultiConsumeFinishedListener(ConsumeFinishedListener cfListener) {
			this.cfListener = cfListener;
		}

        /**
         * The two lists are read by the same index, so the listener is called once per purchase,
         * in order.
         */
        @Override
        public void onConsumeMultiFinished(List<BillingPurchase> purchases, List<BillingResult> results) {
            Log.d(BILLING_TAG, "Consumption finished");
            for (int i=0; i<purchases.size(); i++) {
            	BillingPurchase purchase = purchases.get(i);
            	BillingResult result = results.get(i);
                Log.d(BILLING_TAG, "Purchase: " + purchase + ", result: " + result);
                
                // the helper may have been disposed of in the meantime
                boolean success = (GoogleBillingService.this.mHelper != null) ? result.isSuccess() : false;
                
                // The log and complaint depend only on result, whereas the value passed to the
                // listener is also false once mHelper has been cleared.
                if (result.isSuccess()) {
                    Log.d(BILLING_TAG, "Consumption successful. Provisioning.");
                }
                else {
                    complain("Error while consuming: " + result);
                }
                if (cfListener != null) {
                	cfListener.onConsumeFinishedListener(success, toJmePurchase(purchase));
                }
            }

            Log.d(BILLING_TAG, "End consumption flow.");
        }
	}
	
	/**
	 * The payload records priceId and contentName so that toJmePurchase can restore them on the
	 * Purchase returned by the helper.
	 */
	@Override
	public void buyContent(final int priceId, final String productId, final String contentName, final BuyContentListener buyContentListener) {
        Log.d(BILLING_TAG, "Launching purchase flow for " + contentName  + " productId=" + productId);
        
        /* set purchase info */
        JSONObject developerPayloadJO = new JSONObject();
        try
        {
        	developerPayloadJO.put(KEY_PRICE_ID, priceId);
        	developerPayloadJO.put(KEY_CONTENT_NAME, contentName);
        }
        catch (JSONException e)
        {
        }
        
        String payload = developerPayloadJO.toString();

        mHelper.launchPurchaseFlow(J2ABMIDletActivity.DEFAULT_ACTIVITY, productId, "inapp", 
        		PURCHASE_FLOW_REQUEST, new PurchaseFinishedListener(buyContentListener), payload);
    }
    
	@Override
	public void consumePurchase(String transactionId, ConsumeFinishedListener consumeListener) {
		try {
			// transactionId is passed where the original purchase JSON goes, so it must itself be
			// purchase JSON; if parsing fails the exception is swallowed and consumeListener is
			// never called.
			BillingPurchase purchase  = new BillingPurchase("inapp", transactionId, null, mHelper.getStoreName());
			
			Vector tmpList = new Vector();
			// The purchase is converted to the bridge type here and back to the helper type inside
			// consumePurchases.
			tmpList.add(toJmePurchase(purchase));
			
			consumePurchases(tmpList, consumeListener);
		} catch (JSONException e) {
		}
	}
	
	class PurchaseFinishedListener implements BillingCallbacks.OnPurchaseFinishedListener {
		
		private BuyContentListener bcListener;
		
		public PurchaseFinishedListener(BuyContentListener bcListener) {
			this.bcListener = bcListener;
		}

		@Override
		public void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
	        Log.d(BILLING_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        // the helper may have been disposed of in the meantime
	        if (GoogleBillingService.this.mHelper != null) { 
	        	if (result.isFailure()) {
	        		// This response is logged as a user cancellation rather than passed to
	        		// complain; either way the result is a failure and success below is false.
	        		if (result.response == -1005) {
	        			Log.d(BILLING_TAG, "User canceled purchase operation");
	        		} else {
	        			complain("Error purchasing: " + result);
	        		}
	        	}
	        }
	        if (!verifyDeveloperPayload(purchase)) {
	            complain("Error purchasing. Authenticity verification failed.");
	        }

	        // verifyDeveloperPayload always returns true, so success rests on mHelper being
	        // non-null and the helper result succeeding.
	        boolean success = (GoogleBillingService.this.mHelper != null) && 
	        						result.isSuccess() && verifyDeveloperPayload(purchase);

	        if (success) {
	            Log.d(BILLING_TAG, "Purchase successful.");
	        }
	        
	        bcListener.onPurchaseFinished(success, toJmePurchase(purchase));
	    }
	};	
    
    class GotInventoryListener implements BillingCallbacks.OnQueryInventoryFinishedListener {
    	
    	private QueryInventoryListener invListener;
    	
		public GotInventoryListener(QueryInventoryListener invListener) {
			this.invListener = invListener;
		}
      
    	/**
    	 * The inventory is only read when the query succeeded and mHelper is still set; otherwise
    	 * the listener receives null for the purchase array.
    	 */
    	@Override
    	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d(BILLING_TAG,"Query inventory finished.");
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
            }
            else
            {
                Log.d(BILLING_TAG,"Query inventory was successful.");
            }

            if (invListener != null) {
            	boolean success = result.isSuccess() && 
                				 (GoogleBillingService.this.mHelper != null);
            	Purchase[] inventoryArray = null;
            	if (success) {
                	List<BillingPurchase> inventoryPurchases = inventory.getPurchases();
                	
                	inventoryArray = new Purchase[inventoryPurchases.size()];
                	
                	// Each owned purchase is converted in the inventory's own order.
                	for (int i=0; i<inventoryPurchases.size(); i++) {
                		inventoryArray[i] = toJmePurchase(inventoryPurchases.get(i));
                	}
            	}
                
                invListener.onInventoryReceived(success, inventoryArray);
            }            
        }
    };

	/**
	 * Clearing mHelper is what the listeners' null checks detect, so results arriving after this
	 * point are reported as failures.
	 */
	public void onDestroy() {
        Log.d(BILLING_TAG, "Android google billing service destroy");
        Log.d(BILLING_TAG, "Destroying IabHelper");
        
        if (mHelper != null) {
        	try
	        {
	            mHelper.destroy();
	        } 
	        catch (IllegalArgumentException e) {
	        	Log.w(BILLING_TAG, "Can't dispose IAB helper");
			}
            // Cleared even if destroy threw, so the service is never left holding a half-disposed
            // helper.
            mHelper = null;
        }
	}
	
    /**
     * Returns the subset of productIds known to the store, keeping their input order and any
     * duplicates. For example, ["a","b","c"] with details only for "a" and "c" gives ["a","c"]. It
     * returns null if the details query fails.
     */
    @Override
	public String[] validateProductIds(String [] productIds) {
		String [] result = null;
		
        List<String>  tmp = new ArrayList<String>();
        for (int i=0; i < productIds.length; i++)
        {
        	tmp.add(productIds[i]);
        }
        
		try {
			System.out.println("queryInventory for " + tmp.size() + "  items...");
			for (String s : productIds) {
				System.out.println(s);
			}

			// This query is synchronous and blocks the calling thread until the store answers.
			Inventory inventory = mHelper.queryInventory(true, tmp, null);
			
			System.out.println("filtering ids...");
			
			List<String> tmpInt = new ArrayList<String>();
			
			for (int i=0; i<productIds.length; i++) {
				String skuId = productIds[i];
				SkuDetails skuDetails = inventory.skuDetailsMap.get(skuId);
				System.out.println("getSkuDetails[" + i +"] = " + skuDetails);
				
				if (skuDetails != null) {
					tmpInt.add(productIds[i]);
				}
			}
			
			// Copied into an array because the bridge interface returns String[].
			result = new String[tmpInt.size()];
			for (int i=0; i<result.length; i++) {
				result[i] = tmpInt.get(i);
			}
			
		} catch (SkuDetailsException e) {
			Log.e("GoogleBillingService", "Error getting sku details", e);
			e.printStackTrace();
		}
		return result;
	}

}
