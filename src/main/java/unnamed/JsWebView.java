/*
 * Adds nothing to WebView; JsEngineImpl creates one per engine and hands it to every message
 * listener.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that runs a JS engine's page.
 */
public class JsWebView extends WebView {
    public JsWebView(Context context) {
        super(context);
    }
}
