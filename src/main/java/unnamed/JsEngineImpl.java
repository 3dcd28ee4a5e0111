/*
 * Runs JavaScript in a WebView and routes messages from the page to Java listeners. The page calls
 * Bridge.postMessage on a WebView thread, where the parameters are parsed. dispatch then runs on
 * the UI thread, which keeps every use of the listeners map on that one thread as the class asks.
 * onPageFinished signals readiness to whichever ReadyListener is set at that moment.
 */
package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.internal.zzhl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JS engine on Android's WebView; create and use it on the UI thread. The page posts a message
 * with window.jsEngine.postMessage(path, paramsJson); it reaches the path's listeners on the UI
 * thread. The engine is ready when its page has loaded.
 */
public final class JsEngineImpl implements JsEngineInterface {
    static final String INTERFACE_NAME = "jsEngine";

    final VersionInfoParcel versionInfo;
    final JsWebView webView;
    // Per path: listener -> once. A listener is kept once per path; adding it again updates once.
    private final Map<String, LinkedHashMap<JsMessageListener, Boolean>> listeners = new HashMap<String, LinkedHashMap<JsMessageListener, Boolean>>();
    private ReadyListener readyListener;

    public JsEngineImpl(Context context, VersionInfoParcel versionInfoParcel) {
        versionInfo = versionInfoParcel;
        webView = new JsWebView(context);
        // JavaScript must be on before a page loads, or its scripts do not run and nothing can
        // post.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The listener is read when each page finishes, so one set after a load still
                // hears later loads, and every finished load calls it again.
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        });
        // Only Bridge methods annotated @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    /** The object the page calls; its calls arrive on a WebView thread. */
    public final class Bridge {
        @JavascriptInterface
        public void postMessage(final String path, String paramsJson) {
            final Map<String, String> params = new HashMap<String, String>();
            try {
                // A null or empty string counts as "{}", so the listeners get an empty map.
                JSONObject json = new JSONObject(paramsJson == null || paramsJson.length() == 0 ? "{}" : paramsJson);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                // Malformed JSON drops the message: the text goes to zzb.zzaB and dispatch is
                // never reached.
                zzb.zzaB("Bad parameters for JS message " + path + ": " + e.getMessage());
                return;
            }
            // dispatch moves to the UI thread because the listeners map has no synchronization and
            // is used only there.
            zzhl.runOnUiThread(new Runnable() {
                public void run() {
                    dispatch(path, params);
                }
            });
        }
    }

    void dispatch(String path, Map<String, String> params) {
        LinkedHashMap<JsMessageListener, Boolean> forPath = listeners.get(path);
        if (forPath == null) {
            // A path that never had a listener only logs. A path whose once listeners have all run
            // keeps an empty map and drops messages without this log.
            zzb.zzaA("No listener for JS message " + path);
            return;
        }
        // Iterates a copy, so listeners may add or remove entries for this path while it runs; one
        // added now does not get this message. Order is the order in which listeners were first
        // added.
        for (JsMessageListener listener : new ArrayList<JsMessageListener>(forPath.keySet())) {
            Boolean once = forPath.get(listener);
            if (once == null) {
                continue; // removed by an earlier listener
            }
            // The listener is removed before the call, so a once listener that re-adds itself
            // inside onMessage stays for the next message.
            if (once) {
                forPath.remove(listener);
            }
            listener.onMessage(webView, params);
        }
    }

    private void addListener(String path, JsMessageListener listener, boolean once) {
        LinkedHashMap<JsMessageListener, Boolean> forPath = listeners.get(path);
        if (forPath == null) {
            forPath = new LinkedHashMap<JsMessageListener, Boolean>();
            listeners.put(path, forPath);
        }
        // Adding a listener again only overwrites its flag; LinkedHashMap keeps its original
        // position.
        forPath.put(listener, once);
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void addMessageListener(String path, JsMessageListener listener) {
        addListener(path, listener, false);
    }

    public void addMessageListenerOnce(String path, JsMessageListener listener) {
        addListener(path, listener, true);
    }

    public void loadJs(String url) {
        // Wraps the script in an otherwise empty page, loaded with a null base URL like loadHtml.
        webView.loadDataWithBaseURL(null, "<html><head><script src=\"" + url + "\"></script></head><body></body></html>", "text/html", "UTF-8", null);
    }

    public void loadHtml(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public JsSession newSession() {
        // Every call makes a new session; the engine keeps no record of them.
        return new JsSessionImpl(this);
    }

    public void destroy() {
        // The listeners map is left as it is.
        webView.destroy();
    }
}
