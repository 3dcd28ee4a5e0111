// Stand-in for Google's auth failure that the user can resolve.
package unnamed;

public class kr extends ko {

    public kr(String message) {
        super(message);
    }
}
