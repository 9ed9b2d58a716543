// Stand-in for Minecraft's ArmorItem (class_1738) and, through its slot, ElytraItem and ShieldItem.
package net.minecraft;

public class class_1738 extends class_1792 implements class_5151 {
    private final class_1304 slot;

    public class_1738(class_1304 slot, class_1792.class_1793 settings) {
        super(settings);
        this.slot = slot;
    }

    @Override
    public class_1304 method_7685() {
        return slot;
    }
}
