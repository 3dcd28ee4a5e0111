/*
 * Receives the end of a Unity Ads video together with its placement id.
 */
package com.sixthsensegames.client.android2me.bridge.advertisement.unityads;

public interface UnityAdsEventListener {

    /** completed is true only when the video was watched to the end. */
    void onVideoCompleted(String placementId, boolean completed);
}
