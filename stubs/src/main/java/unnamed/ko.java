// Stand-in for Google's auth failure exception.
package unnamed;

public class ko extends Exception {

    public ko(String message) {
        super(message);
    }
}
