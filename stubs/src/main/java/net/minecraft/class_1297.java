// Stand-in for Minecraft's Entity (class_1297).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_5568 {
    protected UUID uuid;

    /**
     * This stub always returns null; in the game this is the server of the entity's world.
     */
    public MinecraftServer method_5682() {
        return null;
    }

    public boolean method_5687(int level) {
        return false;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }
}
