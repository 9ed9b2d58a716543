// Stand-in for Minecraft's ClientPlayerEntity (class_746). The stand-in client shows the
// player's own inventory and screen handler, where the game would keep a synced copy.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_1657 player) {
        super(player.method_7334());
        this.inventory = player.method_31548();
        this.field_7498 = player.field_7498;
        this.field_7512 = player.field_7512;
    }
}
