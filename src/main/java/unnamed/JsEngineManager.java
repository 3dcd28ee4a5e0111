/*
 * Loads a JavaScript engine on the UI thread and hands out reference-counted sessions on it.
 * getSession starts a load through createEngine when there is no engine, the current one has
 * status -1, or engineState says not loaded. createEngine builds a pending JsEngine task, loads
 * jsUrl into a JsEngineImpl, and settles the task from the /jsLoaded message or from a timer. A
 * /requestReload message starts a new load while engineState is 0, and when the new engine
 * succeeds the previous one has its root released. The manager's lock guards engine and
 * engineState across the UI, timer and caller threads.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.internal.zzhl;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public final class JsEngineManager {
    /**
     * Holds the application context from the constructor, not the Context the caller passed in.
     */
    final Context mContext;
    /**
     * Picks the load call in createEngine: "engine.js" goes to loadJs, text starting with "<html>"
     * goes to loadHtml, and anything else goes to loadUrl.
     */
    final String jsUrl;
    final VersionInfoParcel versionInfo;

    /**
     * Engine that sessions are taken from; getSession, the /jsLoaded listener and the success
     * callback assign it, each under lock.
     */
    JsEngine engine;
    final Object lock = new Object();

    /**
     * Returns the pending task at once; the UI-thread work below later calls setResult or reject
     * on it. A caller may drop the return value, because the success callback stores the task in
     * engine itself.
     */
    protected final JsEngine createEngine() {
        final JsEngine jsEngine = new JsEngine(destroyCallback);

        zzhl.runOnUiThread(new Runnable() {
            public final void run() {
                final JsEngineInterface engineInterface = new JsEngineImpl(mContext, versionInfo);

                engineInterface.setReadyListener(new JsEngineInterface.ReadyListener() {
                    public final void onReady() {
                        // Once the engine reports ready, /jsLoaded has to arrive within
                        // receiveTimeoutMs (10000 ms), or the task is rejected.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public final void run() {
                                timer.cancel(); // its one task is running: the thread may end
                                // Taking lock means this status check and the one in the /jsLoaded
                                // handler cannot interleave, so only one of them acts on a task
                                // whose status is neither -1 nor 1.
                                synchronized (lock) {
                                    if (jsEngine.getStatus() != -1 && jsEngine.getStatus() != 1) {
                                        jsEngine.reject();

                                        zzhl.runOnUiThread(new Runnable() {
                                            public final void run() {
                                                // destroy is posted back to the UI thread, where the
                                                // interface was created, instead of running on the
                                                // timer thread.
                                                engineInterface.destroy();
                                            }
                                        });

                                        zzb.zzaB("Could not receive loaded message in a timely manner. Rejecting.");
                                    }
                                }
                            }
                        }, Timeouts.receiveTimeoutMs);
                    }
                });

                engineInterface.addMessageListener("/jsLoaded", new JsMessageListener() {
                    public final void onMessage(JsWebView jsWebView, Map<String, String> params) {
                        synchronized (lock) {
                            if (jsEngine.getStatus() != -1 && jsEngine.getStatus() != 1) {
                                // State 0 lets getSession return sessions straight from engine and
                                // lets /requestReload start a reload.
                                engineState = 0;
                                loadedCallback.onResult(engineInterface);

                                jsEngine.setResult(engineInterface);
                                engine = jsEngine;

                                zzb.zzaB("Successfully loaded JS Engine.");
                            }
                        }
                    }
                });

                // Gives the reload listener a reference to itself, which is filled in right after
                // the listener is built.
                final ReloadRef reloadRef = new ReloadRef();

                JsMessageListener reloadListener = new JsMessageListener() {
                    public final void onMessage(JsWebView jsWebView, Map<String, String> params) {
                        synchronized (lock) {
                            zzb.zzaA("JS Engine is requesting an update");
                            // A reload starts only from state 0; in state 1 or 2 the request is
                            // only logged.
                            if (engineState == 0) {
                                zzb.zzaA("Starting reload.");
                                engineState = 2;
                                // The new task is not stored here, so sessions keep coming from
                                // the current engine until the new task's success callback
                                // replaces it.
                                createEngine();
                            }
                            // The listener is registered again on every message, including
                            // messages that start no reload.
                            engineInterface.addMessageListenerOnce("/requestReload", (JsMessageListener) reloadRef.listener);
                        }
                    }
                };

                reloadRef.listener = reloadListener;

                engineInterface.addMessageListener("/requestReload", reloadListener);

                if (jsUrl.endsWith(".js")) {
                    engineInterface.loadJs(jsUrl);
                } else if (jsUrl.startsWith("<html>")) {
                    engineInterface.loadHtml(jsUrl);
                } else {
                    engineInterface.loadUrl(jsUrl);
                }

                // Overall limit: if the task is still unsettled loadTimeoutMs (60000 ms) after the
                // load begins, it is rejected and the interface is destroyed.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public final void run() {
                        timer.cancel(); // its one task is running: the thread may end
                        synchronized (lock) {
                            if (jsEngine.getStatus() != -1 && jsEngine.getStatus() != 1) {
                                jsEngine.reject();

                                zzhl.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        engineInterface.destroy();
                                    }
                                });

                                zzb.zzaB("Could not receive loaded message in a timely manner. Rejecting.");
                            }
                        }
                    }
                }, Timeouts.loadTimeoutMs);

            }
        });

        jsEngine.addCallbacks(new JsEngineCallbacks.SuccessCallback() {
            public final void onResult(Object value) {
                synchronized (lock) {
                    engineState = 0;
                    // The engine being replaced only has its root released, so any sessions still
                    // open on it keep working until they are released.
                    if (null != engine && jsEngine != engine) {
                        zzb.zzaB("New JS engine is loaded, marking previous one as destroyable.");
                        engine.releaseRoot();
                    }
                    engine = jsEngine;
                }
            }
        }, new JsEngineCallbacks.FailureCallback() {
            public final void run() {
                synchronized (lock) {
                    // State 1 makes the next getSession start a new load. Releasing the root lets
                    // the failed engine be destroyed once its references are gone.
                    engineState = 1;
                    zzb.zzaB("Failed loading new engine. Marking new engine destroyable.");
                    jsEngine.releaseRoot();
                }
            }
        });
        return jsEngine;
    }

    /**
     * engine and engineState are read and written under lock.
     */
    int engineState = 1; // 0 = loaded, 1 not loaded, 2 being actively loaded
    Callback<JsEngineInterface> loadedCallback;
    private Callback<JsEngineInterface> destroyCallback;

    /**
     * The fields are static and not final, so they apply to every manager and can be changed at
     * run time.
     */
    static final class Timeouts {
        static int loadTimeoutMs = 60000;
        static int receiveTimeoutMs = 10000;

        Timeouts() {
        }
    }

    public JsEngineManager(Context context, VersionInfoParcel versionInfoParcel, String jsUrl) {
        this.jsUrl = jsUrl;
        mContext = context.getApplicationContext();
        versionInfo = versionInfoParcel;
        // The default callbacks do nothing, so createEngine can call them without checking for
        // null.
        loadedCallback = new NoOpCallback();
        destroyCallback = new NoOpCallback();
    }

    public JsEngineManager(Context context, VersionInfoParcel versionInfoParcel, String jsUrl, Callback<JsEngineInterface> loadedCallback, Callback<JsEngineInterface> destroyCallback) {
        this(context, versionInfoParcel, jsUrl);
        this.loadedCallback = loadedCallback;
        this.destroyCallback = destroyCallback;
    }

    /**
     * With no engine, state 2 is set, the new task is stored, and the session waits on it. In
     * state 1 a load starts, but the session comes from the engine still stored, because
     * createEngine's return value is not kept.
     */
    public final EngineSession getSession() {
        synchronized (lock) {
            if (null == engine || engine.getStatus() == -1) {
                engineState = 2;
                engine = createEngine();
                return engine.createSession();
            } else if (engineState == 0) {
                return engine.createSession();
            } else if (engineState == 1) {
                engineState = 2;
                createEngine();
                return engine.createSession();
            } else if (engineState == 2) {
                return engine.createSession();
            } else {
                return engine.createSession();
            }
        }
    }

    /**
     * Session task bound to one engine. Each session counts as one reference on that engine until
     * release.
     */
    public static final class EngineSession extends JsTask<JsSession> {
        private boolean released;
        private final Object lock = new Object();
        final JsEngine engine;

        public EngineSession(JsEngine jsEngine) {
            this.engine = jsEngine;
        }

        public final void release() {
            synchronized (lock) {
                // Because of the flag, a second call does nothing, so the engine's refCount drops
                // only once per session.
                if (!released) {
                    released = true;
                    addCallbacks(new JsEngineCallbacks.SuccessCallback() {
                        public final void onResult(Object sessionInterface) {
                            zzb.zzaB("Ending javascript session.");
                            ((JsSessionImpl) sessionInterface).close();
                        }
                    }, new JsEngineCallbacks.Ignore());
                    // The reference is dropped whether the session succeeds or fails, so a
                    // rejected session does not keep the engine alive.
                    addCallbacks(new JsEngineCallbacks.SuccessCallback() {
                        public final void onResult(Object obj) {
                            zzb.zzaB("Releasing engine reference.");
                            engine.releaseReference();
                        }
                    }, new JsEngineCallbacks.FailureCallback() {
                        public final void run() {
                            engine.releaseReference();
                        }
                    });
                }
            }
        }
    }

    public static final class NoOpCallback<T> implements Callback<T> {
        public final void onResult(T t) {
        }
    }

    /**
     * Engine task with reference counting: the manager holds the root, and each session adds one
     * count. The engine is destroyed once the root is released and the count is 0.
     */
    public static final class JsEngine extends JsTask<JsEngineInterface> {
        private final Object lock = new Object();
        private boolean rootReleased;
        Callback<JsEngineInterface> destroyCallback;
        private int refCount;

        public JsEngine(Callback<JsEngineInterface> callback) {
            this.destroyCallback = callback;
            rootReleased = false;
            refCount = 0;
        }

        /**
         * Destruction waits for the task to succeed, and a failed task is ignored here. Example:
         * with two sessions open, releaseRoot and the first releaseReference each only log, and
         * the second releaseReference triggers destroy.
         */
        private void destroyIfUnused() {
            synchronized (lock) {
                Checks.check(refCount >= 0);
                if (rootReleased && refCount == 0) {
                    zzb.zzaB("No reference is left (including root). Cleaning up engine.");
                    addCallbacks(new JsEngineCallbacks.SuccessCallback() {
                        public final void onResult(Object jsEngineInterfaceObj) {
                            final JsEngineInterface engineInterface = (JsEngineInterface) jsEngineInterfaceObj;
                            zzhl.runOnUiThread(new Runnable() {
                                public final void run() {
                                    // destroyCallback sees the interface before destroy, and both
                                    // run on the UI thread.
                                    destroyCallback.onResult(engineInterface);
                                    engineInterface.destroy();
                                }
                            });
                        }
                    }, new JsEngineCallbacks.Ignore());
                } else {
                    zzb.zzaB("There are still references to the engine. Not destroying.");
                }
            }
        }

        /**
         * The count rises right away, even before the engine loads. The session is rejected if the
         * engine task fails, and otherwise receives newSession().
         */
        public final EngineSession createSession() {
            final EngineSession session = new EngineSession(this);
            synchronized (lock) {
                addCallbacks(new JsEngineCallbacks.SuccessCallback() {
                    public final void onResult(Object jsEngineInterfaceObj) {
                        JsEngineInterface engineInterface = (JsEngineInterface) jsEngineInterfaceObj;
                        zzb.zzaB("Getting a new session for JS Engine.");
                        session.setResult(engineInterface.newSession());
                    }
                }, new JsEngineCallbacks.FailureCallback() {
                    public final void run() {
                        zzb.zzaB("Rejecting reference for JS Engine.");
                        session.reject();
                    }
                });
                Checks.check(refCount >= 0);
                refCount += 1;
            }
            return session;
        }

        protected final void releaseReference() {
            synchronized (lock) {
                // Every release must be matched by an earlier createSession.
                Checks.check(refCount > 0);
                zzb.zzaB("Releasing 1 reference for JS Engine");
                refCount -= 1;
                destroyIfUnused();
            }
        }

        /**
         * Marks the manager's reference as gone. The engine then waits for its session count to
         * reach 0 before it is destroyed.
         */
        public final void releaseRoot() {
            synchronized (lock) {
                Checks.check(refCount >= 0);
                zzb.zzaB("Releasing root reference. JS Engine will be destroyed once other references are released.");
                rootReleased = true;
                destroyIfUnused();
            }
        }
    }

    /**
     * Single-method callback used for the loaded and destroy notifications.
     */
    public interface Callback<T> {
        void onResult(T value);
    }
}
