// Stand-in for the Supersonic mediation SDK's rewarded video listener.
package unnamed;

public interface RewardedVideoAgentListener {

    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFail(RewardedVideoError error);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoShowFail(RewardedVideoError error);

    void onRewardedVideoAdRewarded(RewardedVideoReward videoReward);

    void onVideoAvailabilityChanged(boolean available);

    void onVideoStart();

    void onVideoEnd();
}
