// Stand-in for Minecraft's Element (class_364).
package net.minecraft;

/**
 * This stub has only five of Element's methods.
 */
public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    void method_25365(boolean focused);

    boolean method_25370();
}
