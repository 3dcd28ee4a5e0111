/*
 * The constructor decodes the whole byte array at once into the fields table, and the getters only
 * read that table. Each entry starts with a varint key whose low three bits give the wire type and
 * whose remaining bits give the field number.
 */
package m;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes what PayloadWriter encodes: each field number keeps its values (Long or byte[]) in
 * arrival order; a single-value getter reads the last one.
 */
final class PayloadReader {

    private final Hashtable fields = new Hashtable();
    private final byte[] data;
    private int pos;

    PayloadReader(byte[] data) {
        this.data = data;
        while (pos < data.length) {
            long key = readVarInt();
            Object value;
            // Example: key byte 0x12 is field 2 with wire type 2, a length-prefixed byte array;
            // key byte 0x08 is field 1, a varint.
            switch ((int) (key & 7)) {
                case 0:
                    value = new Long(readVarInt());
                    break;
                case 2:
                    // The length is itself a varint; a length that runs past the end of data makes
                    // arraycopy throw.
                    byte[] bytes = new byte[(int) readVarInt()];
                    System.arraycopy(data, pos, bytes, 0, bytes.length);
                    pos += bytes.length;
                    value = bytes;
                    break;
                case 5:
                    // Four bytes, most significant first, are built as an int, so the sign carries
                    // into the Long: bytes FF FF FF FF give -1, and 00 00 01 00 gives 256.
                    value = new Long(((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                            | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF));
                    pos += 4;
                    break;
                default:
                    // Any other wire type stops decoding with an exception naming the field.
                    throw new IllegalArgumentException("bad wire type in field " + (key >>> 3));
            }
            getAll((int) (key >>> 3)).addElement(value);
        }
    }

    private long readVarInt() {
        long value = 0;
        // Each byte gives seven bits, least significant group first, until a byte without the high
        // bit: 0xAC 0x02 gives 44 + 2*128 = 300.
        for (int shift = 0; ; shift += 7) {
            // A varint cut off at the end of data makes this array access throw.
            int b = data[pos++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0)
                return value;
        }
    }

    final Vector getAll(int field) {
        Integer key = new Integer(field);
        Vector values = (Vector) fields.get(key);
        // Looking up an absent field stores an empty Vector, so has and the getters add entries to
        // fields as they query.
        if (values == null) {
            values = new Vector();
            fields.put(key, values);
        }
        return values;
    }

    final boolean has(int field) {
        return !getAll(field).isEmpty();
    }

    private Object last(int field) {
        Vector values = getAll(field);
        return values.isEmpty() ? null : values.lastElement();
    }

    final long getLong(int field) {
        Object value = last(field);
        // Absent fields, and fields whose last value is a byte array, read as 0.
        return value instanceof Long ? ((Long) value).longValue() : 0;
    }

    final int getInt(int field) {
        // Keeps only the low 32 bits of the long.
        return (int) getLong(field);
    }

    final byte[] getBytes(int field) {
        Object value = last(field);
        // Returns null when the field is absent or its last value is a number.
        return value instanceof byte[] ? (byte[]) value : null;
    }

    final String getString(int field) {
        byte[] bytes = getBytes(field);
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked, carrying only its message.
            throw new RuntimeException(e.toString());
        }
    }
}
