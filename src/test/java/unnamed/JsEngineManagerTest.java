/*
 * Tests the JS engine manager under Robolectric by playing each engine's page through a WebView
 * shadow. Page collects every WebView that gets a JavaScript interface, in creation order, so an
 * engine is named by its index in Page.all, and post() hands a message to the page's "jsEngine"
 * bridge and then runs the main looper. The tests cover sessions across a reload, the receive
 * timeout, JsTask settling once, and engines being destroyed only after every reference is
 * released. setUp resets the static list and timeouts before each test.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsEngineManagerTest.Page.class)
public class JsEngineManagerTest {
    /** Records each engine's WebView; post() plays its page calling the JavaScript interface. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static, so it outlives a single test; setUp clears it.
         */
        static final List<Page> all = new ArrayList<Page>();

        @Implementation
        protected void addJavascriptInterface(Object o, String name) {
            super.addJavascriptInterface(o, name);
            all.add(this);
        }

        void post(String path) {
            ((JsEngineImpl.Bridge) getJavascriptInterface("jsEngine")).postMessage(path, "{\"a\":\"1\"}");
            // Idling runs whatever the message left queued on the main looper, so assertions after
            // post() see its effect.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    final Context app = RuntimeEnvironment.getApplication();
    final VersionInfoParcel version = new VersionInfoParcel("1");

    @Before
    public void setUp() {
        Page.all.clear();
        // These are static, and the timeout test lowers the receive timeout to 50 ms, so both are
        // restored before every test.
        JsEngineManager.Timeouts.loadTimeoutMs = 60000;
        JsEngineManager.Timeouts.receiveTimeoutMs = 10000;
    }

    static Object result(JsTask<?> task) {
        final Object[] r = new Object[1];
        // Callbacks on a settled task run at once, so r[0] holds the value only if the task has
        // already succeeded; for a pending or failed task it stays null.
        task.addCallbacks(v -> r[0] = v, new JsEngineCallbacks.Ignore());
        return r[0];
    }

    static int page(JsEngineInterface engine) {
        // Gives -1 when the engine's WebView is not in Page.all.
        return Page.all.indexOf(Shadow.extract(((JsEngineImpl) engine).webView));
    }

    @Test
    public void sessionsComeFromLoadedEngineAndReloadReplacesIt() {
        final List<Object> events = new ArrayList<Object>();
        JsEngineManager m = new JsEngineManager(app, version, "http://localhost/e.html",
                v -> events.add("loaded " + page(v)),
                v -> events.add("destroy " + page(v) + " " + Page.all.get(page(v)).wasDestroyCalled()));
        JsEngineManager.EngineSession s1 = m.getSession();
        Page page1 = Page.all.get(0);
        assertEquals("http://localhost/e.html", page1.getLastLoadedUrl());
        // 0 means pending: there is no session until the page posts /jsLoaded.
        assertEquals(0, s1.getStatus());
        page1.post("/jsLoaded");
        JsSessionImpl session1 = (JsSessionImpl) result(s1);
        assertEquals(0, page(session1.engine));

        page1.post("/requestReload");
        page1.post("/requestReload"); // ignored while the new engine loads
        assertEquals(2, Page.all.size());
        // Requested while page 1 is still loading, so engine 0 serves it.
        JsEngineManager.EngineSession s2 = m.getSession();
        Page.all.get(1).post("/jsLoaded");
        assertEquals(0, page(((JsSessionImpl) result(s2)).engine));
        assertEquals(1, page(((JsSessionImpl) result(m.getSession())).engine));

        // s2 still holds engine 0, so releasing s1 only detaches session1.
        s1.release();
        assertNull(session1.engine);
        assertFalse(page1.wasDestroyCalled());
        s2.release();
        assertTrue(page1.wasDestroyCalled());
        assertEquals(Arrays.asList("loaded 0", "loaded 1", "destroy 0 false"), events);
    }

    @Test
    public void engineWithoutLoadedMessageInTimeIsRejectedAndDestroyed() throws Exception {
        JsEngineManager.Timeouts.receiveTimeoutMs = 50;
        JsEngineManager m = new JsEngineManager(app, version, "<html><body></body></html>");
        JsEngineManager.EngineSession s = m.getSession();
        Page page = Page.all.get(0);
        assertEquals("<html><body></body></html>", page.getLastLoadDataWithBaseURL().data);
        page.getWebViewClient().onPageFinished(null, null); // ready: the receive timeout starts
        // Waits at most 500 × 10 ms = 5 s; a status that is still 0 by then fails the next
        // assertion.
        for (int i = 0; s.getStatus() == 0 && i < 500; i++) {
            Thread.sleep(10);
        }
        synchronized (m.lock) {
            assertEquals(-1, s.getStatus());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.wasDestroyCalled());
        page.post("/jsLoaded"); // too late: ignored
        assertEquals(-1, m.engine.getStatus());
        s.release();
    }

    @Test
    public void taskSettlesOnceAndRunsLateCallbacks() {
        final List<Object> got = new ArrayList<Object>();
        JsTask<String> t = new JsTask<String>();
        t.addCallbacks(got::add, () -> got.add("failed"));
        t.setResult("a");
        t.addCallbacks(got::add, () -> got.add("failed"));
        try {
            t.reject();
            fail();
        } catch (IllegalStateException expected) {
        }
        JsTask<String> r = new JsTask<String>();
        r.reject();
        r.addCallbacks(got::add, () -> got.add("failed"));
        assertEquals(Arrays.asList("a", "a", "failed"), got);
        assertEquals(1, t.getStatus());
        assertEquals(-1, r.getStatus());
    }

    @Test
    public void engineIsDestroyedWhenRootAndEverySessionAreReleased() {
        final List<Object> destroyed = new ArrayList<Object>();
        // Destroy waits for releaseRoot and for the release of every session: here the root, a and
        // b, three in all.
        JsEngineManager.JsEngine e = new JsEngineManager.JsEngine(destroyed::add);
        JsEngineManager.EngineSession a = e.createSession();
        JsEngineManager.EngineSession b = e.createSession();
        // Building the engine directly creates a WebView, which becomes Page.all entry 0.
        JsEngineImpl engine = new JsEngineImpl(app, version);
        e.setResult(engine);
        e.releaseRoot();
        a.release();
        a.release(); // a second release returns nothing more
        assertTrue(destroyed.isEmpty());
        b.release();
        assertEquals(Arrays.asList(engine), destroyed);
        assertTrue(Page.all.get(0).wasDestroyCalled());
        try {
            // Every reference is already gone, so a further release throws.
            e.releaseReference();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
