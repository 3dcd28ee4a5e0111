// Stand-in for the billing library's log switch.
package unnamed;

import android.util.Log;

public class BillingLog {
    static boolean debug;

    public static void enableDebugLogging() {
        debug = true;
    }

    static void d(String message) {
        if (debug) {
            Log.d("BillingHelper", message);
        }
    }
}
