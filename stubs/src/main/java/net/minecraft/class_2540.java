// Stand-in for Minecraft's PacketByteBuf (class_2540): a Netty heap buffer with the game's
// VarInt, VarLong, string, UUID and NBT encodings.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540() {
        // A standalone heap buffer; the game's buffer wraps another ByteBuf given to its
        // constructor.
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0L) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0L;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarLong(buf, bytes.length & 0xFFFFFFFFL);
        buf.writeBytes(bytes);
    }

    static String readString(ByteBuf buf, int maxLength) {
        int length = (int) readVarLong(buf, 5);
        if (length > maxLength * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length > buf.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public class_2540 method_10804(int value) {
        writeVarLong(this, value & 0xFFFFFFFFL);
        return this;
    }

    public int method_10816() {
        return (int) readVarLong(this, 5);
    }

    public class_2540 method_10791(long value) {
        writeVarLong(this, value);
        return this;
    }

    public long method_10792() {
        return readVarLong(this, 10);
    }

    public class_2540 method_10788(String value, int maxLength) {
        writeString(this, value, maxLength);
        return this;
    }

    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    public class_2540 method_10797(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_10794(class_2487 nbt) {
        try {
            // Only the body is written: the game's network form begins with the type byte, and
            // writes an end tag for null where this throws.
            class_2507.method_10628(nbt, new ByteBufOutputStream(this));
        } catch (IOException exception) {
            throw new IllegalArgumentException(exception);
        }
        return this;
    }

    public class_2487 method_10798() {
        try {
            // No size limit applies, unlike the game's reader.
            return class_2507.method_10627(new ByteBufInputStream(this));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
