/*
 * Robolectric tests drive J2ABMIDletActivity through its Android lifecycle and check how it
 * connects to the MIDlet it hosts. They cover which dex jar it picks for the screen, which MIDlet
 * and application properties it loads, and how pause, resume, finish and destroy reach the MIDlet
 * and MidletService. They also cover how the back key is routed and what the MidletHost calls
 * return. The activity keeps its MIDlet and default activity in static fields, so every test
 * starts by clearing them and starting the game server on port 7070. Tests that need a running
 * MIDlet go through launch, which waits for the creation thread to end.
 */
package com.valvoro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import m.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import unnamed.MidletHost;

@RunWith(RobolectricTestRunner.class)
public class MidletBridgeTest {

    @Before
    public void reset() throws Exception {
        // Clearing the static default activity and destroying any MIDlet left by an earlier test
        // means no test starts with a running MIDlet; destroyMIDlet is called on the class, so no
        // activity is needed for it.
        J2ABMIDletActivity.DEFAULT_ACTIVITY = null;
        J2ABMIDletActivity.destroyMIDlet();
        GameServer.start(7070);
    }

    /** create, start, resume, then runs the main looper until the MIDlet thread is done. */
    private static J2ABMIDletActivity launch() throws Exception {
        J2ABMIDletActivity a = Robolectric.buildActivity(J2ABMIDletActivity.class).create().start().resume().get();
        // Idling the main looper lets tasks posted there run while the MIDlet thread works; 1000
        // rounds of about 10 ms give it roughly ten seconds before the assertion below fails.
        for (int i = 0; i < 1000 && a.createMidletThread != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here rather than handing a half-started activity to the test.
        assertNull(a.createMidletThread);
        return a;
    }

    /**
     * Reads a declared, possibly private field by reflection; o is null for a static field, as
     * with SyncLock.mutex below.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * A 480x800 dp screen fits the 480x800 jar, so only that jar is unpacked and m.ClientMIDlet
     * starts with its application name and Server-URL, a current screen, appRunning set and
     * MidletService started.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void launchLoadsWidestFittingJarAndStartsMidlet() throws Exception {
        J2ABMIDletActivity a = launch();
        MIDlet midlet = a.getMIDlet();
        assertEquals("m.ClientMIDlet", midlet.getClass().getName());
        assertTrue(new File(a.getDir("dex", 0), "midlet_dex_480x800.jar").exists());
        assertFalse(new File(a.getDir("dex", 0), "midlet_dex_240x320.jar").exists());
        assertEquals("m.ClientMIDlet", RecordStore.getApplicationName());
        assertEquals("socket://localhost:7070", midlet.getAppProperty("Server-URL"));
        // assertSame, not assertEquals: the activity and the MIDlet code must synchronize on one
        // and the same monitor object.
        assertSame(field(J2ABMIDletActivity.class, a, "lockObj"), field(Class.forName("m.SyncLock"), null, "mutex"));
        assertNotNull(Display.getDisplay(midlet).getCurrent());
        assertTrue(a.getSharedPreferences("AppRunChecker", 0).getBoolean("appRunning", false));
        assertEquals(MidletService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    /**
     * At 200x300 no jar fits, so the private chooser falls back to the smallest, 240x320; it is
     * invoked on an activity that is created but never started.
     */
    @Test
    @Config(qualifiers = "w200dp-h300dp")
    public void smallestJarWhenNoneFits() throws Exception {
        J2ABMIDletActivity a = Robolectric.buildActivity(J2ABMIDletActivity.class).create().get();
        Method choose = J2ABMIDletActivity.class.getDeclaredMethod("getMidletDexJar");
        choose.setAccessible(true);
        assertEquals("midlet_dex_240x320.jar", choose.invoke(a));
    }

    /**
     * Records only the order of lifecycle callbacks, so a whole sequence can be compared as one
     * string.
     */
    static class RecordingMidlet extends MIDlet {
        final StringBuffer calls = new StringBuffer();

        protected void startApp() {
            calls.append("start ");
        }

        protected void pauseApp() {
            calls.append("pause ");
        }

        protected void destroyApp(boolean unconditional) {
            calls.append("destroy ");
        }
    }

    /**
     * Matches when any message under tag contains word, with the message lower-cased first, so
     * word itself must be lower case to match.
     */
    private static boolean logged(String tag, String word) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifecycleReachesMidletAndAdsFinishCleansUpDestroyDropsMidlet() {
        RecordingMidlet rec = new RecordingMidlet();
        // The recorder is placed in the static field before the activity is built, so the
        // activity's lifecycle calls reach it without loading a jar.
        J2ABMIDletActivity.midlet = rec;
        ActivityController<J2ABMIDletActivity> c = Robolectric.buildActivity(J2ABMIDletActivity.class);
        J2ABMIDletActivity a = c.create().start().resume().get();
        // Clearing the log leaves only the pause and resume below for the ad-tag checks.
        ShadowLog.clear();
        c.pause().resume();
        // The first start comes from the initial resume; the pause and second resume add pause and
        // start.
        assertEquals("start pause start ", rec.calls.toString());
        // Each of the four ad tags must log both a pause and a resume.
        for (String tag : new String[] {"Chartboost", "AdColony", "Vungle", "Supersonic"}) {
            assertTrue(tag, logged(tag, "pause") && logged(tag, "resume"));
        }

        // A posted notification must be cleared by finish, which also stops MidletService and
        // writes appRunning as false.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification.Builder(a, "c").build());
        a.finish();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(MidletService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertFalse(a.getSharedPreferences("AppRunChecker", 0).getBoolean("appRunning", true));

        // Only destroy reaches destroyApp and clears the static MIDlet; finish alone added no
        // call, as the recorded string shows.
        c.pause().stop().destroy();
        assertEquals("start pause start pause destroy ", rec.calls.toString());
        assertNull(a.getMIDlet());
        // the app can be opened again
        assertFalse(Robolectric.buildActivity(J2ABMIDletActivity.class).create().get().isFinishing());
    }

    @Test
    public void backKeyRunsBackCommandOfCurrentScreen() throws Exception {
        J2ABMIDletActivity a = launch();
        Display display = Display.getDisplay(a.getMIDlet());
        Displayable root = display.getCurrent();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        display.setCurrent(new Screen() {
        });
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(a.isFinishing());
        display.setCurrent(root);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void hostCallsOfTheMidlet() throws Exception {
        // The activity is used only through its MidletHost interface, created but not started.
        final MidletHost host = Robolectric.buildActivity(J2ABMIDletActivity.class).create().get();
        // Names take the form type.name; a name with no dot, an unknown name or an unknown type
        // throws a RuntimeException.
        assertEquals(R.layout.browserpopup, host.getResourceId("layout.browserpopup"));
        assertEquals(R.id.browserPUbtnBack, host.getResourceId("id.browserPUbtnBack"));
        for (String bad : new String[] {"browserpopup", "layout.nosuch", "nosuch.x"}) {
            try {
                host.getResourceId(bad);
                fail(bad);
            } catch (RuntimeException expected) {
            }
        }
        assertNotNull(host.inflate(R.layout.browserpopup).findViewById(R.id.browerPUWebView));
        // The test has no qualifiers, so Robolectric's default 320x470 dp screen gives these
        // sizes.
        assertEquals(320, host.getScreenWidth());
        assertEquals(470, host.getScreenHeight());
        assertSame(Looper.getMainLooper(), host.getHandler().getLooper());

        final Thread[] ranOn = new Thread[2];
        // On the main thread invokeAndWait runs the runnable at once on the calling thread.
        host.invokeAndWait(() -> ranOn[0] = Thread.currentThread());
        assertSame(Thread.currentThread(), ranOn[0]);
        // From another thread the runnable is posted to the main looper and the caller waits on
        // lockObj; the loop spins until that thread reaches WAITING.
        Thread other = new Thread(() -> host.invokeAndWait(() -> ranOn[1] = Thread.currentThread()));
        other.start();
        while (other.getState() != Thread.State.WAITING) {
            other.join(1);
        }
        Object lock = field(J2ABMIDletActivity.class, host, "lockObj");
        // A notifyAll unrelated to this runnable must not release the waiter, so after the 100 ms
        // join the thread is still alive.
        synchronized (lock) { // as another runnable's notifyAll
            lock.notifyAll();
        }
        other.join(100);
        assertTrue(other.isAlive()); // still waits for its own runnable
        // Only running the main looper executes the posted runnable, which records the main thread
        // and lets the waiter return.
        while (other.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            other.join(10);
        }
        assertSame(Thread.currentThread(), ranOn[1]);
    }

    @Test
    public void fontScaleOnlyFromANumber() throws Exception {
        // Built but never created; setFontSize is private and takes a Font size constant and a
        // scale string.
        J2ABMIDletActivity a = Robolectric.buildActivity(J2ABMIDletActivity.class).get();
        Method set = J2ABMIDletActivity.class.getDeclaredMethod("setFontSize", int.class, String.class);
        set.setAccessible(true);
        set.invoke(a, Font.SIZE_LARGE, "1.5");
        // Null and a non-number are ignored, so the earlier 1.5 stays in place.
        set.invoke(a, Font.SIZE_LARGE, null);
        set.invoke(a, Font.SIZE_LARGE, "big");
        assertEquals(1.5f, Font.getFontScale(Font.SIZE_LARGE), 0f);
        // Font keeps the scale in static state shared with other tests, so it is put back to 1.0.
        set.invoke(a, Font.SIZE_LARGE, "1.0");
    }
}
