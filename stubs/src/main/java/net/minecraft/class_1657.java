// Stand-in for Minecraft's PlayerEntity (class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    protected class_1661 inventory;
    public class_1723 field_7498;
    public class_1703 field_7512;

    protected class_1657(GameProfile profile) {
        this.profile = profile;
        this.uuid = profile.getId();
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    /**
     * Unlike the game, this stub only builds the item entity and never spawns it in a world.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        return stack.method_7960() ? null : new class_1542(stack);
    }
}
