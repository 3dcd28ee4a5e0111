/*
 * Rewarded videos through Supersonic mediation, set up for a user id, with their events reaching
 * the listener set on the bridge.
 */
package com.sixthsensegames.client.android2me.bridge.advertisement.supersonic;

public interface SupersonicMediationBridge {

    /** Returns false, showing nothing, when no video is available. */
    boolean showRewardedVideo();

    void setRewardedVideoListener(SupersonicMediationRewardedVideoListener listener);

    String getName();

    void initRewardedVideo(long userId);
}
