/*
 * An immutable pair. Transport.dispatch builds it from the reply code and the text in field 1.
 */
package m;

/**
 * A reply of the game server: its message code and text.
 */
public class ServerMessage {
    public final int code;
    public final String data;

    public ServerMessage(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
