/*
 * Calls MarketplaceService directly on a fresh Stage per test, with Alice and Bob joined, and
 * checks both the stored MarketState and the messages the players were sent. Listings, reserved
 * sales, wishes with their escrow, and a fulfil that must be rolled back are each driven to a
 * refusal or a worked outcome. Coins count as 1 silver = 100c and 1 gold = 10_000c, so balances
 * are checked in copper. Stage.said clears what it returns, so each contains check sees only what
 * came after the previous one.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** The refusals and error paths that the market's jobs rest on. */
class MarketplaceServiceTest {
    /**
     * Slot 0 of the vanilla inventory, where the first stack given to an empty inventory is
     * expected to land, so listings take from the items given in each test.
     */
    private static final InventoryBridge.SlotRef FIRST = new InventoryBridge.SlotRef(InventoryBridge.VANILLA, 0);
    /**
     * The value InventoryBridge.countItem compares against, taken from a one-emerald stack.
     */
    private static final class_1792 EMERALD = Stage.stack("minecraft:emerald", 1).method_7909();

    /**
     * A new directory per test, so each Stage starts from its own world.
     */
    @TempDir
    Path world;
    private Stage stage;
    private class_3222 alice;
    private class_3222 bob;

    @BeforeEach
    void players() {
        stage = new Stage(world);
        alice = stage.join("Alice");
        bob = stage.join("Bob");
    }

    /**
     * Fetched on every call so each assertion sees the state left by the latest service call.
     */
    private MarketState state() {
        return MarketState.get(stage.server);
    }

    @Test
    void listingsRefuseBadPricesCurrencyAndTheirOwner() {
        Stage.give(alice, "minecraft:diamond", 5);
        MarketplaceService.list(alice, FIRST, 2, 0L, "");
        MarketplaceService.list(alice, FIRST, 2, 1_000_000_000_001L, "");
        MarketplaceService.list(alice, FIRST, 6, 10L, "");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence: price 0, a price above 1_000_000_000_000, and 6 out of 5 diamonds each give
        // one refusal.
        assertEquals(3, stage.said().split("That listing is not valid.", -1).length - 1);
        MarketplaceService.list(alice, FIRST, 2, 10L, "alice");
        MarketState.Listing listing = state().listings().get(0);
        // Reserving for "alice", the seller's own name in another case, leaves the listing
        // unreserved.
        assertEquals("", listing.buyer());
        // Even unreserved, the seller cannot buy her own listing.
        MarketplaceService.buy(alice, listing.id(), 1);
        assertTrue(stage.said().contains("[Alice] That purchase is not valid."));
        Stage.give(bob, "numismatic-overhaul:gold_coin", 1);
        MarketplaceService.list(bob, FIRST, 1, 10L, "");
        assertTrue(stage.said().contains("[Bob] Currency items cannot be listed."));
        // Only the listing reserved for alice was stored; the three bad ones and Bob's coin were
        // refused.
        assertEquals(1, state().listings().size());
    }

    @Test
    void aReservedListingSellsOnlyToItsBuyer() {
        Stage.give(alice, "minecraft:diamond", 5);
        // Reserved for a player who has not joined yet, at 10c per item.
        MarketplaceService.list(alice, FIRST, 5, 10L, "Carol");
        MarketState.Listing listing = state().listings().get(0);
        Stage.give(bob, "numismatic-overhaul:silver_coin", 5);
        MarketplaceService.buy(bob, listing.id(), 1);
        assertTrue(stage.said().contains("[Bob] That purchase is not valid."));
        // Joined in lower case, so the reservation for Carol matches the name ignoring case.
        class_3222 carol = stage.join("carol");
        Stage.give(carol, "numismatic-overhaul:silver_coin", 5);
        MarketplaceService.buy(carol, listing.id(), 5);
        // 5 items at 10c each make 50c, which is credited to Alice's earnings.
        assertTrue(stage.said().contains("[carol] Bought Diamond for 50c."));
        assertEquals(50L, MarketState.total(state().earnings(alice.method_5667())));
    }

