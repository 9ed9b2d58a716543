/*
 * Wires the trading mod into the client by registering two key bindings, routing four kinds of
 * server payloads, and adding price lines to item tooltips. Snapshot payloads refresh the matching
 * open screen in place or else open a new one, so repeated snapshots update a screen rather than
 * replace it. A picker opened over the marketplace stays in front while the marketplace behind it
 * is updated. The price index only feeds MarketClientCache, which the tooltip callback later
 * reads. The market key is polled once per tick, while the quick-sell key is caught by a key
 * listener attached to each container screen and sent with the hovered slot.
 */
package com.garnovel.trading.client;

import com.garnovel.trading.CurrencyService;
import com.garnovel.trading.client.screen.ItemPickerScreen;
import com.garnovel.trading.client.screen.MarketplaceScreen;
import com.garnovel.trading.client.screen.ShopScreen;
import com.garnovel.trading.client.screen.TradeScreen;
import com.garnovel.trading.network.TradingPayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_465;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class GarnovelTradingClient implements ClientModInitializer {

    /**
     * Both bindings are set once in onInitializeClient and read by tickKeys and
     * handleScreenKeyPress; the null check in handleScreenKeyPress makes an earlier call return
     * false.
     */
    private static class_304 marketKey;
    private static class_304 quickSellKey;

    @Override
    public void onInitializeClient() {
        // The market key defaults to M and quick sell to G, and both share one category in the
        // controls list.
        marketKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_trading.market",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, "category.garnovel_trading"));
        quickSellKey = KeyBindingHelper.registerKeyBinding(new class_304("key.garnovel_trading.quick_sell",
            class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.garnovel_trading"));

        // Inside container screens the quick-sell key sells the hovered stack; a matched press is consumed.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> handledScreen)) return;
            // A listener returning false blocks the press from the screen, so a matched quick-sell
            // press never reaches the screen's own key handling.
            ScreenKeyboardEvents.allowKeyPress(screen).register((current, key, scan, modifiers) ->
                !handleScreenKeyPress(key, scan, handledScreen));
        });

        // Each handler defers its work through the client's execute before it touches screens or
        // the cache.
        ClientPlayNetworking.registerGlobalReceiver(TradingPayloads.MarketSnapshot.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 current = context.client().field_1755;
                // When a picker is open over a marketplace, the marketplace behind it is updated
                // so the picker and any pending choice stay in place.
                if (current instanceof MarketplaceScreen screen) {
                    screen.update(payload);
                } else if (current instanceof ItemPickerScreen picker
                        && picker.parent() instanceof MarketplaceScreen screen) {
                    screen.update(payload);
                } else {
                    context.client().method_1507(new MarketplaceScreen(payload));
                }
            }));
        ClientPlayNetworking.registerGlobalReceiver(TradingPayloads.ShopView.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 current = context.client().field_1755;
                // A shop screen is reused only when it shows the same shop id; a view for another
                // shop opens a fresh screen.
                if (current instanceof ShopScreen screen && screen.shopId().equals(payload.shop())) {
                    screen.update(payload);
                } else {
                    context.client().method_1507(new ShopScreen(payload));
                }
            }));
        ClientPlayNetworking.registerGlobalReceiver(TradingPayloads.PriceIndex.ID, (payload, context) ->
            context.client().execute(() -> MarketClientCache.update(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TradingPayloads.TradeSnapshot.ID, (payload, context) ->
            context.client().execute(() -> {
                // An inactive snapshot closes an open trade screen, opens nothing, and leaves any
                // other screen alone.
                if (!payload.active()) {
                    if (context.client().field_1755 instanceof TradeScreen) {
                        context.client().method_1507(null);
                    }
                    return;
                }
                class_437 current = context.client().field_1755;
                if (current instanceof TradeScreen screen) {
                    screen.update(payload);
                } else {
                    context.client().method_1507(new TradeScreen(payload));
                }
            }));
        ClientTickEvents.END_CLIENT_TICK.register(GarnovelTradingClient::tickKeys);

        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (stack.method_7960()) {
                return;
            }
            // The base price line is always added whatever the cache returns, while the market
            // average appears only when positive.
            long quickSell = MarketClientCache.quickSell(stack);
            lines.add(class_2561.method_43469("tooltip.garnovel_trading.base_price", CurrencyService.format(quickSell))
                .method_27692(class_124.field_1080));
            long mean = MarketClientCache.average(stack);
            if (mean > 0) {
                lines.add(class_2561.method_43469("tooltip.garnovel_trading.market_average", CurrencyService.format(mean))
                    .method_27692(class_124.field_1065));
            }
        });
    }

    private static void tickKeys(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // Each pass consumes one recorded press, but a request goes out only while no screen is
        // open, so presses made over a screen are dropped.
        while (marketKey.method_1436()) {
            if (client.field_1755 == null) {
                ClientPlayNetworking.send(TradingPayloads.OpenMarket.INSTANCE);
            }
        }
    }

    /** Quick-sells the slot under the cursor; returns true when the press matched the quick-sell key. */
    public static boolean handleScreenKeyPress(int key, int scan, class_465<?> screen) {
        if (quickSellKey != null && quickSellKey.method_1417(key, scan)) {
            sendQuickSell(screen);
            return true;
        }
        return false;
    }

    private static void sendQuickSell(class_465<?> screen) {
        class_310 client = class_310.method_1551();
        // Without a player or hovered-slot access nothing is sent, yet handleScreenKeyPress still
        // reports the press as handled.
        if (client.field_1724 == null || !(screen instanceof HoveredSlotAccess access)) {
            return;
        }
        int slot = access.garnovelTrading$getHoveredSlotId();
        // A negative id means no slot is under the cursor.
        if (slot < 0) {
            return;
        }
        // The slot id is sent together with the id of the player's open container handler, tying
        // the slot to that container.
        ClientPlayNetworking.send(new TradingPayloads.QuickSell(client.field_1724.field_7512.field_7763, slot));
    }
}
