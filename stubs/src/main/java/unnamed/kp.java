// Stand-in for Google's auth token utility: OAuth tokens for the account that the system property
// "google.account" names (see lo); a token stays the same until it is cleared.
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class kp {
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private kp() {
    }

    /** Clears the token. */
    public static synchronized void g(Context context, String token) {
        tokens.values().remove(token);
    }

    /** A token for the account and scope. */
    public static synchronized String d(Context context, String accountName, String scope) throws IOException, ko {
        String setting = System.getProperty(lo.ACCOUNT_PROPERTY);
        if (accountName == null || setting == null || !accountName.equals(setting.split(",")[0].trim())) {
            throw new ko("BadUsername");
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
