/*
 * Hosts a J2ME MIDlet inside an Android activity and serves as its MidletHost. Only the first
 * constructed instance, kept in DEFAULT_ACTIVITY, does real work. Its onCreate sets up the window,
 * screen size, event handler and the ad and location SDKs. onResume then starts a thread that
 * picks the bundled MIDlet jar best fitting the screen, loads it through a DexClassLoader and
 * starts it. Later pauses and resumes forward to doPauseApp and doStartApp, and onDestroy destroys
 * the MIDlet. The static midlet and lockObj are shared by the loader thread, the UI thread and
 * MIDlet code.
 */
package com.valvoro.client.android.app;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.chartboost.sdk.Chartboost;
import com.valvoro.client.j2me.authentication.google.GpHelper;
import com.valvoro.client.j2me.services.advertisement.adcolony.AdColonyV4VCListenerImpl;
import com.valvoro.client.j2me.services.advertisement.appodeal.AppodealBridgeImpl;
import com.valvoro.client.j2me.services.advertisement.chartboost.ChartboostDelegateImpl;
import com.valvoro.client.j2me.services.advertisement.supersonic.SupersonicMediationVideoNetwork;
import com.valvoro.client.j2me.services.advertisement.unityads.UnityAdsListenerImpl;
import com.valvoro.client.j2me.services.advertisement.vungle.EventListenerImpl;
import com.valvoro.client.j2me.services.geolocation.GeoLocationClient;
import com.valvoro.client.j2me.services.money.google.GoogleBillingService;
import com.jirbo.adcolony.AdColony;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import dalvik.system.DexClassLoader;

import j2ab.android.media.MonitoredActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.Analytics;
import unnamed.AnalyticsHits;
import unnamed.AnalyticsTracker;
import unnamed.MidletHost;

public class J2ABMIDletActivity extends MonitoredActivity implements MidletHost {

    /**
     * Keys for mTrackers; getTracker builds one tracker per key from a different configuration and
     * caches it.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Includes the instance hash, so log lines from a duplicate instance that finishes at once can
     * be told apart from those of the default one.
     */
    public final String LOG_TAG = "J2ABMIDletActivity " + Integer.toHexString(hashCode());

    private static final String TAG = "DeviceInfoSettings";
    /**
     * Buffer size in bytes for copying the MIDlet jar in prepareDex, used for both stream buffers
     * and the read array.
     */
    private static final int BUF_SIZE = 8 * 1024;

    private static final String SYSTEM_ERR = "System.err";
    private static final String SYSTEM_OUT = "System.out";


    // Default activity
    public static J2ABMIDletActivity DEFAULT_ACTIVITY = null;

    /**
     * Created in onCreate of the default instance; invokeAndWait posts to it, so it is null on any
     * other instance and before onCreate.
     */
    private Handler handler;
    /**
     * The thread that ran onCreate, i.e. the UI thread; invokeAndWait compares against it to
     * choose between running inline and posting.
     */
    private Thread eventThread;

    /**
     * Non-null while the MIDlet is being created; onResume checks it so a second resume during
     * loading starts no second loader, and the loader clears it in its finally block.
     */
    Thread createMidletThread;

    /**
     * Assigned only in the default instance's onCreate, so it stays null on duplicate instances.
     */
    GpHelper gpHelper;

    /**
     * Set in onCreate; onPause and onResume ask it whether it is enabled before forwarding
     * lifecycle calls.
     */
    SupersonicMediationVideoNetwork ssMediationVideoNetwork;


    // Display metrics of the default display
    private DisplayMetrics metrics = new DisplayMetrics();

    // Real screen size in pixels
    private int realScreenWidth, realScreenHeight;

    /**
     * Obtained for every instance at construction, but initialized only in onCreate when Vungle is
     * enabled.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

    /**
     * The first instance constructed becomes DEFAULT_ACTIVITY, until it is destroyed. Later
     * instances leave it alone meanwhile and finish themselves in onCreate. The properties are set
     * here, before any MIDlet code can read them.
     */
    public J2ABMIDletActivity() {
        super();
        if (DEFAULT_ACTIVITY == null) {
            DEFAULT_ACTIVITY = this;
        }
        // getFormattedKernelVersion returns several lines joined by newlines, or Unavailable, so
        // the platform property can span several lines.
        String platform = Build.MODEL + "/" + Build.VERSION.RELEASE + "/kernel=" + getFormattedKernelVersion();
        System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()platform=" + platform);
        System.setProperty("microedition.platform", platform);
        // Uses the Java locale string form, with an underscore between language and country, such
        // as en_US.
        System.setProperty("microedition.locale", Locale.getDefault().toString());
        System.setProperty("fileconn.dir.photos", "file://sdcard");
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
    }

