/*
 * Owns the one socket that all services share. connect starts a reader thread that opens url,
 * marks every service resumed, flushes the queued frames, and then reads replies and routes them
 * by service id until a read fails. The object's own lock guards socket, out and waiting. The
 * connections table has a lock of its own, which also guards resumed. disconnect tears down only
 * the connection that is still current, so a replaced reader thread ends quietly.
 */
package m;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one connection to the game server that every service's Connection uses. A frame is the
 * service id and the message code (a byte each), the payload length (an int) and the payload.
 * Frames sent while the connection is down wait until it opens. A reader thread hands each reply
 * to the Connection of its service id.
 */
public final class ServiceFactory implements Runnable {

    private static final ServiceFactory context = new ServiceFactory();

    private final Hashtable connections = new Hashtable();
    /**
     * Whole frames sent while out was null, in send order.
     */
    private final Vector waiting = new Vector();
    private String url;
    private StreamConnection socket;
    private DataOutputStream out;
    private boolean resumed;

    private ServiceFactory() {
    }

    public static ServiceFactory getContext() {
        return context;
    }

    /**
     * Closes any open connection, then opens one to url on a thread of its own, which goes on to
     * read the replies.
     */
    static void connect(String url) {
        // Closing first makes the old reader's connection stale, so that thread's own later
        // disconnect returns early.
        close();
        context.url = url;
        Thread reader = new Thread(context);
        // As a daemon thread, the reader does not keep the VM alive by itself.
        reader.setDaemon(true);
        reader.start();
    }

    static void close() {
        context.disconnect(context.socket);
    }

    final synchronized boolean isOpen() {
        return out != null;
    }

    /**
     * A service created later starts in the state the others were last told.
     */
    final void register(int serviceId, Connection connection) {
        synchronized (connections) {
            connections.put(new Integer(serviceId), connection);
            // The flag is copied without calling ServiceBase.setResumed, so no onResumeChanged
            // fires for a service registered now.
            connection.service.resumed = resumed;
        }
    }

    /**
     * Service 3, code 1 and a five-byte payload make an 11-byte frame: 1 + 1 + 4 + 5. writeByte
     * keeps the low eight bits, so ids above 255 wrap.
     */
    final void send(int serviceId, int code, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(frame);
        try {
            data.writeByte(serviceId);
            data.writeByte(code);
            data.writeInt(payload.length);
            data.write(payload);
            // The out check and the write share the lock that run holds while it flushes the
            // queue, so no new frame can overtake the queued ones.
            synchronized (this) {
                if (out == null) {
                    waiting.addElement(frame.toByteArray());
                } else {
                    out.write(frame.toByteArray());
                    out.flush();
                }
            }
        } catch (IOException e) {
            Log2.get().error("Can't send to the game server: " + e);
        }
    }

    public final void run() {
        // Kept local so the end of run can tell whether this thread's connection is still the
        // current socket.
        StreamConnection connection = null;
        try {
            connection = (StreamConnection) Connector.open(url);
            DataInputStream in = connection.openDataInputStream();
            synchronized (this) {
                socket = connection;
            }
            // The services may send from now on; their frames wait until out is set.
            setResumed(true);
            synchronized (this) {
                out = connection.openDataOutputStream();
                // Sent oldest first; the queue is emptied while the lock is still held.
                for (int i = 0; i < waiting.size(); i++)
                    out.write((byte[]) waiting.elementAt(i));
                out.flush();
                waiting.removeAllElements();
            }
            // The loop ends only by an exception, when a read on a closed or broken stream throws.
            while (true) {
                int serviceId = in.readUnsignedByte();
                int code = in.readUnsignedByte();
                // A negative length throws NegativeArraySizeException, which ends the loop like a
                // read failure.
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                Connection target = (Connection) connections.get(new Integer(serviceId));
                try {
                    // A reply for an unregistered service id has already been read in full and is
                    // dropped, so the stream stays aligned on frame boundaries.
                    if (target != null)
                        target.dispatch(code, new PayloadReader(payload));
                } catch (RuntimeException e) {
                    // A failing handler loses only its own reply; reading goes on.
                    Log2.get().error("Can't handle reply " + code + " of service " + serviceId + ": " + e);
                }
            }
        } catch (Exception e) {
            // Logs only when opening failed or the connection is still current; a connection
            // dropped by close() or replaced by connect ends silently.
            if (connection == null || connection == socket)
                Log2.get().error("Game server connection " + url + ": " + e);
        }
        disconnect(connection);
    }

    private void disconnect(StreamConnection connection) {
        synchronized (this) {
            // A null or stale connection is ignored, so for each connection only one caller clears
            // the state and tells the services resumed is false.
            if (connection == null || connection != socket)
                return;
            socket = null;
            out = null;
        }
        try {
            connection.close();
        } catch (IOException e) {
            Log2.get().error("Can't close the game server connection: " + e);
        }
        // Called outside the lock, so the services' cancellation callbacks run without holding it.
        setResumed(false);
    }

    private void setResumed(boolean isResumed) {
        // The services are collected under the connections lock and told outside it. register
        // takes the same lock, so a service added meanwhile is either in this snapshot or copies
        // the new flag.
        Vector services = new Vector();
        synchronized (connections) {
            resumed = isResumed;
            for (Enumeration e = connections.elements(); e.hasMoreElements(); )
                services.addElement(((Connection) e.nextElement()).service);
        }
        for (int i = 0; i < services.size(); i++)
            ((ServiceBase) services.elementAt(i)).setResumed(isResumed);
    }
}
