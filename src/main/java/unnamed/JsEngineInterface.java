/*
 * Callers set their listeners first, then load content by script url, markup or address. Readiness
 * and messages come back through those listeners, sessions come from newSession, and destroy ends
 * the engine.
 */
package unnamed;

/**
 * A JavaScript engine: a page that posts messages by path to the listeners added here.
 */
public interface JsEngineInterface {
    interface ReadyListener {
        void onReady();
    }

    void setReadyListener(ReadyListener listener);

    void addMessageListener(String path, JsMessageListener listener);

    /** The listener is removed before it gets its first message. */
    void addMessageListenerOnce(String path, JsMessageListener listener);

    void loadJs(String url);

    void loadHtml(String html);

    void loadUrl(String url);

    JsSession newSession();

    void destroy();
}
