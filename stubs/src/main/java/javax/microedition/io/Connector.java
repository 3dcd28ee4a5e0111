// Stand-in for the J2ME runtime (MIDP Connector): "socket://host:port" over java.net.Socket.
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Connector {

    private static final String SOCKET = "socket://";

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        int colon = name.lastIndexOf(':');
        if (!name.startsWith(SOCKET) || colon < SOCKET.length()) {
            // MIDP throws ConnectionNotFoundException for unsupported protocols; here any
            // non-socket name gives IllegalArgumentException.
            throw new IllegalArgumentException("unsupported connection " + name);
        }
        final Socket socket = new Socket(name.substring(SOCKET.length(), colon),
                Integer.parseInt(name.substring(colon + 1)));
        return new SocketConnection() {
            public InputStream openInputStream() throws IOException {
                return socket.getInputStream();
            }

            public DataInputStream openDataInputStream() throws IOException {
                return new DataInputStream(openInputStream());
            }

            public OutputStream openOutputStream() throws IOException {
                return socket.getOutputStream();
            }

            public DataOutputStream openDataOutputStream() throws IOException {
                return new DataOutputStream(openOutputStream());
            }

            public void close() throws IOException {
                // This also ends open streams; CLDC keeps the connection open until they close.
                socket.close();
            }
        };
    }
}