    /**
     * Reads the first line of /proc/version and returns the kernel release, builder, build number
     * and the remaining text over three lines; a read failure or a line that does not match gives
     * Unavailable.
     */
    private String getFormattedKernelVersion() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */

                // Only the first line is read; for an empty file readLine returns null and
                // Pattern.matcher throws a NullPointerException, which the IOException handler
                // does not catch.
                String line = br.readLine();
                Pattern p = Pattern.compile(PROC_VERSION_REGEX);
                Matcher m = p.matcher(line);
                // matches requires the whole line to fit the pattern, so any line of another shape
                // yields Unavailable.
                if (!m.matches()) {
                    Log.e(TAG, "Regex did not match on /proc/version: " + line);
                    return "Unavailable";
                } else if (m.groupCount() < 4) {
                    Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount() + " groups");
                    return "Unavailable";
                } else {
                    // Joins group 1, a newline, group 2, a space, group 3, a newline, then group
                    // 4; for release 3.4.0, builder b@h and build #1 the first two lines read
                    // 3.4.0 and b@h #1.
                    return (new StringBuilder(m.group(1)).append("\n").append(
                        m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
                }
            } finally {
                if (br != null)
                br.close();
            }
        } catch (IOException e) {
            Log.e(TAG,
                "IO Exception when getting kernel version for Device Info screen",
                e);
            return "Unavailable";
        }
    }

    /**
     * Tracks the last view passed to setContentView, so MIDlet code can reach the current root
     * view through getContentView.
     */
    protected View contentView;

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Recorded after the super call, so if super throws, the previously stored view remains.
        this.contentView = view;
    }

    // our current MIDlet
    static MIDlet midlet;

    /**
     * Returns the static MIDlet shared by all instances; null until the loader thread in onResume
     * assigns it, and again after destroyMIDlet.
     */
    public MIDlet getMIDlet() {
        return midlet;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * On the event thread the runnable runs inline, since posting it and then waiting would block
     * the very thread that has to run it. Otherwise it is posted while lockObj is held. The posted
     * runnable also needs lockObj, so it cannot run or notify until wait() releases the lock, and
     * the notify can never arrive before the wait. Its own done flag keeps the wait going through
     * other wakeups. If the wait is interrupted, the method returns without knowing whether the
     * runnable has finished.
     */
    @Override
    public void invokeAndWait(final Runnable runnable) {
        // Compares against the UI thread recorded in onCreate.
        if (Thread.currentThread() == eventThread) {
            // perform directly or deadlock
            runnable.run();
        } else {
            //  perform in event thread
            final boolean[] done = new boolean[1];
            // Holding lockObj around the runnable also keeps it from running alongside any MIDlet
            // code that holds the mutex passed in setSynchronizationMutex.
            Runnable notifyingRunnable = new Runnable() {
                public void run() {
                    synchronized (lockObj) {
                        runnable.run();
                        done[0] = true;
                        lockObj.notifyAll();
                    }
                }
            };
            synchronized (lockObj) {
                handler.post(notifyingRunnable);
                try {
                    while (!done[0]) {
                        lockObj.wait();
                    }
                } catch (InterruptedException e) {
                    // The interrupt is swallowed; once InterruptedException is thrown, the
                    // thread's interrupt flag is cleared.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared mutex: handed to the MIDlet through setSynchronizationMutex in createMIDlet and held
     * by every runnable passed through invokeAndWait.
     */
    private final Object lockObj = new Object();

    /**
     * Manifest attribute whose value createMIDlet splits on commas; the third element is the
     * MIDlet class name.
     */
    private static final String MIDLET_PROPERTY = "MIDlet-1";

    private static final String MANIFEST_PROPERTIES = "manifest";

    private static final String JAD_PROPERTIES = "jad";


    /**
     * Logs every asset under folder and recurses into each entry with folder+asset as the path;
     * recursion stops at entries for which list returns nothing.
     */
    private void list(String folder, AssetManager assetManager) throws IOException {
        String[] list = assetManager.list(folder);
        Log.v(getClass().getName(), "found " + list.length + " assets for " + folder);
        for (int i = 0; i < list.length; i++) {
            String asset = list[i];
            Log.v(getClass().getName(), "asset " + i + "=" + asset);
            list(folder + asset, assetManager);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "isTaskRoot()" + "=" + isTaskRoot());
        // Any instance other than the first finishes at once; its finish call skips cleanup
        // because DEFAULT_ACTIVITY is not this, and isFinishing then keeps onResume from loading a
        // MIDlet.
        if (DEFAULT_ACTIVITY != this) {
            finish();
        } else {

            // Update a flag indicating that this app is running
            storeAppRunningFlag(true);

            // requestWindowFeature must be called before content is added to the window, so it
            // comes ahead of any setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // the next line should make the window transparent
            getWindow().setFormat(PixelFormat.TRANSPARENT);

            // full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Must run before onResume, because getMidletDexJar compares the asset sizes against
            // the real screen size stored here.
            initScreenSize();

            // Created on the UI thread, so runnables posted by invokeAndWait run there.
            handler = new Handler();
            eventThread = Thread.currentThread();

            GeoLocationClient.init();

            // Each ad SDK is set up only when its boolean resource is true; the same checks gate
            // its calls in onPause, onResume, onStart, onStop and onDestroy.
            if (isChartboostEnabled()) {
                Chartboost.startWithAppId(this,
                        getString(R.string.chartboost_app_id),
                        getString(R.string.chartboost_app_signature));
                Chartboost.setDelegate(ChartboostDelegateImpl.getInstance());
                Chartboost.onCreate(this);
            }

            if (isAdColonyEnabled()) {
                AdColony.configure(this, "",
                        getString(R.string.adcolony_app_id),
                        getString(R.string.adcolony_zone_ids));
                AdColony.addV4VCListener(AdColonyV4VCListenerImpl.getInstance());
            }

            if (isVungleEnabled()) {
                vunglePub.init(this, getString(R.string.vungle_app_id));
                vunglePub.setEventListeners(EventListenerImpl.getInstance());
            }

            if (isUnityAdsEnabled()) {
                UnityAds.initialize(this, getString(R.string.unity_ads_app_id),
                        UnityAdsListenerImpl.getInstance());
            }

            ssMediationVideoNetwork = SupersonicMediationVideoNetwork.getInstance();
            if (ssMediationVideoNetwork.isEnabled(this)) {
                ssMediationVideoNetwork.init(this);
            }

            if (isAppodealEnabled()) {
                Appodeal.disableNetwork(this, "chartboost");//Can be used to disable an ad network
                Appodeal.disableNetwork(this, "applovin");//Can be used to disable an ad network
                Appodeal.disableNetwork(this, "cheetah");//Can be used to disable an ad network
                Appodeal.disableNetwork(this, "flurry");//Can be used to disable an ad network
                Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL | Appodeal.VIDEO);
                Appodeal.disableLocationPermissionCheck();
            }


            gpHelper = GpHelper.getInstance(this);
        }
    }

    /**
     * Each is*Enabled method reads a boolean resource, so the answer is fixed by the build's
     * resources rather than by runtime state.
     */
    public boolean isOguryEnabled() {
        return getResources().getBoolean(R.bool.is_ogury_enabled);
    }

    public boolean isAppodealEnabled() {
        return getResources().getBoolean(R.bool.is_appodeal_enabled);
    }

    public boolean isAdToAppEnabled() {
        return getResources().getBoolean(R.bool.is_adtoapp_enabled);
    }

    boolean isChartboostEnabled() {
        return getResources().getBoolean(R.bool.is_chartboost_enabled);
    }

    boolean isAdColonyEnabled() {
        return getResources().getBoolean(R.bool.is_adcolony_enabled);
    }

    boolean isVungleEnabled() {
        return getResources().getBoolean(R.bool.is_vungle_enabled);
    }

    boolean isUnityAdsEnabled() {
        return getResources().getBoolean(R.bool.is_unityads_enabled);
    }


    /**
     * Create midlet instance from the midlet's dex jar in the assets
     * @return MIDlet instance
     */
    MIDlet createMIDlet() {
        if (true) {
            startService(new Intent(this, MidletService.class));
        }

        // The jar is chosen by screen size; see getMidletDexJar.
        String midletjar = getMidletDexJar();
        Properties props = new Properties();
        JarInputStream jis = null;
        try {
            try {
                // Only the manifest is needed from the jar; the stream is closed in the finally
                // block once the properties have been read.
                jis = new JarInputStream(getAssets().open(midletjar));
            } catch (Exception e) {
                throw new RuntimeException("Error loading manifest from midlet's jar file", e);
            }
            try {
                Manifest manifest = jis.getManifest();
                // JAD turns the manifest into properties, which later become
                // MIDlet.DEFAULT_APPLICATION_PROPERTIES and supply the font scales.
                JAD jad = new JAD(manifest);
                props = jad.getProperties();
            } catch (Exception ee) {
                throw new RuntimeException("Error loading manifest from midlet's jar file", ee);
            }
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException e) {
                }
            }
        }

        // MIDlet-1 is split on commas and its third part trimmed: Game, /icon.png, game.Main gives
        // game.Main. A missing attribute or fewer than three parts throws here, outside the try
        // blocks.
        String midletClassName = (props.getProperty(MIDLET_PROPERTY).split(",")[2]).trim();
        RecordStore.setApplicationName(midletClassName);
        // The jar is copied from assets into private storage under the same name, because
        // DexClassLoader needs a file path; each creation overwrites the copy.
        File optimizedDexOutputPath = new File(getDir("dex", MODE_PRIVATE), midletjar);
        if (!prepareDex(optimizedDexOutputPath, midletjar)) {
            throw new RuntimeException("Error copying midlet's jar file " + midletjar);
        }
        File dexOutputDir = getDir("outdex", MODE_PRIVATE);
        // The parent is the app's own class loader, so classes the MIDlet uses but does not
        // contain, such as the javax.microedition API, come from the app.
        DexClassLoader dexClassLoader = new DexClassLoader(optimizedDexOutputPath.getAbsolutePath(), dexOutputDir.getAbsolutePath(), null,
                getClassLoader());
        // Set emulation environment
        MIDlet.DEFAULT_ACTIVITY = this;
        // These statics are set before the class is loaded and instantiated, so any code run
        // during MIDlet construction already sees this activity and the properties.
        MIDlet.DEFAULT_TOOLKIT = this;
        MIDlet.DEFAULT_APPLICATION_PROPERTIES = props;

        try {
            System.out.println(">> loading midlet class");
            // Loading MIDlet class
            Class MIDletClass = Class.forName(midletClassName, true, dexClassLoader);
            System.out.println("midletClass=" + MIDletClass);
            System.out.println(">> creating instance of midlet class");
            // Instantiation of MIDlet
            MIDlet midlet = (MIDlet) MIDletClass.newInstance();
            System.out.println("midlet=" + midlet);
            try {
                // setSynchronizationMutex is optional: when it is absent, getMethod throws
                // NoSuchMethodException, which is printed, and creation continues.
                Method m = midlet.getClass().getMethod("setSynchronizationMutex", Object.class);
                if (m != null) {
                    m.invoke(midlet, lockObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Font scales come from optional JAD properties; see setFontSize.
            setFontSize(Font.SIZE_SMALL, (String) props.get("Font-Small-Scale"));
            setFontSize(Font.SIZE_MEDIUM, (String) props.get("Font-Medium-Scale"));
            setFontSize(Font.SIZE_LARGE, (String) props.get("Font-Large-Scale"));
            return midlet;
        } catch (Exception e) {
            // Any load, instantiation or reflection failure becomes a RuntimeException, which the
            // loader thread in onResume turns into a toast and finish.
            throw new RuntimeException("unable to load class " + midletClassName, e);
        }
    }

    /**
     * Picks, among assets named midlet_dex_*.jar, the widest WxH tag that fits the real screen.
     * With 240x320, 480x800 and 720x1280 on a 720x1184 screen, the sorted scan keeps 480x800,
     * since 720x1280 is too tall.
     */
    private String getMidletDexJar() {
        List<String> availableMidletsJars = getAssetsListByRegExp("", "midlet_dex_.*\\.jar");
        System.out.println("availableMidletsJars=" + availableMidletsJars);

        // find takes the first digits-x-digits run anywhere in the name.
        final Pattern screenSizeExtractor = Pattern.compile("(\\d+)x(\\d+)");

        class MidletJarDescr {

            String midletJar;
            int screenWidth;
            int screenHeight;

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                sb.append(getClass().getSimpleName());
                sb.append("{");
                sb.append(screenWidth);
                sb.append("x");
                sb.append(screenHeight);
                sb.append(" ");
                sb.append(midletJar);
                sb.append("}");
                sb.append("@");
                sb.append(Integer.toHexString(hashCode()));
                return sb.toString();
            }
        }

        MidletJarDescr[] mjd = new MidletJarDescr[availableMidletsJars.size()];
        for (int i = 0; i < mjd.length; i++) {
            String midletJar = availableMidletsJars.get(i);

            Matcher matcher = screenSizeExtractor.matcher(midletJar);
            // The find result is used unchecked; for a name without a WxH tag, group throws
            // IllegalStateException.
            matcher.find();

            MidletJarDescr md = new MidletJarDescr();
            md.midletJar = midletJar;
            md.screenWidth = Integer.valueOf(matcher.group(1));
            md.screenHeight = Integer.valueOf(matcher.group(2));

            mjd[i] = md;
        }
        System.out.println("Before sorting mjd=" + Arrays.toString(mjd));
        // Sorted ascending by width, then height, so each later entry that fits replaces the
        // earlier choice.
        Arrays.sort(mjd, new Comparator<MidletJarDescr>() {

            @Override
            public int compare(MidletJarDescr o1, MidletJarDescr o2) {
                int l = o1.screenWidth - o2.screenWidth;
                return l == 0 ? (o1.screenHeight - o2.screenHeight) : l;
            }
        });
        System.out.println("After sorting mjd=" + Arrays.toString(mjd));

        int rsw = getRealScreenWidth();
        int rsh = getRealScreenHeight();

        // mjd[0], the smallest, is kept as the result even if it does not fit; an empty asset list
        // makes this index throw.
        MidletJarDescr foundMidletJarDescr = mjd[0];
        for (int i = 1; i < mjd.length; i++) {
            MidletJarDescr midletJarDescr = mjd[i];
            // The >= test lets an equal-width entry sorted later by height win: with 480x800 and
            // 480x854 both fitting, 480x854 is chosen.
            if (midletJarDescr.screenWidth <= rsw && midletJarDescr.screenHeight <= rsh
                    && midletJarDescr.screenWidth >= foundMidletJarDescr.screenWidth) {
                foundMidletJarDescr = midletJarDescr;
            }
        }
        System.out.println("Screen size: " + rsw + "x" + rsh);
        System.out.println("Matched MidletJarDescriptor=" + foundMidletJarDescr);

        return foundMidletJarDescr.midletJar;
    }

    /**
     * Returns the names directly under dir that match regExp as a whole; on IOException it returns
     * what was collected, possibly an empty list.
     */
    List<String> getAssetsListByRegExp(final String dir, String regExp) {
        List<String> availableMidletsJars = new ArrayList<String>();
        try {
            String[] assetsList = getAssets().list(dir);
            System.out.println("assetsList=" + Arrays.toString(assetsList));
            Pattern p = Pattern.compile(regExp);
            for (String assetName : assetsList) {
                Matcher matcher = p.matcher(assetName);
                if (matcher.matches()) {
                    availableMidletsJars.add(assetName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return availableMidletsJars;
    }

    /**
     * Copies the asset to output, truncating any existing file, and returns true only if the copy
     * and flush raised no IOException; errors on close are ignored.
     */
    private boolean prepareDex(File output, String midletjar) {
        boolean success = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(getAssets().open(midletjar), BUF_SIZE);
            bos = new BufferedOutputStream(new FileOutputStream(output), BUF_SIZE);
            byte[] buf = new byte[BUF_SIZE];
            int len;
            // read returns -1 at end of stream, which ends the loop; with a non-zero length
            // requested it does not return 0.
            while ((len = (bis.read(buf, 0, BUF_SIZE))) > 0) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            success = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ie) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ie) {
                }
            }
        }
        return success;
    }

    /**
     * A value such as 1.5 calls Font.setFontScale(fontsize, 1.5f); null is logged as absent and a
     * non-numeric value is ignored, leaving the scale unchanged.
     */
    private void setFontSize(int fontsize, String value) {
        System.out.println(">>>J2ABMIDletActivity.setFontSize()");
        try {
            if (value != null) {
                Float fsize = Float.valueOf(value);
                System.out.println(">>>J2ABMIDletActivity.setFontSize() scale=" + fsize);
                Font.setFontScale(fontsize, fsize);
            } else {
                System.out.println(">>>J2ABMIDletActivity.setFontSize() is absent");
            }
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void finish() {
        // Only the default instance clears notifications, stops the service and marks the app as
        // not running; a duplicate finishing in onCreate leaves that shared state alone.
        if (DEFAULT_ACTIVITY == this) {
            System.out.println("finish()");
            try {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();
                stopService(new Intent(J2ABMIDletActivity.this, MidletService.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Update a flag indicating that this app is not running anymore
            storeAppRunningFlag(false);
        }

        super.finish();
    }

    /**
     * Update a flag indicating that this app is running or not
     * @param running true if app is running
     */
    private void storeAppRunningFlag(boolean running) {
        // commit() writes synchronously, so the flag is stored before this returns.
        SharedPreferences sharedPref =  getSharedPreferences("AppRunChecker", MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPref.edit();
        // Key appRunning in the AppRunChecker preferences: set true by the default instance's
        // onCreate and false by its finish.
        e.putBoolean("appRunning", running);
        e.commit();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        System.out.println(">>>J2ABMIDletActivity.onDestroy()" + "isFinishing()=" + isFinishing());

        // midlet and the SDK state are shared, so only the default activity tears them down, and
        // the next instance becomes the default.
        if (DEFAULT_ACTIVITY == this) {
            destroyMIDlet();
            if (googleBillingService != null) {
                googleBillingService.onDestroy();
                googleBillingService = null;
            }
            if (isChartboostEnabled()) {
                Chartboost.onDestroy(this);
            }
            DEFAULT_ACTIVITY = null;
        }
        if (gpHelper != null) {
            gpHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Static because midlet is static; calls doDestroyApp(true) and nulls the field, so a later
     * onResume creates a fresh MIDlet; if destroying throws, the field stays set and a
     * RuntimeException propagates.
     */
    static void destroyMIDlet() {
        try {
            if (midlet != null) {
                midlet.doDestroyApp(true);
                midlet = null;
            }
        } catch (Exception e) {
            throw new RuntimeException("unable to destroy", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult()");
        // Billing is only set through setGoogleBillingService, so it may be null here; both it and
        // gpHelper receive every result.
        if (googleBillingService != null) {
            googleBillingService.onActivityResult(requestCode, resultCode, data);
        }
        gpHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause()");
        try {
            // midlet may still be null while the loader thread runs, and then nothing is paused.
            if (midlet != null) {
                midlet.doPauseApp();
            }

            // When finishing, this repeats finish()'s cleanup of notifications and the service,
            // and does so for any instance, not only the default.
            if (isFinishing()) {
                try {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    stopService(new Intent(J2ABMIDletActivity.this, MidletService.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A pause failure is rethrown before super.onPause, so the SDK pause calls below are
            // skipped.
            throw new RuntimeException("unable to freeze app", e);
        }
        super.onPause();
        if (isChartboostEnabled()) {
            Chartboost.onPause(this);
        }
        if (isAdColonyEnabled()) {
            AdColony.pause();
        }
        if (isVungleEnabled()) {
            vunglePub.onPause();
        }
        if (ssMediationVideoNetwork.isEnabled(this)) {
            ssMediationVideoNetwork.onPause(this);
        }
    }

    /**
     * metrics reflects the area available to the app. The real size is read by reflection:
     * getRealSize on API 17+ and getRawWidth/getRawHeight on API 14–16. If reflection
     * fails or the API is older, the metrics values stay.
     */
    void initScreenSize() {
        Log.d(LOG_TAG, "Initializing screen size...");
        Display display = getWindowManager().getDefaultDisplay();
        // metrics is filled only here; getScreenWidth and getScreenHeight keep returning these
        // values.
        display.getMetrics(metrics);
        int rw = metrics.widthPixels;
        int rh = metrics.heightPixels;

        int sdkInt = android.os.Build.VERSION.SDK_INT;
        Log.d(LOG_TAG, "SDK_INT=" + sdkInt);

        // For example, with a navigation bar metrics may report 720x1184 while getRealSize reports
        // 720x1280, and the latter is stored.
        if (sdkInt >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                rw = realSize.x;
                rh = realSize.y;
                Log.w(LOG_TAG, "getRealSize(): " + realSize);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Can't determine realSize of the screen", e);
            }
        } else if (sdkInt >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 14
            try {
                rw = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                rh = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Can't determine realSize of the screen", e);
            }
        }
        realScreenWidth = rw;
        realScreenHeight = rh;
        Log.d(LOG_TAG, "realScreenWidth=" + realScreenWidth);
        Log.d(LOG_TAG, "realScreenHeight=" + realScreenHeight);
    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume()");
        super.onResume();
        System.out.println(">>>J2ABMIDletActivity.onResume()" + "createMidletThread=" + createMidletThread);
        // Duplicate instances are finishing and skip all of this; a loader that is already running
        // is not started again.
        if (!isFinishing() && createMidletThread == null) {
            System.out.println(">>>J2ABMIDletActivity.onResume()" + "midlet=" + midlet);
            // midlet is static and outlives a pause, so on later resumes only doStartApp runs
            // again.
            if (midlet == null) {

                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()getWindowManager()=" + getWindowManager());
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()getWindowManager().getDefaultDisplay()=" + getWindowManager().getDefaultDisplay());
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics=" + metrics);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.density=" + metrics.density);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.densityDpi=" + metrics.densityDpi);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.scaledDensity=" + metrics.scaledDensity);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.widthPixels=" + metrics.widthPixels);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.heightPixels=" + metrics.heightPixels);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.xdpi=" + metrics.xdpi);
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()metrics.ydpi=" + metrics.ydpi);

                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()getRealScreenWidth()=" + getRealScreenWidth());
                System.out.println(">>>J2ABMIDletActivity.J2ABMIDletActivity()getRealScreenHeight()=" + getRealScreenHeight());

                createMidletThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            midlet = createMIDlet();
                            midlet.setActivity(J2ABMIDletActivity.this);
                            midlet.setToolkit(J2ABMIDletActivity.this);
                            if (midlet != null) {
                                midlet.doStartApp();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            // Toast and finish must run on the UI thread, so the failure handling
                            // is posted there from the loader thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(J2ABMIDletActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        } finally {
                            // Cleared on success and on failure, so a later resume can try again
                            // if midlet is still null.
                            createMidletThread = null;
                        }
                    }
                };
                createMidletThread.start();
            } else {
                try {
                    // Errors from restarting are printed and ignored, so the SDK resume calls
                    // below still run.
                    midlet.doStartApp();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (isChartboostEnabled()) {
                Chartboost.onResume(this);
            }
            if (isAdColonyEnabled()) {
                AdColony.resume(this);
            }
            if (isVungleEnabled()) {
                vunglePub.onResume();
            }
            if (ssMediationVideoNetwork.isEnabled(this)) {
                ssMediationVideoNetwork.onResume(this);
            }
            if (isAppodealEnabled()) {
                AppodealBridgeImpl.onResume();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the current screen's BACK command and delivered to its listener on the
        // UI thread.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
            Displayable d = display.getCurrent();
            if (d != null) {
                for (Object o : d.getCommands()) {
                    Command c = (Command) o;
                    if (c.getCommandType() == Command.BACK) {
                        // Only the first BACK command found is fired.
                        d.getCommandListener().commandAction(c, d);
                        return true;
                    }
                }
                // the back key is consumed even when the screen has no back command
                return true;
            }
        }
        // Other keys, and back when no screen is current, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getResourceId(String resourceCoordinate) {
        String[] ids = resourceCoordinate.split("\\.");
        if (ids.length > 1) {
            String className = R.class.getCanonicalName() + '$' + ids[0];
            Class clazz;
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("no class " + className + " for resource " + resourceCoordinate);
            }
            for (int i = 1; i < ids.length; i++) {
                String id = ids[i];
                if (i < ids.length - 1) {
                    Class[] classes = clazz.getDeclaredClasses();
                    Class nextClass = null;
                    for (Class c : classes) {
                        // Nested classes are matched by the end of their binary name, so id b
                        // matches a class whose name ends in $b.
                        if (c.getName().endsWith('$' + id)) {
                            nextClass = c;
                            break;
                        }
                    }
                    if (nextClass == null) {
                        throw new RuntimeException("no class " + resourceCoordinate + '(' + id + ") in "
                                + clazz.getName());
                    }
                    clazz = nextClass;
                } else {
                    try {
                        Field f = clazz.getField(id);
                        return f.getInt(null);
                    } catch (Exception e) {
                        throw new RuntimeException("no field " + id + " in " + clazz.getName());
                    }
                }
            }
        }
        throw new RuntimeException("no resource " + resourceCoordinate);
    }

    /**
     * Getter for real screen width.
     *
     * @return real screen width in pixels.
     */
    public int getRealScreenWidth() {
        return realScreenWidth;
    }

    /**
     * Getter for real screen height.
     *
     * @return real screen height in pixels.
     */
    public int getRealScreenHeight() {
        return realScreenHeight;
    }

    @Override
    public int getScreenHeight() {
        // Unlike getRealScreenHeight, this is the app-usable height from metrics, zero until
        // initScreenSize has run.
        return metrics.heightPixels;
    }

    @Override
    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    @Override
    public View inflate(int layoutId) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflates without a parent, so the caller must attach the returned view itself.
        return layoutInflater.inflate(layoutId, null, false);
    }

    /**
     * Set from outside through setGoogleBillingService; onActivityResult forwards to it, and the
     * default instance's onDestroy shuts it down and clears it.
     */
    private GoogleBillingService googleBillingService;

    public void setGoogleBillingService(GoogleBillingService googleBillingService) {
        this.googleBillingService = googleBillingService;
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart()");
        super.onStart();
        // Connects for any instance, while onStop disconnects only for the default instance.
        GeoLocationClient.connectInstance();
        if (isChartboostEnabled()) {
            Chartboost.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop()");
        super.onStop();
        if (DEFAULT_ACTIVITY == this) {
            GeoLocationClient.disconnectInstance();
            if (isChartboostEnabled()) {
                Chartboost.onStop(this);
            }
        }
    }

    /**
     * Read and written only in synchronized getTracker, so each key gets at most one tracker.
     */
    HashMap<TrackerName, AnalyticsTracker> mTrackers = new HashMap<TrackerName, AnalyticsTracker>();

    /**
     * Creates trackers lazily; any TrackerName other than APP_TRACKER and GLOBAL_TRACKER takes the
     * last branch, so ECOMMERCE_TRACKER uses the ecommerce XML configuration.
     */
    synchronized public AnalyticsTracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            Analytics analytics = Analytics.getInstance(this);
            AnalyticsTracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(getString(R.string.ga_trackingId));
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);
            // Enable auto activity tracking for your app
            t.autoActivityTracking = true;
        }
        return mTrackers.get(trackerId);
    }

    public AnalyticsTracker getTracker() {
        // Both analytics send methods below go through this app tracker.
        return getTracker(TrackerName.APP_TRACKER);
    }

    // Google Analytics
    public void sendAnalyticsScreenShowEvent(String screenId) {
        AnalyticsTracker tracker = getTracker();
        // Sets &cd on the shared app tracker before the screen-view hit is built and sent.
        tracker.set("&cd", screenId);
        tracker.send(new AnalyticsHits.ScreenViewHit().build());
    }

    public void sendAnalyticsEvent(String category, String action, String label, Long value) {
        AnalyticsHits.EventHit eventBuilder = new AnalyticsHits.EventHit(category, action);
        // The label is set even when it is null; value is optional and sent only when non-null, as
        // a decimal string.
        eventBuilder.set("&el", label);
        if (value != null) {
            eventBuilder.set("&ev", Long.toString(value));
        }
        AnalyticsTracker tracker = getTracker();
        tracker.send(eventBuilder.build());
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed()");
        // When Chartboost is enabled it is asked first; default back handling runs only if
        // Chartboost is disabled or its onBackPressed returns false.
        if (!isChartboostEnabled() || !Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void showInterstitial(String adType) {
        if (isAdToAppEnabled()) {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public void showInterstitial() {
        if (isAdToAppEnabled()) {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

}
