package com.valvoro.client.j2me.authentication.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sixthsensegames.client.android2me.bridge.authentication.gp.GpBridge;
import com.sixthsensegames.client.android2me.bridge.authentication.gp.SignInListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Shared Google sign-in helper. It caches the profile and the account name on connect and reports
 * every state change to the SignInListener.
 */
public class GpHelper implements GpBridge {

    public static final String tag = GpHelper.class.getSimpleName();
    
    /**
     * These codes are matched in onActivityResult and must not collide with other request codes of
     * the activity.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1333220;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 1333221;
    static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 1333222;

    /**
     * One instance per process. The activity from the first getInstance call is kept, and later
     * arguments are ignored.
     */
    private static GpHelper instance;
    
    /* A flag indicating that a PendingIntent is in progress and prevents us from starting further intents. */
    boolean mIntentInProgress;
    
    SignInListener lrListener;
    
    /* Client used to interact with Google APIs. */
    GoogleApiClient mGoogleApiClient;
    
    boolean isSignedIn;
    Activity activity;
    String accountName;

    Person userPerson;
    
    String accessToken;
    
    public static GpHelper getInstance(Activity activity) {
        if (instance == null ) {
            instance = new GpHelper(activity);
        }
        return instance;
    }
    
    private GpHelper(Activity activity) {
        this.activity = activity;
        
       // Initialize the GoogleApiClient
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            // Called when we are connected to the Google API.

            @Override
            public void onConnected(Bundle connectionHint) {
                Log.d(tag, "Api client connected");
                // We're now connected; let's read some info and cache it in vars
                userPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                
                setSignedIn(true);
            }

            @Override
            public void onConnectionSuspended(int cause) { // Called when we are disconnected from the Google API.
                // Reconnects first, then reports signed out. A successful reconnect reports signed
                // in again through onConnected.
                mGoogleApiClient.connect(); // Try to reconnect to Google API
                setSignedIn(false);
            }
        })
        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            // Called when something goes wrong with connecting to Google API.

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // Only one resolution runs at a time. The flag is cleared in onActivityResult, or
                // here when sending fails. Without a resolution, the failure is reported as signed
                // out.
                if (!mIntentInProgress && result.hasResolution()) { // We cannot proceed with signing the user in until they pick an account
                    try {
                        mIntentInProgress = true;
                        GpHelper.this.activity.startIntentSenderForResult(result.getResolution().getIntentSender(), REQUEST_CODE_SIGN_IN, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        // The intent was canceled before it was sent. Return to the state where we attempted to connect so we can try again.
                        mIntentInProgress = false;
                        mGoogleApiClient.connect();
                    }
                } else {
                    setSignedIn(false);
                }
            }
        })
        .addApi(Plus.API); // request access to profile info
        clientBuilder.addScope(Plus.SCOPE_PLUS_LOGIN); // request the additional scope
        mGoogleApiClient = clientBuilder.build();
    }
    
    @Override
    public void setSignInListener(SignInListener listener) {
        lrListener = listener;
    }
    
    @Override
    public boolean signIn() {
        boolean result = false;
        
        // Google Play services
        int playServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch(playServicesAvailability) {
        case ConnectionResult.SUCCESS: { // Everything is ready and we can proceed. Start sign in now.
            // True whenever Play services are available, even if connect is skipped.
            result = true;
            // Skipped while signed in or while a resolution is pending, so repeated calls do not
            // restart the flow.
            if (!isSignedIn && !mIntentInProgress) {
                mGoogleApiClient.connect();
            }
            break;
        }

        default: { // Playservices not available or the user needs to resolve an error. Show a dialog.
            // For a non-recoverable code, no dialog is shown and false is returned.
            if (GooglePlayServicesUtil.isUserRecoverableError(playServicesAvailability)) {
                Dialog gsPServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesAvailability, activity, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
                gsPServicesErrorDialog.show();
            }
            break;
        }
        }
        
        return result;
    }
    
    @Override
    public boolean isSignedIn() {
        return isSignedIn;
    }
    
    /**
     * Must be forwarded from the activity. Otherwise mIntentInProgress stays set after a
     * resolution, and signIn never connects again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            mIntentInProgress = false;
            if (resultCode == Activity.RESULT_CANCELED) { // The user canceled the sign-in resolution.
                setSignedIn(false);
            } else if (!mGoogleApiClient.isConnecting()) { // The resolution finished, attempt to connect again.
                mGoogleApiClient.connect();
            }
        }
        // Only cancelling the Play services dialog is handled. Any other result leaves the state
        // for the next signIn call.
        if (requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES && resultCode == Activity.RESULT_CANCELED) {
            mIntentInProgress = false;
            setSignedIn(false);
        }
    }
    
    public void onDestroy() {
        // Disconnect from the Google API client
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    
    void setSignedIn(boolean signedIn) {
        isSignedIn = signedIn;
        if (lrListener != null) {
            if (isSignedIn) {
                lrListener.onSignedIn();
            } else {
                // Passes whether a resolution is still pending along with the sign-out.
                lrListener.onSignedOut(mIntentInProgress);
            }
        }
    }

    @Override
    public String getNickname() {
        String displayName = null;
        
        if (userPerson != null) {
            displayName = userPerson.getDisplayName();
        }
        
        if (displayName == null || displayName.trim().isEmpty()) {
            if (accountName != null) {
                // situation occurs when account has no nickname. In this case
                // just prepare nickname from user email
                String[] nameParts = accountName.split("@");
                if (nameParts != null && nameParts.length > 0) {
                    final int nameIndex = 0;
                    displayName = nameParts[nameIndex];
                }
            }
            
            Log.d(tag, "displayName is empty, preparing nick from email: " + displayName);
        }
        
        return displayName;
    }
    
    @Override
    public Long getBirthday() {
        Long res = null;

        if (userPerson != null) {
            // Birthday text must match yyyy-MM-dd. Otherwise the result is null.
            res = getBirthday(userPerson.getBirthday(), "yyyy-MM-dd");
        }
        
        return res;
    }

    @Override
    public String getGender() { // maps gender 0 to "male", 1 to "female", anything else to null
        String gender = null;
        if (userPerson != null && userPerson.hasGender()) {
            if (userPerson.getGender() == 0) {
                gender = "male";
            } else if (userPerson.getGender() == 1) {
                gender = "female";
            }
        }
        return gender;
    }

    /**
     * Can be called in non UI thread
     */
    @Override
    public String resolveAvatarUrl() {
        Uri gpPhotoUri = null;
        String photoUrl = null;
        
        // Google+ Api returns default image instead null when GP account doesn't have own photo.
        // To handle this we need to use another GP api -  https://www.googleapis.com/plus/v1/people/me?fields=image%2FisDefault
        // to determine if this image default or not.
        boolean hasUserDefaultImage = false;
        // The default-image check is optional. If the client can't be created or any step fails,
        // hasUserDefaultImage stays false and the profile photo is used.
        AndroidHttpClient androidHttpClient = null;
        try {
            androidHttpClient = AndroidHttpClient.newInstance("Android");
        } catch (Throwable t) {
            // no http client, the check is skipped
        }
        if (androidHttpClient != null) {
            try {
                final int responseOkCode = 200;
                try {
                    HttpGet httpGetRequest = new HttpGet("https://www.googleapis.com/plus/v1/people/me?fields=image%2FisDefault");
                    // While accessToken is null, the header reads "OAuth null". Any non-200 reply
                    // leaves the flag false.
                    httpGetRequest.addHeader("Authorization", "OAuth " + accessToken);
                    HttpResponse resp = androidHttpClient.execute(httpGetRequest);
                    if (resp.getStatusLine().getStatusCode() == responseOkCode) {
                        HttpEntity entity = resp.getEntity();
                        if (entity != null) {
                            StringBuilder builder = new StringBuilder();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                            try {
                                String line;
                                while ((line = reader.readLine()) != null ) {
                                    builder.append(line);
                                }
                            } finally {
                                reader.close();
                            }
                            
                            JSONObject response = new JSONObject(builder.toString());
                            // A missing image or isDefault key throws JSONException. It is caught
                            // below and leaves the flag false.
                            hasUserDefaultImage = response.getJSONObject("image").getBoolean("isDefault");
                            Log.d(tag, "isDefaultImage=" + hasUserDefaultImage);
                        }
                    }
                } catch (Exception e) {
                    // ignore impact on non critical functionality
                    Log.w(tag, "Error during determining whether photo image is default", e);
                } finally {
                    // Closed in finally so the client is released even when parsing fails. The
                    // outer catch absorbs errors from close itself.
                    androidHttpClient.close();
                }
            } catch (Throwable t) {
                // ignore impact on non critical functionality
            }
        }
        
        if (userPerson != null && userPerson.hasImage() && !hasUserDefaultImage) {
            photoUrl = userPerson.getImage().getUrl();
        }
        
        if (photoUrl != null && photoUrl.trim().length() > 0) {
            // Drops the query. For example, ".../photo.jpg?sz=50" becomes ".../photo.jpg".
            int i = photoUrl.indexOf('?');
            photoUrl = (i >= 0) ? photoUrl.substring(0, i) : photoUrl; // cut off url parameters such as the size. Leave only url resource path
            gpPhotoUri = Uri.parse(photoUrl);
        }
        
        return gpPhotoUri == null ? null : gpPhotoUri.toString();
    }
    
    /**
     * @return new Access token on success, null otherwise
     */
    @Override
    public String refreshAccessToken() {
        String newAccessToken = null;
        try {
            Context context = activity.getApplicationContext();
            // The old token is cleared before a new one is requested.
            if (accessToken != null) {
                GoogleAuthUtil.clearToken(context, accessToken);
            }
            // On any of the three caught errors this stays null, and that null also overwrites the
            // cached accessToken.
            newAccessToken = GoogleAuthUtil.getToken(context, accountName, "oauth2:https://www.googleapis.com/auth/plus.me");
        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        }
        
        accessToken = newAccessToken;

        return accessToken;
    }
    
    @Override
    public String getGpId() {
        String gpId = null;
        if (userPerson != null) {
            gpId = userPerson.getId();
        }
        return gpId;
    }
    
    /**
     * SimpleDateFormat is lenient and uses the device time zone. "1990-05-01" gives local midnight
     * in millis, and "1990-13-01" rolls over to 1991-01-01. Unparseable text returns null with a
     * warning.
     */
    static Long getBirthday(String birthdayText, String birthdayPattern) {
        Long res = null;
        if (birthdayText != null) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(birthdayPattern);
                Date d = df.parse(birthdayText);
                res = d.getTime();
            } catch (Exception e) {
                Log.w(tag, "Can't convert date to millis (" + birthdayText + ")", e);
            }
        }
        return res;
    }
    
}
