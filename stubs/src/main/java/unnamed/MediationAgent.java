// Stand-in for the Supersonic mediation agent: caches one rewarded video and one interstitial after init and "shows" them by calling back; plays nothing.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class MediationAgent {
    private static final String TAG = "Supersonic";
    private static final int ERROR_INIT = 1;
    private static final int ERROR_NO_ADS = 2;
    /** The reward of the default placement. */
    private static final String PLACEMENT = "DefaultRewardedVideo";
    private static final String REWARD_NAME = "Virtual Item";
    private static final int REWARD_AMOUNT = 1;

    private RewardedVideoAgentListener listener;
    private boolean videoAvailable;
    private boolean interstitialReady;

    public void setRewardedVideoAgentListener(RewardedVideoAgentListener listener) {
        this.listener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        Log.d(TAG, "initRewardedVideo(" + appKey + ", " + userId + ")");
        if (appKey == null || appKey.length() == 0) {
            listener.onRewardedVideoInitFail(new RewardedVideoError(ERROR_INIT, "no app key"));
            return;
        }
        // Unlike the real SDK, init needs no network: any non-empty key succeeds at once and a
        // video is available immediately.
        listener.onRewardedVideoInitSuccess();
        setVideoAvailable(true);
    }

    public boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /** Opened, start, end, rewarded, closed; the next video is cached right after. */
    public void showRewardedVideo() {
        Log.d(TAG, "showRewardedVideo()");
        if (!videoAvailable) {
            listener.onRewardedVideoShowFail(new RewardedVideoError(ERROR_NO_ADS, "no video available"));
            return;
        }
        // All callbacks run synchronously in this fixed order before the method returns, where a
        // real ad reports them as it plays.
        listener.onRewardedVideoAdOpened();
        setVideoAvailable(false);
        listener.onVideoStart();
        listener.onVideoEnd();
        listener.onRewardedVideoAdRewarded(new RewardedVideoReward(REWARD_NAME, REWARD_AMOUNT, PLACEMENT));
        listener.onRewardedVideoAdClosed();
        setVideoAvailable(true);
    }

    private void setVideoAvailable(boolean available) {
        videoAvailable = available;
        listener.onVideoAvailabilityChanged(available);
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        Log.d(TAG, "initInterstitial(" + appKey + ", " + userId + ")");
        interstitialReady = appKey != null && appKey.length() > 0;
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Shows the loaded interstitial; another needs a new initInterstitial. */
    public void showInterstitial() {
        Log.d(TAG, "showInterstitial()");
        interstitialReady = false;
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume()");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause()");
    }
}
