// Stand-in for Minecraft's PersistentStateManager (class_26): each state is loaded from
// DIRECTORY/NAME.dat (binary NBT, {data: ...}) on first use, and saved there when dirty.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private static final class_7225.class_7874 REGISTRIES = new class_7225.class_7874() {
    };
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) loaded.computeIfAbsent(id, name -> {
            Path file = directory.resolve(name + ".dat");
            if (!Files.isRegularFile(file)) return type.constructor().get();
            try (DataInputStream input = new DataInputStream(Files.newInputStream(file))) {
                return type.deserializer().apply(class_2507.method_10627(input).method_10562("data"), REGISTRIES);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void method_125() {
        try {
            Files.createDirectories(directory);
            for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
                if (!entry.getValue().method_79()) continue;
                class_2487 root = new class_2487();
                root.method_10566("data", entry.getValue().method_75(new class_2487(), REGISTRIES));
                // Written as uncompressed NBT; the game gzips these files, so the two can't be
                // swapped.
                try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(directory.resolve(entry.getKey() + ".dat")))) {
                    class_2507.method_10628(root, output);
                }
                entry.getValue().method_78(false);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
