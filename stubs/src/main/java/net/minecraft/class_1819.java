// Stand-in for Minecraft's ShieldItem (class_1819), worn in the offhand.
package net.minecraft;

public class class_1819 extends class_1792 implements class_5151 {
    public class_1819(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1304 method_7685() {
        return class_1304.field_6171;
    }
}
