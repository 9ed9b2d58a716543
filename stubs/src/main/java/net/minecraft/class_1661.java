// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 the hotbar), then
// four armour slots and the offhand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public class_1661(class_1657 player) {
        super(41);
    }

    /** Like the game, this only fills the 36 main slots and shrinks the given stack. */
    public boolean method_7394(class_1799 stack) {
        class_1277 main = new class_1277(36);
        for (int i = 0; i < 36; i++) main.method_5447(i, method_5438(i));
        class_1799 rest = main.method_5491(stack);
        for (int i = 0; i < 36; i++) method_5447(i, main.method_5438(i));
        boolean moved = rest.method_7947() < stack.method_7947();
        stack.method_7939(rest.method_7947());
        return moved;
    }
}
