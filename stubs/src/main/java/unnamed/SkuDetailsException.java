// Stand-in for the billing library's error from a synchronous inventory query.
package unnamed;

public class SkuDetailsException extends Exception {
    public SkuDetailsException(String message) {
        super(message);
    }
}
