// Stand-in for Google Analytics' hit builders: each builds the parameters of one hit.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsHits {

    public static class Hit {
        private final Map<String, String> params = new HashMap<String, String>();

        Hit(String hitType) {
            params.put("&t", hitType);
        }

        public void set(String key, String value) {
            params.put(key, value);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class ScreenViewHit extends Hit {
        public ScreenViewHit() {
            super("screenview");
        }
    }

    public static class EventHit extends Hit {
        public EventHit(String category, String action) {
            super("event");
            set("&ec", category);
            set("&ea", action);
        }
    }

    private AnalyticsHits() {
    }
}
