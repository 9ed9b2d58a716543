/*
 * Converts between a single copper-unit balance and a player's coins: three configured item types
 * worth 1, 100 and 10,000 units, plus an optional currency component reached by reflection.
 * balance sums the item counts and the component value. withdraw removes every coin item, then
 * writes the remainder into the component or pays it back as new coins through deposit. deposit
 * prefers the component and otherwise inserts the largest denominations first. Sums are clamped to
 * MAX_BALANCE, and format and compose convert between unit totals and gold/silver/copper parts.
 */
package com.garnovel.trading;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class CurrencyService {
    public static final long SILVER_VALUE = 100L;
    public static final long GOLD_VALUE = 10_000L;
    /**
     * Kept below Long.MAX_VALUE (about 9.22e18) so that clamped totals leave headroom for
     * arithmetic.
     */
    static final long MAX_BALANCE = 9_000_000_000_000_000L;

    private CurrencyService() {
    }

    /**
     * True only when all three configured ids resolve to registered items; withdraw refuses to run
     * otherwise.
     */
    public static boolean ready() {
        return item(TradingConfig.bronze()) != null && item(TradingConfig.silver()) != null && item(TradingConfig.gold()) != null;
    }

    public static long balance(class_3222 player) {
        class_1792 bronze = item(TradingConfig.bronze());
        class_1792 silver = item(TradingConfig.silver());
        class_1792 gold = item(TradingConfig.gold());
        // With any denomination unresolved, no coin is counted, so the balance reads as zero
        // rather than partial.
        if (bronze == null || silver == null || gold == null) return 0L;
        long total = InventoryBridge.countItem(player, bronze);
        // Each addition goes through safeAdd, so the total stops at MAX_BALANCE instead of
        // wrapping.
        total = safeAdd(total, InventoryBridge.countItem(player, silver) * SILVER_VALUE);
        total = safeAdd(total, InventoryBridge.countItem(player, gold) * GOLD_VALUE);
        // Coins held in a Numismatic Overhaul currency component count toward the balance too.
        Purse componentPurse = purse(player);
        return componentPurse == null ? total : safeAdd(total, componentPurse.value());
    }

    public static boolean withdraw(class_3222 player, long amount) {
        // Zero succeeds before the readiness check, so it works even when the currency is missing.
        if (amount == 0L) return true;
        if (amount < 0L || amount > MAX_BALANCE || !ready()) return false;
        long available = balance(player);
        if (available < amount) return false;
        Purse componentPurse = purse(player);
        // Example: 350 available and 120 requested leaves 230, which is the value carried forward.
        long newComponentValue = available - amount;
        if (componentPurse != null && !componentPurse.set(newComponentValue)) return false;

        // All coin items are taken out, then the remainder is restored as component value or as
        // change; without a component, 230 comes back as 2 silver and 30 bronze.
        removeAll(player, TradingConfig.bronze());
        removeAll(player, TradingConfig.silver());
        removeAll(player, TradingConfig.gold());
        if (componentPurse == null) deposit(player, newComponentValue);
        return true;
    }

    /**
     * Credits a player with the fewest physical coins supported by the active currency
     * configuration. Numismatic Overhaul's purse is considered first when present.
     */
    public static void deposit(class_3222 player, long amount) {
        if (player == null || amount <= 0L || amount > MAX_BALANCE) return;
        Purse componentPurse = purse(player);
        // If the component is present but its modify call fails, the code falls through to paying
        // in items.
        if (componentPurse != null && componentPurse.modify(amount)) return;
        long remaining = amount;
        remaining = depositDenomination(player, item(TradingConfig.gold()), remaining, GOLD_VALUE);
        remaining = depositDenomination(player, item(TradingConfig.silver()), remaining, SILVER_VALUE);
        depositDenomination(player, item(TradingConfig.bronze()), remaining, 1L);
    }

    /**
     * Pays as many whole units of this denomination as fit and returns the leftover. Example:
     * 25,310 gives 2 gold and leaves 5,310, then 53 silver and 10 bronze.
     */
    private static long depositDenomination(class_3222 player, class_1792 item, long remaining, long unitValue) {
        if (item == null || remaining < unitValue) return remaining;
        long quantity = remaining / unitValue;
        remaining -= quantity * unitValue;
        while (quantity > 0L) {
            // Splits the quantity into stacks no larger than item.method_7854().method_7914(), so
            // a large payout becomes several stacks.
            int count = (int) Math.min(quantity, item.method_7854().method_7914());
            class_1799 inserted = InventoryBridge.insert(player, new class_1799(item, count));
            // When insert returns a stack for which method_7960 reports false, that stack is
            // passed to method_7328.
            if (!inserted.method_7960()) player.method_7328(inserted, false);
            quantity -= count;
        }
        return remaining;
    }

    private static void removeAll(class_3222 player, class_2960 id) {
        class_1792 item = item(id);
        if (item != null) InventoryBridge.removeItem(player, item, InventoryBridge.countItem(player, item));
    }

    /**
     * Looks the id up only after the method_10250 check on the same registry passes, otherwise
     * returns null.
     */
    private static class_1792 item(class_2960 id) {
        return id != null && class_7923.field_41178.method_10250(id)
                ? class_7923.field_41178.method_10223(id)
                : null;
    }

    /**
     * Example: left = MAX_BALANCE - 5 and right = 10 gives MAX_BALANCE.
     */
    private static long safeAdd(long left, long right) {
        return left > MAX_BALANCE - right ? MAX_BALANCE : left + right;
    }

    public static String format(long copper) {
        long safe = Math.max(0L, copper);
        long gold = safe / GOLD_VALUE;
        // Example: 12,345 gives 1 gold, 23 silver and 45 copper, shown as "1g 23s 45c"; zero gold
        // or silver parts are left out from the front.
        long silver = safe % GOLD_VALUE / SILVER_VALUE;
        long bronze = safe % SILVER_VALUE;
        if (gold > 0L) return gold + "g " + silver + "s " + bronze + "c";
        if (silver > 0L) return silver + "s " + bronze + "c";
        return bronze + "c";
    }

    /** Returns -1 for negative inputs or when the total would overflow a long. */
    public static long compose(long bronze, long silver, long gold) {
        // Example: compose(5, 3, 2) is 5 + 300 + 20,000 = 20,305.
        if (bronze < 0L || silver < 0L || gold < 0L) return -1L;
        try {
            long total = Math.addExact(bronze, Math.multiplyExact(silver, SILVER_VALUE));
            return Math.addExact(total, Math.multiplyExact(gold, GOLD_VALUE));
        } catch (ArithmeticException ignored) {
            return -1L;
        }
    }

    public static void reportMissingCurrency(class_3222 player) {
        player.method_7353(class_2561.method_43469("message.garnovel_trading.currency_missing",
                TradingConfig.bronze().toString(), TradingConfig.silver().toString(), TradingConfig.gold().toString()), false);
    }

    /**
     * Any missing class, field or method, or a LinkageError, yields null, and callers then treat
     * coins as items only.
     */
    private static Purse purse(class_3222 player) {
        if (player == null) return null;
        try {
            Class<?> registry = Class.forName("com.glisco.numismaticoverhaul.ModComponents");
            Field field = registry.getField("CURRENCY");
            Object key = field.get(null);
            Method get = null;
            // Takes the first public one-argument method named get and invokes it with the player.
            for (Method method : key.getClass().getMethods()) {
                if (method.getName().equals("get") && method.getParameterCount() == 1) {
                    get = method;
                    break;
                }
            }
            if (get == null) return null;
            Object component = get.invoke(key, player);
            if (component == null) return null;
            Method getValue = component.getClass().getMethod("getValue");
            Method setValue = component.getClass().getMethod("setValue", long.class);
            Method modify = component.getClass().getMethod("modify", long.class);
            Object value = getValue.invoke(component);
            // A negative stored value is clamped to zero in the snapshot.
            return value instanceof Long longValue
                    ? new Purse(component, getValue, setValue, modify, Math.max(0L, longValue))
                    : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Holds the reflected accessors; initialValue is the value read at lookup and serves as the
     * fallback when a later read fails.
     */
    private record Purse(Object component, Method getter, Method setter, Method modifier, long initialValue) {
        long value() {
            try {
                Object value = getter.invoke(component);
                // Reads the live value each time, so it reflects changes made after the lookup.
                return value instanceof Long longValue ? Math.max(0L, longValue) : initialValue;
            } catch (ReflectiveOperationException ignored) {
                return initialValue;
            }
        }

        boolean set(long value) {
            try {
                // Clamps the written value into the range 0 to MAX_BALANCE.
                setter.invoke(component, Math.max(0L, Math.min(MAX_BALANCE, value)));
                return true;
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        }

        /**
         * Passes the amount unchanged; deposit only calls this with a positive amount.
         */
        boolean modify(long amount) {
            try {
                modifier.invoke(component, amount);
                return true;
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        }
    }
}
