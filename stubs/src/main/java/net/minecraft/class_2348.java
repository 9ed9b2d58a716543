// Stand-in for Minecraft's SimpleDefaultedRegistry (class_2348).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2348<T> implements class_7922<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2348(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    void add(class_2960 id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        // Unlike the game, this stub does not reject a value added under a second id; it just
        // replaces that value's id.
        ids.put(value, id);
    }

    @Override
    public class_2960 method_10221(T value) {
        return ids.getOrDefault(value, defaultId);
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
