// Stand-in for Fabric Loader's FabricLoader. The game folder is the system property
// fabric.gameDir (default "run"); the loaded mods are those whose fabric.mod.json is on the
// class path, plus Minecraft, Java, Fabric and the stand-in svr_inventory.
package net.fabricmc.loader.api;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Holder.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    boolean isModLoaded(String id);

    final class Holder implements FabricLoader {
        private static final Holder INSTANCE = new Holder();
        private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
        private final Set<String> mods = new HashSet<>(List.of("minecraft", "java", "fabricloader", "fabric-api", "svr_inventory"));

        private Holder() {
            try {
                // Reads only each file's id, so ids a mod provides and mods in nested jars count
                // as not loaded, unlike Fabric Loader.
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (InputStream input = url.openStream()) {
                        mods.add(JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString());
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }

        @Override
        public Path getGameDir() {
            return gameDir;
        }

        @Override
        public Path getConfigDir() {
            Path config = gameDir.resolve("config");
            try {
                Files.createDirectories(config);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            return config;
        }

        @Override
        public boolean isModLoaded(String id) {
            return mods.contains(id);
        }
    }
}
