/*
 * Hands over the picked photo as a javax.microedition.io InputConnection for the MIDlet to open.
 */
package com.valvoro.client.j2me.services.photo.android;

import javax.microedition.io.InputConnection;

/**
 * Receives the connection to the photo picked from the gallery.
 */
public interface GalleryPhotoListener {
    void onPhotoConnection(InputConnection connection);
}
