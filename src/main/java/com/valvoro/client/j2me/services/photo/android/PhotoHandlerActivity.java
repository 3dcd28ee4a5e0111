/*
 * Hosts the system image picker for PhotoHandler. onCreate launches the pick intent, and
 * onActivityResult passes any returned intent to PhotoHandler.onImageReceived on a new thread. The
 * activity then finishes at once.
 */
package com.valvoro.client.j2me.services.photo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class PhotoHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("PhotoHandlerActivity.onCreate()");
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is not checked when the result arrives.
        startActivityForResult(photoPickerIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        System.out.println("PhotoHandlerActivity.onActivityResult()");
        System.out.println("requestCode = " + requestCode);
        System.out.println("resultCode = " + resultCode);
        System.out.println("Intent = " + data);

        // get image from gallery in new thread, because this callback runs on UI thread
        if (data != null) {
            new Thread() {
                @Override
                public void run() {
                    PhotoHandler.onImageReceived(data);
                }
            }.start();
        }
        // Runs right after the thread starts, without waiting for the path lookup to complete.
        finish();
    }
}
