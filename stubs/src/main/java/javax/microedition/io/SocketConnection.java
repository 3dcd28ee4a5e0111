// Stand-in for the J2ME runtime (MIDP socket connection).
package javax.microedition.io;

/**
 * Unlike MIDP's, declares no address, port or socket-option methods.
 */
public interface SocketConnection extends StreamConnection {
}
