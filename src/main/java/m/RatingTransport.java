/*
 * Turns each rating reply into key and value objects and calls the matching method on the
 * RatingEventListener that owns this connection; codes without a branch are only logged. The
 * listener reaches Connection cast to ServiceBase, so it must be one, and dispatch casts service
 * back. A RuntimeException from a malformed reply propagates to ServiceFactory's reader loop,
 * which logs it and goes on reading.
 */
package m;

import java.util.Vector;

/**
 * Transport of the rating service. Replies carry the key in fields 1 to 3 (id, from, count) and
 * the votes and their sum in fields 4 and 5: 10 value (1 value, absent when none), 1 detail (6 the
 * votes from `from`), 3 list (6 one item each: 1 id, 4 votes, 5 sum), 8 result (7 the vote given).
 */
public class RatingTransport extends Connection {

    RatingTransport(ServiceFactory context, RatingEventListener listener) {
        super(context, (ServiceBase) listener);
    }

    final void dispatch(int code, PayloadReader reply) {
        RatingEventListener listener = (RatingEventListener) service;
        // The key is built for every code, including 10, even though onRatingCount does not
        // receive it.
        RatingKey key = new RatingKey();
        key.id = reply.getLong(1);
        key.from = reply.getInt(2);
        key.count = reply.getInt(3);
        if (code == 10) {
            // has(1) tells a missing value, passed on as null, apart from any number.
            listener.onRatingCount(reply.has(1) ? new Integer(reply.getInt(1)) : null);
        } else if (code == 1) {
            RatingStats stats = new RatingStats();
            stats.votes = reply.getInt(4);
            stats.sum = reply.getInt(5);
            // Each occurrence of field 6 comes in order as a Long and is narrowed to int.
            Vector values = reply.getAll(6);
            stats.values = new int[values.size()];
            for (int i = 0; i < stats.values.length; i++)
                stats.values[i] = ((Long) values.elementAt(i)).intValue();
            listener.onDetail(key, stats);
        } else if (code == 3) {
            Vector entries = reply.getAll(6);
            RatingItem[] items = new RatingItem[entries.size()];
            for (int i = 0; i < items.length; i++) {
                // Each list entry is a nested payload in its own length-prefixed field 6 and is
                // parsed with a fresh reader.
                PayloadReader entry = new PayloadReader((byte[]) entries.elementAt(i));
                items[i] = new RatingItem();
                items[i].id = entry.getLong(1);
                items[i].votes = entry.getInt(4);
                items[i].sum = entry.getInt(5);
            }
            listener.onList(key, items);
        } else if (code == 8) {
            RatingResult result = new RatingResult();
            result.value = reply.getInt(7);
            result.votes = reply.getInt(4);
            result.sum = reply.getInt(5);
            listener.onResult(key, result);
        } else
            Log2.get().error("rating reply with unknown code " + code);
    }
}
