// Stand-in for Minecraft's PlayerScreenHandler (class_1723), sync id 0: the main rows (slots
// 9-35 of the inventory), the hotbar, the armour and the offhand, laid out as the game's screen.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(0);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) method_7621(new class_1735(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        }
        for (int column = 0; column < 9; column++) method_7621(new class_1735(inventory, column, 8 + column * 18, 142));
        for (int armor = 0; armor < 4; armor++) method_7621(new class_1735(inventory, 39 - armor, 8, 8 + armor * 18));
        method_7621(new class_1735(inventory, 40, 77, 62));
    }
}
