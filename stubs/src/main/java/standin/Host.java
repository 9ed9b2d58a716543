// The stand-in host: it plays the part of Minecraft and Fabric Loader for the mod. It loads the
// game and mod classes through a class loader that applies the mods' mixins, as Fabric's loader
// would, then hands each typed line to standin.game.Game, which acts as the server and as each
// player's client. Usage: Host [GAME_FOLDER] (default "run"), lines on standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Host {
    private final Consumer<String> game;
    private final List<String> captured = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Host(Path gameDir, Consumer<String> output) throws ReflectiveOperationException {
        String previous = System.setProperty("fabric.gameDir", gameDir.toString());
        MixinLoader loader = new MixinLoader(Host.class.getClassLoader());
        Consumer<String> sink = line -> {
            captured.add(line);
            output.accept(line);
        };
        try {
            game = (Consumer<String>) loader.loadClass("standin.game.Game")
                    .getConstructor(Path.class, Consumer.class).newInstance(gameDir, sink);
        } finally {
            if (previous == null) System.clearProperty("fabric.gameDir");
            else System.setProperty("fabric.gameDir", previous);
        }
    }

    /** Runs the lines in order and returns what they printed. */
    public String run(String... lines) {
        captured.clear();
        for (String line : lines) game.accept(line);
        return String.join("\n", captured);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            host.run(line);
            if (line.trim().equals("stop")) break;
        }
    }
}
