// Stand-in for Google's auth failure that the user can resolve.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    /**
     * No getIntent() here, unlike the real exception.
     */
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
