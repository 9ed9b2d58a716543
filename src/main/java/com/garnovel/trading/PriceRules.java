/*
 * Stateless trading checks: a quick-sell unit price chosen by rarity tier, validation of a
 * requested amount against stock, and broadcast rate limiting.
 */
package com.garnovel.trading;

import java.util.Locale;

public final class PriceRules {
    private PriceRules() {}

    public static long quickSellUnitPrice(String rarity, long common, long rare, long epic) {
        // Case-insensitive; null or unlisted rarities get the common price.
        return switch (rarity == null ? "COMMON" : rarity.toUpperCase(Locale.ROOT)) {
            case "RARE" -> rare;
            case "EPIC", "LEGENDARY", "MYTHIC", "BEYOND", "UNRIVALED", "STRANGE", "UNIQUE" -> epic;
            default -> common;
        };
    }

    public static boolean validAmount(int requested, int available) { return requested > 0 && requested <= available; }

    public static boolean canBroadcast(long now, long latest, int broadcastsInWindow) {
        // Needs fewer than three broadcasts in the window and 120000 ms since the latest one.
        return broadcastsInWindow < 3 && now - latest >= 120_000L;
    }
}
