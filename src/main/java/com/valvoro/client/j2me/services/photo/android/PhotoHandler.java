/*
 * Connects the J2ME item interface to the Android gallery picker. Asking the item for its layout
 * launches PhotoHandlerActivity, which hands the picker's result back to onImageReceived on a
 * worker thread. That method resolves the content URI to a file path through the media store and
 * stores it in the package-visible static imagePath, which GalleryPhotoInputConnection reads. It
 * then signals the registered listener. The listener and the path are static, so all instances
 * share them, and no one is notified unless a listener was set before the pick.
 */
package com.valvoro.client.j2me.services.photo.android;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.valvoro.client.android.app.J2ABMIDletActivity;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

public class PhotoHandler extends Item {
    private static ItemCommandListener listener = null;

    static String imagePath = null;

    @Override
    public void setItemCommandListener(ItemCommandListener listener) throws IllegalStateException {
        // The field is static, so the most recent call from any instance replaces the listener.
        PhotoHandler.listener = listener;
    }

    @Override
    public int getLayout() {
        // getLayout serves as the trigger that opens the picker; the returned layout value is
        // always 0.
        System.out.println("starting photo handler activity");
        Intent intent = new Intent(J2ABMIDletActivity.DEFAULT_ACTIVITY, PhotoHandlerActivity.class);
        J2ABMIDletActivity.DEFAULT_ACTIVITY.startActivity(intent);
        return 0;
    }

    @Override
    public void init(MIDlet midlet, ViewGroup parent) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public View getView() {
        return null;
    }

    static void onImageReceived(Intent data) {
        try {
            Uri selectedImage = data.getData();
            System.out.println("uri = " + selectedImage);
            // A failed lookup stores null, which also clears any path from an earlier pick.
            imagePath = PhotoHandler.getPath(selectedImage);
            System.out.println("selectedImagePath = " + imagePath);

            if (imagePath != null) {
                if (listener != null) {
                    // Command and item are both null, so the listener can only treat the call as a
                    // signal that imagePath is ready.
                    listener.commandAction(null, null);
                }
            }
        } catch (Throwable t) {
            System.err.print("Error handling image from Gallery: ");
            t.printStackTrace();
        }
    }

    private static String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = J2ABMIDletActivity.DEFAULT_ACTIVITY.managedQuery(uri, projection, null, null, null);
        String imagePath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The data column of the first row holds the file path of the picked image.
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
        }
        return imagePath;
    }
}
