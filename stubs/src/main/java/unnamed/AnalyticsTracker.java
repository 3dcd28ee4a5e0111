// Stand-in for a Google Analytics tracker: keeps its parameters and logs each sent hit (tag "Analytics")
// with the tracker's and the hit's parameters.
package unnamed;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsTracker {
    /**
     * Has no effect here; in Google Analytics, enableAutoActivityTracking sends a screen view per
     * activity.
     */
    public boolean autoActivityTracking;
    private final Map<String, String> params = new TreeMap<String, String>();

    AnalyticsTracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(params);
        sent.putAll(hit);
        Log.i("Analytics", "hit " + sent);
    }
}
