/*
 * Robolectric tests that start J2ABMIDletActivity and check how it and its bridge classes drive
 * the ad SDKs. The SDK classes used here log each call, so most tests compare ShadowLog text or
 * what their own listeners recorded. A few tests read static SDK fields by reflection to reach the
 * registered listeners. setUp clears static singletons, starts the activity and waits for its
 * MIDlet thread. System.out is captured so printed events can be checked too.
 */
package com.valvoro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.sixthsensegames.client.android2me.bridge.advertisement.chartboost.ChartboostEventListener;
import com.sixthsensegames.client.android2me.bridge.advertisement.supersonic.SupersonicMediationRewardedVideoListener;
import com.sixthsensegames.client.android2me.bridge.advertisement.unityads.UnityAdsEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.valvoro.client.j2me.services.advertisement.appodeal.AppodealBridgeImpl;
import com.valvoro.client.j2me.services.advertisement.chartboost.ChartboostDelegateImpl;
import com.valvoro.client.j2me.services.advertisement.supersonic.SupersonicMediationVideoNetwork;
import com.valvoro.client.j2me.services.advertisement.unityads.UnityAdsListenerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.MediationAgent;
import unnamed.MediationAgentFactory;
import unnamed.RewardedVideoAgentListener;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Kept so tearDown can restore the real console.
     */
    private final PrintStream stdout = System.out;
    /**
     * Receives everything printed during a test; the AdColony test reads it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ActivityController<J2ABMIDletActivity> controller;
    private J2ABMIDletActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static state outlives a test within one JVM, so the default activity and the MIDlet are
        // cleared first.
        J2ABMIDletActivity.DEFAULT_ACTIVITY = null;
        J2ABMIDletActivity.destroyMIDlet();
        // Reflection nulls these static singletons so that each test builds fresh ones.
        field(AppodealBridgeImpl.class, "impl").set(null, null);
        field(SupersonicMediationVideoNetwork.class, "mInstance").set(null, null);
        // With autoflush on, printed lines appear in out at once.
        System.setOut(new PrintStream(out, true));
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(J2ABMIDletActivity.class).setup();
        activity = controller.get();
        // Waits up to 1000 rounds of 10 ms, about ten seconds, for createMidletThread to clear,
        // running queued main-looper work each round; the loop stops early once it is null.
        for (int i = 0; i < 1000 && activity.createMidletThread != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Rebuilt from ShadowLog on every call as "tag: msg" lines, so each assertion sees the logs
     * written up to that moment.
     */
    private static String logs() {
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs += item.tag + ": " + item.msg + "\n";
        }
        return logs;
    }

    private static void assertLogged(String... lines) {
        for (String line : lines) {
            // A substring match; the expected line doubles as the failure message.
            assertTrue(line, logs().contains(line));
        }
    }

    @Test
    public void startAndLifecycleReachTheSdks() {
        assertLogged("Chartboost: startWithAppId(chartboost-app-id, chartboost-app-signature)",
                "Chartboost: onCreate()", "Chartboost: onStart()", "Chartboost: onResume()",
                "AdColony: configure(, adcolony-app-id, [adcolony-zone-id])", "AdColony: resume()",
                "Vungle: init(vungle-app-id)", "Vungle: onResume()", "UnityAds: initialize(unity-ads-app-id)",
                "Supersonic: onResume()", "Appodeal: initialize(YOUR_APPODEAL_APP_KEY, 129)");
        // Cleared so the shutdown calls are checked only against logs written afterwards.
        ShadowLog.clear();
        activity.onBackPressed();
        // Pause, stop and destroy run in the order Android uses; each must reach the SDKs as
        // asserted below.
        controller.pause().stop().destroy();
        assertLogged("Chartboost: onBackPressed()", "Chartboost: onPause()", "AdColony: pause()",
                "Vungle: onPause()", "Supersonic: onPause()", "Chartboost: onStop()", "Chartboost: onDestroy()");
    }

    @Test
    public void appodealInterstitialRequestIsClearedByShownFailedLoadOrResume() {
        // Three phases, each ended by a pause and resume. A cached interstitial is shown. A second
        // request made while loading is reported as not shown. A request whose load fails offline
        // falls back to another provider without that report.
        AppodealBridgeImpl bridge = new AppodealBridgeImpl();
        bridge.showInterstitial(); // cached at start
        controller.pause().resume();
        assertLogged("onInterstitialShown()");
        assertFalse(logs().contains("Interstitial was not shown"));

        bridge.showInterstitial();
        bridge.showInterstitial(); // the next one is still loading
        controller.pause().resume();
        assertLogged("Interstitial was not shown");

        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bridge.showInterstitial();
        bridge.showInterstitial(); // its load fails offline
        ShadowLog.clear();
        // Runs the work posted to the main looper, so the failed load is handled before the pause
        // and resume.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertLogged("Loading interstitial of another ads provider");
        assertFalse(logs().contains("Interstitial was not shown"));
    }

    @Test
    public void appodealVideoAgeGenderAndEnabled() {
        AppodealBridgeImpl bridge = new AppodealBridgeImpl();
        // The bridge reports itself enabled with no setup beyond setUp.
        assertTrue(bridge.isEnabled());
        bridge.showVideo();
        bridge.setAge(33);
        bridge.setGender(1);
        bridge.setGender(2);
        bridge.setGender(0);
        bridge.setGender(3);
        // The "\n" inside requires the show call and its "video shown" line to be adjacent.
        assertLogged("Appodeal: show(128)\nAppodeal: video shown");
        // replaceAll strips every text from "J2AB" to the end of its line, so interleaved lines of
        // that kind do not break the adjacency check. Gender 1 maps to MALE, 2 to FEMALE, and 0
        // and 3 both to OTHER.
        assertTrue(logs().replaceAll("J2AB.*\n", "").contains("Appodeal: setAge(33)\nAppodeal: setGender(MALE)\n"
                + "Appodeal: setGender(FEMALE)\nAppodeal: setGender(OTHER)\nAppodeal: setGender(OTHER)\n"));
    }

    @Test
    public void chartboostRewardedVideoReachesTheListener() throws Exception {
        final StringBuilder got = new StringBuilder();
        // The anonymous listener appends each event to got, so the order of events can be compared
        // at the end.
        ChartboostDelegateImpl.setEventListener(new ChartboostEventListener() {
            public void didCompleteRewardedVideo(String location, int reward) { got.append(location + reward); }
            public void didFailToLoadRewardedVideo() { got.append(";failed"); }
        });
        // Chartboost keeps its delegate in a static field; reading it by reflection lets the test
        // fire SDK events directly.
        ChartboostDelegate delegate = (ChartboostDelegate) field(Chartboost.class, "delegate").get(null);
        delegate.didCompleteRewardedVideo("Default", 10);
        delegate.didFailToLoadRewardedVideo("Default", CBError.CBImpressionError.NO_AD_FOUND);
        // Unset so that later tests do not write into this test's got.
        ChartboostDelegateImpl.setEventListener(null);
        // "Default" plus reward 10, then the failure marker.
        assertEquals("Default10;failed", got.toString());
    }

    @Test
    public void supersonicRewardedVideoAndInterstitial() throws Exception {
        final StringBuilder got = new StringBuilder();
        SupersonicMediationRewardedVideoListener listener = new SupersonicMediationRewardedVideoListener() {
            public void onRewardedVideoInitSuccess() { got.append("init;"); }
            public void onRewardedVideoInitFail(int code, String message) { got.append("fail;"); }
            public void onRewardedVideoAdOpened() { got.append("opened;"); }
            public void onRewardedVideoAdClosed() { got.append("closed;"); }
            public void onRewardedVideoAdRewarded(String name, int amount, String placement) {
                got.append(name + " " + amount + " " + placement + ";");
            }
            public void onVideoAvailabilityChanged(boolean available) { got.append(available + ";"); }
            public void onVideoStart() { got.append("start;"); }
            public void onVideoEnd() { got.append("end;"); }
        };
        // The network instance that the activity created during setUp.
        SupersonicMediationVideoNetwork network = activity.ssMediationVideoNetwork;
        network.setRewardedVideoListener(listener);
        // Before any init, showing a rewarded video reports false.
        assertFalse(network.showRewardedVideo());
        // The second init, with 43, must not reach the SDK, as the two log checks below confirm.
        network.initRewardedVideo(42);
        network.initRewardedVideo(43);
        network.setRewardedVideoListener(null);
        assertTrue(network.showRewardedVideo());
        ((RewardedVideoAgentListener) field(MediationAgent.class, "listener").get(MediationAgentFactory.createAgent())).onRewardedVideoAdRewarded(null);
        // got holds every event in arrival order. The final "null 0 null;" is the name, amount and
        // placement appended for the reward reported with a null argument just above.
        assertEquals("false;init;true;opened;false;start;end;Virtual Item 1 DefaultRewardedVideo;closed;true;"
                + "null 0 null;", got.toString());
        assertLogged("Supersonic: initRewardedVideo(supersonic-app-key, 42)");
        assertFalse(logs().contains("initRewardedVideo(supersonic-app-key, 43)"));

        network.initInterstitial(42);
        assertTrue(network.showInterstitial());
        assertFalse(network.showInterstitial());
    }

    @Test
    public void unityAdsFinishIsCompletedOnlyForCompleted() throws Exception {
        final StringBuilder got = new StringBuilder();
        // The listener records each placement id together with its completed flag.
        UnityAdsListenerImpl.setEventListener(new UnityAdsEventListener() {
            public void onVideoCompleted(String placementId, boolean completed) { got.append(placementId + completed); }
        });
        IUnityAdsListener listener = (IUnityAdsListener) field(UnityAds.class, "listener").get(null);
        // Every FinishState runs in declaration order; "videofalsevideofalsevideotrue" shows that
        // only the last of the three states counts as completed.
        for (UnityAds.FinishState state : UnityAds.FinishState.values()) {
            listener.onUnityAdsFinish("video", state);
        }
        UnityAdsListenerImpl.setEventListener(null);
        assertEquals("videofalsevideofalsevideotrue", got.toString());
    }

    @Test
    public void adColonyAndVungleListenersReportTheSdkEvents() throws Exception {
        // Reads AdColony's static list of V4VC listeners by reflection and sends each one a reward
        // of 5 "coins".
        for (Object listener : (List<?>) field(AdColony.class, "v4vcListeners").get(null)) {
            ((AdColonyV4VCListener) listener).onAdColonyV4VCReward(new AdColonyV4VCReward(true, "coins", 5));
        }
        // The listener prints to System.out, which setUp redirected into out.
        assertTrue(out.toString().contains("onAdColonyV4VCReward: true coins 5"));
        assertTrue(out.toString().contains("onAdPlayableChanged: true"));
    }
}
