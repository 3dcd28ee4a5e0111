/*
 * Forwards Chartboost rewarded-video completion and load-failure events to a static listener,
 * after printing each event to standard output. getInstance lazily creates one shared delegate.
 * setEventListener is static and can be called before or after that, since the listener is looked
 * up on each event. Events that arrive while no listener is set are only printed.
 */
package com.valvoro.client.j2me.services.advertisement.chartboost;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.sixthsensegames.client.android2me.bridge.advertisement.chartboost.ChartboostEventListener;

public class ChartboostDelegateImpl extends ChartboostDelegate {
    private static ChartboostDelegateImpl instance = null;
    private static ChartboostEventListener eventListener = null;

    public static ChartboostDelegateImpl getInstance() {
        if (instance == null) {
            instance = new ChartboostDelegateImpl();
        }
        return instance;
    }

    public static void setEventListener(ChartboostEventListener eventListener) {
        ChartboostDelegateImpl.eventListener = eventListener;
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        System.out.println("didCompleteRewardedVideo: " + location + " " + reward);
        if (eventListener != null) {
            eventListener.didCompleteRewardedVideo(location, reward);
        }
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        System.out.println("didFailToLoadRewardedVideo: " + location + " " + error);
        if (eventListener != null) {
            // The location and error are printed but not passed on; the listener gets a call with
            // no arguments.
            eventListener.didFailToLoadRewardedVideo();
        }
    }
}
