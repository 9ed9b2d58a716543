// Part of the stand-in host, loaded by its class loader: calls the mods' entrypoints as Fabric
// does, runs a server, gives each joined player a client of their own, and carries out one typed
// line at a time (see the README for the lines).
package standin.game;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.garnovel.svrinventory.Loadout;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.Connections;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3312;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Game implements Consumer<String> {
    private static final Map<String, Integer> KEYS = Map.of("m", 77, "g", 71, "e", 69, "escape", 256);
    private final Path gameDir;
    private final Consumer<String> out;
    private final class_3312 userCache = new class_3312();
    private final Set<UUID> operators = new HashSet<>();
    private final Map<String, class_310> clients = new LinkedHashMap<>();
    /** Each player's vanilla inventory, kept while they are away, as the game keeps player data. */
    private final Map<UUID, List<class_1799>> inventories = new LinkedHashMap<>();
    /** Where each player's mouse last was on their screen. */
    private final Map<String, int[]> mice = new HashMap<>();
    private MinecraftServer server;
    private CommandDispatcher<class_2168> dispatcher;

    public Game(Path gameDir, Consumer<String> out) throws Exception {
        this.gameDir = gameDir;
        this.out = out;
        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        for (URL url : Collections.list(Game.class.getClassLoader().getResources("fabric.mod.json"))) {
            // Entrypoints are read only as plain class-name strings, and main and client ones run
            // in one process. Fabric also accepts object entries with a value and adapter, and it
            // runs client entrypoints only on a client.
            JsonObject entrypoints = JsonParser.parseString(read(url.openStream())).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints == null) continue;
            if (entrypoints.has("main")) entrypoints.getAsJsonArray("main").forEach(e -> main.add(e.getAsString()));
            if (entrypoints.has("client")) entrypoints.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        }
        for (String name : main) ((ModInitializer) Class.forName(name).getConstructor().newInstance()).onInitialize();
        for (String name : client) ((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("world"), userCache, out);
        operators.forEach(server::addOperator);
        dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        out.accept("server started");
    }

    @Override
    public void accept(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (words[0].isEmpty() || words[0].startsWith("#")) return;
            if (words[0].startsWith("/")) command(server.method_3739(), line.trim().substring(1), "[Server] ");
            else if (words.length > 1 && !List.of("join", "leave", "op", "give", "inv").contains(words[0])) player(words[0], line.trim().substring(words[0].length()).trim());
            else switch (words[0]) {
                case "join" -> join(words[1]);
                case "leave" -> leave(words[1]);
                case "op" -> {
                    UUID id = offlineId(words[1]);
                    operators.add(id);
                    server.addOperator(id);
                    out.accept(words[1] + " is an operator");
                }
                case "give" -> give(serverPlayer(words[1]), words);
                case "inv" -> inventory(serverPlayer(words[1]));
                // Restart and stop fire no SERVER_STOPPING or SERVER_STOPPED events, which a real
                // Fabric server fires on shutdown; only each player's DISCONNECT event runs.
                case "restart" -> {
                    save();
                    startServer();
                }
                case "stop" -> {
                    save();
                    out.accept("server stopped");
                }
                default -> out.accept("unknown line: " + line);
            }
        } catch (Exception exception) {
            out.accept("error: " + exception);
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private class_3222 serverPlayer(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is online already");
        GameProfile profile = new GameProfile(offlineId(name), name);
        class_3222 player = new class_3222(server, profile);
        List<class_1799> kept = inventories.getOrDefault(profile.getId(), List.of());
        // Inventories come back from the in-memory map, which outlives restarts but not the host.
        // The game instead reads player data from the world folder.
        for (int i = 0; i < kept.size(); i++) player.method_31548().method_5447(i, kept.get(i));
        userCache.method_14508(profile);
        server.method_3760().add(player);
        class_310 client = new class_310();
        client.field_1724 = new class_746(player);
        clients.put(name.toLowerCase(Locale.ROOT), client);
        Connections.CLIENTS.put(player, client);
        out.accept(name + " joined");
        // JOIN handlers get null as their packet sender, where Fabric passes a real one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    }

    private void leave(String name) {
        class_3222 player = serverPlayer(name);
        class_310 client = clients.remove(name.toLowerCase(Locale.ROOT));
        mice.remove(name.toLowerCase(Locale.ROOT));
        asClient(client, () -> client.method_1507(null));
        Connections.CLIENTS.remove(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().remove(player);
        List<class_1799> kept = new ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) kept.add(player.method_31548().method_5438(i));
        inventories.put(player.method_5667(), kept);
        out.accept(player.method_7334().getName() + " left");
    }

    /** Players disconnect and the server's saved data is written. */
    private void save() {
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) leave(player.method_7334().getName());
        server.method_30002().method_17983().method_125();
    }

    private void give(class_3222 player, String[] words) {
        class_2960 id = class_2960.method_12829(words[2]);
        if (id == null || !class_7923.field_41178.method_10250(id)) throw new IllegalArgumentException("unknown item " + words[2]);
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words.length > 4) {
            class_2487 affixes = new class_2487();
            affixes.method_10582("rarity", words[4]);
            class_2487 data = new class_2487();
            data.method_10566("garnovel_affixes", affixes);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        }
        int count = stack.method_7947();
        player.method_31548().method_7394(stack);
        out.accept("gave " + (count - stack.method_7947()) + " " + id + " to " + player.method_7334().getName()
                + (stack.method_7960() ? "" : " (" + stack.method_7947() + " did not fit)"));
    }

    private void inventory(class_3222 player) {
        out.accept("[" + player.method_7334().getName() + "] inventory:");
        list("vanilla", player.method_31548());
        list("storage", Loadout.of(player).storage);
    }

    private void list(String label, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            class_9279 data = stack.method_57824(class_9334.field_49628);
            out.accept("  " + label + " " + i + ": " + stack.method_7947() + " " + stack.method_7964().getString() + (data == null ? "" : " " + data.method_57461()));
        }
    }

    private void command(class_2168 source, String command, String prefix) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            out.accept(prefix + exception.getMessage());
        }
    }

    private void player(String name, String action) {
        class_3222 player = serverPlayer(name);
        if (action.startsWith("/")) {
            command(player.method_64396(), action.substring(1), "[" + player.method_7334().getName() + "] ");
            return;
        }
        class_310 client = clients.get(name.toLowerCase(Locale.ROOT));
        String[] words = action.split(" +");
        asClient(client, () -> clientAction(client, words, action));
    }

    private void clientAction(class_310 client, String[] words, String action) {
        class_437 screen = client.field_1755;
        String name = client.field_1724.method_7334().getName();
        int[] mouse = mice.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new int[] {-1, -1});
        if (words[0].equals("click") || words[0].equals("scroll") || words[0].equals("screen") && words.length > 2) {
            mouse[0] = Integer.parseInt(words[1]);
            mouse[1] = Integer.parseInt(words[2]);
        }
        // The game draws a frame between any two inputs.
        if (screen != null && !words[0].equals("screen")) screen.method_25394(new class_332(), mouse[0], mouse[1], 0F);
        if (words[0].equals("key")) {
            int key = KEYS.getOrDefault(words[1], -1);
            if (key < 0) throw new IllegalArgumentException("keys are m, g, e and escape");
            if (screen != null) {
                if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, 0, 0)) screen.method_25404(key, 0, 0);
            } else if (key == 69) {
                client.method_1507(new class_490(client.field_1724));
            } else {
                class_304.method_1420(key);
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
            return;
        }
        if (screen == null) throw new IllegalStateException(name + " has no screen open");
        switch (words[0]) {
            case "screen" -> {
                class_332 context = new class_332();
                screen.method_25394(context, words.length > 2 ? mouse[0] : -1, words.length > 2 ? mouse[1] : -1, 0F);
                out.accept("[" + name + "] screen " + screen.getClass().getSimpleName() + ": " + screen.method_25440().getString());
                context.lines.forEach(line -> out.accept("  " + line));
            }
            case "click" -> screen.method_25402(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0);
            case "scroll" -> screen.method_25401(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0, words[3].equals("up") ? 1 : -1);
            case "type" -> {
                if (!(screen.method_25399() instanceof class_342 field)) throw new IllegalStateException("no text field is focused");
                field.method_1867(action.substring(4).trim());
            }
            default -> throw new IllegalArgumentException("unknown action: " + action);
        }
    }

    private static void asClient(class_310 client, Runnable action) {
        class_310 previous = class_310.method_1551();
        class_310.setInstance(client);
        try {
            action.run();
        } finally {
            class_310.setInstance(previous);
        }
    }

    private static String read(InputStream input) throws IOException {
        try (input) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
