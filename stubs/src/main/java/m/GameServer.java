// Stand-in for the game server: package m's protocol on loopback, answering the avatar (13) and rating (18) services.
package m;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Avatars are solid squares (32 px per size type, colour from the id); ids below 1 have none, so
 * the client falls back to resource 1. Ratings are votes per id, kept in memory.
 */
public final class GameServer implements Runnable {

    private static ServerSocket server;
    private static final Hashtable votes = new Hashtable();
    private final Socket client;

    private GameServer(Socket client) {
        this.client = client;
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            // a server is already running on the port (e.g. started in another class loader)
            System.out.println("Game server port " + port + " in use: " + e);
            return;
        }
        daemon(new GameServer(null));
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
        if (server != null) {
            System.out.println("Game server on " + server.getLocalSocketAddress());
            Thread.currentThread().join();
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        try {
            if (client == null) {
                while (true)
                    daemon(new GameServer(server.accept()));
            }
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                int service = in.readUnsignedByte();
                int code = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                PayloadReader request = new PayloadReader(payload);
                PayloadWriter reply = PayloadWriter.obtain();
                int replyCode = service == 13 ? avatar(code, request, reply) : rating(code, request, reply);
                byte[] data = reply.build();
                out.writeByte(service);
                out.writeByte(replyCode);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            // the client has gone
        }
    }

    /**
     * Answers 1 avatar, 2 resource image, 7 upload and 3 photo data (4 when it has none).
     */
    private static int avatar(int code, PayloadReader request, PayloadWriter reply) throws IOException {
        if (code == 1) {
            long id = request.getLong(1);
            reply.put(1, id).put(2, request.getInt(2));
            if (id > 0)
                reply.put(3, square(32 * request.getInt(2), (int) (id * 0x9E3779)));
            reply.put(4, 1);
        } else if (code == 2) {
            reply.put(1, request.getInt(1)).put(2, request.getInt(2));
            reply.put(3, square(32 * request.getInt(2), 0x808080));
        } else if (code == 7) {
            reply.put(1, "avatar " + request.getLong(1) + " stored");
            reply.put(2, square(request.has(3) ? request.getInt(3) : 32, (int) (request.getLong(1) * 0x9E3779)));
        } else if (code == 3 && request.has(1)) {
            String id = request.has(2) ? request.getString(2) : "photo";
            reply.put(1, id + ":" + request.getBytes(1).length);
        } else {
            reply.put(1, "no photo data");
            return 4;
        }
        return code;
    }

    /**
     * 8 adds a vote to the id; 10 answers how many of its votes equal the type asked; 1 its votes
     * from/count; 3 the rated ids in id order, from/count. Returns the reply's code.
     */
    private static int rating(int code, PayloadReader request, PayloadWriter reply) {
        synchronized (votes) {
            Long id = new Long(request.getLong(1));
            Vector given = (Vector) votes.get(id);
            if (code == 8) {
                if (given == null)
                    votes.put(id, given = new Vector());
                given.addElement(new Integer(request.getInt(2)));
                reply.put(7, request.getInt(2));
            }
            if (code == 10) {
                if (given != null) {
                    int count = 0;
                    for (int i = 0; i < given.size(); i++)
                        if (((Integer) given.elementAt(i)).intValue() == request.getInt(2))
                            count++;
                    reply.put(1, count);
                }
                return code;
            }
            if (code == 3) {
                Vector ids = new Vector();
                for (Enumeration e = votes.keys(); e.hasMoreElements(); ) {
                    Long key = (Long) e.nextElement();
                    int at = 0;
                    while (at < ids.size() && ((Long) ids.elementAt(at)).longValue() < key.longValue())
                        at++;
                    ids.insertElementAt(key, at);
                }
                int from = request.getInt(1);
                reply.put(2, from).put(3, request.getInt(2));
                for (int i = from; i < ids.size() && i < from + request.getInt(2); i++) {
                    Vector v = (Vector) votes.get(ids.elementAt(i));
                    reply.put(6, stats(PayloadWriter.obtain().put(1, ((Long) ids.elementAt(i)).longValue()), v).build());
                }
                return code;
            }
            reply.put(1, id.longValue());
            stats(reply, given);
            if (code == 1) {
                reply.put(2, request.getInt(2)).put(3, request.getInt(3));
                for (int i = request.getInt(2); given != null && i < given.size() && i < request.getInt(2) + request.getInt(3); i++)
                    reply.put(6, (long) ((Integer) given.elementAt(i)).intValue());
            }
            return code;
        }
    }

    private static PayloadWriter stats(PayloadWriter writer, Vector given) {
        int sum = 0;
        for (int i = 0; given != null && i < given.size(); i++)
            sum += ((Integer) given.elementAt(i)).intValue();
        return writer.put(4, given == null ? 0 : given.size()).put(5, sum);
    }

    /**
     * A PNG of side x side pixels, all of colour rgb.
     */
    static byte[] square(int side, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < side; y++) {
            deflater.write(0);
            for (int x = 0; x < side; x++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(side);
        h.writeInt(side);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
