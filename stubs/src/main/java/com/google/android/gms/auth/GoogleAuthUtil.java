// Stand-in for Google's auth token utility: OAuth tokens for the account that the system property
// "google.account" names (see GoogleApiClient); a token stays the same until it is cleared.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /** Clears the token. */
    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }

    /** A token for the account and scope. */
    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // Unlike the real getToken, this one never refuses the main thread and never throws
        // IOException.
        String setting = System.getProperty(GoogleApiClient.ACCOUNT_PROPERTY);
        if (accountName == null || setting == null || !accountName.equals(setting.split(",")[0].trim())) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
