// Stand-in for Minecraft's Registry (class_2378).
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    boolean method_10250(class_2960 id);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2348<V>) registry).add(id, value);
        return value;
    }
}
