// Stand-in for Minecraft's KeyBinding (class_304): presses are counted until read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;

    /**
     * The category is dropped here.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    public static void method_1420(int keyCode) {
        for (class_304 binding : ALL) {
            if (binding.type == class_3675.class_307.field_1668 && binding.code == keyCode) binding.timesPressed++;
        }
    }

    /** The bound key's letter, as keybind text shows it. */
    static String boundKeyName(String translationKey) {
        for (class_304 binding : ALL) {
            // Codes below 127 show as that character, others as # and the code; Minecraft shows
            // localized key names.
            if (binding.translationKey.equals(translationKey)) return binding.code < 127 ? String.valueOf((char) binding.code) : "#" + binding.code;
        }
        return translationKey;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 ? keyCode == code : scanCode == code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
