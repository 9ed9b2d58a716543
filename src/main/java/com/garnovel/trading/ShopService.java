/*
 * Serves shops defined in a JSON config file. load parses the file, writing defaults the first
 * time, and swaps in a complete new map. open records which shop a player is viewing and sends its
 * offers. handle checks a buy request against that recorded shop, withdraws currency, inserts the
 * items and resends the view with a notice. OPEN ties every purchase to a shop the server itself
 * opened for that player. A negative-offer payload or a disconnect removes that entry.
 */
package com.garnovel.trading;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.trading.network.TradingPayloads;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

// 商人商店：營運方在 config/garnovel_trading_shops.json 設定商品，開啟時送到客戶端顯示。
public final class ShopService {
	/**
	 * The file is created with the default shops by load if it does not exist yet.
	 */
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("garnovel_trading_shops.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * Caps the times field of a buy request. For an offer of 16 items at 200, times 64 gives 1024
	 * items for 12800.
	 */
	public static final int MAX_TIMES = 64;

	/**
	 * count is the number of items per purchase and price is the currency amount per purchase.
	 * stack() builds a new stack on every call, so callers never share one.
	 */
	public record Offer(class_1792 item, int count, long price) {
		public class_1799 stack() {
			return new class_1799(item, count);
		}
	}

	public record Shop(String id, String title, List<Offer> offers) {
	}

	/**
	 * The map is only ever replaced whole, never mutated. Until the first load it is empty, so
	 * open returns false for every id.
	 */
	private static volatile Map<String, Shop> shops = Map.of();
	// 每位玩家目前開著的商店 id（交易發生在商店開啟期間，結束就失效）。
	private static final Map<UUID, String> OPEN = new ConcurrentHashMap<>();

	private ShopService() {
	}

	/**
	 * The new map is published only after every shop parses. If a shop's id, or an offer's item or
	 * price, is missing or not a value, the exception aborts the whole load and the previous shops
	 * stay in place. Single bad offers are skipped with a warning. A missing count defaults to 1,
	 * and a missing title falls back to the id. With duplicate ids, the later shop's data wins,
	 * but the entry keeps the position of the first.
	 */
	public static synchronized void load() {
		try {
			if (!Files.exists(PATH)) {
				Files.writeString(PATH, defaults(), StandardCharsets.UTF_8);
			}
			JsonObject root = JsonParser.parseString(Files.readString(PATH, StandardCharsets.UTF_8)).getAsJsonObject();
			Map<String, Shop> loaded = new LinkedHashMap<>();
			for (JsonElement entry : root.getAsJsonArray("shops")) {
				JsonObject shop = entry.getAsJsonObject();
				String id = shop.get("id").getAsString();
				List<Offer> offers = new ArrayList<>();
				for (JsonElement payload : shop.getAsJsonArray("offers")) {
					JsonObject offer = payload.getAsJsonObject();
					class_2960 itemId = class_2960.method_12829(offer.get("item").getAsString());
					int count = offer.has("count") ? offer.get("count").getAsInt() : 1;
					long price = offer.get("price").getAsLong();
					// An offer is kept only when its item id parses and is registered, its count
					// is at least 1 and its price is not negative. A price of 0 is allowed.
					if (itemId == null || !class_7923.field_41178.method_10250(itemId) || count < 1 || price < 0) {
						GarnovelTradingMod.LOGGER.warn("Shop {}: skipped offer {}", id, offer);
						continue;
					}
					offers.add(new Offer(class_7923.field_41178.method_10223(itemId), count, price));
				}
				loaded.put(id, new Shop(id, shop.has("title") ? shop.get("title").getAsString() : id, List.copyOf(offers)));
			}
			// Assigning once, at the end, means readers never see a half-filled map.
			shops = loaded;
			GarnovelTradingMod.LOGGER.info("Loaded {} shops from {}", loaded.size(), PATH.getFileName());
		} catch (Exception exception) {
			GarnovelTradingMod.LOGGER.error("Could not read {}", PATH, exception);
		}
	}

	/**
	 * Returns a snapshot in file order, which the shop command uses for tab suggestions.
	 */
	public static List<String> ids() {
		return List.copyOf(shops.keySet());
	}

	// 開啟商店介面。客戶端須裝載此模組的對應版本，否則拒絕開啟並說明原因。
	public static boolean open(class_3222 player, String id) {
		Shop shop = shops.get(id);
		if (shop == null) {
			return false;
		}
		if (!ServerPlayNetworking.canSend(player, TradingPayloads.ShopView.ID)) {
			player.method_7353(class_2561.method_48321("message.garnovel_trading.shop.outdated", "請更新模組包（Garnovel Trading 1.6.0 以上）才能使用商店。")
					.method_27692(class_124.field_1061), false);
			return true;
		}
		// Recording the id before sending replaces any shop the player had open. handle rejects
		// buys for every other shop.
		OPEN.put(player.method_5667(), id);
		send(player, shop, class_2561.method_43473());
		return true;
	}

	public static void handle(class_3222 player, TradingPayloads.ShopBuy payload) {
		// The open id is read first, but the close branch does not use it.
		String open = OPEN.get(player.method_5667());
		if (payload.offer() < 0) {
			// 負的 offer 表示關閉商店。
			OPEN.remove(player.method_5667(), payload.shop());
			return;
		}
		Shop shop = shops.get(payload.shop());
		// All of these rejections are silent and send no view. Both the offer index and times must
		// be in range, and times must lie in 1..MAX_TIMES.
		if (shop == null || !payload.shop().equals(open) || payload.offer() >= shop.offers().size()
				|| payload.times() < 1 || payload.times() > MAX_TIMES) {
			return;
		}
		Offer offer = shop.offers().get(payload.offer());
		long total;
		int items;
		try {
			// For a price of 200 and times 64, the total is 12800. On long or int overflow,
			// multiplyExact throws and the request is dropped without charging.
			total = Math.multiplyExact(offer.price(), payload.times());
			items = Math.multiplyExact(offer.count(), payload.times());
		} catch (ArithmeticException ignored) {
			return;
		}
		// Currency readiness is checked before any withdrawal, so nothing is charged while the
		// currency is unavailable.
		if (!CurrencyService.ready()) {
			CurrencyService.reportMissingCurrency(player);
			return;
		}
		// A failed withdrawal resends the view, including the current balance, with an
		// insufficient-funds notice, and gives no items.
		if (!CurrencyService.withdraw(player, total)) {
			send(player, shop, class_2561.method_43469("message.garnovel_trading.insufficient_funds", CurrencyService.format(total)));
			return;
		}
		// Items go in chunks no larger than the item's max stack size, with a floor of 1. With a
		// max of 64, 96 items go in as 64 and then 32.
		int max = Math.max(1, offer.item().method_7854().method_7914());
		for (int left = items; left > 0; ) {
			int count = Math.min(left, max);
			class_1799 overflow = InventoryBridge.insert(player, new class_1799(offer.item(), count));
			if (!overflow.method_7960()) {
				// Whatever InventoryBridge.insert returns that is not empty is passed to
				// method_7328, so payment is never refunded for lack of space.
				player.method_7328(overflow, false);
			}
			left -= count;
		}
		// The resent view carries the balance after withdrawal and a notice with the total item
		// count and price.
		send(player, shop, class_2561.method_43469("message.garnovel_trading.shop.bought", offer.stack().method_7964(), items, CurrencyService.format(total)));
	}

	/**
	 * Removes the entry no matter which shop it names.
	 */
	public static void disconnect(class_3222 player) {
		OPEN.remove(player.method_5667());
	}

	/**
	 * Every view carries the player's balance at the moment of sending, so the client refreshes it
	 * after each open or buy.
	 */
	private static void send(class_3222 player, Shop shop, class_2561 notice) {
		List<TradingPayloads.ShopOffer> offers = new ArrayList<>(shop.offers().size());
		for (Offer offer : shop.offers()) {
			offers.add(new TradingPayloads.ShopOffer(offer.stack(), offer.price()));
		}
		ServerPlayNetworking.send(player, new TradingPayloads.ShopView(shop.id(), shop.title(), offers, CurrencyService.balance(player), notice));
	}

	// 設定檔不存在時寫入的預設商店。
	private static String defaults() {
		JsonArray list = new JsonArray();
		list.add(shop("combat", "戰鬥商店", new Object[][]{
				{"garnovel_dungeonology:entry_ticket", 1, 500},
				{"minecraft:arrow", 64, 200},
				{"minecraft:spectral_arrow", 32, 400},
				{"garnovel_mana:lesser_mana_potion", 4, 300},
				{"garnovel_mana:mana_potion", 2, 900},
				{"garnovel_mana:greater_mana_potion", 1, 1400},
				{"garnovel_mana:superior_mana_potion", 1, 3000},
				{"runes:arcane_stone", 16, 200},
				{"runes:fire_stone", 16, 200},
				{"runes:frost_stone", 16, 200},
				{"runes:healing_stone", 16, 200},
				{"runes:lightning_stone", 16, 200},
				{"runes:soul_stone", 16, 200}
		}));
		list.add(shop("life", "生活商店", new Object[][]{
				{"minecraft:cow_spawn_egg", 1, 300},
				{"minecraft:sheep_spawn_egg", 1, 300},
				{"minecraft:chicken_spawn_egg", 1, 300},
				{"minecraft:pig_spawn_egg", 1, 300},
				{"minecraft:horse_spawn_egg", 1, 1000},
				{"minecraft:donkey_spawn_egg", 1, 1000},
				{"minecraft:cat_spawn_egg", 1, 1000},
				{"minecraft:wolf_spawn_egg", 1, 1000},
				{"adorablehamsterpets:hamster_spawn_egg", 1, 1000}
		}));
		JsonObject root = new JsonObject();
		root.add("shops", list);
		return GSON.toJson(root);
	}

	/**
	 * Each row must be exactly {String, Integer, Integer}. Any other types throw
	 * ClassCastException.
	 */
	private static JsonObject shop(String id, String title, Object[][] offers) {
		JsonObject shop = new JsonObject();
		shop.addProperty("id", id);
		shop.addProperty("title", title);
		JsonArray array = new JsonArray();
		for (Object[] row : offers) {
			JsonObject offer = new JsonObject();
			offer.addProperty("item", (String) row[0]);
			offer.addProperty("count", (Integer) row[1]);
			offer.addProperty("price", (Integer) row[2]);
			array.add(offer);
		}
		shop.add("offers", array);
		return shop;
	}
}
