/*
 * Chartboost rewarded video results: completion with location and reward, or a load failure.
 */
package com.sixthsensegames.client.android2me.bridge.advertisement.chartboost;

public interface ChartboostEventListener {

    void didCompleteRewardedVideo(String location, int reward);

    void didFailToLoadRewardedVideo();
}
