// Stand-in for Minecraft's Widget (class_8021).
package net.minecraft;

public interface class_8021 {
    int method_46426();

    int method_25368();

    void method_46419(int y);
}
