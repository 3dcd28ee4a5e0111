// Stand-in for the J2ME runtime (CLDC Generic Connection Framework).
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
