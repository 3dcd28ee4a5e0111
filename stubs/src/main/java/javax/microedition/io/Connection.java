// Stand-in for the J2ME runtime (CLDC Generic Connection Framework).
package javax.microedition.io;

import java.io.IOException;

public interface Connection {

    void close() throws IOException;
}
