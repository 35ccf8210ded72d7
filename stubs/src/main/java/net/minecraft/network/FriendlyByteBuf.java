// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with varints, booleans and length-checked UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Minecraft's buffer reads and writes one shared byte store, but here writes go to a separate
 * stream reached only through toByteArray, so bytes written are never readable from the same
 * object; only a buffer built from an array has anything to read.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int readerIndex;

    public FriendlyByteBuf() { this.in = null; }
    public FriendlyByteBuf(byte[] data) { this.in = data; }

    public byte[] toByteArray() { return out.toByteArray(); }
    public int readableBytes() { return in == null ? 0 : in.length - readerIndex; }

    public FriendlyByteBuf writeByte(int value) { out.write(value); return this; }
    public byte readByte() {
        if (in == null || readerIndex >= in.length) throw new IndexOutOfBoundsException("No bytes left to read");
        return in[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { writeByte(value & 0x7F | 0x80); value >>>= 7; }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes for a string of " + length);
        String value = new String(Arrays.copyOfRange(in, readerIndex, readerIndex + length), StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }
}
