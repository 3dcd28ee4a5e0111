/*
 * Copies text to the system clipboard through the J2ME Item interface. setLabel is the entry point
 * and the other Item methods do nothing. The copy is posted to the UI thread of the shared
 * activity. Below Honeycomb it uses the older text clipboard API, and from Honeycomb on it uses
 * ClipData.
 */
package com.valvoro.client.j2me.utils;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.valvoro.client.android.app.J2ABMIDletActivity;

import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

public class ClipboardHelper extends Item
{
    @Override
    public void setLabel(final String text) {
        // Posted to the UI thread, so setLabel returns before the clipboard has changed.
        J2ABMIDletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)J2ABMIDletActivity.DEFAULT_ACTIVITY
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)J2ABMIDletActivity.DEFAULT_ACTIVITY
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is the clip's descriptive label, not its content; the new
                    // clip replaces the current primary clip.
                    ClipData clip = ClipData.newPlainText("Clipboard text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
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
}
