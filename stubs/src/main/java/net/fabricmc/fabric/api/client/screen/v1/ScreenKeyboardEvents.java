// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen events, new at each screen init.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    @SuppressWarnings("unchecked")
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        if (screen.fabricAllowKeyPress == null) {
            screen.fabricAllowKeyPress = EventFactory.createArrayBacked(AllowKeyPress.class, listeners -> (current, key, scancode, modifiers) -> {
                for (AllowKeyPress listener : listeners) {
                    if (!listener.allowKeyPress(current, key, scancode, modifiers)) return false;
                }
                return true;
            });
        }
        return (Event<AllowKeyPress>) screen.fabricAllowKeyPress;
    }

    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
