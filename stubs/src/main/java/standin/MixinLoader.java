// Part of the stand-in host: loads Minecraft, Fabric, the mods and the game session itself
// anew (so each host has its own static state), merging every mixin class named in the mods'
// mixin configs into its target: the mixin's interfaces, fields and methods are added to the
// target, with references to the mixin class pointed at the target; @Shadow members are the
// target's own.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

final class MixinLoader extends ClassLoader {
    private static final List<String> OWN = List.of("net.minecraft.", "net.fabricmc.", "com.mojang.", "com.garnovel.", "standin.game.");
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();

    MixinLoader(ClassLoader parent) {
        super(parent);
        try {
            for (URL mod : Collections.list(parent.getResources("fabric.mod.json"))) {
                JsonObject json = JsonParser.parseString(read(mod.openStream())).getAsJsonObject();
                if (!json.has("mixins")) continue;
                for (JsonElement entry : json.getAsJsonArray("mixins")) {
                    String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                    readConfig(JsonParser.parseString(read(parent.getResourceAsStream(config))).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private void readConfig(JsonObject config) throws IOException {
        String pkg = config.get("package").getAsString();
        // The mixins, client and server lists are all merged into the same classes, whereas Fabric
        // applies client mixins only on a client and server mixins only on a dedicated server.
        for (String side : List.of("mixins", "client", "server")) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) {
                ClassNode mixin = node(bytes((pkg + "." + name.getAsString()).replace('.', '/')));
                for (Type target : targets(mixin)) mixins.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>()).add(mixin);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Type> targets(ClassNode mixin) {
        List<AnnotationNode> annotations = new ArrayList<>();
        if (mixin.invisibleAnnotations != null) annotations.addAll(mixin.invisibleAnnotations);
        if (mixin.visibleAnnotations != null) annotations.addAll(mixin.visibleAnnotations);
        for (AnnotationNode annotation : annotations) {
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
        }
        throw new IllegalStateException(mixin.name + " has no @Mixin target");
    }

    private static boolean shadow(List<AnnotationNode> annotations) {
        return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Shadow;"));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (OWN.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            String internal = name.replace('.', '/');
            byte[] code;
            try {
                code = bytes(internal);
            } catch (IOException exception) {
                throw new ClassNotFoundException(name, exception);
            }
            if (code == null) throw new ClassNotFoundException(name);
            if (mixins.containsKey(internal)) code = apply(code, mixins.get(internal));
            return defineClass(name, code, 0, code.length);
        }
    }

    private byte[] apply(byte[] code, List<ClassNode> sources) {
        ClassNode target = node(code);
        for (ClassNode source : sources) {
            ClassNode mixin = new ClassNode();
            source.accept(new ClassRemapper(mixin, new SimpleRemapper(source.name, target.name)));
            mixin.interfaces.stream().filter(i -> !target.interfaces.contains(i)).forEach(target.interfaces::add);
            for (FieldNode field : mixin.fields) {
                if (!shadow(field.visibleAnnotations) && !shadow(field.invisibleAnnotations)) target.fields.add(field);
            }
            for (MethodNode method : mixin.methods) {
                // A mixin's constructors and static initializers are dropped, so its field
                // initializers never run, whereas Mixin merges them into the target. Every other
                // method outright replaces any target method with the same name and descriptor.
                // @Inject and similar annotations are ignored rather than woven in as Mixin does.
                if (method.name.startsWith("<") || shadow(method.visibleAnnotations) || shadow(method.invisibleAnnotations)) continue;
                target.methods.removeIf(m -> m.name.equals(method.name) && m.desc.equals(method.desc));
                target.methods.add(method);
            }
        }
        ClassWriter writer = new ClassWriter(0);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static ClassNode node(byte[] code) {
        ClassNode node = new ClassNode();
        new ClassReader(code).accept(node, 0);
        return node;
    }

    private byte[] bytes(String internalName) throws IOException {
        InputStream input = getParent().getResourceAsStream(internalName + ".class");
        if (input == null) return null;
        try (input) {
            return input.readAllBytes();
        }
    }

    private static String read(InputStream input) throws IOException {
        try (input) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
