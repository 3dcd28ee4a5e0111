// Stand-in for the J2ME runtime (MIDP MIDlet) hosted by J2ABMIDletActivity: keeps the host, toolkit and
// JAD properties and calls the MIDlet's lifecycle; renders nothing.
package javax.microedition.midlet;

import java.util.Properties;

/**
 * The host activity and its toolkit (unnamed.MidletHost) are held as Object: under Robolectric the
 * javax.* classes load outside the Android sandbox, where naming an Android or app type breaks linking.
 */
public abstract class MIDlet {

    /** Set by the host before the MIDlet class is loaded, so its constructor picks them up. */
    public static Object DEFAULT_ACTIVITY;
    public static Object DEFAULT_TOOLKIT;
    public static Properties DEFAULT_APPLICATION_PROPERTIES;

    private Object activity = DEFAULT_ACTIVITY;
    private Object toolkit = DEFAULT_TOOLKIT;
    private final Properties properties = DEFAULT_APPLICATION_PROPERTIES;

    protected MIDlet() {
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    /** The JAD/manifest property of that name, or null. */
    public final String getAppProperty(String key) {
        // With no properties set before construction, every key, even null, gives null; MIDP
        // throws for a null key.
        return properties == null ? null : properties.getProperty(key);
    }

    /** The MIDlet has ended: the host activity finishes. */
    public final void notifyDestroyed() {
        if (activity != null) {
            try {
                activity.getClass().getMethod("finish").invoke(activity);
            } catch (Exception e) {
                throw new RuntimeException("unable to finish the host", e);
            }
        }
    }

    public void setActivity(Object activity) {
        this.activity = activity;
    }

    public void setToolkit(Object toolkit) {
        this.toolkit = toolkit;
    }

    /** Runs startApp on the calling thread. */
    public void doStartApp() throws MIDletStateChangeException {
        startApp();
    }

    public void doPauseApp() {
        pauseApp();
    }

    public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
        destroyApp(unconditional);
    }
}
