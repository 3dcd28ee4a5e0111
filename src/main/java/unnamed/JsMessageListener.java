/*
 * JsEngineImpl calls it on the UI thread with its WebView and the message's parameters as strings.
 */
package unnamed;

import java.util.Map;

/**
 * Gets the messages that the engine's page posts on one path.
 */
public interface JsMessageListener {
    void onMessage(JsWebView jsWebView, Map<String, String> params);
}
