/*
 * Server-side marketplace logic that turns client market actions into changes to the persistent
 * MarketState, the player's inventory and their currency balance. handle maps each action string
 * to a method such as list, buy, gift, wish or fulfil, and most of these end by calling open,
 * which rebuilds and sends a full snapshot. Methods that change listings also call publishIndex,
 * so every online player gets fresh average prices. Money moves through CurrencyService: buyers
 * and wishers pay up front, sellers are credited as stored earnings that claim pays out later, and
 * a wish reward is withdrawn when the wish is posted and paid on fulfilment or returned on
 * cancellation. Items meant for offline players are queued as pending items, and onJoin delivers
 * them.
 */
package com.garnovel.trading;

import com.mojang.authlib.GameProfile;
import com.garnovel.trading.network.TradingPayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Only static methods; the private constructor prevents instances.
 */
public final class MarketplaceService {
    /**
     * Upper bound used by validPrice for unit prices and wish rewards: 1_000_000_000_000 passes
     * and 1_000_000_000_001 fails.
     */
    static final long MAX_UNIT_PRICE = 1_000_000_000_000L;

    private MarketplaceService() {
    }

    public static void open(class_3222 player) {
        open(player, "");
    }

    /**
     * Sends one MarketSnapshot to the player. If the client cannot receive that payload, nothing
     * happens, not even the wish refill. Otherwise the player's unfunded wishes are funded from
     * their balance first, so the balance and wish flags in the snapshot already reflect it.
     * giftTarget is passed through, with null turned into an empty string.
     */
    public static void open(class_3222 player, String giftTarget) {
        if (player == null || !ServerPlayNetworking.canSend(player, TradingPayloads.MarketSnapshot.ID)) {
            return;
        }
        MarketState state = MarketState.get(player.method_5682());
        int refunded = refillWishes(player, state);
        if (refunded > 0) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_refilled", refunded)
                    .method_27692(class_124.field_1065), false);
        }
        String self = lower(player.method_7334().getName());
        // A player sees public listings (empty buyer), listings reserved for their name in any
        // letter case, and all of their own listings, including ones reserved for someone else.
        List<TradingPayloads.ListingView> listings = state.listings().stream()
                .filter(listing -> listing.buyer().isEmpty()
                        || listing.buyer().equalsIgnoreCase(self)
                        || listing.owner().equals(player.method_5667()))
                .map(MarketplaceService::view).toList();
        // Every wish is shown to everyone; the item is sent with count 1, and the wanted count
        // travels as a separate field.
        List<TradingPayloads.WishView> wishes = state.wishes().stream()
                .map(wish -> new TradingPayloads.WishView(wish.id(), wish.owner(), wish.ownerName(),
                        wish.item().method_46651(1), wish.item().method_7947(), wish.reward(), wish.createdAt(),
                        wish.minRarity(), wish.maxRarity(), wish.persistent(), wish.funded()))
                .toList();
        // Earnings are only read here, not taken, so they stay stored until claim; the list is
        // reversed for display and totalled with MarketState.total.
        List<MarketState.Entry> notifications = state.earnings(player.method_5667());
        ServerPlayNetworking.send(player, new TradingPayloads.MarketSnapshot(player.method_5667(),
                CurrencyService.balance(player), listings, InventoryBridge.snapshot(player),
                notifications.reversed(), MarketState.total(notifications),
                state.history(player.method_5667()), wishes,
                giftTarget == null ? "" : giftTarget));
    }

    /**
     * Null becomes an empty string; otherwise the value is trimmed and lower-cased with
     * Locale.ROOT, so the result does not depend on the server locale.
     */
    private static String lower(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Dispatches a client action by its string and ignores unknown strings. The same payload
     * fields mean different things per action: value is the unit price for list but the reward for
     * wish, and source/index form a slot for list and gift but the min and max rarity for wish.
     */
    public static void handle(class_3222 player, TradingPayloads.MarketAction action) {
        if (player == null || action == null) {
            return;
        }
        switch (action.action()) {
            case "list" -> list(player, new InventoryBridge.SlotRef(action.source(), action.index()),
                    action.count(),
                    action.value(), action.text());
            case "gift" -> gift(player, new InventoryBridge.SlotRef(action.source(), action.index()),
                    action.count(), action.text());
            case "wish" -> wish(player, action.text(), action.count(), action.value(), action.source(),
                    action.index(), action.flag());
            // A negative source means no preferred slot, so fulfil receives null.
            case "fulfil" -> fulfil(player, action.listingId(),
                    action.source() < 0 ? null
                            : new InventoryBridge.SlotRef(action.source(), action.index()));
            case "unwish" -> unwish(player, action.listingId());
            case "buy" -> buy(player, action.listingId(), action.count());
            // Client-sent cancel and price actions always pass administrative as false, so from
            // here only the owner can use them.
            case "cancel" -> cancel(player, action.listingId(), false);
            case "price" -> updatePrice(player, action.listingId(), action.value(), false);
            case "broadcast" -> broadcast(player, action.listingId());
            case "claim" -> claim(player);
            case "refresh" -> open(player);
            default -> {
            }
        }
    }

    /**
     * Moves count items from the given slot into a new listing at unitPrice each, optionally
     * reserved for buyerName.
     */
    public static void list(class_3222 player, InventoryBridge.SlotRef reference, int count,
                            long unitPrice, String buyerName) {
        // Naming yourself as buyer counts as no reservation, so the listing becomes public.
        String buyer = buyerName == null ? "" : buyerName.trim();
        if (buyer.equalsIgnoreCase(player.method_7334().getName())) {
            buyer = "";
        }
        class_1799 source = InventoryBridge.get(player, reference);
        // Rejects an empty slot, an amount PriceRules does not allow for the stack's count, or a
        // price outside 1..MAX_UNIT_PRICE.
        if (source.method_7960() || !PriceRules.validAmount(count, source.method_7947())
                || !validPrice(unitPrice)) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_listing"), false);
            open(player);
            return;
        }
        // Currency items may not be listed; this exit does not resend the snapshot.
        if (isCurrency(source)) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.cannot_sell_currency"), false);
            return;
        }
        // Items leave the inventory before the state is touched; an empty result means nothing was
        // taken, so the method stops with nothing else changed.
        class_1799 taken = InventoryBridge.take(player, reference, count);
        if (taken.method_7960()) {
            return;
        }
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Listing listing = state.add(player.method_5667(), player.method_7334().getName(),
                taken, unitPrice, ItemClassification.category(taken), buyer);
        // A null listing means the state refused the new entry; the taken items go back to the
        // seller, and whatever does not fit is dropped.
        if (listing == null) {
            returnOrDrop(player, taken);
            player.method_7353(class_2561.method_43471("message.garnovel_trading.market_full"), false);
        } else {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.listed",
                    taken.method_7964(), CurrencyService.format(unitPrice)), false);
            // The reserved player is notified only if online; the lookup uses the trimmed name as
            // typed.
            if (!buyer.isEmpty()) {
                player.method_7353(class_2561.method_43469("message.garnovel_trading.listed_for", buyerName.trim()),
                        false);
                class_3222 targetPlayer = player.method_5682().method_3760().method_14566(buyerName.trim());
                if (targetPlayer != null) {
                    targetPlayer.method_7353(class_2561.method_43469("message.garnovel_trading.listed_for_you",
                            player.method_7334().getName(), taken.method_7964(),
                            class_2561.method_43472("key.garnovel_trading.market")).method_27692(class_124.field_1065),
                            false);
                }
            }
            // The set of listings changed, so all online players get a new price index.
            publishIndex(player.method_5682());
        }
        open(player);
    }

    /**
     * Buys count items from a listing. The order is validate, compute the total, withdraw the
     * money, then take the items; if the state yields no items, the money is deposited back.
     */
    public static void buy(class_3222 buyer, UUID id, int count) {
        MarketState state = MarketState.get(buyer.method_5682());
        MarketState.Listing listing = state.get(id);
        // Fails for an unknown id, your own listing, a disallowed amount, or a listing reserved
        // for another name. Because && binds tighter than ||, the name test applies only when
        // buyer is non-empty.
        if (listing == null || listing.owner().equals(buyer.method_5667())
                || !PriceRules.validAmount(count, listing.item().method_7947())
                || !listing.buyer().isEmpty()
                && !listing.buyer().equalsIgnoreCase(buyer.method_7334().getName())) {
            buyer.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_purchase"), false);
            open(buyer);
            return;
        }
        long total;
        try {
            // The total is computed exactly; a product past Long.MAX_VALUE throws and is reported
            // as an invalid purchase. Example: unit price 250 and count 4 give a total of 1000.
            total = Math.multiplyExact(listing.unitPrice(), count);
        } catch (ArithmeticException exception) {
            buyer.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_purchase"), false);
            return;
        }
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(buyer);
            return;
        }
        // If withdraw fails, nothing has been changed yet, so only the insufficient-funds message
        // is sent.
        if (!CurrencyService.withdraw(buyer, total)) {
            buyer.method_7353(class_2561.method_43469("message.garnovel_trading.insufficient_funds",
                    CurrencyService.format(total)), false);
            return;
        }
        // The listing may have changed since the checks above; an empty stack here means the same
        // total is deposited back to the buyer.
        class_1799 purchased = state.purchase(id, count);
        if (purchased.method_7960()) {
            CurrencyService.deposit(buyer, total);
            open(buyer);
            return;
        }
        // One timestamp is shared by the earning and both history entries.
        long now = System.currentTimeMillis();
        String buyerName = buyer.method_7334().getName();
        // The seller is paid through a stored earning that claim collects later, not by a direct
        // deposit; the sale is also written to both players' histories.
        state.addEarning(listing.owner(),
                new MarketState.Entry("sold", purchased.method_7972(), buyerName, total, now));
        state.record(listing.owner(), new MarketState.Entry("sold", purchased.method_7972(), buyerName, total, now));
        state.record(buyer.method_5667(), new MarketState.Entry("bought", purchased.method_7972(),
                listing.ownerName(), total, now));
        // Only an online seller gets an immediate message; offline sellers hear of waiting
        // earnings in onJoin.
        class_3222 seller = buyer.method_5682().method_3760().method_14602(listing.owner());
        if (seller != null) {
            seller.method_7353(class_2561.method_43469("message.garnovel_trading.sold",
                    purchased.method_7964(), CurrencyService.format(total)), false);
        }
        // Purchased items that the buyer's inventory cannot hold are dropped at the buyer.
        returnOrDrop(buyer, purchased);
        buyer.method_7353(class_2561.method_43469("message.garnovel_trading.purchased",
                purchased.method_7964(), CurrencyService.format(total)), false);
        publishIndex(buyer.method_5682());
        open(buyer);
    }

    /**
     * Removes a listing and gives its items back to the owner. Allowed for the owner, or for
     * another player when administrative is true and method_5687(2) passes. Returns false if the
     * listing is not found or the caller is not allowed.
     */
    public static boolean cancel(class_3222 player, UUID id, boolean administrative) {
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Listing listing = state.get(id);
        if (listing == null || !listing.owner().equals(player.method_5667())
                && !(administrative && player.method_5687(2))) {
            return false;
        }
        // The listing returned by remove is used from here on; an offline owner receives the items
        // as a pending item, which onJoin delivers.
        listing = state.remove(id);
        class_3222 owner = player.method_5682().method_3760().method_14602(listing.owner());
        if (owner != null) {
            returnOrDrop(owner, listing.item());
        } else {
            state.addPendingItem(listing.owner(), listing.item());
        }
        publishIndex(player.method_5682());
        // The snapshot goes to the player who cancelled, who may be an administrator rather than
        // the owner.
        open(player);
        return true;
    }

    /**
     * Changes a listing's unit price, using the same permission rule as cancel. An out-of-range
     * price returns false before any lookup and without a snapshot. After the permission check
     * passes, the snapshot is resent either way, but the index is republished only when the state
     * reports a change.
     */
    public static boolean updatePrice(class_3222 player, UUID id, long newPrice,
                                      boolean administrative) {
        if (!validPrice(newPrice)) {
            return false;
        }
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Listing listing = state.get(id);
        if (listing == null || !listing.owner().equals(player.method_5667())
                && !(administrative && player.method_5687(2))) {
            return false;
        }
        boolean updated = state.updatePrice(id, newPrice);
        if (updated) {
            publishIndex(player.method_5682());
        }
        open(player);
        return updated;
    }

    /**
     * Announces one of the player's own listings to the server. recordBroadcast decides whether
     * the player may broadcast at this time, and a false result stops with the limit message.
     */
    public static void broadcast(class_3222 player, UUID id) {
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Listing listing = state.get(id);
        if (listing == null || !listing.owner().equals(player.method_5667())) {
            return;
        }
        if (!state.recordBroadcast(player.method_5667(), System.currentTimeMillis())) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.broadcast_limit"), false);
            return;
        }
        // Builds "[Market] owner — item xcount @ price" from chained text parts, each with its own
        // formatting.
        class_2561 announcement = class_2561.method_43470("[Market] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(listing.ownerName() + " \u2014 ")
                        .method_27692(class_124.field_1054))
                .method_10852(listing.item().method_7964().method_27661()
                        .method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" x" + listing.item().method_7947() + " @ "
                        + CurrencyService.format(listing.unitPrice()))
                        .method_27692(class_124.field_1068));
        player.method_5682().method_3760().method_43514(announcement, false);
    }

    /**
     * Sells a whole stack from a slot of the player's open screen at the configured quick-sell
     * price. Every check comes before any change: the sync id must match the open handler, the
     * slot index must be within its slot list, the slot's inventory must belong to the player, and
     * the stack must be non-empty and not currency.
     */
    public static void quickSell(class_3222 player, TradingPayloads.QuickSell payload) {
        if (player.field_7512 == null || player.field_7512.field_7763 != payload.syncId()) {
            return;
        }
        if (payload.slotId() < 0 || payload.slotId() >= player.field_7512.field_7761.size()) {
            return;
        }
        class_1735 slot = player.field_7512.method_7611(payload.slotId());
        if (!InventoryBridge.owns(player, slot.field_7871)) {
            return;
        }
        class_1799 source = slot.method_7677();
        if (source.method_7960() || isCurrency(source)) {
            return;
        }
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(player);
            return;
        }
        // Total is the per-unit price times the stack size, and an overflow cancels the sale
        // silently. Example: a price of 3 for 64 items gives 192.
        long price = ItemClassification.quickSellUnitPrice(source);
        long total;
        try {
            total = Math.multiplyExact(price, source.method_7947());
        } catch (ArithmeticException exception) {
            return;
        }
        // The copy keeps the name and count for the message after the slot is emptied; the slot is
        // cleared before the money is deposited.
        class_1799 sold = source.method_7972();
        slot.method_53512(class_1799.field_8037);
        slot.method_7668();
        CurrencyService.deposit(player, total);
        player.method_7353(class_2561.method_43469("message.garnovel_trading.quick_sold",
                sold.method_7964(), sold.method_7947(), CurrencyService.format(total)), true);
        // Pushes the handler's changed contents so the client sees the emptied slot.
        player.field_7512.method_7623();
    }

    /**
     * Pays out the player's stored earnings. While currency is not ready, nothing is taken and the
     * earnings stay stored. A zero total deposits nothing and sends no message, but the snapshot
     * is resent either way.
     */
    public static void claim(class_3222 player) {
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(player);
            return;
        }
        long total = MarketState.total(MarketState.get(player.method_5682())
                .takeEarnings(player.method_5667()));
        if (total > 0L) {
            CurrencyService.deposit(player, total);
            player.method_7353(class_2561.method_43469("message.garnovel_trading.pending_earnings",
                    CurrencyService.format(total)), false);
        }
        open(player);
    }

    /**
     * Gives count items from a slot to another player by name, with no payment. The recipient is
     * looked up among online players first, then by name through method_3793 if that is present.
     * An unknown name, or your own, fails before any item is taken.
     */
    public static void gift(class_3222 player, InventoryBridge.SlotRef reference,
                            int count, String targetName) {
        String safeName = targetName == null ? "" : targetName.trim();
        class_1799 source = InventoryBridge.get(player, reference);
        if (safeName.isEmpty() || source.method_7960()
                || !PriceRules.validAmount(count, source.method_7947())) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_gift"), false);
            return;
        }
        MinecraftServer server = player.method_5682();
        class_3222 onlineRecipient = server.method_3760().method_14566(safeName);
        GameProfile recipient = onlineRecipient != null ? onlineRecipient.method_7334()
                : server.method_3793() == null ? null
                : server.method_3793().method_14515(safeName).orElse(null);
        if (recipient == null) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.unknown_player", safeName), false);
            return;
        }
        if (recipient.getId().equals(player.method_5667())) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_gift"), false);
            return;
        }
        class_1799 taken = InventoryBridge.take(player, reference, count);
        if (taken.method_7960()) {
            return;
        }
        MarketState state = MarketState.get(server);
        long now = System.currentTimeMillis();
        String senderName = player.method_7334().getName();
        // Both histories get an entry with amount 0, whether or not the recipient is online.
        state.record(player.method_5667(),
                new MarketState.Entry("gift_sent", taken.method_7972(),
                        recipient.getName(), 0L, now));
        state.record(recipient.getId(),
                new MarketState.Entry("gift_received", taken.method_7972(),
                        senderName, 0L, now));
        // An online recipient gets the items at once, with any excess dropped; an offline one gets
        // them as a pending item for onJoin.
        if (onlineRecipient != null) {
            returnOrDrop(onlineRecipient, taken.method_7972());
            onlineRecipient.method_7353(class_2561.method_43469("message.garnovel_trading.gift_received",
                    senderName, taken.method_7964(), taken.method_7947())
                    .method_27692(class_124.field_1065), false);
        } else {
            state.addPendingItem(recipient.getId(), taken.method_7972());
        }
        player.method_7353(class_2561.method_43469(onlineRecipient != null
                        ? "message.garnovel_trading.gift_sent"
                        : "message.garnovel_trading.gift_sent_offline",
                taken.method_7964(), taken.method_7947(), recipient.getName()), false);
        // The recipient's name goes back to the sender as giftTarget in the snapshot.
        open(player, safeName);
    }

    /**
     * Posts a wish for count of one item and pays the reward up front. Rarity bounds are clamped
     * to -1 through the highest rarity index and swapped when both are set and reversed. Example
     * with five rarities: min 3 and max 1 become 1 and 3, min 9 becomes 4, and a bound of -1 is
     * never swapped.
     */
    public static void wish(class_3222 player, String rawItem, int count, long reward,
                            int minRarity, int maxRarity, boolean persistent) {
        int maximumRarity = ItemClassification.RARITIES.size() - 1;
        minRarity = Math.max(-1, Math.min(maximumRarity, minRarity));
        maxRarity = Math.max(-1, Math.min(maximumRarity, maxRarity));
        if (minRarity >= 0 && maxRarity >= 0 && minRarity > maxRarity) {
            int previous = minRarity;
            minRarity = maxRarity;
            maxRarity = previous;
        }
        // A null rawItem is parsed as an empty string; the id must parse and exist in the item
        // registry, count must be 1..999, and the reward must pass validPrice.
        class_2960 identifier = class_2960.method_12829(rawItem == null ? "" : rawItem);
        if (identifier == null || !class_7923.field_41178.method_10250(identifier) || count < 1 || count > 999
                || !validPrice(reward)) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_wish"), false);
            return;
        }
        class_1799 item = new class_1799(class_7923.field_41178.method_10223(identifier), count);
        // Currency items cannot be wished for.
        if (item.method_7960() || isCurrency(item)) {
            player.method_7353(class_2561.method_43471("message.garnovel_trading.invalid_wish"), false);
            return;
        }
        MarketState state = MarketState.get(player.method_5682());
        // Each owner may hold at most WISHES_PER_PLAYER wishes, the number the message names.
        if (state.wishCount(player.method_5667()) >= MarketState.WISHES_PER_PLAYER) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_limit", MarketState.WISHES_PER_PLAYER), false);
            return;
        }
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(player);
            return;
        }
        // The reward is withdrawn before the wish is stored, so a failed withdrawal leaves no wish
        // behind.
        if (!CurrencyService.withdraw(player, reward)) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.insufficient_funds",
                    CurrencyService.format(reward)), false);
            return;
        }
        state.addWish(player.method_5667(), player.method_7334().getName(), item, reward, minRarity,
                maxRarity, persistent);
        player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_posted",
                item.method_7964(), count, CurrencyService.format(reward)), false);
        open(player);
    }

    /**
     * Delivers matching items to a wish's owner and pays the reward to the player. Players cannot
     * fulfil their own wishes, and an unfunded wish is refused with a message naming its owner.
     */
    public static void fulfil(class_3222 player, UUID wishId,
                              InventoryBridge.SlotRef preferred) {
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Wish wish = state.wish(wishId);
        if (wish == null || wish.owner().equals(player.method_5667())) {
            open(player);
            return;
        }
        if (!wish.funded()) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_unfunded",
                    wish.ownerName()), false);
            open(player);
            return;
        }
        int needed = wish.item().method_7947();
        // A stack matches when ItemClassification accepts its item and rarity against the wish's
        // item and rarity bounds.
        Predicate<class_1799> matches = stack ->
                ItemClassification.wishAccepts(stack, wish.item().method_7909(),
                        wish.minRarity(), wish.maxRarity());
        // The count is checked before anything is taken, so a shortfall here changes nothing.
        if (InventoryBridge.countMarket(player, matches) < needed) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_not_enough",
                    wish.item().method_7964(), needed), false);
            return;
        }
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(player);
            return;
        }
        // preferred is passed on as given, including null.
        List<class_1799> taken = InventoryBridge.takeMatching(player, matches, needed,
                preferred);
        int received = taken.stream().mapToInt(class_1799::method_7947).sum();
        // takeMatching may still return fewer items than needed; then every taken stack is handed
        // back and nothing is paid.
        if (received < needed) {
            for (class_1799 stack : taken) {
                returnOrDrop(player, stack);
            }
            open(player);
            return;
        }
        // A one-time wish is removed before the payout; a persistent one stays and is funded again
        // below.
        if (!wish.persistent()) {
            state.removeWish(wishId);
        }
        CurrencyService.deposit(player, wish.reward());
        long now = System.currentTimeMillis();
        String fulfiller = player.method_7334().getName();
        // The history preview holds at most one full stack: with needed 100 and a maximum stack
        // size of 64, it records 64.
        class_1799 rewardPreview = wish.item().method_46651(Math.min(needed,
                wish.item().method_7914()));
        state.record(player.method_5667(), new MarketState.Entry("wish_fulfilled", rewardPreview,
                wish.ownerName(), wish.reward(), now));
        state.record(wish.owner(), new MarketState.Entry("wish_received", rewardPreview.method_7972(),
                fulfiller, wish.reward(), now));
        class_3222 owner = player.method_5682().method_3760().method_14602(wish.owner());
        // Each taken stack goes to an online owner's inventory, or is dropped there if it does not
        // fit; for an offline owner it goes into pending items.
        for (class_1799 stack : taken) {
            if (owner != null) {
                returnOrDrop(owner, stack);
            } else {
                state.addPendingItem(wish.owner(), stack);
            }
        }
        if (owner != null) {
            owner.method_7353(class_2561.method_43469("message.garnovel_trading.wish_done_owner",
                    fulfiller, wish.item().method_7964(), needed)
                    .method_27692(class_124.field_1065), false);
        }
        // A persistent wish is funded again from the owner's balance; if that fails it is
        // marked unfunded and the owner is told.
        if (wish.persistent()) {
            // An offline owner is never charged here, so the wish becomes unfunded until
            // refillWishes runs for them on open or join.
            boolean stillFunded = owner != null && CurrencyService.withdraw(owner, wish.reward());
            state.setWishFunded(wishId, stillFunded);
            if (!stillFunded && owner != null) {
                owner.method_7353(class_2561.method_43469("message.garnovel_trading.wish_paused_owner",
                        wish.item().method_7964(),
                        CurrencyService.format(wish.reward())).method_27692(class_124.field_1061), false);
            }
        }
        player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_done",
                wish.item().method_7964(), needed, CurrencyService.format(wish.reward())), false);
        open(player);
    }

    /**
     * Removes a wish and returns its reward. The owner may do this, and so may any player who
     * passes method_5687(2); the refund always goes to the wish owner, not the caller.
     */
    public static void unwish(class_3222 player, UUID wishId) {
        MarketState state = MarketState.get(player.method_5682());
        MarketState.Wish wish = state.wish(wishId);
        if (wish == null || !wish.owner().equals(player.method_5667())
                && !player.method_5687(2)) {
            return;
        }
        if (!CurrencyService.ready()) {
            CurrencyService.reportMissingCurrency(player);
            return;
        }
        // The wish is removed only after the currency check, so while currency is not ready the
        // wish stays untouched.
        state.removeWish(wishId);
        class_3222 owner = player.method_5682().method_3760().method_14602(wish.owner());
        // An unfunded wish holds no reward, so there is nothing to return.
        if (!wish.funded()) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_cancelled",
                    wish.item().method_7964(), CurrencyService.format(0L)), false);
            open(player);
            return;
        }
        // An offline owner's refund is stored as a wish_refund earning and is paid out by a later
        // claim.
        if (owner != null) {
            CurrencyService.deposit(owner, wish.reward());
        } else {
            state.addEarning(wish.owner(), new MarketState.Entry("wish_refund",
                    wish.item().method_46651(1), "", wish.reward(),
                    System.currentTimeMillis()));
        }
        player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_cancelled",
                wish.item().method_7964(), CurrencyService.format(wish.reward())), false);
        open(player);
    }

    /**
     * Runs on join: reports stored earnings without paying them, delivers pending items, funds
     * unfunded wishes from the balance and sends the price index.
     */
    public static void onJoin(class_3222 player) {
        MarketState state = MarketState.get(player.method_5682());
        List<MarketState.Entry> entries = state.earnings(player.method_5667());
        if (!entries.isEmpty()) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.earnings_waiting",
                    entries.size(), CurrencyService.format(MarketState.total(entries)),
                    class_2561.method_43472("key.garnovel_trading.market")).method_27692(class_124.field_1065), false);
        }
        // Each returned parcel goes through returnOrDrop, and the delivery message is sent only
        // when there was at least one.
        List<class_1799> parcels = state.takePendingItems(player.method_5667());
        for (class_1799 parcel : parcels) {
            returnOrDrop(player, parcel);
        }
        if (!parcels.isEmpty()) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.parcels_delivered",
                    parcels.size()).method_27692(class_124.field_1065), false);
        }
        int refunded = refillWishes(player, state);
        if (refunded > 0) {
            player.method_7353(class_2561.method_43469("message.garnovel_trading.wish_refilled", refunded)
                    .method_27692(class_124.field_1065), false);
        }
        sendIndex(player);
    }

    /** Funds the player's unfunded wishes from their balance and returns how many were funded. */
    private static int refillWishes(class_3222 player, MarketState state) {
        if (!CurrencyService.ready()) {
            return 0;
        }
        int refunded = 0;
        // Wishes are visited in state order, and each unfunded wish of this player is funded only
        // if its withdrawal succeeds. With a balance of 100 and two unfunded 60-reward wishes,
        // only the first is funded.
        for (MarketState.Wish wish : state.wishes()) {
            if (!wish.funded() && wish.owner().equals(player.method_5667())
                    && CurrencyService.withdraw(player, wish.reward())) {
                state.setWishFunded(wish.id(), true);
                refunded++;
            }
        }
        return refunded;
    }

    /**
     * Sends a fresh price index to every online player; a null server is ignored.
     */
    public static void publishIndex(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            sendIndex(player);
        }
    }

    /**
     * Players whose client cannot receive PriceIndex are skipped. The averages are copied into a
     * new HashMap so the three quick-sell entries can be added before sending.
     */
    private static void sendIndex(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, TradingPayloads.PriceIndex.ID)) {
            Map<String, Long> index =
                    new HashMap<>(MarketState.get(player.method_5682()).averagePrices());
            // Configured quick-sell prices are sent alongside the market averages.
            index.put("@quick/common", TradingConfig.commonPrice());
            index.put("@quick/rare", TradingConfig.rarePrice());
            index.put("@quick/epic", TradingConfig.epicPrice());
            ServerPlayNetworking.send(player, new TradingPayloads.PriceIndex(index));
        }
    }

    /**
     * Builds the client view of a listing; the category is computed from the item on each call
     * rather than read from the listing.
     */
    private static TradingPayloads.ListingView view(MarketState.Listing listing) {
        return new TradingPayloads.ListingView(listing.id(), listing.owner(), listing.ownerName(),
                listing.item().method_7972(), listing.unitPrice(), ItemClassification.category(listing.item()),
                listing.createdAt(), listing.buyer());
    }

    /**
     * Inserts the stack through InventoryBridge and drops at the player any non-empty remainder
     * that insert returns.
     */
    private static void returnOrDrop(class_3222 player, class_1799 stack) {
        class_1799 remainder = InventoryBridge.insert(player, stack);
        if (!remainder.method_7960()) {
            player.method_7328(remainder, false);
        }
    }

    /**
     * Shared by list, updatePrice and wish; zero and negative values fail.
     */
    private static boolean validPrice(long price) {
        return price > 0L && price <= MAX_UNIT_PRICE;
    }

    /**
     * Compares the stack's registry id as a string with the three configured currency ids; a match
     * with any of them marks the stack as currency.
     */
    private static boolean isCurrency(class_1799 stack) {
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        return id.equals(TradingConfig.bronze().toString()) || id.equals(TradingConfig.silver().toString())
                || id.equals(TradingConfig.gold().toString());
    }
}
