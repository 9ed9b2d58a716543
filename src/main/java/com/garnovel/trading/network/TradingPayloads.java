/*
 * Defines the wire format of the messages the trading mod exchanges. Small request records go from
 * client to server: open market, market and trade actions, quick sell and shop purchases. Snapshot
 * records come back from the server: market, trade, shop view and price averages. Each payload
 * pairs a type ID from id() with a codec. The hand-written codecs use a private write and a static
 * read that must visit fields in the same order with the same string limits, or every later field
 * decodes from the wrong bytes. Every reader clamps list counts into a fixed range before reading
 * elements, and many writers replace nulls and clamp negative longs to zero.
 */
package com.garnovel.trading.network;

import com.garnovel.trading.GarnovelTradingMod;
import com.garnovel.trading.InventoryBridge;
import com.garnovel.trading.MarketState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Non-instantiable holder for the payload records and the entry helpers they share.
 */
public final class TradingPayloads {

    /**
     * Written in place of a null listing ID when a MarketAction is encoded, so a null sent by one
     * side arrives as this UUID and cannot be told apart from it.
     */
    private static final UUID NIL = new UUID(0L, 0L);
    /**
     * Cap on earnings and history entries per list, applied by both writeEntries and readEntries
     * so sender and receiver agree on the count.
     */
    private static final int MAX_ENTRIES = 256;

    private TradingPayloads() {
    }

    /**
     * Carries no fields, so its codec is built from the shared INSTANCE alone and there is nothing
     * to encode.
     */
    public record OpenMarket() implements class_8710 {

        public static final OpenMarket INSTANCE = new OpenMarket();
        public static final class_8710.class_9154<OpenMarket> ID = id("open_market");
        public static final class_9139<class_9129, OpenMarket> CODEC = class_9139.method_56431(INSTANCE);

        /**
         * Returns the ID this payload's codec was registered under, which the networking layer
         * uses to pick the codec; every payload record below does the same.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record MarketAction(String action, UUID listingId, int source, int index, int count, long value, String text,
                               boolean flag) implements class_8710 {

        /**
         * The shorter forms default text to an empty string and flag to false, so callers that
         * need neither can omit them.
         */
        public MarketAction(String action, UUID listingId, int source, int index, int count, long value) {
            this(action, listingId, source, index, count, value, "", false);
        }

        public MarketAction(String action, UUID listingId, int source, int index, int count, long value, String text) {
            this(action, listingId, source, index, count, value, text, false);
        }

