// Stand-in for Minecraft's Language (class_2477): en_us translations from every
// assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public final class class_2477 {
    private static Map<String, String> translations;

    private class_2477() {
    }

    /**
     * Reads the files once, on the first call, and keeps them for the rest of the run; the game
     * reloads translations when resource packs change.
     */
    public static synchronized String get(String key, String fallback) {
        if (translations == null) translations = load();
        return translations.getOrDefault(key, fallback);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        List<Path> roots = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) roots.add(Path.of(entry));
        // A host started inside another program (such as Maven's exec:java) has its class path in a URL class loader.
        for (ClassLoader loader = class_2477.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (!(loader instanceof URLClassLoader urls)) continue;
            for (URL url : urls.getURLs()) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(URI.create(url.toString())));
            }
        }
        for (Path root : roots) {
            String entry = root.toString();
            try {
                if (Files.isDirectory(root.resolve("assets"))) {
                    try (Stream<Path> files = Files.list(root.resolve("assets"))) {
                        for (Path lang : files.map(dir -> dir.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            read(Files.newInputStream(lang), map);
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        for (var file : zip.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json")).toList()) {
                            read(zip.getInputStream(file), map);
                        }
                    }
                }
            } catch (IOException ignored) {
                // an unreadable class path entry holds no translations
            }
        }
        return map;
    }

    private static void read(InputStream input, Map<String, String> map) throws IOException {
        try (input) {
            JsonObject json = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
