/*
 * One shared listener object for AdColony V4VC rewards, created lazily by getInstance and returned
 * on every later call.
 */
package com.valvoro.client.j2me.services.advertisement.adcolony;

import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

/**
 * A single shared V4VC listener. There is no bridge listener for AdColony, so rewards are only
 * printed.
 */
public class AdColonyV4VCListenerImpl implements AdColonyV4VCListener {
    private static AdColonyV4VCListenerImpl instance = null;

    public static AdColonyV4VCListenerImpl getInstance() {
        if (instance == null) {
            instance = new AdColonyV4VCListenerImpl();
        }
        return instance;
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        // The output is one stdout line holding the success flag, the reward name and the amount,
        // separated by spaces.
        System.out.println("onAdColonyV4VCReward: " + reward.success() + " " + reward.name() + " " + reward.amount());
    }
}
