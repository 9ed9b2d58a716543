// Stand-in for Minecraft's AttributeModifiersComponent (class_9285) and its Entry (class_9287).
package net.minecraft;

import java.util.List;

public record class_9285(List<class_9285.class_9287> comp_2393) {
    public static final class_9285 field_49326 = new class_9285(List.of());

    public record class_9287(class_6880<class_1320> comp_2395) {
    }
}
