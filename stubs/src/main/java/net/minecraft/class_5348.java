// Stand-in for Minecraft's StringVisitable (class_5348).
package net.minecraft;

public interface class_5348 {
    String getString();

    static class_5348 method_29430(String text) {
        return () -> text;
    }
}
