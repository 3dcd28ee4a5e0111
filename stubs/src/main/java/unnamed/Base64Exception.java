// Stand-in for the billing library's Base64 error.
package unnamed;

public class Base64Exception extends Exception {
    public Base64Exception(String message) {
        super(message);
    }
}
