/*
 * An Android service that does no work of its own; only its being started matters.
 */
package com.valvoro.client.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the MIDlet and stopped when the app finishes; it keeps running until then.
 */
public class MidletService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has Android recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to it.
        return null;
    }
}
