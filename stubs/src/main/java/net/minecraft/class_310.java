// Stand-in for Minecraft's MinecraftClient (class_310): one per player, the current one set by
// whoever acts for it. Screens are 1000 by 600.
package net.minecraft;

public class class_310 {
    public static final int WIDTH = 1000;
    public static final int HEIGHT = 600;
    private static class_310 instance;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1144 sounds = new class_1144();

    public static class_310 method_1551() {
        return instance;
    }

    public static void setInstance(class_310 client) {
        instance = client;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }
}
