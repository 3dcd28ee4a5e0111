/*
 * Adapts Facebook login to the MIDlet Item API. Asking for the layout starts LoginActivity, and
 * onFacebookLogin stores the profile and then fires a command on the registered listener. After
 * setLayout selects a field code from 1 to 5, getLabel reads the matching value back. Profile
 * values and the listener are static, so every instance shares them, and a listener set on any
 * instance replaces the previous one.
 */
package com.valvoro.client.j2me.authentication.facebook;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valvoro.client.android.app.J2ABMIDletActivity;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

public class FacebookAuthManager extends Item {
    private static final String tag = FacebookAuthManager.class.getSimpleName();
    
    private static final int FIELD_FIRST_NAME = 1;
    private static final int FIELD_USER_ID = 2;
    private static final int FIELD_GENDER = 3;
    private static final int FIELD_BIRTHDAY = 4;
    private static final int FIELD_LAST_NAME = 5;
    
    private static String firstName = null;
    private static String lastName = null;
    static String userFbId = null;
    static String gender = null;
    static String birthday = null;

    private static ItemCommandListener listener = null;
    private int currentFieldType = 0;
    
    @Override
    public void setItemCommandListener(ItemCommandListener l) throws IllegalStateException {
        listener = l;
    }
    
    /**
     * All five values are overwritten before notifying, so the listener can read them inside
     * commandAction. The command carries the given label with type 0 and priority 0, and the item
     * argument is null.
     */
    static void onFacebookLogin(final String label, String firstName, String userId, String gender, String birthday, String lastName) {
        FacebookAuthManager.firstName = firstName;
        FacebookAuthManager.lastName = lastName;
        FacebookAuthManager.userFbId = userId;
        FacebookAuthManager.birthday = birthday;
        FacebookAuthManager.gender = gender;
        
        if (listener != null) {
            listener.commandAction(new Command(label, 0, 0), null);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void init(MIDlet midlet, ViewGroup itemsContainer) {}

    /**
     * Called for its side effect: each call launches LoginActivity from the default activity's
     * application context. It always returns 0, never the stored field code.
     */
    @Override
    public int getLayout() {
        Log.d(tag, "starting login activity");
        
                Intent loginIntent = new Intent(J2ABMIDletActivity.DEFAULT_ACTIVITY.getApplicationContext(), LoginActivity.class);
                J2ABMIDletActivity.DEFAULT_ACTIVITY.startActivity(loginIntent);
        
        return 0;
    }

    @Override
    public String getLabel() {
        String res = null;

        // Codes outside 1 to 5, including the initial 0 before setLayout, are logged and give
        // null; a known field not yet filled also gives null.
        switch (currentFieldType) {
        case FIELD_FIRST_NAME: {
            res = firstName;
            break;
        }

        case FIELD_USER_ID: {
            res = userFbId;
            break;
        }
        
        case FIELD_GENDER: {
            res = gender;
            break;
        }
        
        case FIELD_BIRTHDAY: {
            res = birthday;
            break;
        }
        
        case FIELD_LAST_NAME: {
            res = lastName;
            break;
        }
        
        default: {
            Log.e(tag, "Unknown field type: " + currentFieldType);
            break;
        }
        }
        
        return res;
    }


    @Override
    public void setLayout(int layout) {
        // Stores a field code rather than a layout, and that code selects which value getLabel
        // returns.
        this.currentFieldType = layout;
    }

}
