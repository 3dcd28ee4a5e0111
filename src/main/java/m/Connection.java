/*
 * Each subclass instance registers itself with its ServiceFactory under the service's id as it is
 * constructed, and send always tags its frames with that id.
 */
package m;

/**
 * A service's end of the server connection: sends frames with the service's id and hands the
 * replies the connection reads for that id to dispatch.
 */
public abstract class Connection {

    final ServiceFactory context;
    final ServiceBase service;

    Connection(ServiceFactory context, ServiceBase service) {
        this.context = context;
        this.service = service;
        // Registration runs before any subclass constructor body does.
        context.register(service.serviceId, this);
    }

    public final void send(int code, byte[] payload) {
        context.send(service.serviceId, code, payload);
    }

    abstract void dispatch(int code, PayloadReader reply);
}
