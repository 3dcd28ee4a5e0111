/*
 * Callbacks for the rewarded video lifecycle: initialization success or failure with an error code
 * and message, availability changes, ad open and close, video start and end, and the reward.
 */
package com.sixthsensegames.client.android2me.bridge.advertisement.supersonic;

public interface SupersonicMediationRewardedVideoListener {

    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFail(int errorCode, String errorMessage);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    /** rewardName and placementName may be null and rewardAmount 0 when no reward was given. */
    void onRewardedVideoAdRewarded(String rewardName, int rewardAmount, String placementName);

    void onVideoAvailabilityChanged(boolean available);

    void onVideoStart();

    void onVideoEnd();
}
