/*
 * Registers the device with Google cloud messaging and passes the resulting registration ID to a
 * listener supplied by the caller. registerService saves the listener and sender ID, checks that
 * Google Play Services is usable, then reads a cached ID from the activity's shared preferences.
 * Only an empty result starts a background thread that calls register and notifies the listener. A
 * cached ID counts only when the app version stored beside it matches the installed version code.
 */
package com.valvoro.client.j2me.services.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.sixthsensegames.client.android2me.bridge.google.cloud.messaging.GcmBridge;
import com.sixthsensegames.client.android2me.bridge.google.cloud.messaging.RegistrationIdListener;

import unnamed.GcmClient;

public class GcmManager implements GcmBridge {
    final static String TAG = "GcmManager";
    public final static String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static, so the background thread notifies whichever listener the latest registerService call
     * stored at the moment it finishes.
     */
    public static RegistrationIdListener registrationIdListener = null;

    /**
     * Static as well, and read by the background thread only when it calls register.
     */
    static String senderId;

    GcmClient gcm;
    String regid;
    Context context;

    @Override
    public void registerService(RegistrationIdListener listener, String senderid) {
        // Any Throwable from the steps below, including the unchecked exception getAppVersion
        // throws for an unknown package, is logged and swallowed; no registration starts and the
        // listener is not called.
        try {
            GcmManager.registrationIdListener = listener;
            senderId = senderid;
            context = J2ABMIDletActivity.DEFAULT_ACTIVITY.getApplicationContext();

            if (checkPlayServices()) {
                gcm = GcmClient.getInstance(J2ABMIDletActivity.DEFAULT_ACTIVITY);
                regid = getRegistrationId(context);

                // A cached, version-matching ID is kept without notifying the listener; an empty
                // string, meaning none stored or version changed, triggers a fresh registration.
                if (regid.isEmpty()) {
                    registerInBackground();
                }
            } else {
                String message = "No valid Google Play Services APK found.";
                Log.w(TAG, message);
            }
        } catch(Throwable ex) {
            String message = "Error register google cloud messaging service: ";
            Log.e(TAG, message, ex);
            ex.printStackTrace();
        }
    }

    private boolean checkPlayServices() {
        // Any status other than SUCCESS, even one the user could resolve, makes this return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(J2ABMIDletActivity.DEFAULT_ACTIVITY);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Returns the installed package's versionCode; NameNotFoundException is rethrown unchecked and
     * ends up in registerService's catch-all.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                                                              .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The preferences file is named after the activity's runtime simple class name, e.g.
     * "J2ABMIDletActivity" if that is its class.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return J2ABMIDletActivity.DEFAULT_ACTIVITY.getSharedPreferences(J2ABMIDletActivity.DEFAULT_ACTIVITY.getClass()
                                                                                                            .getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Runs register off the caller's thread; on success the ID goes to the current listener, on
     * failure only a message is logged.
     */
    private void registerInBackground() {
        new Thread() {

            @Override
            public void run() {
                String msg;
                try {
                    Log.d(TAG, "starting to register...");
                    if (gcm == null) {
                        gcm = GcmClient.getInstance(context);
                    }
                    regid = gcm.register(senderId);
                    Log.d(TAG, "got reg id " + regid);
                    msg = "Device registered, registration ID=" + regid;
                    if(registrationIdListener != null) {
                        registrationIdListener.onRegistrationIdReceived(regid);
                    }
                } catch(Throwable ex) {
                    // getMessage may be null, which logs "Error :null".
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                }
                Log.i(TAG, msg);
            }
        }.start();
    }
}
