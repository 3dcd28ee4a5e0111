/*
 * Wraps a mediation agent as a singleton bridge for rewarded videos and interstitials. init must
 * run first, because it stores the activity and creates the agent; initRewardedVideo,
 * initInterstitial and both show methods use the agent without a null check, while onResume and
 * onPause skip when it is absent. initRewardedVideo installs a listener that passes each agent
 * event to the current bridge listener and caches video availability, so a listener set later at
 * once receives the last known value. The app key comes from string resources, and the user id is
 * passed as its decimal string.
 */
package com.valvoro.client.j2me.services.advertisement.supersonic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valvoro.client.android.app.R;
import com.sixthsensegames.client.android2me.bridge.advertisement.supersonic.SupersonicMediationBridge;
import com.sixthsensegames.client.android2me.bridge.advertisement.supersonic.SupersonicMediationRewardedVideoListener;

import unnamed.MediationAgent;
import unnamed.MediationAgentFactory;
import unnamed.RewardedVideoAgentListener;
import unnamed.RewardedVideoError;
import unnamed.RewardedVideoReward;

public class SupersonicMediationVideoNetwork implements SupersonicMediationBridge {
    public static final String tag = SupersonicMediationVideoNetwork.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SupersonicMediationVideoNetwork mInstance;

    /**
     * Makes initRewardedVideo install the agent listener and call the agent's init at most once.
     */
    private boolean isRewardedVideoInitialized;
    /**
     * The last availability reported by the agent; it stays false until the first
     * onVideoAvailabilityChanged.
     */
    boolean isVideoAvailable;
    /**
     * Read on every relayed event, so replacing it sends later events to the new listener without
     * initializing again.
     */
    SupersonicMediationRewardedVideoListener listener;

    private MediationAgent mMediationAgent;
    private Activity activity;

    private SupersonicMediationVideoNetwork() {

    }

    public static SupersonicMediationVideoNetwork getInstance() {
        if (mInstance == null) {
            mInstance = new SupersonicMediationVideoNetwork();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // Each call creates a new agent from the factory and replaces the stored activity.
        mMediationAgent = MediationAgentFactory.createAgent();
    }

    @Override
    public boolean showRewardedVideo() {
        // Asks the agent instead of using the cached isVideoAvailable; a false result means
        // nothing was shown.
        boolean result = mMediationAgent.isRewardedVideoAvailable();
        Log.d(tag, "showRewardedVideo() isRewardedVideoAvailable=" + result);
        if (result) {
            mMediationAgent.showRewardedVideo();
        }
        return result;
    }

    public void onResume(Activity activity) {
        if (mMediationAgent != null) {
            mMediationAgent.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mMediationAgent != null) {
            mMediationAgent.onPause(activity);
        }
    }

    /**
     * Reads a boolean resource flag and does not depend on init or on this instance's state.
     */
    public boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.supersonic_mediation_is_enabled);
    }

    @Override
    public void setRewardedVideoListener(SupersonicMediationRewardedVideoListener listener) {
        // A null listener is ignored instead of clearing the current one; a non-null listener is
        // sent the cached availability so it need not wait for the next change.
        if (listener != null) {
            this.listener = listener;
            Log.d(tag, "setRewardedVideoListener() isVideoAvailable=" + isVideoAvailable);
            listener.onVideoAvailabilityChanged(isVideoAvailable);
        }
    }

    @Override
    public String getName() {
        return "SupersonicMediationAds-me";
    }

    @Override
    public void initRewardedVideo(long userId) {
        // Later calls do nothing, even with a different userId.
        if (!isRewardedVideoInitialized) {
            isRewardedVideoInitialized = true;
            mMediationAgent.setRewardedVideoAgentListener(new RewardedVideoAgentListener() {
                @Override
                public void onRewardedVideoInitSuccess() {
                    if (listener != null) {
                        listener.onRewardedVideoInitSuccess();
                    }
                }

                @Override
                public void onRewardedVideoInitFail(RewardedVideoError error) {
                    if (listener != null) {
                        listener.onRewardedVideoInitFail(error.errorCode, error.errorMessage);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoShowFail(RewardedVideoError error) {
                }

                @Override
                public void onRewardedVideoAdRewarded(RewardedVideoReward videoReward) {
                    if (listener != null) {
                        // A null reward is passed on as a null name and placement with an amount
                        // of 0.
                        String rewardName = videoReward != null ? videoReward.name : null;
                        int rewardAmount = videoReward != null ? videoReward.amount : 0;
                        String placementName = videoReward != null ? videoReward.placement : null;
                        listener.onRewardedVideoAdRewarded(rewardName, rewardAmount, placementName);
                    }
                }

                @Override
                public void onVideoAvailabilityChanged(boolean available) {
                    // Cached before forwarding so that setRewardedVideoListener can send it again.
                    isVideoAvailable = available;
                    Log.d(tag, "onVideoAvailabilityChanged() isAvailable=" + available);
                    if (listener != null) {
                        listener.onVideoAvailabilityChanged(available);
                    }
                }

                @Override
                public void onVideoStart() {
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onVideoEnd() {
                    if (listener != null) {
                        listener.onVideoEnd();
                    }
                }
            });

            // Called after the agent listener is set, so init success or failure callbacks reach
            // it.
            mMediationAgent.initRewardedVideo(
                    activity,
                    activity.getString(R.string.supersonic_ads_app_key),
                    String.valueOf(userId));
        }
    }

    /**
     * There is no once-only guard here, so each call invokes the agent's initInterstitial again.
     */
    public void initInterstitial(long userId) {
        mMediationAgent.initInterstitial(
                activity,
                activity.getString(R.string.supersonic_ads_app_key),
                String.valueOf(userId));
    }

    public boolean showInterstitial() {
        // Returns whether an interstitial was ready, and so whether one was shown.
        boolean result = mMediationAgent.isInterstitialReady();
        if (result) {
            mMediationAgent.showInterstitial();
        }
        return result;
    }
}
