// Stand-in for Minecraft's TagKey (class_6862).
package net.minecraft;

/**
 * Here the registry is an id, not a key.
 */
public record class_6862<T>(class_2960 comp_326, class_2960 comp_327) {
    static class_6862<class_1792> item(String path) {
        return new class_6862<>(class_2960.method_60655("minecraft", "item"), class_2960.method_60655("minecraft", path));
    }
}
