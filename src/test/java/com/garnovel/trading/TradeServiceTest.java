/*
 * Runs two-player trades through TradeService on a Stage, with Alice holding 5 diamonds, Bob 4
 * emeralds and a trade already open between them. Each test sends trade actions as payloads and
 * checks messages, inventories and balances: an offer moves items out of the inventory at once,
 * lock freezes a side's offer, and the trade completes only after both sides have locked and then
 * confirmed.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.trading.network.TradingPayloads;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_3222;

class TradeServiceTest {
    @TempDir
    Path world;
    private Stage stage;
    private class_3222 alice;
    private class_3222 bob;

    @BeforeEach
    void trade() {
        stage = new Stage(world);
        alice = stage.join("Alice");
        bob = stage.join("Bob");
        Stage.give(alice, "minecraft:diamond", 5);
        Stage.give(bob, "minecraft:emerald", 4);
        assertTrue(TradeService.invite(alice, bob));
        assertTrue(TradeService.accept(bob, alice));
        // Clears the invite messages so each test reads only its own.
        stage.said();
    }

    private static void act(class_3222 player, String action, int index, long value) {
        // The payload takes the action name, a field always 0 here, a slot index and a value.
        TradeService.handle(player, new TradingPayloads.TradeAction(action, 0, index, value));
    }

    private long diamonds(class_3222 player) {
        return InventoryBridge.countItem(player, Stage.stack("minecraft:diamond", 1).method_7909());
    }

    @Test
    void lockNeedsAnItemAndConfirmNeedsBothLocked() {
        act(alice, "lock", 0, 0);
        assertTrue(stage.said().contains("[Alice] Offer an item before locking."));
        // Offering 3 from slot 0 takes them out of Alice's inventory at once.
        act(alice, "offer", 0, 3);
        assertEquals(2, diamonds(alice));
        act(alice, "lock", 0, 0);
        // Once locked, a new offer is ignored, so Alice still holds 2.
        act(alice, "offer", 0, 2);
        assertEquals(2, diamonds(alice));
        act(alice, "confirm", 0, 0);
        assertTrue(stage.said().contains("[Alice] Both sides must lock an item first."));
        // A value of 0 offers the whole slot: all 4 emeralds reach Alice in the end.
        act(bob, "offer", 0, 0);
        act(bob, "lock", 0, 0);
        act(alice, "confirm", 0, 0);
        // One confirm is not enough; the trade waits for the other side.
        assertFalse(stage.said().contains("Trade complete."));
        act(bob, "confirm", 0, 0);
        assertTrue(stage.said().contains("[Bob] Trade complete."));
        assertEquals(3, diamonds(bob));
        assertEquals(4, InventoryBridge.countItem(alice, Stage.stack("minecraft:emerald", 1).method_7909()));
        // The finished trade is gone, so the old invite cannot be accepted again.
        assertFalse(TradeService.accept(bob, alice));
    }

    @Test
    void lockChecksTheMoneyOffered() {
        act(alice, "offer", 0, 1);
        // 5_000_000_000_000c is offered but the message asks for 1_000_000_000_000c, which is
        // 100_000_000 gold, so the amount is capped there.
        act(alice, "money", 0, 5_000_000_000_000L);
        act(alice, "lock", 0, 0);
        assertTrue(stage.said().contains("[Alice] Not enough money: 100000000g 0s 0c needed."));
    }

    @Test
    void failedWithdrawalUnlocksThatSideAndRefundsTheOther() {
        Stage.give(alice, "numismatic-overhaul:silver_coin", 3);
        Stage.give(bob, "numismatic-overhaul:silver_coin", 2);
        act(alice, "offer", 0, 1);
        act(alice, "money", 0, 100);
        act(bob, "offer", 0, 1);
        act(bob, "money", 0, 200);
        act(alice, "lock", 0, 0);
        act(bob, "lock", 0, 0);
        // Bob drops to 100c after locking, below the 200c he offered.
        InventoryBridge.removeItem(bob, Stage.stack("numismatic-overhaul:silver_coin", 1).method_7909(), 1);
        act(alice, "confirm", 0, 0);
        // Alice's 100c is returned when Bob's withdrawal fails, and Bob's side unlocks.
        act(bob, "confirm", 0, 0);
        assertTrue(stage.said().contains("[Bob] Not enough money: 2s 0c needed."));
        assertEquals(300L, CurrencyService.balance(alice));
        assertEquals(100L, CurrencyService.balance(bob));
        // Bob lowers his money to 50c and locks again, and Alice must then confirm again too.
        act(bob, "money", 0, 50);
        act(bob, "lock", 0, 0);
        act(bob, "confirm", 0, 0);
        assertFalse(stage.said().contains("Trade complete."));
        act(alice, "confirm", 0, 0);
        assertTrue(stage.said().contains("[Alice] Trade complete."));
        // Alice pays 100c and gets 50c: 300 - 100 + 50 = 250; Bob ends at 100 - 50 + 100 = 150.
        assertEquals(250L, CurrencyService.balance(alice));
        assertEquals(150L, CurrencyService.balance(bob));
    }

    @Test
    void invitesAndDisconnects() {
        class_3222 carol = stage.join("Carol");
        // Alice is already trading, so Carol can neither invite her nor be accepted by her.
        assertFalse(TradeService.invite(carol, alice));
        assertFalse(TradeService.accept(alice, carol));
        act(alice, "offer", 0, 5);
        assertEquals(0, diamonds(alice));
        // Bob leaving cancels the trade and returns Alice's offered diamonds.
        TradeService.disconnect(bob);
        assertTrue(stage.said().contains("[Alice] Trade cancelled."));
        assertEquals(5, diamonds(alice));
        class_3222 dave = stage.join("Dave");
        assertTrue(TradeService.invite(carol, dave));
        TradeService.deny(dave, carol);
        assertTrue(stage.said().contains("[Carol] Dave declined your trade."));
        // A denied invite is gone and cannot be accepted.
        assertFalse(TradeService.accept(dave, carol));
    }
}
