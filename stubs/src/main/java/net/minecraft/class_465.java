// Stand-in for Minecraft's HandledScreen (class_465): draws its handler's slots in a 176x166
// panel; the slot under the mouse is the focused slot, and its stack gets a tooltip. The
// inventory key (E) closes it.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected class_1735 field_2787;
    protected int field_2776;
    protected int field_2800;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - 176) / 2;
        field_2800 = (field_22790 - 166) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Only the title is drawn; the game also draws the player inventory label.
        context.method_27535(field_22793, field_22785, field_2776 + 8, field_2800 + 6, 0x404040);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            int x = field_2776 + slot.field_7873;
            int y = field_2800 + slot.field_7872;
            context.method_51427(slot.method_7677(), x, y);
            context.method_51431(field_22793, slot.method_7677(), x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) field_2787 = slot;
        }
        if (field_2787 != null && !field_2787.method_7677().method_7960()) {
            context.method_51446(field_22793, field_2787.method_7677(), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        // Checks the fixed code of E; the game tests the inventory key binding, so a rebound key
        // differs there.
        if (keyCode == 69) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
