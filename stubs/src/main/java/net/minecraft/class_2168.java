// Stand-in for Minecraft's ServerCommandSource (class_2168): a player or the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    @Override
    public boolean method_9259(int required) {
        return level >= required;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(class_2561.method_43470("A player is required to run this command here"));
        return player;
    }

    public void method_9213(class_2561 message) {
        send(message.method_27661().method_27692(class_124.field_1061));
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // This stub ignores broadcastToOps; the game also relays the message to other operators
        // when it is true.
        send(message.get());
    }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else server.print("[Server] " + message.getString());
    }
}
