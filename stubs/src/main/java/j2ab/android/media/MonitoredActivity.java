// Stand-in for the J2ME bridge's activity base class (plain: an Activity and nothing more).
package j2ab.android.media;

import android.app.Activity;

public class MonitoredActivity extends Activity {
}
