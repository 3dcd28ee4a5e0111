/*
 * Tests the Google-services bridges against a J2ABMIDletActivity that setUp only creates: GpHelper
 * sign-in, GCM registration and push handling, analytics trackers, geolocation and device ids. The
 * client libraries take the account and advertising id from system properties that the tests set.
 * Private static caches in GpHelper, DeviceIdHelper and GcmManager are nulled by reflection before
 * each test, so every test starts uncached. Work the code posts to the main looper runs only when
 * idle is called.
 */
package com.valvoro.client.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sixthsensegames.client.android2me.bridge.authentication.gp.SignInListener;
import com.sixthsensegames.client.android2me.bridge.geolocation.GeoLocationData;
import com.valvoro.client.android.app.J2ABMIDletActivity.TrackerName;
import com.valvoro.client.android.app.thousane.GcmIntentService;
import com.valvoro.client.j2me.authentication.google.GpHelper;
import com.valvoro.client.j2me.services.gcm.GcmManager;
import com.valvoro.client.j2me.services.geolocation.GeoLocationHelper;
import com.valvoro.client.j2me.utils.DeviceIdHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    ActivityController<J2ABMIDletActivity> controller;
    J2ABMIDletActivity activity;
    /**
     * Collects sign-in events and registration ids in arrival order; the tests compare its
     * toString.
     */
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        J2ABMIDletActivity.DEFAULT_ACTIVITY = null;
        J2ABMIDletActivity.destroyMIDlet();
        System.clearProperty(GoogleApiClient.ACCOUNT_PROPERTY);
        System.clearProperty(AdvertisingIdClient.ID_PROPERTY);
        reset(GpHelper.class, "instance");
        reset(DeviceIdHelper.class, "mDeviceId");
        GcmManager.registrationIdListener = null;
        // The activity is only created, never started or resumed, and the tests rely on that
        // state.
        controller = Robolectric.buildActivity(J2ABMIDletActivity.class).create();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        System.clearProperty(GoogleApiClient.ACCOUNT_PROPERTY);
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Works only for static fields, because the target object passed to set is null.
     */
    static void reset(Class<?> c, String name) throws Exception {
        field(c, name).set(null, null);
    }

    /**
     * Runs the tasks queued on the paused main looper right away, which delivers posted listener
     * callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * account is a comma-separated profile; null leaves the property cleared, so no account is
     * found. signIn must return true even without an account, and idle then delivers the in or out
     * event.
     */
    GpHelper signIn(String account) throws Exception {
        if (account != null) {
            System.setProperty(GoogleApiClient.ACCOUNT_PROPERTY, account);
        }
        GpHelper gp = GpHelper.getInstance(activity);
        gp.setSignInListener(new SignInListener() {
            public void onSignedIn() { heard.add("in"); }
            public void onSignedOut(boolean pending) { heard.add("out " + pending); }
        });
        assertTrue(gp.signIn());
        idle();
        return gp;
    }

    /**
     * Returns midnight in the default time zone, the same basis as getBirthday.
     */
    static long day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
    }

    @Test
    public void googleSignInGivesTheSetAccountsProfile() throws Exception {
        // The fields are email, name, birthday, gender, id and avatar URL. resolveAvatarUrl must
        // return the URL with its query part removed.
        GpHelper gp = signIn("jo.doe@mail.test,Jo,1990-05-01,female,42,http://127.0.0.1/p.jpg?sz=50");
        assertTrue(gp.isSignedIn());
        assertEquals("[in]", heard.toString());
        assertEquals("Jo", gp.getNickname());
        assertEquals(day("1990-05-01"), (long) gp.getBirthday());
        assertEquals("female", gp.getGender());
        assertEquals("42", gp.getGpId());
        assertEquals("http://127.0.0.1/p.jpg", gp.resolveAvatarUrl());
        // Every refresh must give a new non-null token.
        String token = gp.refreshAccessToken();
        assertNotNull(token);
        assertNotEquals(token, gp.refreshAccessToken());
        // The client is read from GpHelper's private field so the test can check that destroying
        // the activity disconnects it.
        GoogleApiClient client = (GoogleApiClient) field(GpHelper.class, "mGoogleApiClient").get(gp);
        controller.destroy();
        assertFalse(client.isConnected());
    }

    @Test
    public void googleProfileRules() throws Exception {
        // A blank name falls back to the part of the email before @. Month 13 rolls over into
        // January of the next year, as lenient SimpleDateFormat parsing does. An empty avatar
        // gives null.
        GpHelper gp = signIn("ann@mail.test, ,1990-13-01,male,,");
        assertEquals("ann", gp.getNickname());
        assertEquals(day("1991-01-01"), (long) gp.getBirthday());
        assertEquals("male", gp.getGender());
        assertNull(gp.resolveAvatarUrl());
        // The instance is cleared so that getInstance builds a helper for the new account. A
        // dotted birthday does not parse, and a gender other than male or female comes back null.
        reset(GpHelper.class, "instance");
        gp = signIn("bo@mail.test,Bo,01.05.1990,other,,");
        assertNull(gp.getBirthday());
        assertNull(gp.getGender());
    }

    @Test
    public void googleSignInWithoutAccountSignsOut() throws Exception {
        GpHelper gp = signIn(null);
        assertFalse(gp.isSignedIn());
        assertNull(gp.getNickname());
        assertNull(gp.refreshAccessToken());
        // Neither result code leads to a signed-in event. Over the failed sign-in and these four
        // results, heard receives exactly four out events, each with pending false.
        activity.onActivityResult(1333220, Activity.RESULT_OK, null); // reconnects
        idle();
        activity.onActivityResult(1333220, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1333221, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1333221, Activity.RESULT_OK, null);
        assertEquals("[out false, out false, out false, out false]", heard.toString());
    }

    @Test
    public void gcmRegistersOnItsThreadUnlessStoredForThisVersion() throws Exception {
        final LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<>();
        SharedPreferences prefs = activity.getSharedPreferences("J2ABMIDletActivity", 0);
        // A stored id saved under app version 0 counts as stale, so registration runs. The id
        // comes back containing the sender 77 and is delivered on a thread with no Looper.
        prefs.edit().putString("registration_id", "old").putInt("appVersion", 0).commit();
        new GcmManager().registerService(id -> ids.add(id + " " + (Looper.myLooper() == null)), "77");
        String got = ids.poll(5, TimeUnit.SECONDS);
        assertTrue(got, got.matches(".*:77:.* true"));
        // Once the version is set to 1, registerService keeps the stored id in regid instead of
        // registering again.
        prefs.edit().putInt("appVersion", 1).commit();
        GcmManager manager = new GcmManager();
        manager.registerService(id -> ids.add(id), "77");
        assertEquals("old", field(GcmManager.class, "regid").get(manager));
    }

    /**
     * Sends a broadcast with the given action, taking extras as key/value pairs; an odd count
     * throws ArrayIndexOutOfBoundsException. It asserts that GcmIntentService was started, runs it
     * synchronously, checks that the wake lock was released, and returns how many notifications
     * are posted so far.
     */
    int push(String action, String... extras) {
        Context app = activity.getApplicationContext();
        Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void gcmPushPostsNotificationOnlyWhenAppNotRunning() throws Exception {
        // Robolectric leaves the manifest's receivers unregistered
        ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(
                new Intent("com.google.android.c2dm.intent.RECEIVE"), PackageManager.GET_RESOLVED_FILTER).get(0);
        // The receiver is registered by hand with the manifest's filter so that the broadcasts in
        // push reach it.
        activity.getApplicationContext().registerReceiver(
                (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance(), receiver.filter);
        // While the activity is running, a message posts no notification.
        assertEquals(0, push("RECEIVE", "msg", "Hi")); // app running
        activity.finish();
        GcmManager.registrationIdListener = id -> heard.add(id);
        // A registration broadcast only passes the id to the listener and posts no notification.
        assertEquals(0, push("REGISTRATION", "registration_id", "reg-1"));
        assertEquals("[reg-1]", heard.toString());
        assertEquals(1, push("RECEIVE", "msg", "Hello", "url", "http://localhost/x"));
        // Messages of type gcm post a notification. send_error, deleted_messages and an empty msg
        // post nothing, so the count stays at 2.
        assertEquals(2, push("RECEIVE", "msg", "Again", "message_type", "gcm"));
        assertEquals(2, push("RECEIVE", "msg", "x", "message_type", "send_error"));
        assertEquals(2, push("RECEIVE", "msg", "x", "message_type", "deleted_messages"));
        assertEquals(2, push("RECEIVE", "msg", ""));
        ShadowNotificationManager nm = shadowOf(activity.getSystemService(NotificationManager.class));
        // Notifications use id 4, with tags counting up from "0". The first one carries the lights
        // flag, and its url extra is stored as the startup URL.
        Notification first = nm.getNotification("0", 4);
        assertEquals("Hello", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotEquals(0, first.flags & Notification.FLAG_SHOW_LIGHTS);
        assertEquals("Again", nm.getNotification("1", 4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("http://localhost/x", activity.getSharedPreferences("StartupUrlPreferences", 0).getString("startupUrl", null));
    }

    @Test
    public void analyticsHitsGoThroughTrackersMadeOncePerName() {
        activity.sendAnalyticsScreenShowEvent("lobby");
        activity.sendAnalyticsEvent("cat", "act", "lbl", 5L);
        activity.sendAnalyticsEvent("cat", "act", "lbl", null);
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        // Hits are logged with their keys sorted. A null value leaves &ev out of the hit.
        assertEquals("hit {&cd=lobby, &t=screenview, &tid=UA-00000000-1}", hits.get(0).msg);
        assertEquals("hit {&cd=lobby, &ea=act, &ec=cat, &el=lbl, &ev=5, &t=event, &tid=UA-00000000-1}", hits.get(1).msg);
        assertFalse(hits.get(2).msg.contains("&ev"));
        // Trackers are cached per name, and the no-argument getTracker returns the APP_TRACKER
        // one. Both the global and ecommerce trackers have auto activity tracking on.
        AnalyticsTracker global = activity.getTracker(TrackerName.GLOBAL_TRACKER);
        AnalyticsTracker ecommerce = activity.getTracker(TrackerName.ECOMMERCE_TRACKER);
        assertSame(activity.getTracker(TrackerName.APP_TRACKER), activity.getTracker());
        assertSame(global, activity.getTracker(TrackerName.GLOBAL_TRACKER));
        assertNotSame(global, ecommerce);
        assertNotSame(global, activity.getTracker());
        assertTrue(global.autoActivityTracking && ecommerce.autoActivityTracking);
    }

    /**
     * Makes Geocoder always present and makes getFromLocation return the static addresses list
     * whatever the arguments; each test sets that list before use.
     */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        static List<Address> addresses;

        @Implementation
        protected static boolean isPresent() { return true; }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) { return addresses; }
    }

    /**
     * Builds a GPS fix with only latitude and time set.
     */
    static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setTime(time);
        return location;
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void geoLocationGivesSavedFixElseFirstFreshFix() {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality("Paris");
        address.setCountryName("France");
        GeocoderShadow.addresses = Collections.singletonList(address);
        List<GeoLocationData> got = new ArrayList<>();
        LocationManager lm = activity.getSystemService(LocationManager.class);
        // With no saved fix, the request waits, and only the first fresh fix answers it. The later
        // fix is saved but does not call back again. The second request is then answered at once
        // from the newest saved fix, and an empty address list leaves city null.
        new GeoLocationHelper().getLocation(got::add);
        assertTrue(got.isEmpty());
        shadowOf(lm).simulateLocation(fix(48.8, 2000));
        idle();
        shadowOf(lm).simulateLocation(fix(1.5, 3000));
        idle();
        assertEquals(1, got.size()); // one result per request
        assertEquals(48.8, got.get(0).latitude, 0);
        assertEquals("Paris", got.get(0).city);
        assertEquals("France", got.get(0).country);
        GeocoderShadow.addresses = Collections.emptyList();
        new GeoLocationHelper().getLocation(got::add);
        assertEquals(1.5, got.get(1).latitude, 0); // at once, the newest saved fix
        assertNull(got.get(1).city);
    }

    @Test
    public void deviceIdFromAdvertisingIdElseStoredElseNewStoredUuid() throws Exception {
        // The lookup order is advertising id, then the deviceId stored in the default preferences,
        // then a new UUID that gets stored. The static cache is reset before each step to force a
        // fresh lookup. The final reset proves the UUID was stored, because the same id comes
        // back.
        System.setProperty(AdvertisingIdClient.ID_PROPERTY, "ad-1");
        assertEquals("ad-1", new DeviceIdHelper().getDeviceId()); // on the main thread
        System.clearProperty(AdvertisingIdClient.ID_PROPERTY);
        reset(DeviceIdHelper.class, "mDeviceId");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("deviceId", "stored").commit();
        assertEquals("stored", new DeviceIdHelper().getDeviceId());
        reset(DeviceIdHelper.class, "mDeviceId");
        prefs.edit().clear().commit();
        String id = new DeviceIdHelper().getDeviceId();
        assertEquals(id, UUID.fromString(id).toString());
        reset(DeviceIdHelper.class, "mDeviceId"); // as at the next start
        assertEquals(id, new DeviceIdHelper().getDeviceId());
    }
}
