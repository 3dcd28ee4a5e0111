/*
 * Sends avatar and resource requests as tagged payloads and turns every reply into one call on the
 * MessageHandler it was built with. dispatch casts service back to MessageHandler, so the handler
 * passed in must also be a ServiceBase.
 */
package m;

/**
 * Transport of the avatar service. Requests: 1 avatar (1 id, 2 size type), 2 resource image
 * (1 resource, 2 size type). Replies: 1 avatar (3 image, 4 resource to fall back to), 2 resource
 * (1 resource, 3 image), 7 data response (1 text, 2 data); any other code is a message (1 text).
 */
public class Transport extends Connection {

    Transport(ServiceFactory context, MessageHandler handler) {
        super(context, (ServiceBase) handler);
    }

    public final void requestAvatar(Integer type, long id) {
        send(1, PayloadWriter.obtain().put(1, id).put(2, type.intValue()).build());
    }

    public final void requestResource(int resource, Integer type) {
        // resource is an int, so put picks the four-byte field; requestAvatar's long id goes out
        // as a varint instead.
        send(2, PayloadWriter.obtain().put(1, resource).put(2, type.intValue()).build());
    }

    final void dispatch(int code, PayloadReader reply) {
        MessageHandler handler = (MessageHandler) service;
        // Every code other than 1, 2 and 7 becomes a message, and the code stays in the
        // ServerMessage so handlers can tell such messages apart.
        if (code == 1)
            handler.onAvatarBytes(reply.getBytes(3), reply.getInt(4));
        else if (code == 2)
            handler.onThumbnailBytes(reply.getBytes(3), reply.getInt(1));
        else if (code == 7)
            handler.onDataResponse(new ServerMessage(code, reply.getString(1)), reply.getBytes(2));
        else
            handler.onMessage(new ServerMessage(code, reply.getString(1)));
    }
}
