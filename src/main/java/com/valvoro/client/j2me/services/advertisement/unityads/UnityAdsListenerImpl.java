/*
 * Passes Unity Ads finish events to a static event listener as a placement id plus a completed
 * flag, through one lazily created shared instance. Ready, start and error callbacks are not
 * forwarded. A finish event that arrives while no listener is set is dropped.
 */
package com.valvoro.client.j2me.services.advertisement.unityads;

import com.sixthsensegames.client.android2me.bridge.advertisement.unityads.UnityAdsEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsListenerImpl implements IUnityAdsListener {
    private static UnityAdsListenerImpl instance = null;
    private static UnityAdsEventListener eventListener = null;

    public static UnityAdsListenerImpl getInstance() {
        if (instance == null) {
            instance = new UnityAdsListenerImpl();
        }
        return instance;
    }

    public static void setEventListener(UnityAdsEventListener eventListener) {
        UnityAdsListenerImpl.eventListener = eventListener;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
        if (eventListener != null) {
            // Any finish state other than COMPLETED, such as a skipped or failed ad, is reported
            // as false.
            eventListener.onVideoCompleted(placementId, state == UnityAds.FinishState.COMPLETED);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
