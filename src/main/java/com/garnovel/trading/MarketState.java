/*
 * Holds the trading market's server-wide saved data: open listings, per-player earnings and trade
 * history, item stacks owed back to players, broadcast timestamps and wishes. Callers reach the
 * shared instance through get, and the mutating methods call method_80 once a change is accepted.
 * method_75 writes each map under its own key, and fromNbt builds a fresh instance from those
 * keys, skipping records that lack ids or carry unusable values. Listing is a holder whose only
 * changeable field is its price, set through updatePrice.
 */
package com.garnovel.trading;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class MarketState extends class_18 {
    private static final String DATA_NAME = "garnovel_trading_market";
    /**
     * Pairs the no-argument constructor with fromNbt; get passes it together with DATA_NAME.
     */
    private static final class_18.class_8645<MarketState> TYPE = new class_18.class_8645<>(MarketState::new, MarketState::fromNbt, null);

    /**
     * Keyed by listing id; LinkedHashMap keeps insertion order, which is also the order method_75
     * writes listings in.
     */
    private final Map<UUID, Listing> listings = new LinkedHashMap<>();
    /**
     * Per seller, unclaimed sale entries in the order added; takeEarnings removes a player's whole
     * list at once.
     */
    private final Map<UUID, List<Entry>> earnings = new HashMap<>();
    /**
     * Per player, newest entry at index 0, trimmed to HISTORY_LIMIT by record.
     */
    private final Map<UUID, List<Entry>> history = new HashMap<>();
    public static final int HISTORY_LIMIT = 50;
    private final Map<UUID, List<class_1799>> pendingItems = new HashMap<>();
    /**
     * Per player, broadcast times in milliseconds, ascending because recordBroadcast prunes old
     * times and then only appends now.
     */
    private final Map<UUID, List<Long>> broadcastTimes = new HashMap<>();
    private final Map<UUID, Wish> wishes = new LinkedHashMap<>();
    public static final int WISHES_PER_PLAYER = 10;

    /**
     * Always resolves the state through method_30002().method_17983(), so every caller works on
     * the one instance stored under DATA_NAME.
     */
    public static MarketState get(MinecraftServer server) {
        class_26 manager = server.method_30002().method_17983();
        return manager.method_17924(TYPE, DATA_NAME);
    }

    /**
     * Sorts by createdAt descending, so the newest listing comes first; the returned list is a new
     * unmodifiable one, not the map itself.
     */
    public List<Listing> listings() {
        return listings.values().stream()
                .sorted(Comparator.comparingLong(Listing::createdAt).reversed())
                .toList();
    }

    public Listing get(UUID id) {
        return listings.get(id);
    }

    /**
     * Returns null once the listing count across all owners reaches
     * TradingConfig.maximumListings(); otherwise the listing gets a random id and the current
     * time, which listings() sorts on.
     */
    public Listing add(UUID owner, String ownerName, class_1799 stack, long unitPrice, String category, String buyer) {
        if (listings.size() >= TradingConfig.maximumListings()) {
            return null;
        }
        Listing listing = new Listing(UUID.randomUUID(), owner, ownerName, stack.method_7972(), unitPrice, category, System.currentTimeMillis(), buyer);
        listings.put(listing.id(), listing);
        method_80();
        return listing;
    }

    public Listing remove(UUID id) {
        Listing removed = listings.remove(id);
        if (removed != null) {
            method_80();
        }
        return removed;
    }

    /**
     * Rejects unknown ids and prices of zero or below, keeping stored prices positive, the same
     * rule fromNbt applies when loading.
     */
    public boolean updatePrice(UUID id, long price) {
        Listing listing = listings.get(id);
        if (listing == null || price <= 0) {
            return false;
        }
        listing.setUnitPrice(price);
        method_80();
        return true;
    }

    /**
     * count must pass PriceRules.validAmount against the listed stack's method_7947; on failure
     * class_1799.field_8037 comes back and nothing changes. Otherwise the result comes from
     * method_46651(count), method_7934(count) is then applied to the listed stack, and the listing
     * is removed once method_7960 reports true for it.
     */
    public class_1799 purchase(UUID id, int count) {
        Listing listing = listings.get(id);
        if (listing == null || !PriceRules.validAmount(count, listing.item().method_7947())) {
            return class_1799.field_8037;
        }
        class_1799 sold = listing.item().method_46651(count);
        listing.item().method_7934(count);
        if (listing.item().method_7960()) {
            listings.remove(id);
        }
        method_80();
        return sold;
    }

    /**
     * Shared by earnings and history; records converted by fromNbt from the "pending" key carry
     * kind "legacy", class_1799.field_8037 as item, an empty other and time 0.
     */
    public record Entry(String kind, class_1799 item, String other, long amount, long time) {}

    public void addEarning(UUID seller, Entry entry) {
        earnings.computeIfAbsent(seller, ignored -> new ArrayList<>()).add(entry);
        method_80();
    }

    /**
     * Returns the stored list itself when the player has one, otherwise an empty immutable list.
     */
    public List<Entry> earnings(UUID player) {
        return earnings.getOrDefault(player, List.of());
    }

    /**
     * Removes the player's entire earnings list in one step, so a second call right after returns
     * an empty list.
     */
    public List<Entry> takeEarnings(UUID player) {
        List<Entry> taken = earnings.remove(player);
        if (taken != null) {
            method_80();
        }
        return taken == null ? List.of() : taken;
    }

    /**
     * Each partial sum is capped at CurrencyService.MAX_BALANCE, so once the cap is reached, later
     * positive amounts cannot raise it, while a negative amount would lower it again.
     */
    public static long total(List<Entry> entries) {
        long sum = 0;
        for (Entry entry : entries) {
            sum = Math.min(CurrencyService.MAX_BALANCE, sum + entry.amount());
        }
        return sum;
    }

    /**
     * The new entry goes to index 0; with 50 entries stored, adding one makes 51 and the sublist
     * from index 50 onward, the oldest entry, is cleared.
     */
    public void record(UUID player, Entry entry) {
        List<Entry> entries = history.computeIfAbsent(player, ignored -> new ArrayList<>());
        entries.add(0, entry);
        if (entries.size() > HISTORY_LIMIT) {
            entries.subList(HISTORY_LIMIT, entries.size()).clear();
        }
        method_80();
    }

    public List<Entry> history(UUID player) {
        return history.getOrDefault(player, List.of());
    }

    /**
     * Null stacks and stacks for which method_7960 holds are ignored, so any list stored here has
     * at least one element.
     */
    public void addPendingItem(UUID player, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        pendingItems.computeIfAbsent(player, ignored -> new ArrayList<>()).add(stack.method_7972());
        method_80();
    }

    public List<class_1799> takePendingItems(UUID player) {
        List<class_1799> items = pendingItems.remove(player);
        if (items != null) {
            method_80();
        }
        return items == null ? List.of() : items;
    }

    /**
     * Returns false without recording when PriceRules.canBroadcast refuses, given the latest time
     * and how many broadcasts remain in the window.
     */
    public boolean recordBroadcast(UUID player, long now) {
        // 86_400_000 ms is 24 hours, so only broadcasts from the last day are kept and counted.
        long cutoff = now - 86_400_000L;
        List<Long> times = broadcastTimes.computeIfAbsent(player, ignored -> new ArrayList<>());
        times.removeIf(time -> time < cutoff);
        // Times are ascending, so the last element is the most recent; with none left, latest is
        // 0.
        long latest = times.isEmpty() ? 0 : times.get(times.size() - 1);
        if (!PriceRules.canBroadcast(now, latest, times.size())) {
            return false;
        }
        times.add(now);
        method_80();
        return true;
    }

    /**
     * minRarity and maxRarity are -1 when a loaded wish had no value for them.
     */
    public record Wish(UUID id, UUID owner, String ownerName, class_1799 item,
                       long reward, long createdAt, int minRarity, int maxRarity, boolean persistent, boolean funded) {
        /**
         * Builds a new record with every field unchanged except funded.
         */
        public Wish withFunded(boolean value) {
            return new Wish(id, owner, ownerName, item, reward, createdAt, minRarity, maxRarity, persistent, value);
        }
    }

    public List<Wish> wishes() {
        return wishes.values().stream()
                .sorted(Comparator.comparingLong(Wish::createdAt).reversed()).toList();
    }

    public Wish wish(UUID id) {
        return wishes.get(id);
    }

    /**
     * Scans every wish on each call; the count grows with the total number of wishes, not just the
     * owner's.
     */
    public long wishCount(UUID owner) {
        return wishes.values().stream().filter(w -> w.owner().equals(owner)).count();
    }

    /**
     * New wishes always start with funded set to true.
     */
    public Wish addWish(UUID owner, String ownerName, class_1799 item,
                        long reward, int minRarity, int maxRarity, boolean persistent) {
        Wish wish = new Wish(UUID.randomUUID(), owner, ownerName, item.method_7972(),
                reward, System.currentTimeMillis(), minRarity, maxRarity, persistent, true);
        wishes.put(wish.id(), wish);
        method_80();
        return wish;
    }

    /**
     * Writes and calls method_80 only when the flag actually changes; unknown ids are ignored.
     */
    public void setWishFunded(UUID id, boolean funded) {
        Wish wish = wishes.get(id);
        if (wish != null && wish.funded() != funded) {
            wishes.put(id, wish.withFunded(funded));
            method_80();
        }
    }

    public Wish removeWish(UUID id) {
        Wish removed = wishes.remove(id);
        if (removed != null) {
            method_80();
        }
        return removed;
    }

    /**
     * Groups listings by the id string class_7923.field_41178 gives for each stack's method_7909,
     * then averages unit prices per group.
     */
    public Map<String, Long> averagePrices() {
        Map<String, long[]> totals = new HashMap<>();
        for (Listing listing : listings.values()) {
            String id = class_7923.field_41178.method_10221(listing.item().method_7909()).toString();
            long[] total = totals.computeIfAbsent(id, ignored -> new long[2]);
            // Adds unitPrice but caps the sum at Long.MAX_VALUE, since min(MAX - p, total) + p can
            // never exceed MAX.
            total[0] = Math.min(Long.MAX_VALUE - listing.unitPrice(), total[0]) + listing.unitPrice();
            total[1]++;
        }
        Map<String, Long> averages = new HashMap<>();
        // Integer division floors the result: prices 3 and 4 give 7 / 2 = 3.
        totals.forEach((id, value) -> averages.put(id, value[1] == 0 ? 0 : value[0] / value[1]));
        return averages;
    }

    /**
     * Writes listings, earnings, history, pending items, broadcasts and wishes each under its own
     * key, which fromNbt reads back by the same names.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 storedListings = new class_2499();
        for (Listing listing : listings.values()) {
            class_2487 entry = new class_2487();
            entry.method_25927("id", listing.id());
            entry.method_25927("owner", listing.owner());
            entry.method_10582("ownerName", listing.ownerName());
            entry.method_10544("unitPrice", listing.unitPrice());
            entry.method_10582("category", listing.category());
            entry.method_10544("createdAt", listing.createdAt());
            // buyer is left out when empty; on load the Listing constructor turns a null buyer
            // into "".
            if (!listing.buyer().isEmpty()) {
                entry.method_10582("buyer", listing.buyer());
            }
            // The stack is saved through a one-slot class_1277, and fromNbt reads it back into a
            // one-slot class_1277 of the same shape.
            class_1277 inventory = new class_1277(1);
            inventory.method_5447(0, listing.item().method_7972());
            entry.method_10566("item", inventory.method_7660(registries));
            storedListings.add(entry);
        }
        nbt.method_10566("listings", storedListings);
        nbt.method_10566("earnings", writeEntries(earnings, registries));
        nbt.method_10566("history", writeEntries(history, registries));
        class_2499 pendingItemOwners = new class_2499();
        pendingItems.forEach((uuid, items) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("player", uuid);
            // Math.max(1, ...) keeps the class_1277 at one slot or more, even for an empty list.
            class_1277 inventory = new class_1277(Math.max(1, items.size()));
            for (int i = 0; i < items.size(); i++) {
                inventory.method_5447(i, items.get(i).method_7972());
            }
            entry.method_10566("items", inventory.method_7660(registries));
            pendingItemOwners.add(entry);
        });
        nbt.method_10566("pendingItems", pendingItemOwners);
        class_2499 broadcasts = new class_2499();
        broadcastTimes.forEach((uuid, times) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("player", uuid);
            class_2499 storedTimes = new class_2499();
            for (long time : times) {
                // Each time is stored as a class_2503 from method_23251; fromNbt reads the list
                // with element type 4 and casts back to class_2503.
                storedTimes.add(class_2503.method_23251(time));
            }
            entry.method_10566("times", storedTimes);
            broadcasts.add(entry);
        });
        nbt.method_10566("broadcasts", broadcasts);
        class_2499 storedWishes = new class_2499();
        for (Wish wish : wishes.values()) {
            class_2487 entry = new class_2487();
            entry.method_25927("id", wish.id());
            entry.method_25927("owner", wish.owner());
            entry.method_10582("ownerName", wish.ownerName());
            // Only the item's id string and its method_7947 count are written, and fromNbt
            // rebuilds a new stack from these two, so nothing else on the wish's stack is saved.
            entry.method_10582("item", class_7923.field_41178.method_10221(wish.item().method_7909()).toString());
            entry.method_10569("count", wish.item().method_7947());
            entry.method_10544("reward", wish.reward());
            entry.method_10544("createdAt", wish.createdAt());
            entry.method_10569("minRarity", wish.minRarity());
            entry.method_10569("maxRarity", wish.maxRarity());
            entry.method_10556("persistent", wish.persistent());
            entry.method_10556("funded", wish.funded());
            storedWishes.add(entry);
        }
        nbt.method_10566("wishes", storedWishes);
        return nbt;
    }

    /**
     * Rebuilds a state from saved data, skipping records that lack ids, have no usable item or
     * carry a non-positive price.
     */
    private static MarketState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        MarketState state = new MarketState();
        class_2499 listings = nbt.method_10554("listings", 10);
        for (int i = 0; i < listings.size(); i++) {
            class_2487 entry = listings.method_10602(i);
            // A listing needs both ids and an item list (type 9); without them it is dropped
            // rather than loaded with holes.
            if (!entry.method_25928("id") || !entry.method_25928("owner") || !entry.method_10573("item", 9)) {
                continue;
            }
            class_1277 inventory = new class_1277(1);
            inventory.method_7659(entry.method_10554("item", 10), registries);
            class_1799 stack = inventory.method_5438(0);
            long price = entry.method_10537("unitPrice");
            if (stack.method_7960() || price <= 0) {
                continue;
            }
            UUID id = entry.method_25926("id");
            state.listings.put(id, new Listing(id, entry.method_25926("owner"), entry.method_10558("ownerName"), stack.method_7972(), price, entry.method_10558("category"), entry.method_10537("createdAt"), entry.method_10558("buyer")));
        }
        // Earnings must be loaded before the "pending" key: readEntries replaces a player's list
        // with put, which would discard legacy entries added earlier.
        readEntries(nbt.method_10554("earnings", 10), state.earnings, registries);
        readEntries(nbt.method_10554("history", 10), state.history, registries);
        // method_75 never writes "pending"; positive amounts found under it are added to the front
        // of the player's earnings as "legacy" entries.
        class_2499 pending = nbt.method_10554("pending", 10);
        for (int i = 0; i < pending.size(); i++) {
            class_2487 entry = pending.method_10602(i);
            if (!entry.method_25928("player") || entry.method_10537("amount") <= 0) {
                continue;
            }
            state.earnings.computeIfAbsent(entry.method_25926("player"), ignored -> new ArrayList<>())
                    .add(0, new Entry("legacy", class_1799.field_8037, "", entry.method_10537("amount"), 0));
        }
        class_2499 pendingItemOwners = nbt.method_10554("pendingItems", 10);
        for (int i = 0; i < pendingItemOwners.size(); i++) {
            class_2487 entry = pendingItemOwners.method_10602(i);
            if (!entry.method_25928("player") || !entry.method_10573("items", 9)) {
                continue;
            }
            class_2499 storedItems = entry.method_10554("items", 10);
            class_1277 inventory = new class_1277(Math.max(1, storedItems.size()));
            inventory.method_7659(storedItems, registries);
            List<class_1799> items = new ArrayList<>();
            // Empty slots are skipped, and a player whose slots are all empty gets no pending
            // entry at all.
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (!inventory.method_5438(slot).method_7960()) {
                    items.add(inventory.method_5438(slot).method_7972());
                }
            }
            if (!items.isEmpty()) {
                state.pendingItems.put(entry.method_25926("player"), items);
            }
        }
        class_2499 storedWishes = nbt.method_10554("wishes", 10);
        for (int i = 0; i < storedWishes.size(); i++) {
            class_2487 entry = storedWishes.method_10602(i);
            class_2960 itemId = class_2960.method_12829(entry.method_10558("item"));
            // Wishes whose item id cannot be parsed (method_12829 gives null) or is unknown to
            // class_7923.field_41178 are dropped.
            if (!entry.method_25928("id") || !entry.method_25928("owner") || itemId == null
                    || !class_7923.field_41178.method_10250(itemId)) {
                continue;
            }
            UUID id = entry.method_25926("id");
            state.wishes.put(id, new Wish(id, entry.method_25926("owner"),
                    entry.method_10558("ownerName"),
                    new class_1799(class_7923.field_41178.method_10223(itemId),
                            Math.max(1, entry.method_10550("count"))),
                    entry.method_10537("reward"), entry.method_10537("createdAt"),
                    entry.method_10545("minRarity") ? entry.method_10550("minRarity") : -1,
                    entry.method_10545("maxRarity") ? entry.method_10550("maxRarity") : -1,
                    entry.method_10577("persistent"),
                    // a missing flag counts as funded
                    !entry.method_10545("funded") || entry.method_10577("funded")));
        }
        class_2499 broadcasts = nbt.method_10554("broadcasts", 10);
        for (int i = 0; i < broadcasts.size(); i++) {
            class_2487 entry = broadcasts.method_10602(i);
            if (!entry.method_25928("player")) {
                continue;
            }
            class_2499 storedTimes = entry.method_10554("times", 4);
            List<Long> times = new ArrayList<>();
            for (int j = 0; j < storedTimes.size(); j++) {
                times.add(((class_2503) storedTimes.method_10534(j)).method_10699());
            }
            state.broadcastTimes.put(entry.method_25926("player"), times);
        }
        return state;
    }

    /**
     * Writes one compound per player holding its UUID and an entry list; readEntries expects
     * exactly this shape.
     */
    private static class_2499 writeEntries(Map<UUID, List<Entry>> source, class_7225.class_7874 registries) {
        class_2499 owners = new class_2499();
        source.forEach((uuid, entries) -> {
            class_2499 stored = new class_2499();
            for (Entry entry : entries) {
                class_2487 tag = new class_2487();
                tag.method_10582("kind", entry.kind());
                tag.method_10582("other", entry.other());
                tag.method_10544("amount", entry.amount());
                tag.method_10544("time", entry.time());
                // The item is omitted when empty; readEntries then falls back to
                // class_1799.field_8037.
                if (!entry.item().method_7960()) {
                    tag.method_10566("item", entry.item().method_57358(registries));
                }
                stored.add(tag);
            }
            class_2487 owner = new class_2487();
            owner.method_25927("player", uuid);
            owner.method_10566("entries", stored);
            owners.add(owner);
        });
        return owners;
    }

    private static void readEntries(class_2499 owners, Map<UUID, List<Entry>> target, class_7225.class_7874 registries) {
        for (int i = 0; i < owners.size(); i++) {
            class_2487 owner = owners.method_10602(i);
            if (!owner.method_25928("player")) {
                continue;
            }
            class_2499 stored = owner.method_10554("entries", 10);
            List<Entry> entries = new ArrayList<>();
            for (int j = 0; j < stored.size(); j++) {
                class_2487 tag = stored.method_10602(j);
                class_1799 item = tag.method_10545("item")
                        ? class_1799.method_57360(registries, tag.method_10580("item")).orElse(class_1799.field_8037) : class_1799.field_8037;
                entries.add(new Entry(tag.method_10558("kind"), item, tag.method_10558("other"),
                        tag.method_10537("amount"), tag.method_10537("time")));
            }
            // Players with no readable entries get no key, matching how earnings() and history()
            // already treat unknown players.
            if (!entries.isEmpty()) {
                target.put(owner.method_25926("player"), entries);
            }
        }
    }

    /**
     * Fields are final except unitPrice; item is the stack purchase reduces in place.
     */
    public static final class Listing {
        private final UUID id;
        private final UUID owner;
        private final String ownerName;
        private final class_1799 item;
        private long unitPrice;
        private final String category;
        private final long createdAt;
        private final String buyer;

        private Listing(UUID id, UUID owner, String ownerName, class_1799 item, long unitPrice, String category, long createdAt, String buyer) {
            this.id = id;
            this.owner = owner;
            // Null ownerName and buyer become "", and a null or blank category becomes "misc", so
            // callers never see null for these three.
            this.ownerName = ownerName == null ? "" : ownerName;
            this.item = item;
            this.unitPrice = unitPrice;
            this.category = category == null || category.isBlank() ? "misc" : category;
            this.createdAt = createdAt;
            this.buyer = buyer == null ? "" : buyer;
        }

        public UUID id() { return id; }
        public UUID owner() { return owner; }
        public String ownerName() { return ownerName; }
        public class_1799 item() { return item; }
        public long unitPrice() { return unitPrice; }
        public String category() { return category; }
        public long createdAt() { return createdAt; }
        public String buyer() { return buyer; }

        /**
         * Private, so within this class only updatePrice calls it, after checking that the price
         * is positive.
         */
        private void setUnitPrice(long unitPrice) {
            this.unitPrice = unitPrice;
        }
    }
}
