/*
 * Builds a server over a world folder whose outgoing messages are collected in a list, joins named
 * players to it and makes item stacks by id, so tests can call the mod's services and then read
 * what each player was told. said() hands back everything collected since its last call and
 * empties the list.
 */
package com.garnovel.trading;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** A server with players whose messages are kept, for calling the mod's services directly. */
final class Stage {
    /**
     * Filled by the server's message callback and drained by said().
     */
    final List<String> messages = new ArrayList<>();
    final MinecraftServer server;

    Stage(Path world) {
        server = new MinecraftServer(world, new class_3312(), messages::add);
    }

    class_3222 join(String name) {
        // A random id per join, so two players with one name stay distinct.
        class_3222 player = new class_3222(server, new GameProfile(UUID.randomUUID(), name));
        server.method_3760().add(player);
        server.method_3793().method_14508(player.method_7334());
        return player;
    }

    static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(id)), count);
    }

    /** A stack whose custom data names its rarity, as the garnovel_affixes mod's items carry it. */
    static class_1799 withRarity(String id, int count, String rarity) {
        class_1799 stack = stack(id, count);
        // The rarity is stored as a string under the garnovel_affixes compound, where
        // ItemClassification.rarity reads it first.
        class_2487 affixes = new class_2487();
        affixes.method_10582("rarity", rarity);
        class_2487 data = new class_2487();
        data.method_10566("garnovel_affixes", affixes);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        return stack;
    }

    /** Puts the stack into the player's vanilla inventory. */
    static void give(class_3222 player, String id, int count) {
        player.method_31548().method_7394(stack(id, count));
    }

    String said() {
        // Joined with newlines so a contains check can match any one message.
        String all = String.join("\n", messages);
        messages.clear();
        return all;
    }
}
