// Stand-in for the svr_inventory mod's Loadout: each player's extra storage (27 slots, whose
// insert gives back what did not fit) and belt (9 slots).
package com.garnovel.svrinventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class Loadout {
    private static final Map<UUID, Loadout> LOADOUTS = new HashMap<>();
    public final Storage storage = new Storage();
    public final class_1277 belt = new class_1277(9);

    public static Loadout of(class_1657 player) {
        return LOADOUTS.computeIfAbsent(player.method_5667(), id -> new Loadout());
    }

    public static final class Storage extends class_1277 {
        private Storage() {
            super(27);
        }

        public class_1799 insert(class_1799 stack) {
            return method_5491(stack);
        }
    }
}
