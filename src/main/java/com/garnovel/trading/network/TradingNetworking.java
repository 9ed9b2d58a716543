/*
 * Registers each payload type declared in TradingPayloads with its codec, client-to-server and
 * server-to-client. It then binds server-side receivers that pass each incoming client payload,
 * together with the sending player, to the shop, marketplace or trade service. The registrations
 * come before the receivers because Fabric only accepts a receiver for a payload ID already
 * registered in that direction. Server-to-client types get no receiver here; they are registered
 * so the server can encode them.
 */
package com.garnovel.trading.network;

import com.garnovel.trading.MarketplaceService;
import com.garnovel.trading.ShopService;
import com.garnovel.trading.TradeService;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class TradingNetworking {

    private TradingNetworking() {
    }

    /**
     * A second call would try to register the same IDs again, so this belongs in one-time startup.
     */
    public static void init() {
        PayloadTypeRegistry.playC2S().register(TradingPayloads.OpenMarket.ID, TradingPayloads.OpenMarket.CODEC);
        PayloadTypeRegistry.playC2S().register(TradingPayloads.MarketAction.ID, TradingPayloads.MarketAction.CODEC);
        PayloadTypeRegistry.playC2S().register(TradingPayloads.QuickSell.ID, TradingPayloads.QuickSell.CODEC);
        PayloadTypeRegistry.playC2S().register(TradingPayloads.TradeAction.ID, TradingPayloads.TradeAction.CODEC);
        PayloadTypeRegistry.playS2C().register(TradingPayloads.MarketSnapshot.ID, TradingPayloads.MarketSnapshot.CODEC);
        PayloadTypeRegistry.playS2C().register(TradingPayloads.PriceIndex.ID, TradingPayloads.PriceIndex.CODEC);
        PayloadTypeRegistry.playS2C().register(TradingPayloads.TradeSnapshot.ID, TradingPayloads.TradeSnapshot.CODEC);
        PayloadTypeRegistry.playC2S().register(TradingPayloads.ShopBuy.ID, TradingPayloads.ShopBuy.CODEC);
        PayloadTypeRegistry.playS2C().register(TradingPayloads.ShopView.ID, TradingPayloads.ShopView.CODEC);
        // The context supplies the server player who sent the packet, and each lambda hands that
        // player to the service along with the decoded payload.
        ServerPlayNetworking.registerGlobalReceiver(TradingPayloads.ShopBuy.ID, (payload, context) ->
                ShopService.handle(context.player(), payload));
        // OpenMarket carries no data, so its payload is ignored and only the sender is passed on.
        ServerPlayNetworking.registerGlobalReceiver(TradingPayloads.OpenMarket.ID, (payload, context) ->
                MarketplaceService.open(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(TradingPayloads.MarketAction.ID, (payload, context) ->
                MarketplaceService.handle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(TradingPayloads.QuickSell.ID, (payload, context) ->
                MarketplaceService.quickSell(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(TradingPayloads.TradeAction.ID, (payload, context) ->
                TradeService.handle(context.player(), payload));
    }
}
