/*
 * Checks how InventoryBridge counts, removes, takes and inserts items across the player's vanilla
 * inventory and the Loadout storage container. Each test builds a fresh player in a temporary
 * world through Stage. The cases pin down the order: storage is drained before the vanilla
 * inventory, and partial stacks are topped up before an empty slot is opened. They also pin down
 * the bounds: out-of-range slots, unknown containers, zero or negative amounts and requests larger
 * than what is there all give nothing.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.svrinventory.Loadout;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

class InventoryBridgeTest {
    /**
     * The diamond item is taken from a one-item stack so tests can match and count by item.
     */
    private static final class_1792 DIAMOND = Stage.stack("minecraft:diamond", 1).method_7909();

    @TempDir
    Path world;

    private class_3222 player() {
        return new Stage(world).join("Alice");
    }

    @Test
    void storageIsDrainedFirst() {
        // Storage slot 3 holds 4 diamonds and Stage.give puts 8 in vanilla slot 0, for 12 in all.
        // Removing 10 takes all 4 from storage first and then 6 from slot 0, which leaves 2.
        class_3222 player = player();
        class_1263 storage = Loadout.of(player).storage;
        storage.method_5447(3, Stage.stack("minecraft:diamond", 4));
        Stage.give(player, "minecraft:diamond", 8);
        assertEquals(12, InventoryBridge.countItem(player, DIAMOND));
        assertEquals(10, InventoryBridge.removeItem(player, DIAMOND, 10));
        assertTrue(storage.method_5438(3).method_7960());
        assertEquals(2, player.method_31548().method_5438(0).method_7947());
        // Asking for 5 when only 2 are left removes and reports just the 2. A negative amount
        // removes nothing and reports 0.
        assertEquals(2, InventoryBridge.removeItem(player, DIAMOND, 5));
        assertEquals(0, InventoryBridge.removeItem(player, DIAMOND, -4));
    }

    @Test
    void takeStaysInBounds() {
        class_3222 player = player();
        Stage.give(player, "minecraft:diamond", 5);
        player.method_31548().method_5447(36, Stage.stack("minecraft:diamond", 1));
        // Asking for 6 from a slot holding 5 returns an empty stack rather than a partial one, and
        // asking for 0 also returns empty.
        assertTrue(InventoryBridge.take(player, new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 0), 6).method_7960());
        assertTrue(InventoryBridge.take(player, new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 0), 0).method_7960());
        // Vanilla slot 36 holds a diamond but is outside what take accepts, and container 7 is not
        // a known container. The snapshot counts 36 vanilla slots plus 27 storage slots, so slot
        // 36 is not part of it.
        assertTrue(InventoryBridge.take(player, new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 36), 1).method_7960());
        assertTrue(InventoryBridge.take(player, new InventoryBridge.SlotRef(7, 0), 1).method_7960());
        assertEquals(36 + 27, InventoryBridge.snapshot(player).size());
        // Asking for exactly the 5 that are there returns them all and leaves slot 0 empty.
        assertEquals(5, InventoryBridge.take(player, new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 0), 5).method_7947());
        assertTrue(player.method_31548().method_5438(0).method_7960());
    }

    @Test
    void takeMatchingPrefersTheChosenSlotThenLowerRarity() {
        class_3222 player = player();
        player.method_31548().method_5447(0, Stage.withRarity("minecraft:diamond", 2, "EPIC"));
        player.method_31548().method_5447(1, Stage.withRarity("minecraft:diamond", 2, "RARE"));
        player.method_31548().method_5447(2, Stage.withRarity("minecraft:diamond", 2, "COMMON"));
        player.method_31548().method_5447(3, Stage.withRarity("minecraft:diamond", 2, "LEGENDARY"));
        // The chosen slot 3 (LEGENDARY) gives its 2 first. Then rarity goes upward from the
        // lowest: COMMON gives 2 and RARE gives the last 1, which makes 5. EPIC is never reached.
        List<class_1799> taken = InventoryBridge.takeMatching(player, stack -> stack.method_31574(DIAMOND), 5,
                new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 3));
        assertEquals(List.of("LEGENDARY", "COMMON", "RARE"), taken.stream().map(ItemClassification::rarity).toList());
        assertEquals(List.of(2, 2, 1), taken.stream().map(class_1799::method_7947).toList());
        // RARE's slot 1 keeps 1 of its 2 diamonds.
        assertEquals(1, player.method_31548().method_5438(1).method_7947());
        // A count of 0 returns an empty list without needing a slot, so null is accepted there.
        assertTrue(InventoryBridge.takeMatching(player, stack -> true, 0, null).isEmpty());
    }

    @Test
    void insertTopsUpBeforeOpeningSlots() {
        class_3222 player = player();
        class_1263 storage = Loadout.of(player).storage;
        // Filling every storage slot with full stone stacks leaves only the diamond stacks in
        // storage slot 5 and vanilla slot 4 as places to top up.
        for (int i = 0; i < storage.method_5439(); i++) storage.method_5447(i, Stage.stack("minecraft:stone", 64));
        storage.method_5447(5, Stage.stack("minecraft:diamond", 60));
        player.method_31548().method_5447(4, Stage.stack("minecraft:diamond", 62));
        // The 70 diamonds split as 4 to fill storage slot 5 to 64, then 2 to fill vanilla slot 4
        // to 64, then the remaining 64 into the empty vanilla slot 0. Nothing comes back, and slot
        // 1 stays empty.
        class_1799 rest = InventoryBridge.insert(player, Stage.stack("minecraft:diamond", 70));
        assertTrue(rest.method_7960());
        assertEquals(64, storage.method_5438(5).method_7947());
        assertEquals(64, player.method_31548().method_5438(4).method_7947());
        assertEquals(64, player.method_31548().method_5438(0).method_7947());
        assertTrue(player.method_31548().method_5438(1).method_7960());
    }
}
