// Stand-in for the billing library's Base64 codec: hands on to android.util.Base64.
package unnamed;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws Base64Exception {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64Exception(e.getMessage());
        }
    }
}
