/*
 * Sets up the trading mod when it is initialized: it loads the config, then registers networking
 * and commands. It loads shops each time the server starts. When a player joins, it notifies the
 * marketplace, and when a player disconnects, it clears that player's trade and open-shop state.
 */
package com.garnovel.trading;

import com.garnovel.trading.network.TradingNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GarnovelTradingMod implements ModInitializer {
	public static final String MOD_ID = "garnovel_trading";
	public static final Logger LOGGER = LoggerFactory.getLogger("Garnovel Trading");

	@Override
	public void onInitialize() {
		TradingConfig.load();
		TradingNetworking.init();
		TradingCommands.init();
		ServerLifecycleEvents.SERVER_STARTING.register(server -> ShopService.load());
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> MarketplaceService.onJoin(handler.field_14140));
		// Both services are cleared on disconnect, so a player never keeps a pending trade or an
		// open shop across a reconnect.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			TradeService.disconnect(handler.field_14140);
			ShopService.disconnect(handler.field_14140);
		});
		LOGGER.info("Garnovel Trading initialized");
	}
}
