// Stand-in for Google Play services' API client used for sign-in. Connecting signs in the Google account
// that the system property "google.account" names as "e-mail,display name,birthday (yyyy-MM-dd),
// gender (male|female|other),id,image URL"; with none set it fails without a resolution. Callbacks
// arrive on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    public static final String ACCOUNT_PROPERTY = "google.account";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        /** The scopes asked for. */
        final Set<String> scopes = new HashSet<String>();
        final Set<String> apis = new HashSet<String>();
        ConnectionCallbacks callbacks;
        OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks = connectionCallbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * Takes an API name here; the real addApi takes an Api object.
         */
        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * Unlike the real Builder, build() accepts a builder with no API added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    final Builder config;
    private boolean connecting;
    private boolean connected;
    private String[] account;

    GoogleApiClient(Builder config) {
        this.config = config;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected meanwhile
                }
                connecting = false;
                String setting = System.getProperty(ACCOUNT_PROPERTY);
                if (setting == null || setting.trim().isEmpty()) {
                    // Both listeners are called without a null check, so connect() needs them set
                    // first; the real client also accepts listeners registered after build().
                    config.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
                } else {
                    account = setting.split(",", -1);
                    connected = true;
                    config.callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        account = null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Field i of the signed-in account, or null when empty. */
    public String field(String api, int i) {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!config.apis.contains(api)) {
            throw new IllegalArgumentException("GoogleApiClient is not configured to use " + api);
        }
        String value = i < account.length ? account[i].trim() : "";
        return value.isEmpty() ? null : value;
    }
}
