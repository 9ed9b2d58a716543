// Stand-in for Minecraft's ItemTags (class_3489): the tags the classification reads.
package net.minecraft;

/**
 * This stub holds only nine item tags, while ItemTags defines many more.
 */
public final class class_3489 {
    public static final class_6862<class_1792> field_42611 = class_6862.item("swords");
    public static final class_6862<class_1792> field_42612 = class_6862.item("axes");
    public static final class_6862<class_1792> field_42613 = class_6862.item("hoes");
    public static final class_6862<class_1792> field_42614 = class_6862.item("pickaxes");
    public static final class_6862<class_1792> field_42615 = class_6862.item("shovels");
    public static final class_6862<class_1792> field_48294 = class_6862.item("foot_armor");
    public static final class_6862<class_1792> field_48295 = class_6862.item("leg_armor");
    public static final class_6862<class_1792> field_48296 = class_6862.item("chest_armor");
    public static final class_6862<class_1792> field_48297 = class_6862.item("head_armor");

    private class_3489() {
    }
}
