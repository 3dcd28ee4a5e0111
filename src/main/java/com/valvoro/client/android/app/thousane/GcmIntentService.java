/*
 * Handles push intents passed on by GcmBroadcastReceiver, on IntentService's worker thread. It
 * logs every extra and skips send-error and deleted-message types. Any other message with
 * non-empty text, arriving while the app is not flagged as running, becomes a system notification.
 * That notification may carry an avatar bitmap downloaded synchronously, and its optional url is
 * saved under startupUrl in private preferences. Each notification gets a fresh tag from a counter
 * in private preferences, so successive pushes stack instead of replacing each other under the
 * shared id. The receiver's wake lock is released at the end of handling.
 */
package com.valvoro.client.android.app.thousane;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.valvoro.client.android.app.R;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URL;

import android.support.v4.app.NotificationCompat;
import unnamed.GcmClient;

public class GcmIntentService extends IntentService {
	public static final String tag = GcmIntentService.class.getSimpleName();
    private static final String TAG = "GcmIntentService";
	/**
	 * Every push notification uses this id, and uniqueness comes from the per-push tag instead.
	 * With the enum order below, PUSH.ordinal() is 4.
	 */
	public static final int NOTIFICATION_ID = NotificationGroup.PUSH.ordinal();
    private static final String PROPERTY_PUSH_ID = "push_id";
	private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String EXTRA_MESSAGE = "msg";

    public static enum NotificationGroup {
        APPLICATION,
        SYSTEM_INFO,
        DIALOG,
        CHAT,
        PUSH,
    }

	public GcmIntentService() {
        super("GcmIntentService");
        Log.d(TAG, "constructor");
    }
	
    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("gcm_shared_prefs", Context.MODE_PRIVATE);
    }
    
    /**
     *  Non thread safe
     */
    public static long getNextPushId(Context context) {
        // Reads the counter, which is 0 when never stored, writes counter+1 synchronously with
        // commit, and returns the old value. The first call returns 0 and stores 1, and the next
        // returns 1.
        final SharedPreferences prefs = getGcmPreferences(context);
        long nextId = prefs.getLong(PROPERTY_PUSH_ID, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PROPERTY_PUSH_ID, nextId + 1).commit();
        return nextId;
    }
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: " + intent);
    	
        Bundle extras = intent.getExtras();
        GcmClient gcm = GcmClient.getInstance(this);
        // The message type must be taken from the intent received in the BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.d(TAG, "messageType: " + messageType);
        
        for (String key : extras.keySet()) {
            Log.d(TAG, key + " = \"" + extras.get(key) + "\"");
        }

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if ("send_error".equals(messageType)) {
                // send errors are ignored
            } else if ("deleted_messages".equals(messageType)) {
                // deleted messages are ignored
            } else {
                // regular GCM messages and any other message types are handled the same way
                String message = extras.getString(EXTRA_MESSAGE);
                String openUrl = extras.getString("url");
                String avatarId = extras.getString("avatarId");
                String pushTitle = extras.getString("pushName");
                android.util.Log.i(tag, "Received: " + extras.getString(EXTRA_MESSAGE));
                // A notification is posted only when the text is present and the AppRunChecker
                // flag is false. While the app is flagged as running, the url and avatar are
                // dropped along with the message.
                if (message != null && !message.isEmpty() && !isApplicationRunning()) {
                    sendNotification(pushTitle, message, openUrl, avatarId);
                }
            }
        } else {
            Log.d(TAG, "extras empty");
        }
        // Releases the wake lock that GcmBroadcastReceiver took for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String pushName, String message, String openUrl, String avatarId) {
        // With an avatar id, the icon URL comes from the take_image_url string resource, filled
        // with a host, the id and the notification avatar size in pixels. A failed download yields
        // null, and the notification is then sent without a large icon.
        if (avatarId != null && !avatarId.isEmpty()) {
            final String largeIconUrl = this.getString(R.string.take_image_url,
                    "imagehost.example", avatarId, this.getResources().getDimensionPixelSize(R.dimen.avatar_notification_image_size));
            Bitmap largeIcon = loadImageFromUrl(largeIconUrl);
            
            sendNotification(pushName, message, openUrl, largeIcon);
        } else {
            sendNotification(pushName, message, openUrl, (Bitmap) null);
        }
    }

    void sendNotification(String pushName, String message, String openUrl, Bitmap largeIcon) {
        if (openUrl != null && !openUrl.isEmpty()) {
            // A non-empty url is stored under startupUrl and overwrites any earlier one. It is
            // written with commit before the notification is built, which blocks only this worker
            // thread.
            final SharedPreferences prefs = this.getSharedPreferences("StartupUrlPreferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("startupUrl", openUrl);
            editor.commit();
        }
        
        mNotificationManager = (NotificationManager)
            this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens J2ABMIDletActivity with a plain intent. Request code 0 and no flags mean
        // all notifications share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, J2ABMIDletActivity.class), 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // small icon
        notificationBuilder.setSmallIcon(R.drawable.icon);
        // content title and big text style
        notificationBuilder = notificationBuilder.setContentTitle(getText(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
        // default sound, vibration and lights; DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // content text
        notificationBuilder = notificationBuilder.setContentText(message);
        
        // set largeIcon if needed
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationBuilder.setContentIntent(contentIntent);

        // The tag comes from the persistent counter, so the (tag, id) pair differs for each push.
        // For example, tags "0", "1" and "2" under id 4 give three separate notifications.
        String notificationTag = String.valueOf(GcmIntentService.getNextPushId(this));
        Log.d(tag, "notificationTag=" + notificationTag);
        mNotificationManager.notify(notificationTag, GcmIntentService.NOTIFICATION_ID, notificationBuilder.build());
    }
    
    private boolean isApplicationRunning() {
        // The flag defaults to false, so if nothing has written it, every qualifying push is
        // treated as arriving while the app is closed.
        final SharedPreferences mAppRunnChecker = GcmIntentService.this.getSharedPreferences("AppRunChecker", Context.MODE_PRIVATE);
        return mAppRunnChecker.getBoolean("appRunning", false);
    }
    
    /**
     * Method loads bitmap image from url and creates bitmap from it
     * 
     * @param imageUrl - Url from which we gonna load our image.
     * @return Bitmap created of loaded image.
     */
    private static Bitmap loadImageFromUrl(final String imageUrl) {
        // Opens a network stream on the calling thread, so it must stay off the main thread; here
        // it runs inside onHandleIntent's worker.
        InputStream inputStream = null;
        Bitmap image = null;

        try {
           inputStream = new URL(imageUrl).openStream();
           image = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
            // Any failure, such as a malformed URL, an I/O error or a decode error, is logged and
            // null is returned. BitmapFactory.decodeStream also returns null for data it cannot
            // decode.
            Log.e(tag, "Can't load image from url (" + imageUrl + ")", ex);
        } finally {
            closeSilently(inputStream);
        }

        return image;
    }
    
    /**
     * A null-tolerant close that swallows every Throwable, so a close failure never replaces the
     * loaded bitmap or an exception that is already propagating.
     */
    private static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }
}
