/*
 * Registers the /market and /trade command trees through Fabric's registration callback. Each
 * executor reads its arguments and delegates to MarketplaceService, ShopService, TradeService or
 * TradingConfig. It returns 1 or 0 so that Brigadier sees success or failure. Listing ids arrive
 * as single words and parseId turns them into UUIDs, telling the sender when one is malformed. The
 * admin subtree is built first and attached last under /market, so its commands are reached as
 * /market admin ....
 */
package com.garnovel.trading;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TradingCommands {
	private TradingCommands() {
	}

	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> {
			// The requires predicate, called with 2, gates the whole admin subtree. Its remove and
			// price commands reuse the player executors with admin set to true.
			LiteralArgumentBuilder<class_2168> admin = class_2170.method_9247("admin")
					.requires(source -> source.method_9259(2))
					.then(class_2170.method_9247("remove")
							.then(class_2170.method_9244("listing", StringArgumentType.word())
									.executes(context -> cancel(context.getSource(), StringArgumentType.getString(context, "listing"), true))))
					.then(class_2170.method_9247("price")
							.then(class_2170.method_9244("listing", StringArgumentType.word())
									.then(class_2170.method_9244("copper", LongArgumentType.longArg(1L, MarketplaceService.MAX_UNIT_PRICE))
											.executes(context -> price(context.getSource(), StringArgumentType.getString(context, "listing"), LongArgumentType.getLong(context, "copper"), true)))))
					.then(class_2170.method_9247("reload").executes(context -> reload(context.getSource())))
					.then(class_2170.method_9247("currency")
							.then(class_2170.method_9244("bronze", class_2232.method_9441())
									.then(class_2170.method_9244("silver", class_2232.method_9441())
											.then(class_2170.method_9244("gold", class_2232.method_9441())
													.executes(context -> currency(context.getSource(), class_2232.method_9443(context, "bronze").toString(), class_2232.method_9443(context, "silver").toString(), class_2232.method_9443(context, "gold").toString()))))));
			// With no argument, /market opens the marketplace for the executing player. The
			// helpers declare CommandSyntaxException, which Brigadier reports back to the sender.
			dispatcher.register(class_2170.method_9247("market")
					.executes(context -> open(context.getSource()))
					.then(class_2170.method_9247("cancel")
							.then(class_2170.method_9244("listing", StringArgumentType.word())
									.executes(context -> cancel(context.getSource(), StringArgumentType.getString(context, "listing"), false))))
					.then(class_2170.method_9247("price")
							.then(class_2170.method_9244("listing", StringArgumentType.word())
									.then(class_2170.method_9244("copper", LongArgumentType.longArg(1L, MarketplaceService.MAX_UNIT_PRICE))
											.executes(context -> price(context.getSource(), StringArgumentType.getString(context, "listing"), LongArgumentType.getLong(context, "copper"), false)))))
					.then(class_2170.method_9247("gift")
							.then(class_2170.method_9244("player", StringArgumentType.word())
									.executes(context -> openFor(context.getSource(), StringArgumentType.getString(context, "player")))))
					.then(class_2170.method_9247("sellto")
							.then(class_2170.method_9244("player", StringArgumentType.word())
									.executes(context -> openFor(context.getSource(), StringArgumentType.getString(context, "player")))))
					.then(class_2170.method_9247("broadcast")
							.then(class_2170.method_9244("listing", StringArgumentType.word())
									.executes(context -> broadcast(context.getSource(), StringArgumentType.getString(context, "listing")))))
					.then(class_2170.method_9247("shop")
							.requires(source -> source.method_9259(2))
							.then(class_2170.method_9244("shop", StringArgumentType.word())
									.suggests((context, builder) -> class_2172.method_9265(ShopService.ids(), builder))
									.executes(context -> shop(context.getSource(), StringArgumentType.getString(context, "shop"), List.of(context.getSource().method_9207())))
									.then(class_2170.method_9244("targets", class_2186.method_9308())
											.executes(context -> shop(context.getSource(), StringArgumentType.getString(context, "shop"), class_2186.method_9312(context, "targets"))))))
					.then(admin));
			// /trade <player> sends an invite. accept, deny and cancel act on existing requests.
			dispatcher.register(class_2170.method_9247("trade")
					.then(class_2170.method_9247("accept")
							.then(class_2170.method_9244("player", class_2186.method_9305())
									.executes(context -> TradeService.accept(context.getSource().method_9207(), class_2186.method_9315(context, "player")) ? 1 : 0)))
					.then(class_2170.method_9247("deny")
							.then(class_2170.method_9244("player", class_2186.method_9305())
									.executes(context -> {
										TradeService.deny(context.getSource().method_9207(), class_2186.method_9315(context, "player"));
										return 1;
									})))
					.then(class_2170.method_9247("cancel").executes(context -> {
						TradeService.cancel(context.getSource().method_9207());
						return 1;
					}))
					.then(class_2170.method_9244("player", class_2186.method_9305())
							.executes(context -> TradeService.invite(context.getSource().method_9207(), class_2186.method_9315(context, "player")) ? 1 : 0)));
		});
	}

	private static int open(class_2168 source) throws CommandSyntaxException {
		MarketplaceService.open(source.method_9207());
		return 1;
	}

	private static int openFor(class_2168 source, String player) throws CommandSyntaxException {
		MarketplaceService.open(source.method_9207(), player);
		return 1;
	}

	/**
	 * The admin flag is passed through unchanged. The result is 0 when the id does not parse or
	 * MarketplaceService.cancel returns false.
	 */
	private static int cancel(class_2168 source, String rawId, boolean admin) throws CommandSyntaxException {
		UUID id = parseId(source, rawId);
		return id != null && MarketplaceService.cancel(source.method_9207(), id, admin) ? 1 : 0;
	}

	private static int price(class_2168 source, String rawId, long price, boolean admin) throws CommandSyntaxException {
		UUID id = parseId(source, rawId);
		return id != null && MarketplaceService.updatePrice(source.method_9207(), id, price, admin) ? 1 : 0;
	}

	/**
	 * broadcast returns 1 whenever the id parses, because MarketplaceService.broadcast gives no
	 * result.
	 */
	private static int broadcast(class_2168 source, String rawId) throws CommandSyntaxException {
		UUID id = parseId(source, rawId);
		if (id == null) {
			return 0;
		}
		MarketplaceService.broadcast(source.method_9207(), id);
		return 1;
	}

	/**
	 * The result counts the targets for which ShopService.open returned true. Since open returns
	 * false only for an unknown id, the unknown-shop error appears when the id is unknown or the
	 * target list is empty.
	 */
	private static int shop(class_2168 source, String id, Collection<class_3222> players) {
		int opened = 0;
		for (class_3222 player : players) {
			if (ShopService.open(player, id)) {
				opened++;
			}
		}
		if (opened == 0) {
			source.method_9213(class_2561.method_43469("message.garnovel_trading.shop.unknown", id));
		}
		return opened;
	}

	/**
	 * Reloads the config before the shops, matching startup order. Marketplace listings are not
	 * touched.
	 */
	private static int reload(class_2168 source) {
		TradingConfig.load();
		ShopService.load();
		source.method_9226(() -> class_2561.method_43471("message.garnovel_trading.config_reloaded"), false);
		return 1;
	}

	/**
	 * TradingConfig.setCurrencyIds decides whether the three ids are valid. A false result sends
	 * an error and changes nothing here.
	 */
	private static int currency(class_2168 source, String bronze, String silver, String gold) {
		if (!TradingConfig.setCurrencyIds(bronze, silver, gold)) {
			source.method_9213(class_2561.method_43471("message.garnovel_trading.invalid_currency_ids"));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43471("message.garnovel_trading.currency_updated"), true);
		return 1;
	}

	/**
	 * Input such as "abc" makes UUID.fromString throw. The sender then gets the invalid-id
	 * message, and the null makes every caller return 0.
	 */
	private static UUID parseId(class_2168 source, String value) {
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException exception) {
			source.method_9213(class_2561.method_43471("message.garnovel_trading.invalid_listing_id"));
			return null;
		}
	}
}
