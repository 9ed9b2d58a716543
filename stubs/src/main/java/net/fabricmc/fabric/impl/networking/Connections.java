// Part of the Fabric API stand-in: which client each server player is connected to, and how a
// payload crosses between them (encoded and decoded through its registered codec).
package net.fabricmc.fabric.impl.networking;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class Connections {
    public static final Map<class_3222, class_310> CLIENTS = new IdentityHashMap<>();

    private Connections() {
    }

    public static class_3222 player(class_310 client) {
        return CLIENTS.entrySet().stream().filter(e -> e.getValue() == client).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public static <T extends class_8710> T cross(PayloadTypeRegistry<class_9129> registry, T payload) {
        class_9139<class_9129, T> codec = registry.codec(payload.method_56479());
        class_9129 buf = new class_9129();
        try {
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left over after reading " + payload.method_56479());
            return decoded;
        } finally {
            buf.release();
        }
    }
}
