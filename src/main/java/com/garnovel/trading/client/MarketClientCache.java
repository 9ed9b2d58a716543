/*
 * Keeps a client-side copy of the latest price-index payload: a map of averages plus three
 * quick-sell base prices. update rebuilds that shared static state, and average and quickSell only
 * read it.
 */
package com.garnovel.trading.client;

import com.garnovel.trading.ItemClassification;
import com.garnovel.trading.PriceRules;
import com.garnovel.trading.network.TradingPayloads;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class MarketClientCache {
    private static final Map<String, Long> AVERAGES = new HashMap<>();
    private static long common = 5;
    private static long rare = 1500;
    private static long epic = 10000;

    private MarketClientCache() {
    }

    public static void update(TradingPayloads.PriceIndex payload) {
        // Clearing first drops keys absent from the new payload, and a null payload leaves the map
        // empty.
        AVERAGES.clear();
        if (payload != null && payload.averages() != null) {
            AVERAGES.putAll(payload.averages());
        }
        // Read after the clear, so a missing quick key keeps the previous base price, for example
        // rare stays at whatever an earlier payload set.
        common = AVERAGES.getOrDefault("@quick/common", common);
        rare = AVERAGES.getOrDefault("@quick/rare", rare);
        epic = AVERAGES.getOrDefault("@quick/epic", epic);
    }

    public static long average(class_1799 stack) {
        // The key is the string form of the identifier looked up for the stack's item; items
        // missing from the index yield 0.
        return AVERAGES.getOrDefault(class_7923.field_41178.method_10221(stack.method_7909()).toString(), 0L);
    }

    /** Quick Sell unit price computed from the cached base prices. */
    public static long quickSell(class_1799 stack) {
        return PriceRules.quickSellUnitPrice(ItemClassification.rarity(stack), common, rare, epic);
    }
}