        public static final class_8710.class_9154<MarketAction> ID = id("market_action");
        public static final class_9139<class_9129, MarketAction> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), MarketAction::read);

        /**
         * Mirrors write field for field: action with limit 24, listing ID, three ints, value, text
         * with limit 128, then flag.
         */
        private static MarketAction read(class_9129 buf) {
            return new MarketAction(buf.method_10800(24), buf.method_10790(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10792(), buf.method_10800(128), buf.readBoolean());
        }

        /**
         * Null action, text and listingId are replaced before writing, while value is written as
         * is, unlike the clamped longs in the snapshots.
         */
        private void write(class_9129 buf) {
            buf.method_10788(action == null ? "" : action, 24);
            buf.method_10797(listingId == null ? NIL : listingId);
            buf.method_10804(source);
            buf.method_10804(index);
            buf.method_10804(count);
            buf.method_10791(value);
            buf.method_10788(text == null ? "" : text, 128);
            buf.method_52964(flag);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Two ints, written and read through the same field codec in declaration order: syncId, then
     * slotId.
     */
    public record QuickSell(int syncId, int slotId) implements class_8710 {

        public static final class_8710.class_9154<QuickSell> ID = id("quick_sell");
        /**
         * The codec pairs each field codec with its accessor and rebuilds the record through
         * QuickSell::new.
         */
        public static final class_9139<class_9129, QuickSell> CODEC = class_9139.method_56435(
                class_9135.field_48550, QuickSell::syncId, class_9135.field_48550, QuickSell::slotId, QuickSell::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Per-listing data embedded in MarketSnapshot; it has no codec of its own and is written
     * inline in this record's field order.
     */
    public record ListingView(UUID id, UUID owner, String ownerName, class_1799 item, long unitPrice, String category,
                              long createdAt, String buyer) {
    }

    /**
     * Encoded inline by MarketSnapshot in this record's field order, with count, minRarity and
     * maxRarity as ints and persistent and funded as booleans.
     */
    public record WishView(UUID id, UUID owner, String ownerName, class_1799 item, int count, long reward, long createdAt,
                           int minRarity, int maxRarity, boolean persistent, boolean funded) {
    }

    /**
     * Everything the market screen receives in one message, written in this order: viewer ID and
     * balance, listings, inventory slots, earnings and their total, history, wishes, then target.
     */
    public record MarketSnapshot(UUID viewer, long balance, List<ListingView> listings,
                                 List<InventoryBridge.SlotView> inventory, List<MarketState.Entry> earnings,
                                 long earningsTotal, List<MarketState.Entry> history, List<WishView> wishes,
                                 String target) implements class_8710 {

        public static final class_8710.class_9154<MarketSnapshot> ID = id("market_snapshot");
        public static final class_9139<class_9129, MarketSnapshot> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), MarketSnapshot::read);

        private static MarketSnapshot read(class_9129 buf) {
            UUID viewer = buf.method_10790();
            long balance = buf.method_10792();
            // Each list count is forced into 0..cap before its loop. For example, a decoded
            // listing count of -3 becomes 0 and 5000 becomes 2048, so a bad count cannot make the
            // reader allocate or loop without bound.
            int listingCount = Math.min(2048, Math.max(0, buf.method_10816()));
            List<ListingView> listings = new ArrayList<>(listingCount);
            for (int i = 0; i < listingCount; i++) {
                listings.add(new ListingView(buf.method_10790(), buf.method_10790(), buf.method_10800(32),
                        class_1799.field_49268.decode(buf), buf.method_10792(), buf.method_10800(40), buf.method_10792(),
                        buf.method_10800(32)));
            }
            // 198 is the slot cap here and in TradeSnapshot, and the writers cap to the same
            // number.
            int slotCount = Math.min(198, Math.max(0, buf.method_10816()));
            List<InventoryBridge.SlotView> inventory = new ArrayList<>(slotCount);
            for (int i = 0; i < slotCount; i++) {
                inventory.add(new InventoryBridge.SlotView(buf.method_10816(), buf.method_10816(),
                        class_1799.field_49268.decode(buf)));
            }
            // Earnings and history share readEntries, so both are bounded by MAX_ENTRIES.
            List<MarketState.Entry> earnings = readEntries(buf);
            long earningsTotal = buf.method_10792();
            List<MarketState.Entry> history = readEntries(buf);
            int wishCount = Math.min(2048, Math.max(0, buf.method_10816()));
            List<WishView> wishes = new ArrayList<>(wishCount);
            for (int i = 0; i < wishCount; i++) {
                wishes.add(new WishView(buf.method_10790(), buf.method_10790(), buf.method_10800(32),
                        class_1799.field_49268.decode(buf),
                        buf.method_10816(), buf.method_10792(), buf.method_10792(), buf.method_10816(), buf.method_10816(),
                        buf.readBoolean(), buf.readBoolean()));
            }
            // target is read last because write emits it last.
            return new MarketSnapshot(viewer, balance, listings, inventory, earnings, earningsTotal, history, wishes,
                    buf.method_10800(32));
        }

        /**
         * Lists longer than their cap are truncated. With 3000 listings, only the first 2048 are
         * written and the count sent is 2048, matching what read accepts. A null list is sent as
         * count 0.
         */
        private void write(class_9129 buf) {
            buf.method_10797(viewer);
            // Negative balance, prices, rewards and times are sent as 0, so a balance of -50
            // arrives as 0.
            buf.method_10791(Math.max(0L, balance));
            int listingCount = Math.min(2048, listings == null ? 0 : listings.size());
            buf.method_10804(listingCount);
            for (int i = 0; i < listingCount; i++) {
                ListingView listing = listings.get(i);
                buf.method_10797(listing.id());
                buf.method_10797(listing.owner());
                buf.method_10788(listing.ownerName(), 32);
                class_1799.field_49268.encode(buf, listing.item());
                buf.method_10791(Math.max(0L, listing.unitPrice()));
                buf.method_10788(listing.category(), 40);
                buf.method_10791(Math.max(0L, listing.createdAt()));
                // A null buyer is sent as an empty string.
                buf.method_10788(listing.buyer() == null ? "" : listing.buyer(), 32);
            }
            int slotCount = Math.min(198, inventory == null ? 0 : inventory.size());
            buf.method_10804(slotCount);
            for (int i = 0; i < slotCount; i++) {
                InventoryBridge.SlotView slot = inventory.get(i);
                buf.method_10804(slot.source());
                buf.method_10804(slot.index());
                class_1799.field_49268.encode(buf, slot.stack());
            }
            writeEntries(buf, earnings);
            buf.method_10791(Math.max(0L, earningsTotal));
            writeEntries(buf, history);
            int wishCount = Math.min(2048, wishes == null ? 0 : wishes.size());
            buf.method_10804(wishCount);
            for (int i = 0; i < wishCount; i++) {
                WishView wish = wishes.get(i);
                buf.method_10797(wish.id());
                buf.method_10797(wish.owner());
                buf.method_10788(wish.ownerName(), 32);
                class_1799.field_49268.encode(buf, wish.item());
                buf.method_10804(wish.count());
                buf.method_10791(Math.max(0L, wish.reward()));
                buf.method_10791(Math.max(0L, wish.createdAt()));
                buf.method_10804(wish.minRarity());
                buf.method_10804(wish.maxRarity());
                buf.method_52964(wish.persistent());
                buf.method_52964(wish.funded());
            }
            // A null target goes out as an empty string, so the reader never gets null for it.
            buf.method_10788(target == null ? "" : target, 32);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Shared by earnings and history. The count is capped at MAX_ENTRIES, then each entry writes
     * kind (limit 16), item, other (limit 32), amount and time, with the last two clamped at zero.
     */
    private static void writeEntries(class_9129 buf, List<MarketState.Entry> entries) {
        int count = Math.min(MAX_ENTRIES, entries == null ? 0 : entries.size());
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            MarketState.Entry entry = entries.get(i);
            buf.method_10788(entry.kind(), 16);
            class_1799.field_49268.encode(buf, entry.item());
            buf.method_10788(entry.other(), 32);
            buf.method_10791(Math.max(0L, entry.amount()));
            buf.method_10791(Math.max(0L, entry.time()));
        }
    }

    /**
     * Reverse of writeEntries with the same limits and order. A negative count yields an empty
     * list, and a count above MAX_ENTRIES is cut to it.
     */
    private static List<MarketState.Entry> readEntries(class_9129 buf) {
        int count = Math.min(MAX_ENTRIES, Math.max(0, buf.method_10816()));
        List<MarketState.Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new MarketState.Entry(buf.method_10800(16), class_1799.field_49268.decode(buf),
                    buf.method_10800(32), buf.method_10792(), buf.method_10792()));
        }
        return entries;
    }

    /**
     * Maps key strings to long averages; keys use a 128 limit, and negative averages are clamped
     * to 0 on both write and read.
     */
    public record PriceIndex(Map<String, Long> averages) implements class_8710 {

        public static final class_8710.class_9154<PriceIndex> ID = id("price_index");
        public static final class_9139<class_9129, PriceIndex> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), PriceIndex::read);

        private static PriceIndex read(class_9129 buf) {
            // The count is forced into 0..4096 to match the writer's cap. Duplicate keys in the
            // stream keep the last value, since HashMap.put overwrites.
            int count = Math.min(4096, Math.max(0, buf.method_10816()));
            Map<String, Long> map = new HashMap<>();
            for (int i = 0; i < count; i++) {
                map.put(buf.method_10800(128), Math.max(0L, buf.method_10792()));
            }
            return new PriceIndex(map);
        }

        /**
         * Sends at most 4096 pairs in the map's iteration order. With 5000 entries the count
         * written is 4096: the loop writes 4096 pairs and breaks on the 4097th, so the count
         * matches the pairs that follow.
         */
        private void write(class_9129 buf) {
            int count = Math.min(4096, averages == null ? 0 : averages.size());
            buf.method_10804(count);
            // A null map is sent as count 0 with no pairs.
            if (averages == null) {
                return;
            }
            int written = 0;
            for (Map.Entry<String, Long> entry : averages.entrySet()) {
                if (written++ >= count) {
                    break;
                }
                buf.method_10788(entry.getKey(), 128);
                buf.method_10791(Math.max(0L, entry.getValue()));
            }
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Client trade request written as action (limit 20), source, index and value in that order,
     * with value unclamped.
     */
    public record TradeAction(String action, int source, int index, long value) implements class_8710 {

        public static final class_8710.class_9154<TradeAction> ID = id("trade_action");
        public static final class_9139<class_9129, TradeAction> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), TradeAction::read);

        private static TradeAction read(class_9129 buf) {
            return new TradeAction(buf.method_10800(20), buf.method_10816(), buf.method_10816(), buf.method_10792());
        }

        private void write(class_9129 buf) {
            buf.method_10788(action == null ? "" : action, 20);
            buf.method_10804(source);
            buf.method_10804(index);
            buf.method_10791(value);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Full state of one trade in own/their pairs: offers, money amounts, and lock and confirm
     * flags for each side, plus a list of inventory slots.
     */
    public record TradeSnapshot(boolean active, String partnerName, class_1799 ownOffer, class_1799 theirOffer,
                                long ownMoney, long theirMoney, boolean ownLocked, boolean theirLocked,
                                boolean ownConfirmed, boolean theirConfirmed, List<InventoryBridge.SlotView> inventory)
            implements class_8710 {

        public static final class_8710.class_9154<TradeSnapshot> ID = id("trade_snapshot");
        public static final class_9139<class_9129, TradeSnapshot> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), TradeSnapshot::read);

        /**
         * Reads the fixed fields in write's order, then a slot list whose count is clamped into
         * 0..198.
         */
        private static TradeSnapshot read(class_9129 buf) {
            boolean active = buf.readBoolean();
            String partner = buf.method_10800(32);
            class_1799 own = class_1799.field_49268.decode(buf);
            class_1799 theirs = class_1799.field_49268.decode(buf);
            long ownMoney = buf.method_10792();
            long theirMoney = buf.method_10792();
            boolean ownLocked = buf.readBoolean();
            boolean theirLocked = buf.readBoolean();
            boolean ownConfirmed = buf.readBoolean();
            boolean theirConfirmed = buf.readBoolean();
            int count = Math.min(198, Math.max(0, buf.method_10816()));
            List<InventoryBridge.SlotView> slots = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                slots.add(new InventoryBridge.SlotView(buf.method_10816(), buf.method_10816(),
                        class_1799.field_49268.decode(buf)));
            }
            return new TradeSnapshot(active, partner, own, theirs, ownMoney, theirMoney, ownLocked, theirLocked,
                    ownConfirmed, theirConfirmed, slots);
        }

        private void write(class_9129 buf) {
            buf.method_52964(active);
            buf.method_10788(partnerName == null ? "" : partnerName, 32);
            // Null offers are replaced by class_1799.field_8037, so both offer stacks are always
            // encoded and read gets two stacks back.
            class_1799.field_49268.encode(buf, ownOffer == null ? class_1799.field_8037 : ownOffer);
            class_1799.field_49268.encode(buf, theirOffer == null ? class_1799.field_8037 : theirOffer);
            // Negative money amounts go out as 0.
            buf.method_10791(Math.max(0L, ownMoney));
            buf.method_10791(Math.max(0L, theirMoney));
            buf.method_52964(ownLocked);
            buf.method_52964(theirLocked);
            buf.method_52964(ownConfirmed);
            buf.method_52964(theirConfirmed);
            int count = Math.min(198, inventory == null ? 0 : inventory.size());
            buf.method_10804(count);
            for (int i = 0; i < count; i++) {
                InventoryBridge.SlotView slot = inventory.get(i);
                buf.method_10804(slot.source());
                buf.method_10804(slot.index());
                class_1799.field_49268.encode(buf, slot.stack());
            }
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** A single offer within a server shop. */
    public record ShopOffer(class_1799 stack, long price) {
    }

    /** Full shop contents plus the buyer's balance and an optional notice. */
    public record ShopView(String shop, String title, List<ShopOffer> offers, long balance, class_2561 notice)
            implements class_8710 {

        public static final class_8710.class_9154<ShopView> ID = id("shop_view");
        public static final class_9139<class_9129, ShopView> CODEC = class_9139.method_56438(
                (payload, buf) -> payload.write(buf), ShopView::read);

        /**
         * Reads shop (limit 64), title (limit 128), then up to 256 offers as stack followed by
         * price, then balance and notice, mirroring write.
         */
        private static ShopView read(class_9129 buf) {
            String shop = buf.method_10800(64);
            String title = buf.method_10800(128);
            int count = Math.min(256, Math.max(0, buf.method_10816()));
            List<ShopOffer> offers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                offers.add(new ShopOffer(class_1799.field_49268.decode(buf), buf.method_10792()));
            }
            return new ShopView(shop, title, offers, buf.method_10792(), class_8824.field_48540.decode(buf));
        }

        private void write(class_9129 buf) {
            buf.method_10788(shop, 64);
            buf.method_10788(title, 128);
            // Offers beyond 256 are dropped, so 300 offers go out as 256. Prices and the balance
            // are clamped at zero.
            int count = Math.min(256, offers.size());
            buf.method_10804(count);
            for (int i = 0; i < count; i++) {
                class_1799.field_49268.encode(buf, offers.get(i).stack());
                buf.method_10791(Math.max(0L, offers.get(i).price()));
            }
            buf.method_10791(Math.max(0L, balance));
            // notice uses the class_8824.field_48540 codec, the same one read decodes with.
            class_8824.field_48540.encode(buf, notice);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Asks to buy {@code times} units of an offer from a shop. */
    public record ShopBuy(String shop, int offer, int times) implements class_8710 {

        public static final class_8710.class_9154<ShopBuy> ID = id("shop_buy");
        /**
         * Composed from three field codecs paired with accessors in declaration order: shop with
         * 64 as its limit, then offer and times. The record is rebuilt through ShopBuy::new.
         */
        public static final class_9139<class_9129, ShopBuy> CODEC = class_9139.method_56436(
                class_9135.method_56364(64), ShopBuy::shop,
                class_9135.field_48550, ShopBuy::offer,
                class_9135.field_48550, ShopBuy::times,
                ShopBuy::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * All IDs share the garnovel_trading namespace. Each path must be unique, and client and server
     * must register the same set.
     */
    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        // Builds the identifier from MOD_ID and path and wraps it as the type key each record
        // stores in its ID field.
        return new class_8710.class_9154<>(class_2960.method_60655(GarnovelTradingMod.MOD_ID, path));
    }
}
