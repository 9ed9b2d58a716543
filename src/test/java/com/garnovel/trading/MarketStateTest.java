/*
 * Checks MarketState directly: saving and loading, conversion of old saved data, the 50-entry
 * history cap, capped money totals, the broadcast limits and partial purchases. fresh() builds a
 * new Stage on the same world folder, so when called after a save it returns state loaded from
 * disk rather than the object already in memory. Entries all carry two diamonds and Bob as the
 * other party, and differ only in kind, amount and time.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;

class MarketStateTest {
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();

    @TempDir
    Path world;

    private MarketState fresh() {
        return MarketState.get(new Stage(world).server);
    }

    private static MarketState.Entry entry(String kind, long amount, long time) {
        return new MarketState.Entry(kind, Stage.stack("minecraft:diamond", 2), "Bob", amount, time);
    }

    @Test
    void everythingSurvivesSaveAndLoad() {
        Stage stage = new Stage(world);
        MarketState state = MarketState.get(stage.server);
        // One listing has a named buyer and a category. The other has an empty category and a null
        // buyer, so both forms are saved.
        MarketState.Listing listing = state.add(ALICE, "Alice", Stage.stack("minecraft:iron_sword", 1), 70L, "equipment/melee", "Bob");
        state.add(BOB, "Bob", Stage.stack("minecraft:stone", 3), 5L, "", null);
        state.addEarning(ALICE, entry("sold", 70L, 11L));
        state.record(ALICE, entry("sold", 70L, 11L));
        state.addPendingItem(BOB, Stage.stack("minecraft:emerald", 4));
        assertTrue(state.recordBroadcast(ALICE, 1_000_000L));
        MarketState.Wish wish = state.addWish(BOB, "Bob", Stage.stack("minecraft:emerald", 3), 30L, 1, 4, true);
        state.setWishFunded(wish.id(), false);
        // The world data is written to disk here, which lets fresh() below read it back.
        stage.server.method_30002().method_17983().method_125();

        MarketState loaded = fresh();
        assertEquals(2, loaded.listings().size());
        MarketState.Listing back = loaded.get(listing.id());
        assertEquals("Bob", back.buyer());
        assertEquals(70L, back.unitPrice());
        assertEquals("equipment/melee", back.category());
        // The empty category comes back as "misc".
        assertEquals("misc", loaded.listings().stream().filter(l -> l.owner().equals(BOB)).findFirst().orElseThrow().category());
        assertEquals(70L, MarketState.total(loaded.earnings(ALICE)));
        assertEquals("Bob", loaded.history(ALICE).get(0).other());
        // Bob's pending emerald stack of 4 comes back as a parcel.
        assertEquals(4, loaded.takePendingItems(BOB).get(0).method_7947());
        // 1,060,000 is 60 s after the saved broadcast at 1,000,000, less than the two-minute gap,
        // so the broadcast time was saved.
        assertFalse(loaded.recordBroadcast(ALICE, 1_060_000L));
        MarketState.Wish wishBack = loaded.wish(wish.id());
        assertEquals(3, wishBack.item().method_7947());
        assertEquals(4, wishBack.maxRarity());
        assertTrue(wishBack.persistent() && !wishBack.funded());
    }

    @Test
    void legacyPendingAmountsBecomeEarnings() throws Exception {
        // Builds an old-style file by hand: a root "data" tag holding a "pending" list of player
        // and amount pairs.
        class_2487 entry = new class_2487();
        entry.method_25927("player", ALICE);
        entry.method_10544("amount", 250L);
        class_2487 skipped = new class_2487();
        skipped.method_25927("player", BOB);
        skipped.method_10544("amount", 0L);
        class_2499 pending = new class_2499();
        pending.add(entry);
        pending.add(skipped);
        class_2487 data = new class_2487();
        data.method_10566("pending", pending);
        class_2487 root = new class_2487();
        root.method_10566("data", data);
        Files.createDirectories(world.resolve("data"));
        try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(world.resolve("data/garnovel_trading_market.dat")))) {
            class_2507.method_10628(root, output);
        }
        MarketState state = fresh();
        // Alice's 250 becomes one earning of kind "legacy". Bob's 0 is dropped, so he has no
        // earnings.
        assertEquals("legacy", state.earnings(ALICE).get(0).kind());
        assertEquals(250L, MarketState.total(state.earnings(ALICE)));
        assertTrue(state.earnings(BOB).isEmpty());
    }

    @Test
    void historyKeepsTheNewestFifty() {
        MarketState state = fresh();
        // Amounts 0 to 50 are recorded in order. The list is newest first, so it runs from 50 down
        // to 1, and the oldest, 0, is dropped.
        for (int i = 0; i < 51; i++) state.record(ALICE, entry("bought", i, i));
        List<MarketState.Entry> history = state.history(ALICE);
        assertEquals(50, history.size());
        assertEquals(50L, history.get(0).amount());
        assertEquals(1L, history.get(49).amount());
    }

    @Test
    void totalIsCapped() {
        // 6e18 + 3.1e18 = 9.1e18 fits in a long but is cut to 9e18. Small sums such as 2 + 3 = 5
        // add normally.
        assertEquals(9_000_000_000_000_000L, MarketState.total(List.of(entry("sold", 6_000_000_000_000_000L, 0), entry("sold", 3_100_000_000_000_000L, 0))));
        assertEquals(5L, MarketState.total(List.of(entry("sold", 2L, 0), entry("sold", 3L, 0))));
    }

    @Test
    void broadcastsAreThreeADayTwoMinutesApart() {
        MarketState state = fresh();
        // Times are in milliseconds, and one day is 86,400,000 ms.
        long day = 86_400_000L;
        assertTrue(state.recordBroadcast(ALICE, day));
        // 119,999 ms is just under the 120,000 ms gap, so that broadcast is refused. At exactly
        // 120,000 it is allowed.
        assertFalse(state.recordBroadcast(ALICE, day + 119_999L));
        assertTrue(state.recordBroadcast(ALICE, day + 120_000L));
        assertTrue(state.recordBroadcast(ALICE, day + 240_000L));
        // The fourth broadcast in the same day is refused even though the gap has passed. Bob's
        // count is kept separately.
        assertFalse(state.recordBroadcast(ALICE, day + 600_000L));
        assertTrue(state.recordBroadcast(BOB, day + 600_000L));
        // 2 × day + 1 falls in the next day, so Alice may broadcast again.
        assertTrue(state.recordBroadcast(ALICE, 2 * day + 1L));
    }

    @Test
    void purchaseSplitsAndRemovesEmptyListings() {
        MarketState state = fresh();
        MarketState.Listing listing = state.add(ALICE, "Alice", Stage.stack("minecraft:diamond", 5), 50L, "misc", "");
        // Asking for 6 of 5 takes nothing and returns an empty stack.
        assertTrue(state.purchase(listing.id(), 6).method_7960());
        assertEquals(2, state.purchase(listing.id(), 2).method_7947());
        assertEquals(3, state.get(listing.id()).item().method_7947());
        // Buying the last 3 removes the listing, and a price update on its id then returns false.
        assertEquals(3, state.purchase(listing.id(), 3).method_7947());
        assertNull(state.get(listing.id()));
        assertFalse(state.updatePrice(listing.id(), 10L));
    }
}
