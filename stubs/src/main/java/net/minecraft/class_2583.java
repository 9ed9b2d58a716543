// Stand-in for Minecraft's Style (class_2583): colour, bold and click event.
package net.minecraft;

/**
 * Italic, underline and hover events have no field here, unlike the game.
 */
public record class_2583(class_124 color, Boolean bold, class_2558 clickEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_10977(class_124 value) {
        return new class_2583(value, bold, clickEvent);
    }

    public class_2583 method_10982(Boolean value) {
        return new class_2583(color, value, clickEvent);
    }

    public class_2583 method_10958(class_2558 value) {
        return new class_2583(color, bold, value);
    }
}
