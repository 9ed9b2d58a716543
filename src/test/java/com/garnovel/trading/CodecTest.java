/*
 * Sends each TradingPayloads record through its own codec and compares what comes back with what
 * went in. Client-to-server actions must come back unchanged, and strings that are too long must
 * throw. Server-to-client views come back with their lists cut to fixed caps, negative money
 * raised to 0 and nulls replaced by empty values. Every test goes through cross(), so every codec
 * is also checked for reading back exactly the bytes it wrote.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnovel.trading.network.TradingPayloads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Every payload through its own codec, and the caps each one keeps. */
class CodecTest {
    /**
     * Encodes into a new buffer and decodes from that same buffer. The assertion that no readable
     * bytes remain catches a decoder that reads fewer bytes than the encoder wrote.
     */
    private static <T> T cross(class_9139<class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    /**
     * Uses i as both the amount and the time, so entries can later be told apart by their amount.
     */
    private static MarketState.Entry entry(int i) {
        return new MarketState.Entry("sold", Stage.stack("minecraft:diamond", 2), "Bob", i, i);
    }

    @Test
    void clientToServerPayloads() {
        UUID id = UUID.randomUUID();
        // Negative ids, a negative price and a large count all come back equal to what was sent,
        // so this payload does not clamp its values.
        TradingPayloads.MarketAction wish = new TradingPayloads.MarketAction("wish", id, -1, 3, 999, -5L, "minecraft:emerald", true);
        assertEquals(wish, cross(TradingPayloads.MarketAction.CODEC, wish));
        // This is the constructor without the boolean, given a null id and null text. The null id
        // decodes as the all-zero UUID and the null text decodes as "".
        TradingPayloads.MarketAction list = cross(TradingPayloads.MarketAction.CODEC, new TradingPayloads.MarketAction("list", null, 0, 1, 2, 3L, null));
        assertEquals(new UUID(0L, 0L), list.listingId());
        assertEquals("", list.text());
        // A 25-character action name makes the round trip throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> cross(TradingPayloads.MarketAction.CODEC, new TradingPayloads.MarketAction("x".repeat(25), id, 0, 0, 0, 0L)));
        assertEquals(new TradingPayloads.QuickSell(-1, 45), cross(TradingPayloads.QuickSell.CODEC, new TradingPayloads.QuickSell(-1, 45)));
        assertEquals(new TradingPayloads.ShopBuy("life", -1, 64), cross(TradingPayloads.ShopBuy.CODEC, new TradingPayloads.ShopBuy("life", -1, 64)));
        // Likewise, a 65-character shop id throws.
        assertThrows(IllegalArgumentException.class, () -> cross(TradingPayloads.ShopBuy.CODEC, new TradingPayloads.ShopBuy("s".repeat(65), 0, 1)));
        // Long.MAX_VALUE survives, so the money field is not written in a narrower type.
        assertEquals(new TradingPayloads.TradeAction("money", 1, 2, Long.MAX_VALUE), cross(TradingPayloads.TradeAction.CODEC, new TradingPayloads.TradeAction("money", 1, 2, Long.MAX_VALUE)));
        // The codec hands back the same singleton, which equals INSTANCE.
        assertEquals(TradingPayloads.OpenMarket.INSTANCE, cross(TradingPayloads.OpenMarket.CODEC, TradingPayloads.OpenMarket.INSTANCE));
    }

    @Test
    void marketSnapshotKeepsOrderAndCaps() {
        UUID viewer = UUID.randomUUID();
        TradingPayloads.ListingView listing = new TradingPayloads.ListingView(UUID.randomUUID(), viewer, "Alice", Stage.stack("minecraft:diamond", 5), -4L, "misc", 7L, null);
        // 3000 listings, 250 inventory slots and 300 earnings are all above the caps asserted
        // below.
        List<TradingPayloads.ListingView> listings = Collections.nCopies(3000, listing);
        List<InventoryBridge.SlotView> slots = Collections.nCopies(250, new InventoryBridge.SlotView(1, 2, Stage.stack("minecraft:stone", 3)));
        List<MarketState.Entry> entries = IntStream.range(0, 300).mapToObj(CodecTest::entry).toList();
        TradingPayloads.WishView wish = new TradingPayloads.WishView(UUID.randomUUID(), viewer, "Alice", Stage.stack("minecraft:emerald", 1), 3, 30L, 9L, -1, 2, true, false);
        TradingPayloads.MarketSnapshot snapshot = cross(TradingPayloads.MarketSnapshot.CODEC,
                new TradingPayloads.MarketSnapshot(viewer, -10L, listings, slots, entries, 99L, entries.subList(0, 2), List.of(wish), "Bob"));
        // Listings are cut from 3000 to 2048, the same figure as the default
        // market.maximum_listings in JobsTest.
        assertEquals(2048, snapshot.listings().size());
        // A unit price of -4 comes back as 0, and the null buyer comes back as "".
        assertEquals(0L, snapshot.listings().get(0).unitPrice());
        assertEquals("", snapshot.listings().get(0).buyer());
        assertEquals(5, snapshot.listings().get(0).item().method_7947());
        // Inventory slots are cut from 250 to 198 and earnings from 300 to 256.
        assertEquals(198, snapshot.inventory().size());
        assertEquals(256, snapshot.earnings().size());
        // Only the amounts are compared. They show the two history entries come back in their
        // original order, 0 then 1.
        assertEquals(entries.subList(0, 2).stream().map(MarketState.Entry::amount).toList(), snapshot.history().stream().map(MarketState.Entry::amount).toList());
        // The snapshot's -10 balance is raised to 0, while the 99 earnings total passes through
        // unchanged.
        assertEquals(0L, snapshot.balance());
        assertEquals(99L, snapshot.earningsTotal());
        assertEquals(30L, snapshot.wishes().get(0).reward());
        // maxRarity 2 and the two booleans (true, false) show the wish fields are not mixed up on
        // decode.
        assertEquals(2, snapshot.wishes().get(0).maxRarity());
        assertTrue(snapshot.wishes().get(0).persistent() && !snapshot.wishes().get(0).funded());
        assertEquals("Bob", snapshot.target());
    }

    @Test
    void serverToClientViews() {
        Map<String, Long> averages = new HashMap<>();
        for (int i = 0; i < 5000; i++) averages.put("minecraft:item_" + i, (long) i);
        // 5000 price averages are cut to 4096.
        assertEquals(4096, cross(TradingPayloads.PriceIndex.CODEC, new TradingPayloads.PriceIndex(averages)).averages().size());
        // A null map decodes as an empty map, and the -3 average below comes back as 0.
        assertEquals(Map.of(), cross(TradingPayloads.PriceIndex.CODEC, new TradingPayloads.PriceIndex(null)).averages());
        assertEquals(0L, cross(TradingPayloads.PriceIndex.CODEC, new TradingPayloads.PriceIndex(Map.of("a", -3L))).averages().get("a"));

        TradingPayloads.TradeSnapshot trade = cross(TradingPayloads.TradeSnapshot.CODEC, new TradingPayloads.TradeSnapshot(true, "Bob", null,
                Stage.stack("minecraft:emerald", 4), -1L, 250L, true, false, false, true,
                Collections.nCopies(200, new InventoryBridge.SlotView(0, 1, class_1799.field_8037))));
        // The null own offer comes back as an empty stack, and the -1 own money comes back as 0.
        assertTrue(trade.ownOffer().method_7960());
        assertEquals(4, trade.theirOffer().method_7947());
        assertEquals(0L, trade.ownMoney());
        assertEquals(250L, trade.theirMoney());
        // The four booleans are sent as true, false, false, true and each must land in its own
        // field.
        assertTrue(trade.ownLocked() && !trade.theirLocked() && !trade.ownConfirmed() && trade.theirConfirmed());
        // The same 198-slot cap applies here as in MarketSnapshot, this time to 200 slots.
        assertEquals(198, trade.inventory().size());

        List<TradingPayloads.ShopOffer> offers = Collections.nCopies(300, new TradingPayloads.ShopOffer(Stage.stack("minecraft:arrow", 64), 200L));
        TradingPayloads.ShopView shop = cross(TradingPayloads.ShopView.CODEC, new TradingPayloads.ShopView("combat", "Combat",
                offers, 12L, class_2561.method_43469("message.garnovel_trading.shop.bought", Stage.stack("minecraft:arrow", 1).method_7964(), 64, "2s 0c")));
        // Shop offers are cut from 300 to 256. Each kept offer still holds its 64-item stack.
        assertEquals(256, shop.offers().size());
        assertEquals(64, shop.offers().get(0).stack().method_7947());
        assertEquals(12L, shop.balance());
        // The translatable notice comes back as a translated string with its three arguments
        // filled in.
        assertEquals("Bought Arrow x64 for 2s 0c.", shop.notice().getString());
    }
}
