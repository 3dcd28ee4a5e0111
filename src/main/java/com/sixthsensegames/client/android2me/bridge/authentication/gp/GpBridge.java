/*
 * Signs the user in and exposes the signed-in user's profile fields and tokens; sign-in changes
 * reach the SignInListener set on it.
 */
package com.sixthsensegames.client.android2me.bridge.authentication.gp;

/**
 * Google sign-in as the MIDlet sees it.
 */
public interface GpBridge {

    void setSignInListener(SignInListener listener);

    boolean signIn();

    boolean isSignedIn();

    String getNickname();

    Long getBirthday();

    String getGender();

    String resolveAvatarUrl();

    String refreshAccessToken();

    String getGpId();
}
