// Stand-in for the J2ME bridge's RecordStore: the host names the application its record stores belong to.
package javax.microedition.rms;

/**
 * Has none of MIDP's store or record methods.
 */
public class RecordStore {

    private static String applicationName;

    private RecordStore() {
    }

    public static synchronized void setApplicationName(String name) {
        applicationName = name;
    }

    public static synchronized String getApplicationName() {
        return applicationName;
    }
}
