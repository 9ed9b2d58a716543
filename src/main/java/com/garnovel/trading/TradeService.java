/*
 * Runs two-player trades on the server: an invite recorded for the target, an acceptance that
 * opens a shared session, then client actions that set each side's item and money, lock the offer
 * and confirm it, ending in an exchange or a cancellation. INVITES maps each invited player's UUID
 * to the inviter's UUID, and SESSIONS maps both participants' UUIDs to the same Session, so these
 * two maps hold all the shared state. Actions arrive through handle, and each change to an offer
 * pushes a fresh snapshot payload to both online players. The exchange runs only after both offers
 * are locked with items and both sides have confirmed. Completion and cancellation, including
 * cancellation on disconnect, clear both session keys and send a closed snapshot.
 */
package com.garnovel.trading;

import com.garnovel.trading.network.TradingPayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TradeService {
  /**
   * Keyed by the invited player, so a newer invite to the same target replaces the earlier inviter
   * and only one pending invite per target is kept.
   */
  private static final Map<UUID, UUID> INVITES = new HashMap<>();
  /**
   * Both participants map to one Session instance, so ending a session means removing two keys
   * (see end).
   */
  private static final Map<UUID, Session> SESSIONS = new HashMap<>();

  private TradeService() {
  }

  /**
   * Refuses self-invites and players already in a session. Otherwise it records the invite and
   * sends the target a clickable accept text that runs the accept command with the sender's
   * profile name. Returns false when nothing was sent.
   */
  public static boolean invite(class_3222 sender, class_3222 target) {
    if (sender == null || target == null || sender == target || SESSIONS.containsKey(sender.method_5667()) || SESSIONS.containsKey(target.method_5667())) return false;
    INVITES.put(target.method_5667(), sender.method_5667());
    String command = "/trade accept " + sender.method_7334().getName();
    class_2561 accept = class_2561.method_43471("message.garnovel_trading.trade_accept").method_10862(class_2583.field_24360.method_10977(class_124.field_1060).method_10982(true).method_10958(new class_2558(class_2558.class_2559.field_11750, command)));
    target.method_7353(class_2561.method_43469("message.garnovel_trading.trade_invite", sender.method_7334().getName()).method_10852(class_2561.method_43470(" ")).method_10852(accept), false);
    sender.method_7353(class_2561.method_43469("message.garnovel_trading.trade_invite_sent", target.method_7334().getName()), false);
    return true;
  }

  /**
   * Succeeds only if this sender holds the target's pending invite. The invite is consumed before
   * the session check, so if either player joined another trade in the meantime the invite is gone
   * and false is returned. The new Session is registered under both UUIDs, with the sender as
   * first.
   */
  public static boolean accept(class_3222 target, class_3222 sender) {
    if (target == null || sender == null || !sender.method_5667().equals(INVITES.get(target.method_5667()))) return false;
    INVITES.remove(target.method_5667());
    if (SESSIONS.containsKey(sender.method_5667()) || SESSIONS.containsKey(target.method_5667())) return false;
    Session session = new Session(sender.method_5667(), target.method_5667());
    SESSIONS.put(sender.method_5667(), session);
    SESSIONS.put(target.method_5667(), session);
    sendSnapshots(target.method_5682(), session);
    return true;
  }

  /**
   * A deny that doesn't match the pending inviter is ignored silently. A matching deny drops the
   * invite and notifies the inviter.
   */
  public static void deny(class_3222 target, class_3222 sender) {
    if (target == null || sender == null || !sender.method_5667().equals(INVITES.get(target.method_5667()))) return;
    INVITES.remove(target.method_5667());
    sender.method_7353(class_2561.method_43469("message.garnovel_trading.trade_denied", target.method_7334().getName()), false);
  }

  /**
   * Routes a client action to the session the player belongs to, and ignores unknown action names.
   * For "offer", the long value is capped at Integer.MAX_VALUE before the cast: 5_000_000_000
   * becomes 2147483647, which setOffer then clamps to the stack size.
   */
  public static void handle(class_3222 player, TradingPayloads.TradeAction action) {
    Session session = SESSIONS.get(player.method_5667());
    if (session == null || action == null) return;
    Offer own = session.offer(player.method_5667());
    switch (action.action()) {
      case "offer" -> setOffer(player, session, own, new InventoryBridge.SlotRef(action.source(), action.index()), (int) Math.min(Integer.MAX_VALUE, action.value()));
      case "money" -> setMoney(player, session, own, action.value());
      case "lock" -> lock(player, session, own);
      case "confirm" -> confirm(player, session, own);
      case "cancel" -> cancel(player.method_5682(), session, class_2561.method_43471("message.garnovel_trading.trade_cancelled"));
      default -> {
      }
    }
  }

  /**
   * Moves part of the chosen stack out of the inventory into the offer, giving back any previously
   * offered item first. Any change resets both confirmations, so an earlier confirmation never
   * carries over to changed terms. For a stack of 64, a count of 10 offers 10, while a count of 0
   * or 100 offers all 64.
   */
  private static void setOffer(class_3222 player, Session session, Offer offer, InventoryBridge.SlotRef ref, int count) {
    if (offer.locked) return;
    class_1799 selected = InventoryBridge.get(player, ref);
    if (selected.method_7960()) return;
    // A non-positive count offers the whole stack
    if (count <= 0) count = selected.method_7947();
    count = Math.min(count, selected.method_7947());
    if (!offer.item.method_7960()) returnOrDrop(player, offer.item);
    offer.item = InventoryBridge.take(player, ref, count);
    offer.confirmed = false;
    session.otherOffer(player.method_5667()).confirmed = false;
    sendSnapshots(player.method_5682(), session);
  }

  /**
   * Clamps the amount to 0..1_000_000_000_000, so -5 becomes 0. The balance is checked only when
   * locking and when withdrawing, not here.
   */
  private static void setMoney(class_3222 player, Session session, Offer offer, long amount) {
    if (offer.locked) return;
    offer.money = Math.max(0L, Math.min(1_000_000_000_000L, amount));
    offer.confirmed = false;
    session.otherOffer(player.method_5667()).confirmed = false;
    sendSnapshots(player.method_5682(), session);
  }

  /**
   * Locking requires an offered item and a balance that covers the offered money. On failure the
   * player is told and nothing changes. A successful lock clears only this player's confirmation.
   */
  private static void lock(class_3222 player, Session session, Offer offer) {
    if (offer.item.method_7960()) {
      player.method_7353(class_2561.method_43471("message.garnovel_trading.trade_item_required"), false);
      return;
    }
    if (offer.money > CurrencyService.balance(player)) {
      player.method_7353(class_2561.method_43469("message.garnovel_trading.insufficient_funds", CurrencyService.format(offer.money)), false);
      return;
    }
    offer.locked = true;
    offer.confirmed = false;
    sendSnapshots(player.method_5682(), session);
  }

  /**
   * Confirming requires both sides to be locked and holding items. The second of the two
   * confirmations triggers the exchange, while the first only refreshes both views.
   */
  private static void confirm(class_3222 player, Session session, Offer offer) {
    Offer other = session.otherOffer(player.method_5667());
    if (!offer.locked || !other.locked || offer.item.method_7960() || other.item.method_7960()) {
      player.method_7353(class_2561.method_43471("message.garnovel_trading.trade_both_lock"), false);
      return;
    }
    offer.confirmed = true;
    if (other.confirmed) execute(player.method_5682(), session);
    else sendSnapshots(player.method_5682(), session);
  }

  /**
   * Resolves both players from the session UUIDs; if either is offline, the trade is cancelled and
   * items are returned or stored as pending. Money is withdrawn from the first player, then from
   * the second. A failed withdrawal unlocks that side and clears both confirmations so the terms
   * can be adjusted.
   */
  private static void execute(MinecraftServer server, Session session) {
    class_3222 first = server.method_3760().method_14602(session.first);
    class_3222 second = server.method_3760().method_14602(session.second);
    if (first == null || second == null) {
      cancel(server, session, class_2561.method_43471("message.garnovel_trading.trade_cancelled"));
      return;
    }
    Offer firstOffer = session.firstOffer;
    Offer secondOffer = session.secondOffer;
    // Re-checks the state that confirm already enforced before any money moves.
    if (firstOffer.item.method_7960() || secondOffer.item.method_7960() || !firstOffer.locked || !secondOffer.locked) return;
    if (!CurrencyService.withdraw(first, firstOffer.money)) {
      first.method_7353(class_2561.method_43469("message.garnovel_trading.insufficient_funds", CurrencyService.format(firstOffer.money)), false);
      firstOffer.locked = false;
      firstOffer.confirmed = false;
      secondOffer.confirmed = false;
      sendSnapshots(server, session);
      return;
    }
    if (!CurrencyService.withdraw(second, secondOffer.money)) {
      // Refund what was already taken from the first player
      CurrencyService.deposit(first, firstOffer.money);
      second.method_7353(class_2561.method_43469("message.garnovel_trading.insufficient_funds", CurrencyService.format(secondOffer.money)), false);
      secondOffer.locked = false;
      firstOffer.confirmed = false;
      secondOffer.confirmed = false;
      sendSnapshots(server, session);
      return;
    }

    // The stacks are copied and the offer slots emptied, so the session no longer holds the traded
    // items once they are delivered.
    class_1799 toSecond = firstOffer.item.method_7972();
    class_1799 toFirst = secondOffer.item.method_7972();
    firstOffer.item = class_1799.field_8037;
    secondOffer.item = class_1799.field_8037;
    // Each player receives the other's money; both withdrawals have already succeeded at this
    // point.
    CurrencyService.deposit(first, secondOffer.money);
    CurrencyService.deposit(second, firstOffer.money);
    returnOrDrop(first, toFirst);
    returnOrDrop(second, toSecond);
    end(session);
    first.method_7353(class_2561.method_43471("message.garnovel_trading.trade_complete"), false);
    second.method_7353(class_2561.method_43471("message.garnovel_trading.trade_complete"), false);
    sendClosed(first);
    sendClosed(second);
  }

  /**
   * Drops the invite addressed to this player and every invite this player sent. It then cancels
   * any open session, which returns the offered items.
   */
  public static void disconnect(class_3222 player) {
    if (player == null) return;
    INVITES.remove(player.method_5667());
    INVITES.values().removeIf(player.method_5667()::equals);
    Session session = SESSIONS.get(player.method_5667());
    if (session != null) cancel(player.method_5682(), session, class_2561.method_43471("message.garnovel_trading.trade_cancelled"));
  }

  public static void cancel(class_3222 player) {
    Session session = player == null ? null : SESSIONS.get(player.method_5667());
    if (session != null) cancel(player.method_5682(), session, class_2561.method_43471("message.garnovel_trading.trade_cancelled"));
  }

  /**
   * Each offered item goes back to its owner if that owner is online, otherwise into MarketState's
   * pending items for that UUID. Offered money is withdrawn only in execute, so there is no money
   * to undo here. Messages and closed snapshots go only to online players.
   */
  private static void cancel(MinecraftServer server, Session session, class_2561 reason) {
    class_3222 first = server.method_3760().method_14602(session.first);
    class_3222 second = server.method_3760().method_14602(session.second);
    MarketState state = MarketState.get(server);
    // Offline players get their offered items back later
    if (!session.firstOffer.item.method_7960()) {
      if (first != null) returnOrDrop(first, session.firstOffer.item);
      else state.addPendingItem(session.first, session.firstOffer.item);
    }
    if (!session.secondOffer.item.method_7960()) {
      if (second != null) returnOrDrop(second, session.secondOffer.item);
      else state.addPendingItem(session.second, session.secondOffer.item);
    }
    // Emptying the offers keeps the Session from still referencing stacks that have already been
    // handed back.
    session.firstOffer.item = class_1799.field_8037;
    session.secondOffer.item = class_1799.field_8037;
    end(session);
    if (first != null) {
      first.method_7353(reason, false);
      sendClosed(first);
    }
    if (second != null) {
      second.method_7353(reason, false);
      sendClosed(second);
    }
  }

  /**
   * Each online participant receives their own offer as "own" and the partner's as "theirs". An
   * offline partner appears with an empty name.
   */
  private static void sendSnapshots(MinecraftServer server, Session session) {
    class_3222 first = server.method_3760().method_14602(session.first);
    class_3222 second = server.method_3760().method_14602(session.second);
    if (first != null) sendSnapshot(first, second, session.firstOffer, session.secondOffer);
    if (second != null) sendSnapshot(second, first, session.secondOffer, session.firstOffer);
  }

  private static void sendSnapshot(class_3222 player, class_3222 partner, Offer own, Offer theirs) {
    // Players whose connection can't receive the snapshot payload are skipped without error.
    if (!ServerPlayNetworking.canSend(player, TradingPayloads.TradeSnapshot.ID)) return;
    // The items are copied so the payload carries stacks separate from the live offers. The
    // recipient's own inventory snapshot is included.
    ServerPlayNetworking.send(player, new TradingPayloads.TradeSnapshot(true, partner == null ? "" : partner.method_7334().getName(), own.item.method_7972(), theirs.item.method_7972(), own.money, theirs.money, own.locked, theirs.locked, own.confirmed, theirs.confirmed, InventoryBridge.snapshot(player)));
  }

  /**
   * A snapshot with the active flag false and empty fields marks the trade as ended.
   */
  private static void sendClosed(class_3222 player) {
    if (ServerPlayNetworking.canSend(player, TradingPayloads.TradeSnapshot.ID))
      ServerPlayNetworking.send(player, new TradingPayloads.TradeSnapshot(false, "", class_1799.field_8037, class_1799.field_8037, 0L, 0L, false, false, false, false, List.of()));
  }

  private static void end(Session session) {
    SESSIONS.remove(session.first);
    SESSIONS.remove(session.second);
  }

  /**
   * Inserts what fits into the inventory and drops any overflow through the player.
   */
  private static void returnOrDrop(class_3222 player, class_1799 stack) {
    class_1799 overflow = InventoryBridge.insert(player, stack);
    if (!overflow.method_7960()) player.method_7328(overflow, false);
  }

  private static final class Session {
    private final UUID first;
    private final UUID second;
    private final Offer firstOffer = new Offer();
    private final Offer secondOffer = new Offer();

    private Session(UUID first, UUID second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Any UUID that isn't the first participant is treated as the second, so callers must pass a
     * participant.
     */
    private Offer offer(UUID player) {
      return first.equals(player) ? firstOffer : secondOffer;
    }

    private Offer otherOffer(UUID player) {
      return first.equals(player) ? secondOffer : firstOffer;
    }
  }

  /**
   * One side's terms: the item starts empty, locked blocks further item and money edits, and
   * confirmed is the final agreement flag that any change resets.
   */
  private static final class Offer {
    private class_1799 item = class_1799.field_8037;
    private long money;
    private boolean locked;
    private boolean confirmed;
  }
}
