// Stand-in for Minecraft's ServerPlayerEntity (class_3222): messages and dropped items are
// printed on the server's output as "[NAME] ...".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    @Override
    public boolean method_5687(int level) {
        return server.method_3835(method_7334()) >= level;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Printed on the server's output, where the game sends it to the player's client; overlay
        // is ignored.
        server.print("[" + method_7334().getName() + "] " + message.getString());
    }

    @Override
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (!stack.method_7960()) server.print("[" + method_7334().getName() + "] dropped at feet: " + stack.method_7947() + " " + stack.method_7964().getString());
        return super.method_7328(stack, retainOwnership);
    }

    public class_2168 method_64396() {
        return new class_2168(server, this, server.method_3835(method_7334()));
    }
}
