// Stand-in for Minecraft's PacketCodecs (class_9135).
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * This stub has only two codecs, unlike PacketCodecs.
 */
public interface class_9135 {
    class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56438(
            (value, buf) -> class_2540.writeVarLong(buf, value & 0xFFFFFFFFL), buf -> (int) class_2540.readVarLong(buf, 5));

    static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return class_9139.method_56438((value, buf) -> class_2540.writeString(buf, value, maxLength),
                buf -> class_2540.readString(buf, maxLength));
    }
}
