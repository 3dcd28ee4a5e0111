/*
 * Robolectric tests for GoogleBillingService, run against a fully set-up J2ABMIDletActivity, with
 * every listener callback captured by Rec in arrival order. Each test follows one path:
 * initialization and the public key, inventory queries, a purchase that ends in onActivityResult,
 * consuming, catalogue validation, disposal on activity destroy, and conversion of a
 * BillingPurchase to Purchase. Ownership is controlled by calling setOwned on the service's
 * mHelper directly.
 */
package com.valvoro.client.j2me.services.money.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sixthsensegames.client.j2me.android.bridge.google.billing.*;
import com.valvoro.client.android.app.J2ABMIDletActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import m.GameServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.BillingHelper;
import unnamed.BillingPurchase;
import unnamed.SkuDetailsException;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    /** Records every listener call as [success, value]. */
    static class Rec implements GoogleBillingInitializeListener, QueryInventoryListener, BuyContentListener,
            ConsumeFinishedListener {
        final List<Object[]> calls = new ArrayList<Object[]>();
        public void onInitializationFinished(boolean ok, String name) { calls.add(new Object[] {ok, name}); }
        public void onInventoryReceived(boolean ok, Purchase[] p) { calls.add(new Object[] {ok, p}); }
        public void onPurchaseFinished(boolean ok, Purchase p) { calls.add(new Object[] {ok, p}); }
        public void onConsumeFinishedListener(boolean ok, Purchase p) { calls.add(new Object[] {ok, p}); }
        /**
         * take removes the oldest call and throws IndexOutOfBoundsException when none is left, so
         * a missing callback fails the test.
         */
        Object[] take() { return calls.remove(0); }
    }

    ActivityController<J2ABMIDletActivity> controller;
    Activity activity;
    GoogleBillingService service;
    Rec rec = new Rec();

    @Before
    public void setUp() throws Exception {
        J2ABMIDletActivity.DEFAULT_ACTIVITY = null;
        // destroyMIDlet is reached by reflection from this package; with the static reset and the
        // server on 7070 the activity can launch cleanly for each test.
        Method destroy = J2ABMIDletActivity.class.getDeclaredMethod("destroyMIDlet");
        destroy.setAccessible(true);
        destroy.invoke(null);
        GameServer.start(7070);
        // setup runs create, start, postCreate, resume and visible, giving the service a live
        // activity from which purchase flows can be started.
        controller = Robolectric.buildActivity(J2ABMIDletActivity.class).setup();
        activity = controller.get();
        service = new GoogleBillingService();
        // init reports to rec at once, so each test begins with one recorded call, which most
        // tests clear.
        service.init(rec, null);
    }

    /**
     * The developer payload is stored as a plain string, so it may be JSON or any other text.
     */
    static BillingPurchase owned(String sku, String token, String payload) throws Exception {
        return new BillingPurchase("inapp", new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", payload).toString(), null, "com.google.play");
    }

    @Test
    public void initReportsPaymentSystemAndKeyReplacesBuiltIn() {
        // The setUp init, given no key, succeeded and named the payment system.
        assertArrayEquals(new Object[] {true, "google"}, rec.take());
        // A key passed to init replaces the static built-in key, so it is saved here and restored
        // in finally to keep other tests on the original.
        String builtIn = GoogleBillingService.base64EncodedPublicKeySecured;
        try {
            // Text that is not base64 fails init with a null name, while decodable text such as
            // AAAA succeeds.
            service.init(rec, "not base64!");
            assertArrayEquals(new Object[] {false, null}, rec.take());
            service.init(rec, "AAAA");
            assertArrayEquals(new Object[] {true, "google"}, rec.take());
        } finally {
            GoogleBillingService.base64EncodedPublicKeySecured = builtIn;
        }
    }

    @Test
    public void queryInventoryGivesOwnedPurchasesWithPayloadFields() throws Exception {
        rec.calls.clear();
        // With nothing owned the query still succeeds, with an empty array.
        service.queryInventory(rec);
        Object[] call = rec.take();
        assertEquals(true, call[0]);
        assertEquals(0, ((Purchase[]) call[1]).length);

        // The payload JSON supplies contentName and priceId on the returned Purchase, and
        // productId supplies mSku.
        service.mHelper.setOwned(owned("gold_pack", "t1", "{\"priceId\":7,\"contentName\":\"gold\"}"));
        service.queryInventory(rec);
        call = rec.take();
        Purchase p = ((Purchase[]) call[1])[0];
        assertEquals(true, call[0]);
        assertEquals("gold_pack", p.mSku);
        assertEquals("gold", p.contentName);
        assertEquals(7, p.priceId);
    }

    @Test
    public void buyContentEndsUnpaidThroughActivityResult() throws Exception {
        rec.calls.clear();
        ShadowLog.clear();
        // buyContent only launches the purchase activity for a result; no listener call comes
        // until that result arrives.
        service.buyContent(7, "gold_pack", "gold", rec);
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The price id and content name travel as JSON in the developerPayload extra.
        JSONObject payload = new JSONObject(started.getStringExtra("developerPayload"));
        assertEquals(7, payload.getInt("priceId"));
        assertEquals("gold", payload.getString("contentName"));
        assertTrue(rec.calls.isEmpty());

        // RESULT_OK with no data intent is still reported as a failure with no purchase, and the
        // [BILLING] log shows the purchase as canceled and the result as handled.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertArrayEquals(new Object[] {false, null}, rec.take());
        assertTrue(logged("User canceled purchase operation"));
        assertTrue(logged("onActivityResult handled by IABUtil."));
    }

    /**
     * Needs an exact match of the whole message under the [BILLING] tag.
     */
    static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[BILLING]")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void consumeReportsEachPurchaseAndFailsWhenNotOwned() throws Exception {
        rec.calls.clear();
        // An empty vector produces no callback at all.
        service.consumePurchases(new Vector(), rec);
        assertTrue(rec.calls.isEmpty());

        // Only gold is owned, so its consume succeeds and silver's fails; each purchase gets its
        // own callback, in vector order.
        BillingPurchase gold = owned("gold_pack", "t1", "{}");
        service.mHelper.setOwned(gold);
        Vector v = new Vector();
        v.add(GoogleBillingService.toJmePurchase(gold));
        v.add(GoogleBillingService.toJmePurchase(owned("silver_pack", "t2", "{}")));
        service.consumePurchases(v, rec);
        Object[] first = rec.take(), second = rec.take();
        assertEquals(true, first[0]);
        assertEquals("gold_pack", ((Purchase) first[1]).mSku);
        assertEquals(false, second[0]);
        assertEquals("silver_pack", ((Purchase) second[1]).mSku);

        // gold is set owned again before the single consumePurchase, which takes the original JSON
        // string instead of a Purchase.
        service.mHelper.setOwned(gold);
        service.consumePurchase(gold.mOriginalJson, rec);
        assertEquals(true, rec.take()[0]);
    }

    @Test
    public void validateProductIdsKeepsCatalogueIds() {
        // The catalogue lists ids separated by commas, one of them empty; only non-empty requested
        // ids found in it pass, so the empty string and diamond are dropped.
        System.setProperty(BillingHelper.CATALOGUE_PROPERTY, "gold_pack,,silver_pack");
        try {
            assertEquals(Arrays.asList("gold_pack"),
                    Arrays.asList(service.validateProductIds(new String[] {"gold_pack", "", "diamond"})));
        } finally {
            // A JVM-wide system property, so it is cleared even when the assertion fails.
            System.clearProperty(BillingHelper.CATALOGUE_PROPERTY);
        }
    }

    @Test
    public void onDestroyDisposesHelper() {
        // The helper is kept because destroying the activity sets mHelper to null, after which the
        // old helper throws SkuDetailsException when used.
        BillingHelper helper = service.mHelper;
        controller.pause().stop().destroy();
        assertNull(service.mHelper);
        try {
            helper.queryInventory(true, null, null);
            fail();
        } catch (SkuDetailsException expected) {
        }
    }

    @Test
    public void toJmePurchaseBuildsJsonAndIgnoresBadPayload() throws Exception {
        // A non-JSON payload and a null original JSON make toJmePurchase build the JSON from
        // fields: product id and token copied, orderId empty, no contentName, priceId 0.
        BillingPurchase p = owned("gold_pack", "t1", "not json");
        p.mOriginalJson = null;
        Purchase j = GoogleBillingService.toJmePurchase(p);
        JSONObject o = new JSONObject(j.mOriginalJson);
        assertEquals("gold_pack", o.getString("productId"));
        assertEquals("t1", o.getString("purchaseToken"));
        assertEquals("", o.getString("orderId"));
        assertNull(j.contentName);
        assertEquals(0, j.priceId);
    }
}
