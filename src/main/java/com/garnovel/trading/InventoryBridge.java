/*
 * Gives market code one indexed view over a player's vanilla inventory and, when the svr_inventory
 * mod is loaded, its extra storage, addressing each slot by a source tag plus an index. snapshot
 * builds the slot list that countMarket and takeMatching walk, and takeMatching routes each
 * removal through take, which re-reads the live slot through get instead of trusting the snapshot.
 * countItem and removeItem walk the extended storage before the vanilla inventory, and insert
 * fills the extended storage before vanilla slots. After changing stacks, take, removeItem and
 * insert call method_7623 on the player's field_7512.
 */
package com.garnovel.trading;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class InventoryBridge {

    /**
     * Source tags stored in SlotView and SlotRef; inventory() maps any value other than these two
     * to null.
     */
    public static final int VANILLA = 0;
    public static final int GARNOVEL = 1;

    /**
     * Market views, market takes and insert see only vanilla slots 0 to 35. countItem and
     * removeItem still walk the whole vanilla inventory.
     */
    private static final int MARKET_VANILLA_SIZE = 36;
    /**
     * This is read once at class load. When it is false, every GARNOVEL reference resolves to no
     * inventory.
     */
    private static final boolean SVR = FabricLoader.getInstance().isModLoaded("svr_inventory");

    private InventoryBridge() {}

    /**
     * One snapshot entry: the source tag, the slot index within that source, and the method_7972
     * result of the slot's stack at snapshot time.
     */
    public record SlotView(int source, int index, class_1799 stack) {}

    /**
     * Address of a live slot; get and take resolve it against the player's current inventories on
     * each call, so the slot's contents may differ from what an earlier snapshot showed.
     */
    public record SlotRef(int source, int index) {}

    /**
     * Lists vanilla slots 0 to 35 (fewer if the inventory is smaller) in index order, then every
     * slot of the extended storage; empty slots are included too.
     */
    public static List<SlotView> snapshot(class_3222 player) {
        List<SlotView> out = new ArrayList<>();
        class_1661 vanilla = player.method_31548();
        for (int i = 0; i < Math.min(MARKET_VANILLA_SIZE, vanilla.method_5439()); i++) {
            out.add(new SlotView(VANILLA, i, vanilla.method_5438(i).method_7972()));
        }
        class_1263 storage = svrStorage(player);
        if (storage != null) for (int i = 0; i < storage.method_5439(); i++) {
            out.add(new SlotView(GARNOVEL, i, storage.method_5438(i).method_7972()));
        }
        return out;
    }

    /**
     * An unknown source, a missing inventory or an out-of-range index yields class_1799.field_8037
     * instead of throwing. GARNOVEL bounds use the full size, while VANILLA bounds use the 36-slot
     * cap.
     */
    public static class_1799 get(class_3222 player, SlotRef ref) {
        class_1263 inventory = inventory(player, ref.source());
        int size = inventory == null ? 0
                : ref.source() == GARNOVEL ? inventory.method_5439() : Math.min(MARKET_VANILLA_SIZE, inventory.method_5439());
        return inventory == null || ref.index() < 0 || ref.index() >= size
                ? class_1799.field_8037 : inventory.method_5438(ref.index());
    }

    /**
     * Returns the part split off by method_7971, or field_8037 when the slot is empty or
     * PriceRules.validAmount rejects the amount against the slot's count; inventory cannot be null
     * past the guard because get only returns a non-empty stack when inventory() resolved.
     */
    public static class_1799 take(class_3222 player, SlotRef ref, int amount) {
        class_1799 current = get(player, ref);
        if (current.method_7960() || !PriceRules.validAmount(amount, current.method_7947())) return class_1799.field_8037;
        class_1263 inventory = inventory(player, ref.source());
        class_1799 taken = current.method_7971(amount);
        // A slot drained to zero is reset to the field_8037 stack instead of keeping the emptied
        // stack object.
        if (current.method_7960()) inventory.method_5447(ref.index(), class_1799.field_8037);
        inventory.method_5431();
        player.field_7512.method_7623();
        return taken;
    }

    /**
     * True for the vanilla inventory and, only while svr_inventory is loaded, for the storage or
     * belt objects SvrStorage returns; all comparisons are by identity.
     */
    public static boolean owns(class_3222 player, class_1263 inventory) {
        return inventory != null && (inventory == player.method_31548()
                || (SVR && (inventory == SvrStorage.storage(player)
                || inventory == SvrStorage.belt(player))));
    }

    public static int countItem(class_3222 player, class_1792 item) {
        int count = 0;
        for (class_1263 inventory : ownedInventories(player)) {
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 stack = inventory.method_5438(i);
                if (stack.method_31574(item)) count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Removes up to requested units, extended storage first, and returns how many came out; a
     * negative request counts as zero. Example: requested 10 with 4 in storage and 16 in vanilla
     * takes 4 then 6 and returns 10.
     */
    public static int removeItem(class_3222 player, class_1792 item, int requested) {
        int remaining = Math.max(0, requested);
        for (class_1263 inventory : ownedInventories(player)) {
            for (int i = 0; i < inventory.method_5439() && remaining > 0; i++) {
                class_1799 stack = inventory.method_5438(i);
                if (!stack.method_31574(item)) continue;
                int removed = Math.min(remaining, stack.method_7947());
                stack.method_7934(removed);
                remaining -= removed;
                if (stack.method_7960()) inventory.method_5447(i, class_1799.field_8037);
            }
            // Marked changed even when nothing matched in this inventory.
            inventory.method_5431();
        }
        player.field_7512.method_7623();
        return Math.max(0, requested) - remaining;
    }

    /**
     * Sums only the market view, so units in vanilla slots past 35 are left out, unlike countItem.
     */
    public static int countMarket(class_3222 player, Predicate<class_1799> accepts) {
        int count = 0;
        for (SlotView slot : snapshot(player)) {
            if (accepts.test(slot.stack())) count += slot.stack().method_7947();
        }
        return count;
    }

    /**
     * May return fewer units than requested; the parts already taken are returned and nothing is
     * put back.
     */
    public static List<class_1799> takeMatching(class_3222 player, Predicate<class_1799> accepts,
                                               int requested, SlotRef rarityPreference) {
        List<SlotView> candidates = new ArrayList<>(snapshot(player));
        // The preferred slot sorts first, the rest by ascending rarityIndex; List.sort is stable,
        // so ties keep snapshot order. Example: a preference at storage slot 2 with other
        // candidates of rank 3 and 0 gives the preferred slot, then rank 0, then rank 3.
        candidates.sort(Comparator
                .comparingInt((SlotView slot) -> rarityPreference != null
                        && slot.source() == rarityPreference.source()
                        && slot.index() == rarityPreference.index() ? 0 : 1)
                .thenComparingInt(slot -> ItemClassification.rarityIndex(slot.stack())));
        List<class_1799> taken = new ArrayList<>();
        int remaining = requested;
        for (SlotView candidate : candidates) {
            if (remaining <= 0) break;
            if (!accepts.test(candidate.stack())) continue;
            // The amount is capped by the snapshot count here, and take checks it again against
            // the live stack.
            class_1799 part = take(player, new SlotRef(candidate.source(), candidate.index()),
                    Math.min(remaining, candidate.stack().method_7947()));
            // An empty part, such as when the slot changed or the amount was refused, just skips
            // this slot.
            if (part.method_7960()) continue;
            remaining -= part.method_7947();
            taken.add(part);
        }
        return taken;
    }

    /** Extended inventory first, regular inventory second. Returns any partial remainder. */
    public static class_1799 insert(class_3222 player, class_1799 incoming) {
        // Works on the method_7972 result instead of incoming and returns it as whatever fit
        // nowhere.
        class_1799 remaining = incoming.method_7972();
        if (SVR) remaining = SvrStorage.insert(player, remaining);
        // The vanilla fallback stops at slot 35, the same cap as the market view.
        if (!remaining.method_7960()) insertInto(player.method_31548(), Math.min(MARKET_VANILLA_SIZE, player.method_31548().method_5439()), remaining);
        player.field_7512.method_7623();
        return remaining;
    }

    /**
     * Changes remaining in place. The first pass tops up non-empty slots that method_31577
     * matches, up to the lower of method_7914 and method_5444; the second fills empty slots.
     * Example: 70 units with a limit of 64 and one slot holding 60 gives 4 there, 64 to the first
     * empty slot and 2 to the next.
     */
    private static void insertInto(class_1263 inventory, int limit, class_1799 remaining) {
        for (int i = 0; i < limit && !remaining.method_7960(); i++) {
            class_1799 slot = inventory.method_5438(i);
            if (slot.method_7960() || !class_1799.method_31577(slot, remaining)) continue;
            int stackLimit = Math.min(slot.method_7914(), inventory.method_5444());
            int space = stackLimit - slot.method_7947();
            int moved = Math.min(space, remaining.method_7947());
            // Skips full slots, and also a slot already above the limit, where space would be
            // negative.
            if (moved <= 0) continue;
            slot.method_7933(moved);
            remaining.method_7934(moved);
        }
        for (int i = 0; i < limit && !remaining.method_7960(); i++) {
            if (!inventory.method_5438(i).method_7960()) continue;
            int moved = Math.min(remaining.method_7947(),
                    Math.min(remaining.method_7914(), inventory.method_5444()));
            // Places the method_46651 result of size moved into the empty slot, then shrinks
            // remaining by the same amount.
            inventory.method_5447(i, remaining.method_46651(moved));
            remaining.method_7934(moved);
        }
        inventory.method_5431();
    }

    /**
     * Order matters: storage first, so countItem and removeItem drain extended storage before
     * vanilla.
     */
    private static List<class_1263> ownedInventories(class_3222 player) {
        List<class_1263> inventories = new ArrayList<>(2);
        class_1263 storage = svrStorage(player);
        if (storage != null) inventories.add(storage);
        inventories.add(player.method_31548());
        return inventories;
    }

    private static class_1263 inventory(class_3222 player, int source) {
        if (source == VANILLA) return player.method_31548();
        if (source == GARNOVEL) return svrStorage(player);
        return null;
    }

    /**
     * Null when svr_inventory is absent, which snapshot, inventory and ownedInventories treat as
     * no extra storage.
     */
    private static class_1263 svrStorage(class_3222 player) {
        return SVR ? SvrStorage.storage(player) : null;
    }
}
