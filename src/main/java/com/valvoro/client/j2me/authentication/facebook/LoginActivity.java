/*
 * The activity shows no layout of its own: onCreate starts FacebookSignIn with the activity as its
 * callback, and each callback ends by finishing it.
 */
package com.valvoro.client.j2me.authentication.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.login.FacebookSignIn;

/**
 * Started by FacebookAuthManager.getLayout: signs the user in with Facebook, hands the profile to
 * FacebookAuthManager and finishes. A cancelled sign-in finishes without a login.
 */
public class LoginActivity extends Activity implements FacebookSignIn.Callback {
    private static final String tag = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including a recreation with savedInstanceState, so a
        // recreated activity starts the sign-in again.
        FacebookSignIn.logIn(this);
    }

    public void onSuccess(FacebookSignIn.Profile profile) {
        // Only the profile id is logged, not the access token.
        Log.d(tag, "logged in as " + profile.id);
        // Arguments are positional: token, first name, id, gender, birthday, last name; keep this
        // order in step with onFacebookLogin.
        FacebookAuthManager.onFacebookLogin(profile.accessToken, profile.firstName, profile.id,
                profile.gender, profile.birthday, profile.lastName);
        finish();
    }

    public void onCancel() {
        Log.d(tag, "login cancelled");
        finish();
    }
}
