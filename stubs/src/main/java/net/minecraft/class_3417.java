// Stand-in for Minecraft's SoundEvents (class_3417).
package net.minecraft;

public final class class_3417 {
    /**
     * Its key is null, so method_40230 gives an empty Optional, unlike the game's registered
     * sound.
     */
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(null,
            new class_3414(class_2960.method_60655("minecraft", "ui.button.click")));

    private class_3417() {
    }
}
