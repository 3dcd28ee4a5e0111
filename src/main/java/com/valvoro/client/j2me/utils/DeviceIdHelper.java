package com.valvoro.client.j2me.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.sixthsensegames.client.android2me.bridge.utils.DeviceIdBridge;

import java.util.UUID;

public class DeviceIdHelper implements DeviceIdBridge
{
    /**
     * Static cache, so the lookup runs at most once per process once a value is set.
     */
    private static String mDeviceId;
    private static final String tag = "DeviceIdHelper";

    public DeviceIdHelper()
    {
    }

    @Override
    public String getDeviceId()
    {
        final Context context = J2ABMIDletActivity.DEFAULT_ACTIVITY;
        if (mDeviceId == null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // the advertising id can't be requested on the main thread, so request it in another thread
                Log.w(tag, "Trying to get deviceId from Main thread, using separate thread for this.");
                final String[] deviceIds = new String[1];
                // The lock is held while the worker starts, so its synchronized block cannot run
                // until wait() releases the lock; this prevents the notify from being lost.
                synchronized (deviceIds) {
                    new Thread() {
                        @Override
                        public void run() {
                            String id = getAdvertisingId(context);
                            synchronized (deviceIds) {
                                deviceIds[0] = id;
                                deviceIds.notifyAll();
                            }
                        }
                    }.start();
                    try {
                        // On timeout or interrupt deviceIds[0] is still null, and the UUID
                        // fallback is used. A result that arrives later is discarded.
                        deviceIds.wait(2000); // waiting up to 2sec for deviceID
                    } catch (InterruptedException e) {
                    }
                    mDeviceId = deviceIds[0];
                }
            } else {
                mDeviceId = getAdvertisingId(context);
            }
            // Fallback order: advertising id, then the "deviceId" preference, then a fresh random
            // UUID, stored there for the next starts.
            if (mDeviceId == null || mDeviceId.isEmpty()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String uuid = prefs.getString("deviceId", null);
                if (uuid == null || uuid.isEmpty()) {
                    uuid = UUID.randomUUID().toString();
                    Log.w(tag, "AdvertisingId not available, generating UUID for this device");
                    prefs.edit().putString("deviceId", uuid).apply();
                }
                mDeviceId = uuid;
            }
        }

        return mDeviceId;
    }

    /**
     * Requests the advertising id of the device.
     *
     * @param context context to request the id with
     * @return the advertising id, or null if it is not available
     */
    static String getAdvertisingId(Context context)
    {
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            Log.w(tag, "Can't get AdvertisingId", e);
            adInfo = null;
        }
        return (adInfo != null) ? adInfo.getId() : null;
    }
}