    @Test
    void wishesAreLimitedAndTheirRarityBoundsClamped() {
        Stage.give(alice, "numismatic-overhaul:gold_coin", 1);
        // Bounds of 20 and 1 come back as 1 and 9: the out-of-range 20 becomes 9 and the smaller
        // bound becomes the minimum.
        MarketplaceService.wish(alice, "minecraft:emerald", 3, 10L, 20, 1, false);
        MarketState.Wish wish = state().wishes().get(0);
        assertEquals(1, wish.minRarity());
        assertEquals(9, wish.maxRarity());
        MarketplaceService.wish(alice, "minecraft:emerald", 1, 10L, -5, 3, false);
        // A negative lower bound is stored as -1, which means no lower bound.
        assertEquals(-1, state().wishes().stream().filter(w -> w.maxRarity() == 3).findFirst().orElseThrow().minRarity());
        // A wish for a currency item and one for 1000 items are both refused, and neither is
        // charged.
        MarketplaceService.wish(alice, "numismatic-overhaul:gold_coin", 1, 10L, -1, -1, false);
        MarketplaceService.wish(alice, "minecraft:emerald", 1000, 10L, -1, -1, false);
        assertTrue(stage.said().contains("[Alice] That wish is not valid."));
        // Two wishes already exist, so eight more reach the limit of ten.
        for (int i = 0; i < 8; i++) MarketplaceService.wish(alice, "minecraft:stone", 1, 10L, -1, -1, false);
        // Empties the messages so the next check sees only the eleventh attempt.
        stage.said();
        MarketplaceService.wish(alice, "minecraft:stone", 1, 10L, -1, -1, false);
        assertTrue(stage.said().contains("[Alice] You can have at most 10 wishes."));
        // A wish's price is its total, not per item: ten accepted wishes at 10c each hold 100c of
        // the 10_000c gold coin.
        assertEquals(10_000L - 100L, CurrencyService.balance(alice));
    }

    @Test
    void aPersistentWishIsFundedAgainOrPaused() {
        Stage.give(alice, "numismatic-overhaul:silver_coin", 1);
        // Escrows 60c of Alice's 100c for two emeralds, leaving her 40c.
        MarketplaceService.wish(alice, "minecraft:emerald", 2, 60L, -1, -1, true);
        MarketState.Wish wish = state().wishes().get(0);
        Stage.give(bob, "minecraft:emerald", 4);
        // Bob is paid 60c and Alice gets two emeralds; funding the persistent wish again would
        // need 60c she lacks, so it pauses.
        MarketplaceService.fulfil(bob, wish.id(), null);
        assertTrue(stage.said().contains("[Alice] Your wish for Emerald is paused: 60c needed to fund it again."));
        assertEquals(60L, CurrencyService.balance(bob));
        // A paused wish refuses fulfilment.
        MarketplaceService.fulfil(bob, wish.id(), null);
        assertTrue(stage.said().contains("[Bob] Alice's wish is not funded right now."));
        // Two more silver bring Alice to 240c; onJoin funds the paused wish again, leaving 180c.
        Stage.give(alice, "numismatic-overhaul:silver_coin", 2);
        MarketplaceService.onJoin(alice);
        assertTrue(stage.said().contains("[Alice] 1 wishes funded again."));
        // Paying out again leaves Alice 120c, enough to fund the wish once more, so it stays
        // funded.
        MarketplaceService.fulfil(bob, wish.id(), null);
        assertTrue(state().wish(wish.id()).funded());
        assertEquals(4, InventoryBridge.countItem(alice, EMERALD));
        assertEquals(120L, CurrencyService.balance(bob));
        // Bob has given all four emeralds, so this fulfil fails on his inventory.
        MarketplaceService.fulfil(bob, wish.id(), null);
        assertTrue(stage.said().contains("[Bob] You need 2 matching Emerald."));
    }

    @Test
    void cancellingAWishRefundsItsOwner() {
        Stage.give(alice, "numismatic-overhaul:silver_coin", 1);
        MarketplaceService.wish(alice, "minecraft:emerald", 2, 60L, -1, -1, false);
        MarketState.Wish wish = state().wishes().get(0);
        // Only the owner can cancel; Bob's attempt leaves the wish in place.
        MarketplaceService.unwish(bob, wish.id());
        assertNotNull(state().wish(wish.id()));
        MarketplaceService.unwish(alice, wish.id());
        assertTrue(stage.said().contains("[Alice] Wish for Emerald cancelled, 60c refunded."));
        // The 60c escrow returns, restoring the 100c of the silver coin.
        assertEquals(100L, CurrencyService.balance(alice));
    }

    @Test
    void aShortFulfilIsUndone() {
        Stage.give(alice, "numismatic-overhaul:silver_coin", 1);
        MarketplaceService.wish(alice, "minecraft:emerald", 5, 60L, -1, -1, false);
        MarketState.Wish wish = state().wishes().get(0);
        // One stack in two slots counts twice, but can be taken only once.
        class_1799 shared = Stage.stack("minecraft:emerald", 3);
        // Both slots hold the same stack object, so the inventory counts 6 emeralds while only 3
        // exist.
        bob.method_31548().method_5447(0, shared);
        bob.method_31548().method_5447(1, shared);
        // Fulfil sees 6 of the 5 needed but can take fewer than 5, so it must put back what it
        // took and pay nothing.
        MarketplaceService.fulfil(bob, wish.id(), null);
        assertEquals(3, InventoryBridge.countItem(bob, EMERALD));
        assertEquals(0, InventoryBridge.countItem(alice, EMERALD));
        assertNotNull(state().wish(wish.id()));
        // Bob started with no coins, so 0 shows he was not paid.
        assertEquals(0L, CurrencyService.balance(bob));
    }
}
