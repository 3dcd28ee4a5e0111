/*
 * Builds the byte payloads that the transports send. obtain() gives an empty writer. Each put
 * appends one tagged field in call order and returns the same writer, so calls chain. build()
 * returns a copy of everything written so far, and the writer keeps its bytes, so a later put and
 * build still include the earlier fields.
 */
package m;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Encodes a payload as numbered fields. Each field starts with the varint (number << 3 | wire
 * type): type 0 a varint, type 2 a length and bytes (strings in UTF-8), type 5 four bytes.
 */
public final class PayloadWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private PayloadWriter() {
    }

    public static PayloadWriter obtain() {
        return new PayloadWriter();
    }

    public final PayloadWriter put(int field, byte[] data) {
        writeVarInt((field << 3) | 2);
        writeVarInt(data.length);
        out.write(data, 0, data.length);
        return this;
    }

    public final PayloadWriter put(int field, String value) {
        try {
            return put(field, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final PayloadWriter put(int field, long value) {
        writeVarInt((field << 3) | 0);
        writeVarInt(value);
        return this;
    }

    /**
     * Writes the four bytes most significant first, so 0x01020304 gives 01 02 03 04. out.write
     * keeps only the low eight bits of each shifted value.
     */
    public final PayloadWriter put(int field, int value) {
        writeVarInt((field << 3) | 5);
        for (int shift = 24; shift >= 0; shift -= 8)
            out.write(value >>> shift);
        return this;
    }

    public final PayloadWriter putVarInt(int field, int value) {
        return put(field, (long) value);
    }

    public final byte[] build() {
        return out.toByteArray();
    }

    /**
     * Writes seven bits per byte, lowest group first, with the high bit set on every byte but the
     * last, so 300 gives 0xAC 0x02. The unsigned shift makes a negative value end after ten bytes;
     * that includes a negative int from putVarInt, which is sign-extended first.
     */
    private void writeVarInt(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
