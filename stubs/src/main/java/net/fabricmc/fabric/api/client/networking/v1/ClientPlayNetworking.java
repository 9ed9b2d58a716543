// Stand-in for Fabric API's ClientPlayNetworking: the current client sends to its own player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.Connections;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return Connections.player(class_310.method_1551()) != null && ServerPlayNetworking.hasReceiver(id);
    }

    public static void send(class_8710 payload) {
        class_3222 player = Connections.player(class_310.method_1551());
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // Runs the server handler at once on this thread after a codec round trip, whereas Fabric
        // sends a packet that the server handles later on its own thread.
        ServerPlayNetworking.receive(player, Connections.cross(PayloadTypeRegistry.playC2S(), payload));
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** Delivers a payload from the server, with the receiving client as the current one. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        class_310 previous = class_310.method_1551();
        class_310.setInstance(client);
        try {
            handler.receive(payload, () -> client);
        } finally {
            class_310.setInstance(previous);
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
