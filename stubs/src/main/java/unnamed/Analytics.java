// Stand-in for Google Analytics: makes trackers from a tracker xml resource (its ga_trackingId string) or
// a tracking id. Sent hits are logged, not uploaded (see AnalyticsTracker).
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class Analytics {
    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static Analytics getInstance(Context context) {
        // Returns a new instance on each call, where Google Analytics returns one shared instance.
        return new Analytics(context.getApplicationContext());
    }

    public AnalyticsTracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    // Only ga_trackingId is read; other settings in the file are ignored, unlike
                    // Google Analytics.
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
        return newTracker(trackingId);
    }

    public AnalyticsTracker newTracker(String trackingId) {
        return new AnalyticsTracker(trackingId);
    }
}
