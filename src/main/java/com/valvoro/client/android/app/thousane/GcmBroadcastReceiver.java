/*
 * Hands every push broadcast to GcmIntentService under a wake lock and, when the broadcast carries
 * a non-empty registration_id extra, passes it directly to the static listener held by GcmManager.
 */
package com.valvoro.client.android.app.thousane;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.valvoro.client.j2me.services.gcm.GcmManager;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GcmBroadcastReceiver", "onReceive: " + context + " " + intent);
        
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context,
            (intent.setComponent(comp)));
        
        // setComponent changed this same intent in place and left its extras intact, so the
        // registration id can still be read after the handoff to the service.
        String regId = intent.getExtras().getString("registration_id");
        if ((regId != null) && !regId.equals("")) {
            Log.d("GcmBroadcastReceiver", "got reg id from intent: " + regId);
            if (GcmManager.registrationIdListener != null) {
                GcmManager.registrationIdListener.onRegistrationIdReceived(regId);
            }
        }
        // The result is set to RESULT_OK even when no registration id is present.
        setResultCode(Activity.RESULT_OK);
    }
}
