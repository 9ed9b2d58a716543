// Stand-in for Minecraft's ClickableWidget (class_339): bounds, message, active and visible.
// Drawing records the widget's bounds, label and state.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;
    protected class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean focused;
    private class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_25368() {
        return width;
    }

    @Override
    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !inside(mouseX, mouseY)) return false;
        // A hit plays no click sound here, unlike the game, which plays one before method_25348.
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    protected abstract String describe();

    protected String value() {
        return message.getString();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        context.record(describe() + " [" + x + "," + y + " " + width + "x" + height + "] " + (field_22763 ? "" : "(inactive) ")
                + (focused ? "(focused) " : "") + "'" + value() + "'");
        if (tooltip != null && inside(mouseX, mouseY)) context.record("hint: " + tooltip.text().getString());
    }
}
