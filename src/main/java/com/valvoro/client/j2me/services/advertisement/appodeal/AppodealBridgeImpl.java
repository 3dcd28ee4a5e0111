/*
 * Connects the shared advertisement bridge interface to the Appodeal SDK. The show methods all go
 * through one lazily created static Impl, so every bridge object shares its callbacks and its
 * pending-interstitial flag, while the age and gender setters call Appodeal directly.
 * showInterstitial marks a request as pending before it asks Appodeal to show the ad. The flag is
 * cleared when the ad is shown, when loading fails, or when the static onResume runs, and the last
 * two cases log a switch to another provider. Show calls are posted to the activity's UI thread,
 * and any Throwable is sent as an analytics error event and logged instead of being thrown.
 */
package com.valvoro.client.j2me.services.advertisement.appodeal;

import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.UserSettings;
import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.sixthsensegames.client.android2me.bridge.advertisement.appodeal.AppodealBridge;

public class AppodealBridgeImpl implements AppodealBridge {
    /**
     * The single shared Impl, created on first use by getImpl and never reset.
     */
    private static Impl impl;

    static class Impl {
        /**
         * The Appodeal interstitial callbacks, built and registered on the first showInterstitial
         * and reused for every later call.
         */
        InterstitialCallbacks ic;

        J2ABMIDletActivity activity = J2ABMIDletActivity.DEFAULT_ACTIVITY;
        /**
         * True from a show request until the interstitial is shown, fails to load, or onResume
         * runs.
         */
        boolean isInterstitialRequested = false;
        
        public Impl() {
        }

        public void showInterstitial() {
            // The Runnable runs the null check on ic, the flag update and the Appodeal calls
            // together, in order, on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Callbacks are registered only once, so repeated show requests do not
                        // replace the listener.
                        if (ic == null) {
                            ic = new InterstitialCallbacks() {
                                @Override
                                public void onInterstitialShown() {
                                    Log.d(activity.LOG_TAG, "onInterstitialShown()");
                                    isInterstitialRequested = false;
                                }

                                @Override
                                public void onInterstitialLoaded(boolean isPrecache) {
                                    Log.d(activity.LOG_TAG, "onInterstitialLoaded(" + isPrecache + ")");
                                }

                                @Override
                                public void onInterstitialFailedToLoad() {
                                    // Only a load failure that follows a show request logs the
                                    // fallback; failures with no pending request are ignored.
                                    if (isInterstitialRequested) {
                                        Log.d(activity.LOG_TAG, "Loading interstitial of another ads provider (MoneyTap)");
                                        isInterstitialRequested = false;
                                    }
                                }

                                @Override
                                public void onInterstitialClosed() {
                                    Log.d(activity.LOG_TAG, "onInterstitialClosed()");
                                }

                                @Override
                                public void onInterstitialClicked() {
                                    Log.d(activity.LOG_TAG, "onInterstitialClicked()");
                                }
                            };
                            Appodeal.setInterstitialCallbacks(ic);
                        }
                        // The flag is set before show, so a failure callback that fires during or
                        // after show sees the pending request.
                        isInterstitialRequested = true;
                        Appodeal.show(activity, Appodeal.INTERSTITIAL);
                    } catch(Throwable t) {
                        activity.sendAnalyticsEvent("error", "Appodeal.showInterstitial()", Log.getStackTraceString(t), 1L);
                        Log.w(activity.LOG_TAG, "Can't show interstitial", t);
                    }
                }
            });
        }

        public void showVideo() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Appodeal.show(activity, Appodeal.VIDEO);
                    } catch(Throwable t) {
                        activity.sendAnalyticsEvent("error", "Appodeal.showVideo()", Log.getStackTraceString(t), 1L);
                        Log.w(activity.LOG_TAG, "Can't show video", t);
                    }
                }
            });
        }

        /**
         * A request that is still pending when the activity resumes means the interstitial never
         * appeared, so this logs the fallback and clears the flag.
         */
        public void onResume() {
            if (isInterstitialRequested) {
                Log.d(activity.LOG_TAG, "Interstitial was not shown, loading interstitial of another ads provider (MoneyTap)");
                isInterstitialRequested = false;
            }
        }
    }

    /**
     * Creates the Impl on the first call; later calls return the same object.
     */
    private static Impl getImpl() {
        if (impl == null) {
            impl = new Impl();
        }
        return impl;
    }

    public static void onResume() {
        Log.d("AppodealBridgeImpl", "onResume()");
        getImpl().onResume();
    }

    /* package */ J2ABMIDletActivity activity = J2ABMIDletActivity.DEFAULT_ACTIVITY;

    @Override
    public void showInterstitial() {
        getImpl().showInterstitial();
    }

    @Override
    public void showVideo() {
        getImpl().showVideo();
    }

    @Override
    public boolean isEnabled() {
        // Whether ads are enabled is decided by the activity, not by any Appodeal state.
        return activity.isAppodealEnabled();
    }

    @Override
    public void setAge(int age) {
        Log.d(activity.LOG_TAG, "setAge(" + age + ")");
        Appodeal.getUserSettings(activity).setAge(age);
    }

    @Override
    public void setGender(int gender) {
        UserSettings.Gender appodealGender;
        // Maps the bridge's integer codes: 1 to MALE, 2 to FEMALE, and any other value, such as 0
        // or -1, to OTHER; for example, setGender(2) sends FEMALE.
        if (gender == 1) {
            appodealGender = UserSettings.Gender.MALE;
        } else if (gender == 2) {
            appodealGender = UserSettings.Gender.FEMALE;
        } else {
            appodealGender = UserSettings.Gender.OTHER;
        }
        Log.d(activity.LOG_TAG, "setGender(" + appodealGender + ")");
        Appodeal.getUserSettings(activity).setGender(appodealGender);
    }
}
