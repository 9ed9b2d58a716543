// Stand-in for Minecraft's MinecraftServer: players, operators, the user cache and the overworld,
// whose saved data lives in the given world folder. Output goes to the given printer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final Consumer<String> output;
    private final class_3324 players = new class_3324();
    private final class_3312 userCache;
    private final class_3218 overworld;
    private final Set<UUID> operators = new HashSet<>();

    public MinecraftServer(Path worldDirectory, class_3312 userCache, Consumer<String> output) {
        this.output = output;
        this.userCache = userCache;
        this.overworld = new class_3218(worldDirectory.resolve("data"));
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public int method_3835(GameProfile profile) {
        // Operators always get level 2 here, where the game gives the level stored in its ops list
        // (4 by default).
        return operators.contains(profile.getId()) ? 2 : 0;
    }

    public void addOperator(UUID player) {
        operators.add(player);
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public void print(String line) {
        output.accept(line);
    }
}
